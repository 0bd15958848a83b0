/*
 * Runs and draws one enemy per instance, with y in world space growing upward and flipped to
 * screen rows through the camera. The constructor sets per-type timers. tick() then branches by
 * type. Types 20 and 21 stay in place, turn toward the target and fire on a cooldown while on
 * screen. Types 34–36 do nothing. Every other type repeats a cycle of turnFacing, a pause counted
 * by shotCooldown, and a run of wall-following move() steps counted by tick, and it releases
 * projectiles on the slot countdown. facing is the state the parts share: turnFacing and move
 * rewrite it, and drawFrame reads it to choose the sprite cell.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy that, unless its type is 20, 21 or 34–36, moves along walls in a cycle of pauses, moves
 * and turns toward (BaseGameCanvas.CENTER_X, BaseGameCanvas.CENTER_Y). It releases up to maxSpawn projectiles, one
 * every spawnInterval active ticks.
 */
public class Ghost extends Actor {
    /**
     * Value that tick is reloaded to after every turnFacing call and after every wall turn in
     * move(). It is 10 for every type, so a run is ten moving ticks unless a wall restarts it.
     */
    byte tickReset;
    /**
     * Moving ticks left in the current run. The walking loop calls turnFacing instead of moving
     * once this reaches 0.
     */
    byte tick;
    /**
     * Has two roles. For types 20 and 21 it counts on-screen ticks until the next shot and is
     * reloaded to 15. For walking types it counts the pause ticks after each turn and is reloaded
     * to 4.
     */
    byte shotCooldown;
    /**
     * Active ticks between releases in the walking loop. It is also the starting value of slot.
     */
    byte spawnInterval;
    /**
     * Cap on projectileCount in the walking loop. Once it is reached, no further releases happen
     * for the rest of the instance's life.
     */
    byte maxSpawn;

    /**
     * Types not named in the switch keep the defaults, which release a single projectile on the
     * first active tick.
     */
    public Ghost(int startX, int startY, byte direction, byte kind, byte hp) {
        super(startX, startY, direction, kind, hp);
        this.tickReset = (byte) 10;
        this.tick = (byte) 10;
        this.shotCooldown = (byte) 4;
        this.spawnInterval = (byte) 1;
        this.maxSpawn = (byte) 1;
        // Types 34–36 get mark 10 and all other types get 20.
        this.mark = (byte) 20;
        switch (this.type) {
            case (byte) 1:
                this.spawnInterval = (byte) 7;
                this.maxSpawn = (byte) 3;
                break;
            case (byte) 2:
                this.spawnInterval = (byte) 8;
                this.maxSpawn = (byte) 3;
                break;
            case (byte) 3:
                this.spawnInterval = (byte) 1;
                this.maxSpawn = (byte) 10;
                break;
            case (byte) 10:
            case (byte) 21:
                this.spawnInterval = (byte) 8;
                this.maxSpawn = (byte) 1;
                break;
            // Starting shotCooldown at 0 makes type 20 fire on its first on-screen tick, because
            // the decrement gives -1. Type 21 keeps the default 4 and first fires after four
            // on-screen ticks.
            case (byte) 20:
                this.spawnInterval = (byte) 3;
                this.maxSpawn = (byte) 3;
                this.shotCooldown = (byte) 0;
                break;
            case (byte) 34:
            case (byte) 35:
            case (byte) 36:
                this.mark = (byte) 10;
                break;
        }
        // The first release comes after spawnInterval active ticks. For type 2 this is the eighth
        // tick, because slot goes 8→0.
        this.slot = this.spawnInterval;
        this.projectileCount = (byte) 0;
    }

