/*
 * Runs the game's canvas. A background thread asks for a repaint about every 120 ms, and paint
 * dispatches on the current action code. The codes lead to the logo, the menu, the game frame, the
 * pause and volume screen, the sound setting, the story, the help list, the about form, or an
 * overlay for stage banners, game over, win and loading. During play each paint calls updateGame
 * before drawing anything, so the game advances one step per frame. Most game state is not
 * declared here and is shared with BaseGameCanvas, including player, entities, spriteList,
 * mapData, stage, lives and the timers. level has to exist before resetGame or startLevel runs,
 * and the loading steps create it.
 */
import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Runnable drives the repaint loop. CommandListener serves the help list, detail form and about
 * form, which replace this canvas on the display while they are shown.
 */
final class GameScreen extends BaseGameCanvas implements Runnable, CommandListener {

    /**
     * Used to switch the current displayable and to exit through exitGame.
     */
    public GameMidlet midlet = null;

    /**
     * run keeps looping only while this field still holds the thread running it, so clearing it or
     * starting a second thread ends the old loop at its next check.
     */
    private volatile Thread thread;

    /**
     * Counts frames while player.health is at or below 0. When it reaches 0, updateGame respawns
     * the player, takes a life and sets it back to 30, which is about 3.6 s at the 120 ms frame
     * period.
     */
    private byte dropTimer = 30;

    //~ Game Entities
    LevelView level;

    //~ images
    Image deathImage;
    Image showImage;
    Image hurtImage;
    Image townImage;
    Image bulletImage;
    Image playerImage;
    Image bombImage;
    Image enemyImage;
    Image shipHeadImage1;
    Image shipHeadImage2;
    Image shipHeadImage3;
    Image shipHeadImage4;
    Image shipHeadImage5;
    Image bigShipImage;
    Image fireShipImage;
    Image playerImage2;
    Image bossImage;
    Image boardImage2;
    /**
     * Loaded on the first game-over frame and released when a key leaves that screen.
     */
    Image gameOverImage;


    final int rowCount = 3;
    final int columnCount = 3;
    /**
     * One row per meter colour scheme, chosen by drawBar's colorIndex. Column 0 colours the
     * meter's first and third lines, column 1 the second line, and column 2 the fourth line.
     */
    final int[][] colorTable = {
        { 0xea4106, 0xf9e6d8, 0xb82a09 },
        { 0xf0f000, 0xf9f98e, 0xd0d000 },
        { 0x00f000, 0xbef5be, 0x00c800 },
    };

    /**
     * Built on first use and set back to null when BACK leaves it, so the next visit builds a new
     * list.
     */
    List helpList = null;

    Form detailForm = null;
    Form aboutForm = null;

    /**
     * Time the last repaint and serviceRepaints took, in milliseconds. run subtracts it from
     * frameDelay to get the wait.
     */
    long frameTime;
    private static final int frameDelay = 120;

    /**
     * Starts at action 3, which paint dispatches to paintLogo. Gains are volumeLevel times 50, so
     * volume levels 0 to 5 give gains 0 to 250. playerImage is loaded here as well as at loading
     * step 1, because the loading screen draws it on every frame.
     */
    public GameScreen(GameMidlet midlet) {
        this.midlet = midlet;
        setAction((byte)3);
        super.startSound.setGain(volumeLevel * 50);
        super.winSound.setGain(volumeLevel * 50);
        super.gameOverSound.setGain(volumeLevel * 50);
        super.storySound.setGain(super.volumeLevel * 50);
        soundIconImage = loadImage("/sound.png");
        playerImage = loadSplitImage("playership", 1, 86, 152, 2625);
        boardImage2 = loadImage("/board2.png");
    }


    /**
     * If this is called while a loop is already running, the old thread no longer equals the field
     * and stops after its current frame.
     */
    public synchronized void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Does not wait for the thread. The loop ends the next time it compares the field.
     */
    public synchronized void stopThread() {
        thread = null;
    }

    /**
     * Hiding the canvas in mid-game (action 5) preselects menu index 1, the item that resumes a
     * running game, and every hide drops to the menu (action 4).
     */
    protected void hideNotify() {
        if (getAction() == (byte)5)  {
            super.menuIndex = 1;
        }
        setAction((byte)4);
    }

