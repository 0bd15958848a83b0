/*
 * Builds and advances one projectile. For the listed kinds the constructor sets damage, sprite
 * frame, velocity and a move budget in timer. advance() runs once per tick: it tests for a hit,
 * moves by (deltaX, deltaY) and counts timer down. Reaching timer 1 marks the last tick, and the
 * next advance() sets timer to 0. The visible flag follows whether the projectile's centre lies
 * over an empty grid cell, and it picks the end frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Item extends Projectile {
    public Item(int startX, int startY, byte kind, byte dir, byte ownerMark) {
        super(kind, ownerMark);
        // Relative to (startX, startY), a 6x6 sprite 9 pixels in on each axis sits centred in a
        // 24x24 cell (9 + 6 + 9 = 24).
        this.x = startX + 9;
        this.y = startY - 9;
        switch (this.type) {
            case 20:
                this.damage = 2;
                this.frame = 3;
                setVelocityToTarget(6);
                this.timer = 15;
                this.offset = 3;
                return;
            case 1:
                this.damage = 2;
                this.frame = 2;
                setVelocity(dir, 6, 1);
                this.timer = 15;
                this.offset = 3;
                return;
            case 2:
                this.damage = 3;
                this.frame = 3;
                setVelocity(dir, 6, 1);
                this.timer = 15;
                this.offset = 3;
                return;
            case 3:
                this.damage = 1;
                // Opposite directions share one frame. A dir outside 0–8, or 4, keeps the frame
                // set by the superclass.
                switch (dir) {
                    case 2:
                    case 6:
                        this.frame = 7;
                        break;
                    case 3:
                    case 5:
                        this.frame = 4;
                        break;
                    case 1:
                    case 7:
                        this.frame = 5;
                        break;
                    case 0:
                    case 8:
                        this.frame = 6;
                        break;
                }
                setVelocity(dir, 6, 1);
                this.timer = 15;
                this.offset = 3;
                return;
            case 70:
            case 72:
            case 74:
            case 75:
                this.damage = 5;
                this.frame = 3;
                setVelocityToTarget(7);
                // timer 16 allows 15 moves. The timer 15 kinds get 14 moves, since each call
                // decrements timer until it reads 1.
                this.timer = 16;
                this.offset = 3;
                return;
        }
    }

    public void drawSprite(Graphics g, Image image) {
        // Each frame is a 6-pixel column of the strip, so frame 3 starts at x 18.
        BaseGameCanvas.drawClipped(g, image, this.frame * 6, 0, 6, 6, this.x - BaseGameCanvas.cameraX, 208 - (this.y - BaseGameCanvas.cameraY));
    }

    public void advance() {
        if (this.timer == 1) {
            this.timer = 0;
            return;
        }
        switch (this.type) {
            case 75:
                // Kind 75 never calls checkIfTerrainHit, so it ends only on a hit or when timer runs out.
                if (checkPlayerHit(this.x, this.y, this.offset)) {
                    // A hit skips movement and sets timer 1, so the next call ends the projectile.
                    this.timer = 1;
                } else {
                    this.x += this.deltaX;
                    this.y += this.deltaY;
                    // Visible only while over an empty tile; off-map counts as hidden
                    try {
                        // The sprite's centre (x + 3, y - 3) is mapped to 12-pixel cells: x 30 and
                        // y 50 give cell (2, 3). Integer division truncates toward zero, so x + 3
                        // down to -11 still maps to column 0.
                        if (BaseGameCanvas.grid[(this.x + 3) / 12][(this.y - 3) / 12] == 0) {
                            this.visible = true;
                        }
                        else {
                            this.visible = false;
                        }
                    } catch (Exception e) {
                        this.visible = false;
                    }
                    this.timer--;
                    // The next call returns before any hit test, so this last position is checked
                    // now.
                    if (this.timer == 1) {
                        checkPlayerHit(this.x, this.y, this.offset);
                    }
                }
                // The end frame is 0 over an empty cell and 8 otherwise.
                if (this.timer == 1) {
                    if (this.visible) {
                        this.frame = 0;
                        return;
                    } else {
                        this.frame = 8;
                        return;
                    }
                }
                return;
            default:
                if (checkPlayerHit(this.x, this.y, this.offset)) {
                    this.timer = 1;
                } else if (checkIfTerrainHit()) {
                    this.timer = 1;
                } else {
                    this.x += this.deltaX;
                    this.y += this.deltaY;
                    try {
                        if (BaseGameCanvas.grid[(this.x + 3) / 12][(this.y - 3) / 12] == 0) {
                            this.visible = true;
                        }
                        else {
                            this.visible = false;
                        }
                    } catch (Exception e2) {
                        this.visible = false;
                    }
                    this.timer--;
                    if (this.timer == 1) {
                        checkPlayerHit(this.x, this.y, this.offset);
                    }
                }
                if (this.timer == 1) {
                    if (this.visible) {
                        // animFrame % 2 alternates the end frame between 0 and 1, or between 8 and
                        // 9 when hidden.
                        this.frame = (byte)(BaseGameCanvas.animFrame % 2);
                        return;
                    } else {
                        this.frame = (byte)(BaseGameCanvas.animFrame % 2 + 8);
                        return;
                    }
                }
                return;
        }
    }
}