    /**
     * Draws the body frame. x is shifted by cameraX, and y is turned into a screen row by
     * subtracting the camera offset from 208.
     */
    public void drawFrame(Graphics g, Image frames) {
        int drawX = this.posX - BaseGameCanvas.cameraX;
        // Example: with cameraY 100 and posY 150, drawY = 208 - 50 = 158.
        int drawY = 208 - (this.posY - BaseGameCanvas.cameraY);
        // Skips drawing when posY is at or above cameraY + 256, which puts the top row more than
        // 48 pixels above the screen.
        if (this.posY < (208 + BaseGameCanvas.cameraY) + 48) {
            switch (this.type) {
                case (byte) 20:
                case (byte) 21:
                    BaseGameCanvas.drawClipped(g, frames, 0, 0, 24, 24, drawX, drawY);
                    return;
                case (byte) 75:
                    // The 40x40 frame is moved 8 pixels up and left so it is centred on the 24x24
                    // footprint (8 + 24 + 8 = 40).
                    BaseGameCanvas.drawClipped(g, frames, 0, 0, 40, 40, drawX - 8, drawY - 8);
                    return;
                case (byte) 2:
                case (byte) 3:
                    // These types use 28-pixel cells, offset by -2 to centre them on the 24-pixel
                    // footprint. Facing 7 reads the cell at (56, 28).
                    BaseGameCanvas.drawClipped(g, frames, (this.facing % 5) * 14 * 2, (this.facing / 5) * 14 * 2, 28, 28, drawX - 2, drawY - 2);
                    return;
                case (byte) 74:
                    // This frame is drawn 24 pixels lower on screen, which matches turnFacing
                    // aiming type 74 from posY - 24.
                    BaseGameCanvas.drawClipped(g, frames, 0, 0, 24, 24, drawX, drawY + 24);
                    return;
                default:
                    // facing % 5 picks the column and facing / 5 picks the row, so facings 0–3
                    // fill row 0 and 5–8 fill row 1. Facing 6 reads the cell at (24, 24).
                    BaseGameCanvas.drawClipped(g, frames, (this.facing % 5) * 12 * 2, (this.facing / 5) * 12 * 2, 24, 24, drawX, drawY);
                    return;
            }
        }
    }

    /**
     * Only type 36 draws an overlay here. It picks the image at index facing + 30, so frames must
     * hold at least 39 entries for facing 8.
     */
    public void drawEffect(Graphics g, Image[] frames) {
        int drawX = this.posX - BaseGameCanvas.cameraX;
        int drawY = 208 - (this.posY - BaseGameCanvas.cameraY);
        switch (this.type) {
            case (byte) 36:
                BaseGameCanvas.drawClipped(g, frames[this.facing + 30], 0, 0, 24, 24, drawX, drawY);
                return;
            default:
                return;
        }
    }

    public void tick() {
        int drawX;
        int drawY;
        switch (this.type) {
            case (byte) 20:
            case (byte) 21:
                drawX = this.posX - BaseGameCanvas.cameraX;
                drawY = 208 - (this.posY - BaseGameCanvas.cameraY);
                // This is true while posY < cameraY + 232, so the turret keeps turning even when
                // it is just below the screen, where it does not fire.
                if (drawY > -24) {
                    turnFacing();
                }
                // Only fire while on screen
                if (drawY > -24 && drawY < 208 && drawX > -24 && drawX < 176) {
                    this.shotCooldown--;
                    if (this.shotCooldown <= 0) {
                        spawnProjectile();
                        // After firing, the next shot needs 15 more on-screen ticks.
                        this.shotCooldown = (byte) 15;
                    }
                }
                // Existing projectiles still advance while the turret is off screen.
                updateProjectiles();
                return;
            case (byte) 34:
            case (byte) 35:
            case (byte) 36:
                // No counters change here and existing projectiles are not advanced.
                return;
            default:
                // The walking logic runs only while cameraY - 72 < posY < cameraY + 232. Outside
                // that band every counter is frozen.
                if (!(this.posY >= (208 + BaseGameCanvas.cameraY) + 24 || this.posY <= BaseGameCanvas.cameraY - 72)) {
                    // With the starting values (tick 10, shotCooldown 4), the ghost waits 4 ticks,
                    // moves until tick runs out, turns, and waits 4 ticks again.
                    if (this.tick == (byte) 0) {
                        turnFacing();
                        this.shotCooldown = (byte) 4;
                    } else if (this.shotCooldown > (byte) 0) {
                        this.shotCooldown--;
                    } else {
                        this.tick--;
                        // Marks are cleared while posX/posY still hold the old position, and set
                        // again from the new one after move().
                        clearMarks();
                        move();
                        markCells(this.posX, this.posY);
                    }
                    this.slot--;
                    // Example for type 1 (interval 7, cap 3): releases happen on active ticks 7,
                    // 14 and 21, and none after that.
                    if (this.slot <= (byte) 0 && this.projectileCount < this.maxSpawn) {
                        spawnProjectile();
                        this.slot = this.spawnInterval;
                        this.projectileCount = (byte) (this.projectileCount + 1);
                    }
                }
                // Called even outside the active band, so released projectiles keep moving.
                updateProjectiles();
                return;
        }
    }