     public void run() {
        Thread current = Thread.currentThread();
        while (current == thread) {
            try {
                long time = System.currentTimeMillis();
                // Frames are not painted while another displayable, such as the help list, is on
                // screen, but the loop keeps its timing.
                if (isShown()) {
                    repaint();
                    // serviceRepaints blocks until paint has run, so frameTime includes the whole
                    // update and draw.
                    serviceRepaints();
                }
                frameTime = System.currentTimeMillis() - time;
                // Tops the frame up to frameDelay. A 45 ms frame waits 75 ms, and a frame of 120
                // ms or more only yields.
                if (frameTime < frameDelay) {
                    // wait needs this object's monitor. wait releases it, so the synchronized
                    // update and draw methods are not blocked while the loop sleeps.
                    synchronized (this) {
                        wait(frameDelay - frameTime);
                    }
                } else {
                    Thread.yield();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Reads input, updates and draws in one pass, because updateGame is reached from here through
     * drawGameFrame.
     */
    protected void paint(Graphics graphics) {
        try {
            graphics.setFont( super.font );

            switch (getAction()) {
            case (byte)3:
                paintLogo(graphics);
                break;
            case (byte)4:
                paintMenu(graphics);
                break;
            case (byte)5:
                drawGameFrame(graphics);
                break;
            case (byte)7:
                drawPauseMenu(graphics);
                break;
            case (byte)9:
                paintSoundSetting(graphics);
                break;
            case (byte)8:
                // Actions 8 and 10 draw nothing. They switch the display to a list or a form.
                showHelpList();
                break;
            case (byte)10:
                showAboutForm();
                break;
            case (byte)11:
                paintStory(graphics);
                break;
            default:
                drawOverlay(graphics);
            }
        } catch (Exception e) {
            // A failing frame is skipped, and the finally block still clears the key bits.
            return;
        } finally {
            // Runs after every paint, so the keyPressedBits tests in the overlays only see bits
            // set since the previous paint.
            keyPressedBits = 0;
        }
    }

    /**
     * Fire, the left soft key or select runs the highlighted item. Codes 10 or 11 move the
     * selection back one, and 12 or 13 move it forward.
     */
    public void handleSelect() {
        if (isActionPressed(BIT_FIRE) || isActionPressed(BIT_SOFT_LEFT)
             || isActionPressed(BIT_SELECT)) {
            activateMenuItem();
        } else if (isActionPressed((byte)10) || isActionPressed((byte)11)) {
            // Both directions wrap around the TextResources.MENU_ITEMS entries; activateMenuItem acts on
            // indexes 0..6 only.
            super.menuIndex--;
            // From index 0 the selection jumps to the last MENU_ITEMS entry.
            if (super.menuIndex < 0) {
                super.menuIndex = (byte)(TextResources.MENU_ITEMS.length - 1);
            }
        } else if (isActionPressed((byte)12) || isActionPressed((byte)13)) {
            super.menuIndex++;
            if (super.menuIndex == TextResources.MENU_ITEMS.length) {
                super.menuIndex = 0;
            }
        }
        // Clears the keys so one press moves the selection only one step.
        resetInput();
    }

    /**
     * Index 0 starts a new game through the loading screen (action 2). Index 1 resumes only while
     * isGameRunning is true, and otherwise does nothing.
     */
    private void activateMenuItem() {
        switch (super.menuIndex) {
        case 0:
            clearImages();
            setAction((byte)2);
            break;
        case 1:
            if (isGameRunning) {
                clearImages();
                setAction((byte)5);
            }
            break;
        case 2:
            setAction((byte)11);
            break;
        case 3:
            setAction((byte)9);
            break;
        case 4:
            setAction((byte)8);
            break;
        case 5:
            setAction((byte)10);
            break;
        case 6:
            // The repaint loop is stopped before the midlet exits.
            stopThread();
            midlet.exitGame();
            break;
        }
    }

    /**
     * Action 1 draws the timed screens chosen by getState. Each counts actionValue down once per
     * frame from the value updateGame passed to setState. Action 2 is the loading screen.
     */
    private void drawOverlay(Graphics graphics) {
        switch (getAction()) {
        case (byte)1:
            switch (getState()) {
            case (byte)1:
                // The stage banner is drawn only on the first frame, when actionValue is 35, the
                // count updateGame passes with state 1.
                if (actionValue == 35) {
                    graphics.setClip(0,0,176,208);
                    graphics.setColor(0x000000);
                    graphics.fillRect( 0,0,176,208);
                    graphics.setColor(0xFFFFFF);
                    // Stage label from stage 1..9: 5 gives "2 - 2", and 9 gives "3 - 3".
                    graphics.drawString((stage-1)/3+1+" - "+((stage-1)%3+1), 88,
                                        64, Graphics.TOP | Graphics.HCENTER);
                    // A lives icon cut from playerImage is drawn beside the "X" count.
                    drawClipped(graphics,playerImage
                            ,0,24,24,22,60,110);

                    graphics.setClip(0,0,176,208);
                    graphics.drawString("X "+(lives),90,  115,20);
                }
                actionValue--;
                // After 35 frames, about 4.2 s at 120 ms, the next stage starts and play resumes.
                if (actionValue == 0) {
                    startLevel();
                    setAction((byte)5);
                }
                break;
            case (byte)3:
                // The game-over picture is drawn once, at the count of 30 passed by updateGame
                // with state 3.
                if (actionValue == 30) {
                    graphics.setClip(0,0,176,208);

                    if (gameOverImage == null) {
                        gameOverImage = loadImage("/gameover.png");
                    }
                    if (gameOverImage != null) {
                        graphics.drawImage(gameOverImage,88,74,Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                // The prompt text appears on the last counted frame.
                if (actionValue == 1) {
                    graphics.setColor(0xff0000);
                    graphics.drawString(TextResources.getText(19),88, 134,Graphics.HCENTER | Graphics.TOP);
                }

                if (actionValue > 0) {
                    actionValue--;
                } else {
                    // Once the count reaches 0, any key bit returns to the menu with the first
                    // item selected and releases the picture.
                    if (keyPressedBits != 0) {
                        gameOverImage = null;
                        super.menuIndex = 0;
                        setAction((byte)4);
                    }
                }
                break;
            case (byte)4:
                // Like the game-over case, but it uses the shared winImage and puts the prompt at
                // the bottom edge.
                if (actionValue == 30) {
                    graphics.setClip(0,0,176,208);
                    if (super.winImage == null) {
                        super.winImage = loadImage("/win.png");
                    }
                    if (super.winImage != null) {
                        graphics.drawImage(super.winImage,0,0,20);
                    }
                }
                if (actionValue == 1) {
                    graphics.setColor(0x00ff00);
                    graphics.drawString(TextResources.getText(19),88, 208,Graphics.HCENTER | Graphics.BOTTOM);
                }

                if (actionValue > 0) {
                    actionValue--;
                } else {
                    if (keyPressedBits != 0) {
                        super.winImage = null;
                        super.menuIndex = 0;
                        setAction((byte)4);
                    }
                }
                break;
            }
            break;
        case (byte)2:
            graphics.setColor(0x000000);
            graphics.fillRect( 0,0,176,208);

            graphics.setColor(0xFFFFFF);

            // One loading step runs per frame: steps 0-13 load assets, later steps only make sure
            // level exists, and at 22 the game starts. level has to exist before resetGame, since
            // startLevel calls level.loadLevel.
            loadImagesForStep();
            // Counted after loading, so the first frame loads step 0 and then shows 5%.
            loadingStep++;

            graphics.drawString(TextResources.getText(18),88,  54,Graphics.HCENTER|Graphics.TOP);
            // Percent is the step times 5: step 10 shows 50%. From step 20 it stays at 100%.
            if (loadingStep < 20) {
                graphics.drawString((loadingStep*5)+"%",88,  104,Graphics.HCENTER|Graphics.TOP);
            } else {
                graphics.drawString(100+"%",88,  104,Graphics.HCENTER|Graphics.TOP);
            }

            graphics.setColor(0xffff);
            graphics.drawRect(27,160,121,15);
            graphics.setColor(0x5BaA);

            if (loadingStep < 20) {
                // The bar grows 6 px per step, so step 20 would give 120 px, the same width the
                // capped branch draws inside the 121-px outline.
                graphics.fillRect(28,161,((loadingStep)*6),14);
            } else {
                graphics.fillRect(28,161,120,14);
            }

            if (loadingStep < 20) {
                // The ship icon rides the bar's front edge: 15 + step times 6, which is 135 at
                // step 20, the capped position.
                drawClipped(graphics,playerImage
                            ,0,24,24,24,15+loadingStep*6,145);
            } else {
                drawClipped(graphics,playerImage
                            ,0,24,24,24,135,145);
            }
            graphics.setClip(0,0,176,208);
            // Step 22 is reached on the 22nd frame. Setting the step back to 0 lets a later new
            // game load again from the start.
            if (loadingStep == 22) {
                loadingStep = 0;
                resetGame();
                resetInput();
                setAction((byte)5);
            }
            break;
        default:
        }
    }

    /**
     * Each asset is loaded only while still null, so repeated steps cost nothing for images
     * already held. The default branch runs for every step from 14 up but creates level only
     * once.
     */
    public void loadImagesForStep() {
        switch (loadingStep) {
        case 0:
            if (playerImage2 == null) {
                playerImage2 = loadSplitImage("playership",2,86,152,2625);
            }
            break;
        case 1:
            if (playerImage == null) {
                playerImage = loadSplitImage("playership",1,86,152,2625);
            }
            break;
        case 2:
            if (deathImage == null) {
                deathImage = loadImage("/deathship.png");
            }
            if (showImage == null) {
                showImage = loadImage("/show.png");
            }
            break;
        case 3:
            if (hurtImage == null) {
                hurtImage = loadImage("/hurt.png");
            }

            if (bombImage == null) {
                bombImage = loadImage("/bomb.png");
            }
            break;
        case 4:
            if (townImage == null) {
                townImage = loadImage("/town.png");
            }

            if (bulletImage == null) {
                bulletImage = loadImage("/bullet.png");
            }
            break;
        case 5:
            if (spriteSheet == null) {
                spriteSheet = loadImage("/burst.png");
            }
            break;
        case 6:
            if (enemyImage == null) {
                enemyImage = loadImage("/enemyship.png");
            }
            break;
        case 7:
            if (shipHeadImage1 == null) {
                shipHeadImage1 = loadCombinedImage("/ship_head.pt",86,"/ship_plte1.pt",76,"/ship_idat.pt",2117);
            }
            break;
        case 8:
            if (shipHeadImage2 == null) {
                shipHeadImage2 = loadCombinedImage("/ship_head.pt",86,"/ship_plte2.pt",76,"/ship_idat.pt",2117);
            }
            break;
        case 9:
            if (shipHeadImage3 == null) {
                shipHeadImage3 = loadCombinedImage("/ship_head.pt",86,"/ship_plte3.pt",76,"/ship_idat.pt",2117);
            }
            break;
        case 10:
            if (shipHeadImage4 == null) {
                shipHeadImage4 = loadCombinedImage("/ship_head.pt",86,"/ship_plte4.pt",76,"/ship_idat.pt",2117);
            }
            break;
        case 11:
            if (shipHeadImage5 == null) {
                shipHeadImage5 = loadCombinedImage("/ship_head.pt",86,"/ship_plte5.pt",76,"/ship_idat.pt",2117);
            }
            break;
        case 12:
            if (bigShipImage == null) {
                bigShipImage = loadCombinedImage("/bigship_head.pt",86,"/bigship_plte.pt",76,"/bigship_idat.pt",2673);
            }
            break;
        case 13:
            if (fireShipImage == null) {
                fireShipImage = loadCombinedImage("/bigship_head.pt",86,"/fireship_plte.pt",76,"/bigship_idat.pt",2673);
            }
            break;
        default:
            if (level == null) {
                level = new LevelView();
            }
        }
    }

    /**
     * Sets the new-game values (stage 1, 6 lives, health 10, shot level 0) and then builds stage 1
     * through startLevel, which needs level to exist.
     */
    public final void resetGame() {

        isGameRunning = true;
        captives = 0;
        rescueCount = 0;
        player.shotLevel= 0;
        animFrame = 0;
        bossLane = 0;
        bossCounter = 0;
        stage = 1;
        player.health = 10;

        lives = 6;

        startLevel();

    }

    // Draws a horizontal meter
    public void drawBar(Graphics graphics, int colorIndex, int x, int y, int level, int d) {
        // The meter is level times d pixels long: level 5 with d 3 spans 15 px. Level 0 draws
        // nothing.
        if (level == 0) {
            return;
        }

        graphics.setColor(
            colorTable[colorIndex][0]);
        graphics.drawLine(x,   y,   x+(level*d), y  );
        graphics.drawLine(x,   y+2,   x+(level*d), y+2);
        graphics.setColor(
            colorTable[colorIndex][1]);
        graphics.drawLine(x,   y+1, x+(level*d), y+1);

        graphics.setColor(
            colorTable[colorIndex][2]);
        graphics.drawLine(x,   y+3, x+(level*d), y+3);
    }

    private void drawHud(Graphics graphics) {
        // The clip is reset because drawClipped calls in the item and player passes may leave a
        // smaller clip.
        graphics.setClip(0,0,176,208);

        graphics.setFont(Font.getFont(0,0,Font.SIZE_SMALL));

        // "1UP !!" is drawn twice, red offset by one pixel under yellow, and bobs one pixel with
        // animFrame's parity.
        if (oneUpTimer != 0) {
            graphics.setColor(255,0,0);
            graphics.drawString("1UP !!",player.screenX+1,
                                player.screenY-13+animFrame%2,
                                4 | Graphics.TOP);
            graphics.setColor(255,255,0);
            graphics.drawString("1UP !!",player.screenX,player.screenY-14+animFrame%2,
                                4 | Graphics.TOP);
        }
        graphics.drawImage(showImage,3,3,20);

        // The rescue meter uses colour row 2, at 3 px per rescue.
        drawBar(graphics,2,30,7,rescueCount,3);

        // Draw health meter
        if (player.health < 20) {
            // Health is drawn as overlapping meters in rows 0, 1 and 2 for each band of 10. At
            // health 15, row 0 is drawn full (30 px) and row 1 is drawn 15 px over it. At 25, row
            // 0 is skipped, row 1 is full and row 2 covers 15 px of it.
            drawBar(graphics,0,8,21,player.health < 10?(int)
                              player.health :10,3);
        }
        if (player.health > 10) {
            drawBar(graphics,1,8,21,player.health < 20?(player.health - 10):10,3);
        }
        if (player.health > 20) {
            drawBar(graphics,2,8,21,player.health - 20,3);
        }

        graphics.setColor(0x000000);
        // Two-digit counts start 3 px further left so they end near where one digit would.
        graphics.drawString(captives +""
                            ,captives>9?17:20,
                            4,20);

        graphics.setColor(0x00ff00);
        // Draw lives
        graphics.drawString(lives +""
                            ,lives>9?41:44,
                            17,20);

        // Draw stage number with a shadow
        graphics.setColor(0x000000);
        // The same stage label as the banner, drawn black one pixel down-right under the white
        // text.
        graphics.drawString((stage-1)/3+1+" - "+((stage-1)%3+1), 89,5,Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(0xffffff);
        graphics.drawString((stage-1)/3+1+" - "+((stage-1)%3+1), 88,4,Graphics.TOP | Graphics.HCENTER);

        // The boss meter swaps colour rows 0 and 1 each frame. It is 2 px per point of bossHealth,
        // except on stage 9, where it is 1 px.
        if (bossFight) {
            drawBar(graphics,animFrame%2,10,200,
                    stage == 9?bossHealth:(bossHealth)*2,1);
        }
    }

    public void drawPauseMenu(Graphics graphics) {
        // The left soft key leaves for the main menu with the resume item selected, and the right
        // soft key returns to the game.
        // Gains are applied in both cases so a changed volume takes effect.
        if (isActionPressed(BIT_SOFT_LEFT)) {
            super.menuIndex = 1;
            applySoundGain();
            setAction((byte)4);
        } else if (isActionPressed(BIT_SOFT_RIGHT)) {
            applySoundGain();
            setAction((byte)5);
        } else {
            // Codes 10 and 13 lower the volume down to 0, and reaching 0 turns sound off. Codes 12
            // and 11 turn sound on and raise the volume up to 5.
            if (isActionPressed((byte)10) || isActionPressed((byte)13)) {

                if (super.volumeLevel > 0) {
                    super.volumeLevel--;
                }
                if (super.volumeLevel == 0) {
                    super.soundOn = false;
                }
            } else if (isActionPressed((byte)12) || isActionPressed((byte)11)) {
                super.soundOn = true;
                if (super.volumeLevel < 5) {
                    super.volumeLevel++;
                }
            }

        }
        // Clears the keys so a held key changes the volume one step per frame.
        resetInput();

        graphics.setColor(0xffffff);
        graphics.fillRect(0,158,176,50);

        graphics.setFont(Font.getFont(0,0,Font.SIZE_LARGE));
        if (boardImage2 == null) {
            boardImage2 = loadImage("/board2.png");
        }
        if (boardImage2 != null) {
            graphics.drawImage(boardImage2,0,158,20);
        }

        if (super.soundIconImage == null) {
            super.soundIconImage = loadImage("/sound.png");
        }

        graphics.setColor(0x818181);

        // Five grey steps share a bottom edge at y 196. Step i is at x 70 + 10i and is 6 + 5i
        // tall, and the green pass repaints the first volumeLevel of them.
        for (int i = 0; i < 5; i++) {
            graphics.fillRect(70+i*10,190-i*5,6,6+i*5);
        }

        if (super.volumeLevel != 0) {
            graphics.setColor(0x00ff00);

            for (int i = 0; i < super.volumeLevel; i++) {
                graphics.fillRect(70+i*10,190-i*5,6,6+i*5);
            }
        } else {
            // At volume 0 the sound icon is shown in place of green steps.
            graphics.drawImage(soundIconImage,50,183,20);
        }

        graphics.setColor(0x000000);
        graphics.drawString(TextResources.getText(17),68,161,16 | Graphics.HCENTER);
        graphics.setColor(0x000000);
        graphics.drawString(TextResources.getText(16),0,208,4 | Graphics.BOTTOM);
        graphics.drawString(TextResources.getText(20),176,208,8 | Graphics.BOTTOM);
    }
/**
 * draws top layer item sprites and projectiles
 */
    public void drawItems(Graphics graphics) {
        // The draw order within one entity is its projectiles, then its sprite or burst, then the
        // hurt sign, then bombs for some types.
        for (byte i = 0; i < entities.size(); i++) {
            Ghost ghost = (Ghost)entities.
                                     elementAt(i);

            if (ghost == null) {
                continue;
            }

            // Draw projectiles
            switch (ghost.type) {
            // Types 20, 1, 2 and 3 fire projectiles drawn with bulletImage.
            case 20:
            case 1:
            case 2:
            case 3:
                ghost.drawProjectiles(graphics,bulletImage);
                break;
            }

            // Draw enemy or collectible
            if (ghost.dead) {
                // A dead entity shows a burst while deathFrame is below 4, using icon frame
                // deathFrame - 1. Types 20 and 21 use icon set 1, and all others use set 0.
                if (ghost.deathFrame < 4) {
                    if (ghost.type == 20 || ghost.type == 21) {
                        drawIcon(graphics,ghost.posX+12,ghost.posY-12,ghost.deathFrame-1,1);
                    } else {
                        drawIcon(graphics,ghost.posX+12,ghost.posY-12,ghost.deathFrame-1,0);
                    }
                }
            } else {
                switch (ghost.type) {
                case 1:
                    // Type 1 picks one of five images by health in bands of six: health 14 falls
                    // in 13-18 and uses shipHeadImage3. Health outside 1-30 draws no sprite.
                    switch (ghost.health) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        ghost.drawFrame(graphics,shipHeadImage1);
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        ghost.drawFrame(graphics,shipHeadImage2);
                        break;
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        ghost.drawFrame(graphics,shipHeadImage3);
                        break;
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                        ghost.drawFrame(graphics,shipHeadImage4);
                        break;
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                        ghost.drawFrame(graphics,shipHeadImage5);
                        break;
                    }
                    break;
                case 2:
                    // Types 2 and 3 are only drawn while their health is 10 or less.
                    if (ghost.health <= 10) {
                        ghost.drawFrame(graphics,bigShipImage);
                    }
                    break;
                case 3:
                    if (ghost.health <= 10) {
                        ghost.drawFrame(graphics,fireShipImage);
                    }
                    break;
                case 10:
                    ghost.drawFrame(graphics,enemyImage);
                    break;
                case 21:
                case 20:
                    ghost.drawFrame(graphics,townImage);
                    break;
                case 34:
                case 35:
                    ghost.drawFrame(graphics,deathImage);
                    break;
                case 36:
                    ghost.drawEffect(graphics,level.landImages);
                    break;
                }

                // Draw signs if hurt
                if (ghost.damaged && ghost.type < 100) {
                    // The hurt sign alternates between two frames on animFrame's parity.
                    ghost.drawSprite(graphics,hurtImage,(byte)(animFrame%2));
                }
            }

            // Types 10 and 21 draw their bombs after the sprite, so the bombs appear on top.
            switch (ghost.type) {
            case 10:
            case 21:
                ghost.drawProjectiles(graphics,bombImage);
            }
        }
    }

    /**
     * Called only while bossFight is set. How the boss is drawn depends on the stage: 3, 6 and 9
     * each have a branch, and other stages draw nothing here.
     */
    public void drawEnemies(Graphics graphics) {
        for (int i = 0; i < spriteList.size(); i++) {
            Spawner mobile = (Spawner)spriteList.elementAt(i);
            switch (stage) {
            case 3:
                switch (mobile.type) {
                case 70:
                case 72:
                    mobile.drawProjectiles(graphics,bulletImage);
                    break;
                }

                // If boss level is playing
                if (bossHealth > 0) {
                    // Draw enemy or enemy burst effect
                    switch (mobile.type) {
                    // On stage 3, types 70 to 73 are painted with the stage's bossImage. After
                    // bossHealth reaches 0, each spawner shows a burst instead.
                    case 70:
                    case 71:
                    case 72:
                    case 73:
                        mobile.paint(graphics,bossImage);
                    }
                    if (Spawner.bossHit) {
                        // Screen coordinates come from world minus camera, with y flipped against
                        // the 208-pixel height. posY 300 with cameraY 150 gives 58, and the sign
                        // is drawn 2 px up-left of that.
                        drawClipped(graphics,hurtImage,animFrame*12*2,0,24,24,
                                    mobile.posX-cameraX-2,208-(mobile.posY-cameraY)-2);
                    }
                } else {
                    // The burst uses icon set 0 on stage 3 and set 1 on stages 6 and 9.
                    if (mobile.deathFrame < 4) {
                        drawIcon(graphics,mobile.posX+10,mobile.posY-10,mobile.deathFrame-1, 0);
                    }
                }
                break;
            case 6:
                if (bossHealth > 0) {
                    mobile.drawProjectiles(graphics,bulletImage);
                    mobile.drawFrame(graphics,bossImage);
                } else {
                    if (mobile.deathFrame < 4) {
                        drawIcon(graphics,mobile.posX+12,mobile.posY-12,mobile.deathFrame-1, 1);
                    }
                }
                break;
            case 9:
                mobile.paint(graphics,bossImage);
                if (mobile.dead) {
                    if (mobile.deathFrame < 4) {
                        drawIcon(graphics,mobile.posX+24, mobile.posY-24,
                                 mobile.deathFrame-1, 1);
                    }
                } else {
                    mobile.drawProjectiles(graphics,bulletImage);
                    mobile.drawFrame(graphics,townImage);
                }
            }
        }
        // bossHit is cleared after each draw pass, so the hurt overlay it enables lasts one
        // frame.
        Spawner.bossHit = false;
    }

    public void drawPlayer(Graphics graphics) {
        // While invincibleTimer counts down, the two ship images alternate each frame. At 0 the
        // even branch uses playerImage.
        if (invincibleTimer%2 == 0) {
            player.draw(graphics,
                        playerImage,bombImage);
        } else {
            player.draw(graphics,
                        playerImage2,bombImage);
        }
        if (player.damaged) {
            // Draw health sign if damaged
            player.drawSprite(graphics, hurtImage, (byte)(animFrame%2));
        }

        // Draw sign
        if (level.dropFrame > 0) {
            // The sign is only drawn while level.dropFrame is positive.
            level.drawSign(graphics);
        }
    }

    /**
     * The left soft key leaves to the menu with resume preselected. The right soft key opens the
     * pause screen (action 7). Otherwise the key state is copied into the player's movement and
     * fire flags for this frame.
     */
    public void applyInput() {
        if (isActionPressed(BIT_SOFT_LEFT)) {
            super.menuIndex = 1;
            resetInput();
            setAction((byte)4);
        } else if (isActionPressed(BIT_SOFT_RIGHT)) {
            resetInput();
            setAction((byte)7);
        } else {
            player.flashing = false;
            // Map the pressed keys to the player's movement flags
            if (isActionPressed((byte)10)) {
                // flashing is true if any direction code is held, and false when none is.
                player.leftHeld = true;
                player.flashing = true;
            } else {
                player.leftHeld = false;
            }
            if (isActionPressed((byte)12)) {
                player.rightHeld = true;
                player.flashing = true;
            } else {
                player.rightHeld = false;
            }
            if (isActionPressed((byte)11)) {
                player.downHeld = true;
                player.flashing = true;
            } else {
                player.downHeld = false;
            }
            if (isActionPressed((byte)13)) {
                player.upHeld = true;
                player.flashing = true;
            } else {
                player.upHeld = false;
            }

            if (isActionPressed((byte)9)) {
                player.fireRequested = true;
            } else {
                player.fireRequested = false;
            }
        }
    }

    /**
     * The update runs first, and if it changed the action (game over, banner, win), this frame
     * draws nothing and the new screen is drawn on the next paint.
     */
    private synchronized void drawGameFrame(Graphics graphics) {
        // update
        updateGame();
        if (getAction() == (byte)5) {
            // Draw Map
            level.drawMap(graphics);
        } else {
            return;
        }

        drawItems(graphics);

        drawPlayer(graphics);

        if (bossFight) {
            drawEnemies(graphics);
        }

        drawHud(graphics);
    }
    // update
    private synchronized void updateGame() {
        // The order is input, animation counter, movement or level-end scroll, collisions,
        // pickups, items, the respawn and invincibility timers, the sign, the 1UP timer, then
        // game-over and stage-clear checks.
        applyInput();

        // animFrame cycles 0..3. Its parity drives the blinking of hurt sprites, HUD bars and the
        // "1UP !!" text.
        animFrame++;

        // Wraps after 3 so the counter stays in 0..3.
        if (animFrame == 4) {
            animFrame = 0;
        }

        if (player.health <= 0) {
            // While the player has no health, only existing shots keep moving, and dropTimer
            // counts toward the respawn.
            player.updateShots();
            dropTimer--;
        } else {
            // Past world y 1632 the normal level ends. Stages 3, 6 and 9 scroll the camera and the
            // player down 4 px per frame into the boss setup. Other stages fly the player up 4 px
            // per frame until scrollLevelEnd ends the stage.
            if (!bossFight && CENTER_Y > 1632) {
                if (stage%3 == 0) {
                    cameraY += 4;
                    player.screenY += 4;
                    // All movement and fire flags are dropped, so input read this frame cannot
                    // steer the scripted scroll.
                    player.fireRequested = false;
                    player.upHeld = false;
                    player.downHeld = false;
                    player.rightHeld = false;
                    player.leftHeld = false;
                    setupBossLevel();
                } else {
                    // From screenY 100 the player passes -28 on the 33rd frame, since 100 - 4 * 33
                    // = -32.
                    player.screenY -= 4;
                    player.facing = 1;
                    player.shots.removeAllElements();
                    player.fireRequested = false;
                    player.upHeld = false;
                    player.downHeld = false;
                    player.rightHeld = false;
                    player.leftHeld = false;
                    scrollLevelEnd();
                }
            } else {
                player.move();
            }
        }

        // Hits are only checked while the player is not invincible. Boss targets are checked only
        // during the boss fight.
        if (invincibleTimer == 0) {
            player.hitTargets();
            if (bossFight) {
                player.hitEnemies();

            }
        }


        // Looks up the tile under the player's centre in 24-pixel cells: CENTER_X 100 and CENTER_Y
        // 60 give cell [4][2]. 0x12 raises the shot level up to 4, and 0x13 adds health up to 30.
        // The tile is cleared either way, and captives counts pickups; none are taken once it
        // reaches 99.
        if ((mapData[(CENTER_X + 12) / 24][(CENTER_Y - 12)/ 24] == 0x13 || mapData[(CENTER_X + 12) /
                24][(CENTER_Y - 12)/ 24] == 0x12) && captives < 99 && player.health > 0) {
            // Player.shotLevel is read and raised directly here, the same value resetGame clears
            // through player.
            if (mapData[(CENTER_X+ 12) / 24][(CENTER_Y - 12)/24] == 0x12 && Player.shotLevel < 4) {
                Player.shotLevel++;
            }
            if (mapData[(CENTER_X + 12) / 24][(CENTER_Y - 12)/24] == 0x13 && player.health <
                    30) {
                player.health++;
            }
            mapData[(CENTER_X + 12) / 24][(CENTER_Y - 12)/24] = 0;
            captives++;
        }

        // Outside the boss fight only entities update. In it, updateEntities updates entities and
        // the boss spawners.
        if (!bossFight) {
            updateItems();
        } else {
            updateEntities();
        }


        // invincibleTimer is held at 30 while the player is dead, because the decrement below only
        // runs when player.dead is false, so the count-down starts after respawn. While it is
        // nonzero, hitTargets and hitEnemies are skipped and drawPlayer switches images on odd and
        // even values.
        if (invincibleTimer == 0 && player.dead) {
            // Reset invincible timer
            invincibleTimer = 30;
        }

        // Respawn takes the current position with fresh values, so the player reappears where they
        // died.
        if (dropTimer == 0) {
            player.reset(player.posX,player.posY,
                         (byte)1, (byte)10);
            dropTimer = 30;
            lives--;
        }
        if (invincibleTimer > 0 && !player.dead) {
            invincibleTimer--;
        }

        // Update the sign when it is near the player
        if (Math.abs(level.signY - CENTER_Y) < 120) {

            // The sign is only updated while it is within 120 world pixels vertically of the
            // player.
            if (level.dropFrame > 0) {
                level.updateSign();
            }
            // The grid uses 12-pixel cells: a sign at (60, 240) checks grid[5][20] and
            // grid[5][21].
            if (grid[level.signX / 12][level.signY / 12] == 120
                    || grid[level.signX / 12][level.signY / 12 + 1] == 120) {
                level.startDropOff();
            }
        }

        // A nonzero oneUpTimer counts up to 20 and then clears, which limits how long "1UP !!"
        // is shown.
        if (oneUpTimer != 0) {
            oneUpTimer++;
            if (oneUpTimer == 20) {
                oneUpTimer = 0;
            }
        }

        // lives starts at 6, so the game ends on the death that takes it to -1, the seventh.
        if (lives < 0) {
            resetInput();
            isGameRunning = false;
            setState((byte)3, 30);
            setAction((byte)1);
            if (soundOn) {
                gameOverSound.play(1);
            }
        }

        // stageCleared with level.energy at 0 means the stage is done. Stages up to 9 continue
        // with the 35-frame stage banner; going past 9 shows the win screen.
        if (stageCleared  && level.energy == 0) {
            resetInput();
            stage++;
            if (stage > 9) {
                setState((byte)4, 30);
                setAction((byte)1);
                isGameRunning = false;
                if (soundOn) {
                    winSound.play(1);
                }
            } else {
                setState((byte)1, 35);
                setAction((byte)1);
                if (soundOn) {
                    winSound.play(1);
                }
            }
        }
    }

    /**
     * updateGame calls this once per frame during the descent. Entities are cleared on each call,
     * but the boss is built only once the player's screenY reaches 158.
     */
    public void setupBossLevel() {
        entities.removeAllElements();
        if (player.screenY >= 158) {
            // Transition sound
            startSound = null;
            // A new Sound replaces startSound with the boss data at the current volume, and it
            // plays only if sound is on.
            startSound = new Sound(bossSoundData, 1);
            startSound.setGain(volumeLevel * 50);
            if (soundOn) {
                startSound.play(0);
            }
            // The boss picture is chosen by stage number: stage 6 loads "/boss6.png".
            bossImage = loadImage("/boss"+stage+".png");
            spriteList.removeAllElements();
            level.loadAltLevel();
            level.spawnEntities();
            player.shots.removeAllElements();
            player.projectiles.removeAllElements();
            // Reset player coordinates
            player.posY = 208 - player.screenY + 24;
            // posY = 208 - screenY + 24 with cameraY 24 keeps the player at the same screen
            // position. screenY 160 gives posY 72, and 24 + 208 - 72 is back to 160.
            CENTER_Y = player.posY;
            cameraY = 24;
            // Stage 3 starts the bossLane cycle at 3; other stages start at 0.
            if (stage == 3) {
                bossLane = 3;
            } else {
                bossLane = 0;
            }
            bossCounter = 0;

        }
    }

    /**
     * Player placement uses CENTER_X and CENTER_Y as they stand after level.loadLevel. Screen y is
     * flipped from world y: with cameraY 0 and CENTER_Y 100 the player is drawn at screenY 108.
     */
    public void startLevel() {


        // Game Sound
        startSound = null;
        // The level's background sound is built here at the current volume but is not played by
        // this method.
        startSound = new Sound(bgmSoundData, 1);
        startSound.setGain(volumeLevel * 50);
        resetInput();

        player.fireRequested = false;
        // cameraX starts at 48 and cameraY at 0 for every stage.
        cameraX = 50 - 2;
        cameraY = 0;

        spriteList.removeAllElements();
        entities.removeAllElements();
        // loadLevel runs after both sprite lists are cleared, so it starts from empty lists.
        level.loadLevel(stage);

        player.shots.removeAllElements();
        player.projectiles.removeAllElements();

        // Reset player coordinates
        player.posX = CENTER_X;
        // With cameraX 48, CENTER_X 100 puts the player at screenX 52.
        player.posY = CENTER_Y;
        player.screenX = CENTER_X - cameraX;
        player.screenY = cameraY + 208 - CENTER_Y;
        player.facing = 1;

        // Reset invincible timer
        invincibleTimer = 30;

        // Releases the previous boss picture; setupBossLevel loads the next one.
        bossImage = null;
    }

    /**
     * Called every frame of the exit scroll, so no entities remain during it.
     */
    public void scrollLevelEnd() {
        entities.removeAllElements();
        // Setting energy to 0 together with stageCleared meets updateGame's stage-clear condition,
        // which runs later in the same update.
        if (player.screenY < -28) {
            stageCleared = true;
            level.energy = 0;
        }
    }

    /**
     * Removing an element is always followed by i--, so the loop does not skip the entity that
     * shifts into the freed index.
     */
    public void updateItems() {
        for (byte i = 0; i < entities.size(); i++) {
            Ghost ghost = (Ghost)entities.
                                     elementAt(i);
            if (ghost.dead) {
                // The burst is drawn while deathFrame is 1 to 3. At 4 the entity's type decides
                // what comes next.
                ghost.deathFrame++;
                if (ghost.deathFrame == 4) {
                    switch (ghost.type) {
                    case 1:
                    case 2:
                    case 3:
                    case 10:
                        // Types 1, 2, 3 and 10 leave a type-34 entity at the same spot, marked on
                        // the grid.
                        Ghost cloud = new Ghost(ghost.posX,ghost.posY,(byte)0,(byte)34,(byte)4);
                        cloud.markGrid();
                        entities.addElement(cloud);
                        break;
                    case 34:
                        // Randomly drop a pickup on a free cell
                        if (mapData[(ghost.posX + 12) / 24]
                                [(ghost.posY + 12) / 24 - 1] == 0) {
                            // randomPositive() % 20 gives 0 (1 in 20) for 0x12, one of eight
                            // values for 0x13, and nothing for the other 11. The cell is one row
                            // below the entity's centre cell: (100, 200) gives mapData[4][8].
                            switch (randomPositive() %  20) {
                            case 0:
                                mapData[(ghost.posX + 12) / 24]
                                        [(ghost.posY + 12) / 24 - 1] = 0x12;
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                                mapData[(ghost.posX + 12) / 24]
                                        [(ghost.posY + 12) / 24 - 1] = 0x13;
                                break;
                            }
                        }
                        entities.removeElementAt(i);
                        i--;
                        break;
                    case 35:
                        // Type 35 always leaves 0x12, at a cell computed without the 12-pixel
                        // centre offset.
                        mapData[(ghost.posX) / 24]
                                [(ghost.posY) / 24 - 1] = 0x12;
                        entities.removeElementAt(i);
                        i--;
                        break;
                    case 36:
                        entities.removeElementAt(i);
                        i--;
                        break;
                    }
                }

                // Projectiles fired before death keep moving while the entity is removed or
                // fading.
                ghost.updateProjectiles();

                // Types kept past frame 4 are dropped at frame 20. During boss fights after stage
                // 3, that also lowers bossCounter.
                if (ghost.deathFrame >= 20) {
                    entities.removeElementAt(i);
                    i--;
                    if (stage > 3 && bossFight) {
                        bossCounter--;
                    }
                }
            } else {
                // Live entities more than 200 px below cameraY are discarded, not updated.
                if ((cameraY - ghost.posY) > 200) {
                    entities.removeElementAt(i);
                    i--;
                } else {
                    ghost.tick();
                }
            }
        }
    }

    public void updateEntities() {

        switch (stage) {
        case 3:
            // bossLane advances by 3 modulo 8 only on frames when laneRunning is false.
            if (!laneRunning) {
                bossLane+=3;
                if (bossLane > 7) {
                    bossLane -= 8;
                }
            }
            break;
        }

        updateItems();
        if (stage == 9) {
            // On stage 9 the death animation stops at 5 frames. On other stages deathFrame keeps
            // growing once bossHealth is 0.
            for (byte i = 0; i < spriteList.size(); i++) {
                // On stage 9, a spawner stops updating when its own health or the boss's health is
                // gone.
                Spawner enemy = (Spawner)spriteList.elementAt(i);
                // If enemy is alive and boss level is playing go on
                if (enemy.health <= 0 || bossHealth <= 0) {
                    // Once deathFrame reaches 5, the spawner keeps showing its last state and does
                    // no more updates.
                    if (enemy.deathFrame < 5) {
                        enemy.clearMarks();
                        // This enemy's projectiles disappear with the enemy
                        enemy.projectiles.removeAllElements();
                        enemy.deathFrame++;
                    }
                } else {
                    enemy.tick();
                }
            }
        } else {
            for (byte i = 0; i < spriteList.size(); i++) {
                Spawner enemy = (Spawner)spriteList.elementAt(i);
                // On stages other than 9, all spawners update while bossHealth is positive. After
                // that, every spawner is cleared and its deathFrame grows each frame.
                if (bossHealth > 0) {
                    enemy.tick();
                } else {
                    enemy.clearMarks();
                    enemy.projectiles.removeAllElements();
                    enemy.deathFrame++;
                }
            }
        }

        // laneRunning is set on the first frame after a reset, so bossLane in the block above
        // steps only once per 110-frame cycle, about 13 s at 120 ms per frame. Starting from 3,
        // bossLane runs 6, 1, 4, 7, 2, 5, 0, 3.
        switch (stage) {
        // bossCounter is also lowered in updateItems once stage is past 3, but that only happens
        // on stages where this block does not count.
        case 3:
            if (!laneRunning) {
                laneRunning = true;
            }
            bossCounter++;
            if (bossCounter == 110) {
                bossCounter = 0;
                laneRunning = false;
            }
            break;
        }

        if (stageCleared) {
            // After a clear, energy counts down one per frame while every entity is killed. When
            // energy reaches 0, updateGame's check advances the stage.
            if (level.energy > 0) {
                level.energy--;
                // Mark all remaining entities as dead
                for (byte i = 0; i < entities.size(); i++) {
                    Ghost entity = (Ghost)entities.
                                            elementAt(i);
                    entity.clearMarks();
                    entity.dead = true;
                    entity.projectiles.removeAllElements();
                }
            }
        }
    }

    /**
     * The list is filled from HELP_TITLES and given BACK and EXIT commands. The action is set to
     * previousAction straight after the display switch, so paint dispatches on that value when the
     * canvas is shown again.
     */
    protected final void showHelpList() {
        if (helpList == null) {
            helpList = new List(TextResources.getText(4),
                                 List.IMPLICIT);
            for (int i = 0; i < TextResources.HELP_TITLES.length; i++) {
                helpList.append(TextResources.getTexts(TextResources.HELP_TITLES)[i],null);
            }
            helpList.addCommand(new Command(TextResources.getText(16),
                                             Command.BACK, 1));
            helpList.addCommand(new Command(TextResources.getText(21),
                                             Command.EXIT, 1));
            helpList.setCommandListener(this);
        }

        midlet.display.setCurrent(helpList);
        setAction(previousAction);
    }

    /**
     * Built on first use with one text item. Its EXIT command is labelled with the same text as
     * the help list's BACK.
     */
    protected final void showAboutForm() {
        if (aboutForm == null) {
            aboutForm = new Form(TextResources.getText(5));
            aboutForm.append(TextResources.getText(7));
            aboutForm.addCommand(new Command(TextResources.getText(16),
                                          Command.EXIT, 1));
            aboutForm.setCommandListener(this);
        }

        midlet.display.setCurrent(aboutForm);
        setAction(previousAction);
    }

    public void commandAction(Command command,
                              Displayable displayable) {
        // Any helpList command other than BACK opens the detail form, the implicit selection
        // included. Both text arrays are indexed by the same selection, so they need matching
        // lengths.
        if (displayable == aboutForm) {
            if (command.getCommandType() == Command.EXIT) {
                midlet.display.setCurrent(this);
                // The form is dropped on exit and rebuilt on the next visit.
                aboutForm = null;
            }
        } else if (displayable == helpList) {
            if (command.getCommandType() == Command.BACK) {
                midlet.display.setCurrent(this);
                helpList = null;
            } else {
                // A new detail form is built for each selection, titled and filled from the
                // selected index.
                detailForm = new Form(TextResources.getTexts(TextResources.HELP_TITLES)[helpList.getSelectedIndex()]);
                detailForm.append(TextResources.getTexts(TextResources.HELP_TEXTS)[helpList.getSelectedIndex()]);

                detailForm.addCommand(new Command(TextResources.getText(16),
                                                  Command.EXIT, 1));
                detailForm.setCommandListener(this);
                midlet.display.setCurrent(detailForm);
            }
        } else if (displayable == detailForm && command.getCommandType() ==
                   Command.EXIT) {
            // EXIT on the detail form returns to the same help list, which keeps its selection.
            midlet.display.setCurrent(helpList);
            detailForm = null;
        }
    }
}
