/*
 * Ghost subclass whose constructor, paint and tick all branch on the static BaseGameCanvas.stage.
 * tick sends stage 3 to moveOnLane, 6 to updateSpawner and 9 to updateShooter, and does nothing
 * for other stages. Shared statics drive it: bossLane and laneRunning choose and start the lane,
 * cameraX and cameraY place the view, and each released ghost goes into the entities vector and is
 * counted in bossCounter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy whose role is chosen by BaseGameCanvas.stage: 3 crosses the board on a fixed lane, 6
 * shoots and releases ghosts from the top, and 9 is a stationary shooter that releases ghosts. Any
 * other value leaves the Ghost defaults.
 */
public class Spawner
extends Ghost {

    /**
     * Ticks until the next ghost release in stages 6 and 9. Stage 9 keeps this default of 20, so
     * its first release comes on tick 20, while stage 6 starts at 100; stage 3 never reads it.
     */
    public byte spawnTimer = 20;
    public static boolean bossHit = false;

    public Spawner(int x, int y, byte direction, byte kind) {
        // Argument direction only becomes facing in the stage 3 and 9 branches. In branch 3 it
        // also sets the start offset in moveOnLane.
        super(x, y, (byte) 0, kind, (byte) 0);
        this.mark = 50;
        switch (BaseGameCanvas.stage) {
            case 3: {
                this.radius = 6;
                this.facing = direction;
                this.speed = 6;
                this.armor = 2;
                this.attack = 50;
                this.shotCooldown = 10;
                break;
            }
            case 6: {
                this.radius = 20;
                this.speed = 3;
                this.armor = 2;
                this.attack = 0;
                this.shotCooldown = 10;
                this.spawnTimer = 100;
                this.tickReset = 1;
                break;
            }
            case 9: {
                this.radius = 24;
                this.facing = direction;
                this.armor = 2;
                this.attack = 50;
                this.shotCooldown = 10;
                // Stage 9 is the only branch that sets health and clears dead. Later, dead
                // switches paint to the second 48x48 frame and stops the turning, shooting and
                // releases in updateShooter.
                this.health = 36;
                this.dead = false;
                break;
            }
        }
    }

    public void paint(Graphics graphics, Image image) {
        int screenX = this.posX - BaseGameCanvas.cameraX;
        // World y grows upward while screen y grows downward, so an object at cameraY draws at row
        // 208 and one 100 higher draws at row 108.
        int screenY = 208 - (this.posY - BaseGameCanvas.cameraY);
        switch (BaseGameCanvas.stage) {
            case 3: {
                screenX -= 2;
                screenY -= 2;
                // Sprites more than 48 px outside the view are skipped. Only stage 3 culls; stage
                // 9 always calls drawClipped, and other stages draw nothing here.
                if (screenX < -48 || screenX > 224 || screenY < -48 || screenY > 256) break;
                // Lanes 0 to 3 move vertically and use 16x32 frames, while lanes 4 to 7 move
                // horizontally and use 32x24 frames raised 4 px. Lanes 0, 1, 4 and 5 draw only
                // types 71 and 73, and lanes 2, 3, 6 and 7 draw only 70 and 72; any other type
                // stays invisible.
                switch (BaseGameCanvas.bossLane) {
                    case 0:
                    case 1: {
                        switch (this.type) {
                            case 71:
                            case 73: {
                                BaseGameCanvas.drawClipped(graphics, image, 16, 0, 16, 32, screenX, screenY);
                            }
                            default:
                        }
                        break;
                    }
                    case 2:
                    case 3: {
                        switch (this.type) {
                            case 70:
                            case 72: {
                                BaseGameCanvas.drawClipped(graphics, image, 0, 0, 16, 32, screenX, screenY);
                            }
                            default:
                        }
                        break;
                    }
                    case 4:
                    case 5: {
                        switch (this.type) {
                            case 71:
                            case 73: {
                                BaseGameCanvas.drawClipped(graphics, image, 0, 56, 32, 24, screenX, screenY - 4);
                            }
                            default:
                        }
                        break;
                    }
                    case 6:
                    case 7: {
                        switch (this.type) {
                            case 70:
                            case 72: {
                                BaseGameCanvas.drawClipped(graphics, image, 0, 32, 32, 24, screenX, screenY - 4);
                            }
                            default:
                        }
                        break;
                    }
                }
                break;
            }
            case 9: {
                if (!this.dead) {
                    BaseGameCanvas.drawClipped(graphics, image, 0, 0, 48, 48, screenX, screenY);
                    break;
                }
                BaseGameCanvas.drawClipped(graphics, image, 48, 0, 48, 48, screenX, screenY);
            }
        }
    }

    @Override
    public void tick() {
        switch (BaseGameCanvas.stage) {
            case 3: {
                this.moveOnLane();
                break;
            }
            case 6: {
                this.updateSpawner();
                break;
            }
            case 9: {
                this.updateShooter();
            }
        }
    }

    public void moveOnLane() {
        // Until the lane starts running, the spawner is only parked off the board. A larger
        // facing puts it 12 px further back, so it enters later.
        if (!BaseGameCanvas.laneRunning) {
            switch (BaseGameCanvas.bossLane) {
                // Start points: lanes 0 and 1 start at y 312 and move down in world y, 2 and 3
                // start at y 0 and move up, 4 and 5 start at x 0 and move right, and 6 and 7 start
                // at x 480 and move left. For example, facing 2 in lane 0 parks at y 336.
                case 0: {
                    this.posX = 144;
                    this.posY = 312 + this.facing * 12;
                    break;
                }
                case 1: {
                    this.posX = 288;
                    this.posY = 312 + this.facing * 12;
                    break;
                }
                case 2: {
                    this.posX = 144;
                    this.posY = 0 - this.facing * 12;
                    break;
                }
                case 3: {
                    this.posX = 288;
                    this.posY = 0 - this.facing * 12;
                    break;
                }
                case 4: {
                    this.posX = 0 - this.facing * 12;
                    this.posY = 192;
                    break;
                }
                case 5: {
                    this.posX = 0 - this.facing * 12;
                    this.posY = 72;
                    break;
                }
                case 6: {
                    this.posX = 480 + this.facing * 12;
                    this.posY = 192;
                    break;
                }
                case 7: {
                    this.posX = 480 + this.facing * 12;
                    this.posY = 72;
                }
            }
        } else {
            // clearMarks runs before the move and markCells after it, and each runs only while the
            // spawner is inside the rectangle x 144..312, y 24..240.
            if (this.posX >= 144 && this.posX <= 312 && this.posY >= 24 && this.posY <= 240) {
                this.clearMarks();
            }
            switch (BaseGameCanvas.bossLane) {
                case 0: {
                    this.posY -= this.speed;
                    break;
                }
                case 1: {
                    this.posY -= this.speed;
                    break;
                }
                case 2: {
                    this.posY += this.speed;
                    break;
                }
                case 3: {
                    this.posY += this.speed;
                    break;
                }
                case 4: {
                    this.posX += this.speed;
                    break;
                }
                case 5: {
                    this.posX += this.speed;
                    break;
                }
                case 6: {
                    this.posX -= this.speed;
                    break;
                }
                case 7: {
                    this.posX -= this.speed;
                }
            }
            // These exact matches are only reached because speed 6 and every start coordinate are
            // multiples of 6. Vertical lanes keep x at 144 or 288, so they fire at y 168 and 96;
            // horizontal lanes keep y at 192 or 72, so they fire at x 168 and 264. Lane 0 with
            // facing 0 fires after 24 and 36 steps.
            if (this.posX == 168 || this.posX == 264 || this.posY == 96 || this.posY == 168) {
                this.spawnProjectile();
            }
            if (this.posX >= 144 && this.posX <= 312 && this.posY >= 24 && this.posY <= 240) {
                this.markCells(this.posX - 6, this.posY + 6);
            }
        }
        this.updateProjectiles();
    }

    public void updateSpawner() {
        // Runs only while posY is below cameraY + 256, that is, while the sprite is no more than
        // 48 px above the top of the view.
        if (this.posY < 208 + BaseGameCanvas.cameraY + 48) {
            this.turnFacing();
            // slot is reset to 15 and decremented in the same tick, so it reaches 0 again 15 ticks
            // later and shots come every 15 active ticks.
            if (this.slot <= 0) {
                this.spawnProjectile();
                this.slot = 15;
            }
            this.step();
            --this.slot;
        }
        this.updateProjectiles();
        if (this.spawnTimer > 0) {
            --this.spawnTimer;
        }
        // bossCounter counts released ghosts and stops releasing at 3. After that, spawnTimer stays
        // at 0.
        if (this.spawnTimer == 0 && BaseGameCanvas.bossCounter < 3) {
            // Ghosts enter at x 240 on a row that is a multiple of 24. When cameraY is above 72
            // the row is cameraY rounded down, so 100 gives 96, and the ghost gets third argument
            // 1. Otherwise the row is just above the view top, so cameraY 40 gives (248 / 24 + 1)
            // * 24 = 264, with argument 7.
            if (BaseGameCanvas.cameraY > 72) {
                Ghost ghost = new Ghost(240, BaseGameCanvas.cameraY / 24 * 24, (byte) 1, (byte) 1, (byte) 12);
                BaseGameCanvas.entities.addElement(ghost);
            } else {
                Ghost ghost = new Ghost(240, ((BaseGameCanvas.cameraY + 208) / 24 + 1) * 24, (byte) 7, (byte) 1, (byte) 12);
                BaseGameCanvas.entities.addElement(ghost);
            }
            // Releases happen whether or not the spawner is in view. Starting from 100, ghosts
            // come on ticks 100, 220 and 340.
            this.spawnTimer = 120;
            ++BaseGameCanvas.bossCounter;
        }
    }

    public void updateShooter() {
        if (!this.dead) {
            this.turnFacing();
            // Shots need posY below cameraY + 244, within 36 px above the view top. shotCooldown
            // counts down only then, so the first shot comes 10 visible ticks after entry and
            // later shots every 15.
            if (this.posY < 208 + BaseGameCanvas.cameraY + 36) {
                --this.shotCooldown;
                if (this.shotCooldown <= 0) {
                    this.spawnProjectile();
                    this.shotCooldown = 15;
                }
            }
            // Counting stops once bossCounter reaches 3, so after the third release spawnTimer
            // stays at the 100 set below. bossCounter is static, so the cap of 3 is shared by
            // every Spawner.
            if (this.spawnTimer > 0 && BaseGameCanvas.bossCounter < 3) {
                --this.spawnTimer;
            }
            if (this.spawnTimer == 0) {
                this.spawnTimer = 100;
                if (BaseGameCanvas.bossCounter < 3) {
                    // randomPositive() % 5 picks one of five ghost variants. All are placed 24 px
                    // right of the shooter and 24 lower in world y, and they differ only in the
                    // last two constructor arguments.
                    switch (BaseGameCanvas.randomPositive() % 5) {
                        case 0: {
                            Ghost ghost = new Ghost(this.posX + 24, this.posY - 24, (byte) 7, (byte) 1, (byte) 12);
                            BaseGameCanvas.entities.addElement(ghost);
                            break;
                        }
                        case 1: {
                            Ghost ghost = new Ghost(this.posX + 24, this.posY - 24, (byte) 7, (byte) 1, (byte) 18);
                            BaseGameCanvas.entities.addElement(ghost);
                            break;
                        }
                        case 2: {
                            Ghost ghost = new Ghost(this.posX + 24, this.posY - 24, (byte) 7, (byte) 2, (byte) 10);
                            BaseGameCanvas.entities.addElement(ghost);
                            break;
                        }
                        case 3: {
                            Ghost ghost = new Ghost(this.posX + 24, this.posY - 24, (byte) 7, (byte) 3, (byte) 10);
                            BaseGameCanvas.entities.addElement(ghost);
                            break;
                        }
                        case 4: {
                            Ghost ghost = new Ghost(this.posX + 24, this.posY - 24, (byte) 7, (byte) 10, (byte) 6);
                            BaseGameCanvas.entities.addElement(ghost);
                        }
                    }
                    ++BaseGameCanvas.bossCounter;
                }
            }
        }
        // updateProjectiles still runs after death, unlike the turning, shooting and releases
        // above.
        this.updateProjectiles();
    }
}