    // Turns the facing one step towards the direction of the target
    public void turnFacing() {
        int direction = directionTo(this.posX, this.posY);
        // Type 74 aims from 24 pixels lower in y, matching where drawFrame draws it.
        if (this.type == 74) {
            direction = directionTo(this.posX, this.posY - 24);
        }
        // In move's terms, 0=(-x,+y), 1=+y, 2=(+x,+y), 3=-x, 5=+x, 6=(-x,-y), 7=-y and 8=(+x,-y),
        // and their ring order is 0,1,2,5,8,7,6,3. Each inner switch moves facing one place along
        // the ring toward direction and keeps it when equal. For the opposite cell it takes a
        // fixed side. Example: aiming at 0 from facing 8 gives 5, then 2, then 1, then 0 over four
        // turns. A facing not listed stays unchanged.
        switch (direction) {
            case 0:
                switch (this.facing) {
                    case 0:
                        this.facing = (byte) 0;
                        break;
                    case 1:
                        this.facing = (byte) 0;
                        break;
                    case 2:
                        this.facing = (byte) 1;
                        break;
                    case 3:
                        this.facing = (byte) 0;
                        break;
                    case 5:
                        this.facing = (byte) 2;
                        break;
                    case 6:
                        this.facing = (byte) 3;
                        break;
                    case 7:
                        this.facing = (byte) 6;
                        break;
                    case 8:
                        this.facing = (byte) 5;
                        break;
                }
                break;
            case 1:
                switch (this.facing) {
                    case 0:
                        this.facing = (byte) 1;
                        break;
                    case 1:
                        this.facing = (byte) 1;
                        break;
                    case 2:
                        this.facing = (byte) 1;
                        break;
                    case 3:
                        this.facing = (byte) 0;
                        break;
                    case 5:
                        this.facing = (byte) 2;
                        break;
                    case 6:
                        this.facing = (byte) 3;
                        break;
                    case 7:
                        this.facing = (byte) 6;
                        break;
                    case 8:
                        this.facing = (byte) 5;
                        break;
                }
                break;
            case 2:
                switch (this.facing) {
                    case 0:
                        this.facing = (byte) 1;
                        break;
                    case 1:
                        this.facing = (byte) 2;
                        break;
                    case 2:
                        this.facing = (byte) 2;
                        break;
                    case 3:
                        this.facing = (byte) 0;
                        break;
                    case 5:
                        this.facing = (byte) 2;
                        break;
                    case 6:
                        this.facing = (byte) 3;
                        break;
                    case 7:
                        this.facing = (byte) 8;
                        break;
                    case 8:
                        this.facing = (byte) 5;
                        break;
                }
                break;
            case 3:
                switch (this.facing) {
                    case 0:
                        this.facing = (byte) 3;
                        break;
                    case 1:
                        this.facing = (byte) 0;
                        break;
                    case 2:
                        this.facing = (byte) 1;
                        break;
                    case 3:
                        this.facing = (byte) 3;
                        break;
                    case 5:
                        this.facing = (byte) 2;
                        break;
                    case 6:
                        this.facing = (byte) 3;
                        break;
                    case 7:
                        this.facing = (byte) 6;
                        break;
                    case 8:
                        this.facing = (byte) 7;
                        break;
                }
                break;
            case 5:
                switch (this.facing) {
                    case 0:
                        this.facing = (byte) 1;
                        break;
                    case 1:
                        this.facing = (byte) 2;
                        break;
                    case 2:
                        this.facing = (byte) 5;
                        break;
                    case 3:
                        this.facing = (byte) 0;
                        break;
                    case 5:
                        this.facing = (byte) 5;
                        break;
                    case 6:
                        this.facing = (byte) 7;
                        break;
                    case 7:
                        this.facing = (byte) 8;
                        break;
                    case 8:
                        this.facing = (byte) 5;
                        break;
                }
                break;
            case 6:
                switch (this.facing) {
                    case 0:
                        this.facing = (byte) 3;
                        break;
                    case 1:
                        this.facing = (byte) 0;
                        break;
                    case 2:
                        this.facing = (byte) 1;
                        break;
                    case 3:
                        this.facing = (byte) 6;
                        break;
                    case 5:
                        this.facing = (byte) 8;
                        break;
                    case 6:
                        this.facing = (byte) 6;
                        break;
                    case 7:
                        this.facing = (byte) 6;
                        break;
                    case 8:
                        this.facing = (byte) 7;
                        break;
                }
                break;
            case 7:
                switch (this.facing) {
                    case 0:
                        this.facing = (byte) 3;
                        break;
                    case 1:
                        this.facing = (byte) 0;
                        break;
                    case 2:
                        this.facing = (byte) 5;
                        break;
                    case 3:
                        this.facing = (byte) 6;
                        break;
                    case 5:
                        this.facing = (byte) 8;
                        break;
                    case 6:
                        this.facing = (byte) 7;
                        break;
                    case 7:
                        this.facing = (byte) 7;
                        break;
                    case 8:
                        this.facing = (byte) 7;
                        break;
                }
                break;
            case 8:
                switch (this.facing) {
                    case 0:
                        this.facing = (byte) 1;
                        break;
                    case 1:
                        this.facing = (byte) 2;
                        break;
                    case 2:
                        this.facing = (byte) 5;
                        break;
                    case 3:
                        this.facing = (byte) 6;
                        break;
                    case 5:
                        this.facing = (byte) 8;
                        break;
                    case 6:
                        this.facing = (byte) 7;
                        break;
                    case 7:
                        this.facing = (byte) 8;
                        break;
                    case 8:
                        this.facing = (byte) 8;
                        break;
                }
                break;
        }
        // tick is reloaded even when facing did not change, so every turn starts a full run.
        this.tick = this.tickReset;
    }

    /**
     * Wall-following step. Here blockedLeft guards every -x move, blockedRight every +x,
     * blockedDown every +y and blockedUp every -y. A straight facing moves speed pixels unless its
     * side is blocked. When blocked, it only turns and reloads tick, so it stands still that tick.
     * A diagonal moves on both free axes. When only one axis is blocked, it moves along the other
     * and switches to that straight facing without reloading tick.
     */
    public void move() {
        switch (this.facing) {
            case 0:
                // Example: with -x and +y blocked but -y free, facing 0 becomes 3. On the next
                // call case 3 still finds -x blocked, so it turns to 6.
                if (blockedLeft()) {
                    if (blockedDown()) {
                        if (blockedUp()) {
                            this.facing = (byte) 1;
                            this.tick = this.tickReset;
                            return;
                        }
                        this.facing = (byte) 3;
                        this.tick = this.tickReset;
                        return;
                    }
                    this.facing = (byte) 1;
                    this.posY += this.speed;
                    return;
                } else {
                    this.posX -= this.speed;
                    if (blockedDown()) {
                        this.facing = (byte) 3;
                        return;
                    }
                    this.posY += this.speed;
                    return;
                }
            // With +y blocked, the ghost turns to 2 if -x is also blocked and to 0 otherwise,
            // without moving.
            case 1:
                if (blockedDown()) {
                    if (blockedLeft()) {
                        this.facing = (byte) 2;
                        this.tick = this.tickReset;
                        return;
                    }
                    this.facing = (byte) 0;
                    this.tick = this.tickReset;
                    return;
                }
                this.posY += this.speed;
                return;
            case 2:
                if (blockedDown()) {
                    if (blockedRight()) {
                        if (blockedLeft()) {
                            this.facing = (byte) 5;
                            this.tick = this.tickReset;
                            return;
                        }
                        this.facing = (byte) 1;
                        this.tick = this.tickReset;
                        return;
                    }
                    this.facing = (byte) 5;
                    this.posX += this.speed;
                    return;
                } else {
                    // The +y move happens before the +x check, so when only +x is blocked the
                    // ghost still moves along +y and ends facing 1.
                    this.posY += this.speed;
                    if (blockedRight()) {
                        this.facing = (byte) 1;
                        return;
                    }
                    this.posX += this.speed;
                    return;
                }
            // With -x blocked, the ghost turns to 0 if -y is also blocked and to 6 otherwise.
            case 3:
                if (blockedLeft()) {
                    if (blockedUp()) {
                        this.facing = (byte) 0;
                        this.tick = this.tickReset;
                        return;
                    }
                    this.facing = (byte) 6;
                    this.tick = this.tickReset;
                    return;
                }
                this.posX -= this.speed;
                return;
            // With +x blocked, the ghost turns to 8 if +y is also blocked and to 2 otherwise.
            case 5:
                if (blockedRight()) {
                    if (blockedDown()) {
                        this.facing = (byte) 8;
                        this.tick = this.tickReset;
                        return;
                    }
                    this.facing = (byte) 2;
                    this.tick = this.tickReset;
                    return;
                }
                this.posX += this.speed;
                return;
            case 6:
                if (blockedUp()) {
                    if (blockedLeft()) {
                        if (blockedRight()) {
                            this.facing = (byte) 3;
                            this.tick = this.tickReset;
                            return;
                        }
                        this.facing = (byte) 7;
                        this.tick = this.tickReset;
                        return;
                    }
                    this.facing = (byte) 3;
                    this.posX -= this.speed;
                    return;
                } else {
                    this.posY -= this.speed;
                    if (blockedLeft()) {
                        this.facing = (byte) 7;
                        return;
                    }
                    this.posX -= this.speed;
                    return;
                }
            // With -y blocked, the ghost turns to 6 if +x is also blocked and to 8 otherwise.
            case 7:
                if (blockedUp()) {
                    if (blockedRight()) {
                        this.facing = (byte) 6;
                        this.tick = this.tickReset;
                        return;
                    }
                    this.facing = (byte) 8;
                    this.tick = this.tickReset;
                    return;
                }
                this.posY -= this.speed;
                return;
            case 8:
                if (blockedRight()) {
                    if (blockedUp()) {
                        if (blockedDown()) {
                            this.facing = (byte) 7;
                            this.tick = this.tickReset;
                            return;
                        }
                        this.facing = (byte) 5;
                        this.tick = this.tickReset;
                        return;
                    }
                    this.facing = (byte) 7;
                    this.posY -= this.speed;
                    return;
                } else {
                    this.posX += this.speed;
                    if (blockedUp()) {
                        this.facing = (byte) 5;
                        return;
                    }
                    this.posY -= this.speed;
                    return;
                }
            // Facing 4 or any other value leaves the position unchanged.
            default:
                return;
        }
    }

    // Direction (0-8 grid, 4 unused) from (x1, y1) towards the target point
    public int directionTo(int x1, int y1) {
        int dx = Math.abs(x1 - BaseGameCanvas.CENTER_X);
        int dy = Math.abs(y1 - BaseGameCanvas.CENTER_Y);
        // The point has smaller x and larger y than the target. Both differences are nonzero in
        // each quadrant branch, so neither division is by zero.
        if (x1 < BaseGameCanvas.CENTER_X && y1 > BaseGameCanvas.CENTER_Y) {
            // dy / dx >= 3 holds exactly when dy >= 3 * dx. With dx 4 and dy 13 the result is 3
            // and gives 7. With dy 11 the result is 2, dx / dy is 0, and the diagonal 8 is
            // returned.
            if (dy / dx >= 3) {
                return 7;
            }
            if (dx / dy >= 3) {
                return 5;
            }
            return 8;
        } else if (x1 == BaseGameCanvas.CENTER_X && y1 >= BaseGameCanvas.CENTER_Y) {
            return 7;
        } else {
            // Larger x and larger y gives 6, or 7 when steep and 3 when shallow.
            if (x1 > BaseGameCanvas.CENTER_X && y1 > BaseGameCanvas.CENTER_Y) {
                if (dy / dx >= 3) {
                    return 7;
                }
                if (dx / dy >= 3) {
                    return 3;
                }
                return 6;
            } else if (x1 > BaseGameCanvas.CENTER_X && y1 == BaseGameCanvas.CENTER_Y) {
                return 3;
            } else {
                // Larger x and smaller y gives 0, or 1 when steep and 3 when shallow.
                if (x1 > BaseGameCanvas.CENTER_X && y1 < BaseGameCanvas.CENTER_Y) {
                    if (dy / dx >= 3) {
                        return 1;
                    }
                    if (dx / dy >= 3) {
                        return 3;
                    }
                    return 0;
                } else if (x1 == BaseGameCanvas.CENTER_X && y1 < BaseGameCanvas.CENTER_Y) {
                    return 1;
                } else {
                    // Smaller x and smaller y gives 2, or 1 when steep and 5 when shallow.
                    if (x1 < BaseGameCanvas.CENTER_X && y1 < BaseGameCanvas.CENTER_Y) {
                        if (dy / dx >= 3) {
                            return 1;
                        }
                        if (dx / dy >= 3) {
                            return 5;
                        }
                        return 2;
                    } else if (x1 >= BaseGameCanvas.CENTER_X || y1 != BaseGameCanvas.CENTER_Y) {
                        return 0;
                    } else {
                        return 5;
                    }
                }
            }
        }
    }

    /**
     * Moves one step along facing with no wall checks. Diagonals use speed - 1 on each axis, so
     * speed 3 moves 2 pixels on x and 2 on y.
     */
    public void step() {
        switch (this.facing) {
            case 0:
                this.posX -= this.speed - 1;
                this.posY += this.speed - 1;
                return;
            case 1:
                this.posY += this.speed;
                return;
            case 2:
                this.posX += this.speed - 1;
                this.posY += this.speed - 1;
                return;
            case 3:
                this.posX -= this.speed;
                return;
            case 5:
                this.posX += this.speed;
                return;
            case 6:
                this.posX -= this.speed - 1;
                this.posY -= this.speed - 1;
                return;
            case 7:
                this.posY -= this.speed;
                return;
            case 8:
                this.posX += this.speed - 1;
                this.posY -= this.speed - 1;
                return;
            default:
                return;
        }
    }
}
