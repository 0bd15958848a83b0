/*
 * Provides the shared base for a game canvas on the Nokia full-screen canvas. It holds game state
 * in static fields, loads images from whole or split resource files, and offers integer helpers
 * and sprite-sheet drawing relative to a camera. Key events set bits in keyState and copy them to
 * keyPressedBits, and painters poll those bits through isActionPressed. Painters switch screens by
 * calling setAction, which keeps the previous action and starts or stops the background music. The
 * logo, menu, sound-setting and story screens are painted here, and a subclass supplies
 * handleSelect, which keyPressed calls while the action is 4.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most fields are static, so every instance shares one copy, and the values stay alive when the
 * current action changes.
 */
public abstract class BaseGameCanvas extends FullCanvas {
    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 208;

    public static final int TILE_SIZE_SMALL = 12;
    public static final int TILE_SIZE_MEDIUM = 12;
    public static final int TILE_SIZE_LARGE = 24;

    public static final int BOARD_TILE_SIZE = 24;
    public static final int CELL_SIZE = 12;

    public static final int SLOT_TWO = 2;
    public static final int SLOT_THREE = 3;
    public static final int SLOT_SIX = 6;
    public static final int SLOT_TEN = 10;
    public static final int SLOT_FIFTEEN = 15;
    public static final int SLOT_NINE = 9;

    /** 游戏是否运行 */
    public static boolean isGameRunning = false;

    public static byte oneUpTimer = 0;

    /**
     * Shared lists for game objects; nothing in this class reads or writes them after creating
     * them.
     */
    public static Vector entities = new Vector();

    public static Vector spriteList = new Vector();

    public static int CENTER_X = 122;

    public static int CENTER_Y = 74;

    /**
     * Camera position in world units; drawIcon subtracts it from an object's world position to get
     * screen coordinates.
     */
    public static int cameraX;

    public static int cameraY;

    public static byte animFrame;

    public static byte bossLane;

    public static byte bossCounter;

    public static byte lives;

    public static int invincibleTimer = 0;

    public static boolean bossFight;

    /**
     * Built during static initialisation in textual order, so CENTER_X and CENTER_Y above already
     * hold 122 and 74 here; moving this line above them would place the player at 0, 0.
     */
    public static Player player = new Player(CENTER_X, CENTER_Y, (byte) 1, (byte) 0, (byte) SLOT_TEN);

    public static byte captives = 0;

    public static byte rescueCount = 0;

    public static byte stage;

    public static byte bossHealth;

    public static boolean stageCleared = false;

    public static int mapRows;

    public static int maxCameraY;

    public static byte[][] mapData;

    public static byte[][] grid;

    /** 精灵图层 */
    public static Image spriteSheet;

    public static boolean laneRunning = false;

    /** 背景音乐 */
    public static final byte[] bgmSoundData = new byte[]{2, 74, 58, 64, 4, 0, 77, 32, -126, -87, 42, -109, 8, 44, -109, 73, 52, -126, 105, 38, -110, -56, 42, -109, 9, 48, -126, 41, 34, -110, -88, 38, -110, -87, 44, -125, 9, 48, -110, -56, 42, -110, 105, 34, -126, -55, 44, -109, 72, 48, -109, 9, 42, -126, 105, 38, -110, -56, 42, -110, 105, 34, -128, 0};

    public static final byte[] bossSoundData = new byte[]{2, 74, 58, 64, 4, 0, -49, 24, -126, 112, 33, 2, -48, 33, 3, 12, 33, 3, 76, 49, 2, 16, 45, 2, 16, 39, 2, 48, 39, 2, 112, 33, 3, 12, 52, -62, 16, 55, 3, 112, 33, 3, 80, 49, 2, 16, 45, 2, 16, 35, 2, 48, 33, 2, -84, 48, -62, 16, 52, -61, 16, 33, 2, -48, 43, 2, 48, 33, 2, 80, 37, 2, 16, 42, -45, 12, 33, 3, 76, 33, 3, 16, 45, 2, -80, 37, 2, 112, 38, -62, -52, 33, 3, 13, 52, -62, 16, 49, 2, -48, 39, 2, 16, 39, 2, 112, 33, 3, 12, 33, 3, 76, 33, 3, 108, 53, 3, 16, 45, 2, 16, 43, 2, 48, 35, 2, 16, 42, -62, 16, 48, -61, 77, 49, 2, -48, 42, -62, 112, 35, 2, 16, 39, 2, 16, 45, 2, 16, 49, 2, 16, 53, 2, 16, 73, 24, 16, -127, 56, 0, 0};

    public static final byte[] gameOverSoundData = new byte[]{2, 74, 58, 64, 4, 0, 17, 26, 105, -91, 88, 77, -92, 90, -125, 12, 52, -64, 0};

    public static final byte[] winSoundData = new byte[]{2, 74, 58, 64, 4, 0, 31, 26, 70, 4, 32, 70, 8, 43, 2, 16, 49, 2, 16, 73, 24, 16, 97, 8, 32, -84, 0, 0};

    public static final byte[] storySoundData = new byte[]{2, 74, 58, 64, 4, 1, -31, 30, 97, 5, -40, 85, -124, -40, -125, -116, 48, -61, 76, 73, 54, 32, -30, 77, 32, -29, 12, 48, -45, 18, 77, -120, 56, 84, -104, 65, 118, 21, 97, 54, 32, -29, 12, 48, -45, 14, 48, -86, 12, 48, -46, 14, 49, 36, -40, -125, 76, 56, -62, -91, 65, 88, 21, -127, 88, 21, -127, 88, 21, -127, 88, -104, -119, -56, -92, -100, 80, 114, 38, 34, 86, 38, 34, 114, 41, 39, 20, 28, -119, -120, -107, -119, -120, -100, -118, 73, -59, 7, 34, 98, 37, 98, 98, 39, 34, -110, 113, 65, -56, -104, -119, 88, -104, -119, -56, -92, -100, 80, 114, 38, 34, 86, 38, 34, 114, 41, 39, 20, 28, -119, -120, -107, -119, -120, -100, -118, 73, -59, 7, 34, 98, 37, 98, 98, 39, 34, -110, 113, 65, -56, -104, -119, 88, -102, -118, 72, -60, -84, 72, -59, 6, -94, 86, 38, -94, -110, 49, 43, 18, 49, 65, -88, -107, -119, -88, -92, -116, 74, -60, -116, 80, 106, 37, 98, 106, 41, 35, 18, -79, 35, 18, 20, 33, 68, 21, -119, -88, -92, -116, 74, -60, -116, 80, 106, 37, 98, 106, 41, 35, 18, -79, 35, 20, 26, -119, 88, -102, -118, 72, -60, -84, 72, -59, 6, -94, 86, 38, -94, -110, 49, 43, 18, 49, 65, 88, -104, -119, -56, -92, -100, 80, 114, 38, 34, 86, 38, 34, 114, 41, 39, 20, 28, -119, -120, -107, -119, -120, -100, -118, 73, -59, 7, 34, 98, 37, 98, 98, 39, 34, -110, 113, 65, -56, -104, -119, 88, -104, -119, -56, -92, -100, 80, 114, 38, 34, 86, 38, 34, 114, 41, 39, 20, 28, -119, -120, -107, -119, -120, -100, -118, 73, -59, 7, 34, 98, 37, 98, 98, 39, 34, -110, 113, 65, -56, -104, -120, 0};
    /**
     * Each Sound wraps one of the byte arrays above; applySoundGain gives all four the same gain,
     * and setAction starts or stops startSound.
     */
    Sound startSound = new Sound(bgmSoundData, 1);
    Sound gameOverSound = new Sound(gameOverSoundData, 1);
    Sound winSound = new Sound(winSoundData, 1);
    Sound storySound = new Sound(storySoundData, 1);
    /**
     * One generator shared by all callers of randomPositive.
     */
    private static Random random = new Random();
    public static final byte STATE_LOGO = 1;
    public static final byte STATE_MENU = 2;
    public static final byte STATE_GAME = 3;
    public static final byte STATE_PAUSE = 4;
    public static final byte STATE_OPTIONS = 5;
    public static final byte STATE_SOUND = 6;
    public static final byte STATE_STORY = 7;
    public static final byte STATE_RESULT = 8;
    public static final byte STATE_CREDITS = 9;
    public static final byte STATE_LEVEL_SELECT = 10;
    public static final byte STATE_HELP = 11;
    public static final byte STATE_SAVE = 12;
    public static final byte STATE_LOAD = 13;
    public static final byte BIT_FIRE = 14;
    public static final byte BIT_SOFT_LEFT = 15;
    public static final byte BIT_SOFT_RIGHT = 16;
    public static final byte BIT_SELECT = 17;
    public static final byte DIR_NONE = 0;
    public static final byte DIR_UP = 1;
    public static final byte DIR_DOWN = 2;
    public static final byte DIR_LEFT = 3;
    public static final byte DIR_RIGHT = 4;
    public static final byte KEY_FIRE = 5;
    public static final byte KEY_MENU = 7;
    public static final byte KEY_BACK = 8;
    public static final byte KEY_OK = 9;
    public static final byte KEY_SOFT_LEFT = 10;
    public static final byte KEY_SOFT_RIGHT = 11;
    public static final byte MODE_NORMAL = 0;
    public static final byte MODE_HARD = 1;
    public static final byte MODE_EASY = 2;
    public static final byte MODE_EXTRA = 3;
    public static final byte MODE_ENDLESS = 4;
    public static final byte MODE_TRIAL = 5;
    /**
     * Written together with actionValue by setState and read back through getState.
     */
    private byte actionState;
    protected short actionValue;
    /**
     * Live key bitmask: bits 1 to 9 for digit keys '1' to '9', 10 LEFT, 11 UP, 12 RIGHT, 13 DOWN
     * and 14 FIRE from the game action, and 15, 16, 17 for key codes -6, -7 and -5. A bit stays
     * set while its key is held and keyReleased clears it.
     */
    int keyState;
    /**
     * Copy of keyState taken on each press; isActionPressed clears one bit here when it reports
     * it, so a press that is released before the next frame is still seen once.
     */
    int keyPressedBits;
    /**
     * Start times for hasElapsed and markTime; only index 0 exists, and paintLogo uses it.
     */
    protected long timers[] = new long[1];
    protected static final byte NO_STATE = 0;
    protected Image logoImage;
    /**
     * Which logo file paintLogo loads next: 0 to 2 pick a file, and a value above 2 ends the logo
     * sequence.
     */
    protected byte logoIndex;
    protected Image menuImage;
    /**
     * Index into TextResources.MENU_ITEMS for the menu line that paintMenu draws.
     */
    protected byte menuIndex;
    protected Image winImage;
    protected byte loadingStep;
    protected boolean soundOn = true;
    /**
     * Volume steps from 0 to 5; 0 also clears soundOn in paintSoundSetting, and applySoundGain
     * multiplies the value by 50.
     */
    protected byte volumeLevel = 2;
    Image boardImage;
    Image soundIconImage;
    public static boolean autoFire;
    /**
     * The action that was current before the last setAction; paintSoundSetting returns to it.
     */
    protected byte previousAction;
    private byte currentAction;
    public Font font = Font.getFont(0, 0, 16);
    /**
     * Current story text, typed out by drawTypewriter; paintStory sets it to null on exit and
     * creates it again on the next entry.
     */
    String message = "";
    /**
     * How far the two black bars in story phase 7 have slid in, in pixels, in steps of 10.
     */
    int slideOffset;
    /**
     * Characters typed so far for each story phase, indexed by animPhase from 0 to 8, and raised
     * by one per frame up to a cap for each phase.
     */
    int[] textProgress = new int[9];
    /**
     * Story phase: 0 to 6 type text into the panels, 7 closes the screen with black bars, 8 types
     * the final text, and 9 leaves the story.
     */
    int animPhase;
    Image actionImage;

    /**
     * Returns null rather than throwing when the resource cannot be read, so callers such as
     * paintMenu check for null before drawing.
     */
    public static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
            return image;
        } catch (IOException ioexception) {
            // Logs the failing path, and the method then falls through to return null.
            System.out.println("图片“" + path + "”加载错误");
        }
        return image;
    }

    /**
     * Builds one encoded image from three resources, "/name_head.pt", "/name_plteN.pt" with N as
     * paletteIndex, and "/name_idat.pt", placed one after another. Changing paletteIndex lets the
     * same header and data be joined with a different palette file.
     */
    public static Image loadSplitImage(String name, int paletteIndex, int headSize, int paletteSize, int dataSize) {
        byte[] headBytes = readResource(headSize, "/" + name + "_head.pt");
        byte[] paletteBytes = readResource(paletteSize, "/" + name + "_plte" + paletteIndex + ".pt");
        byte[] dataBytes = readResource(dataSize, "/" + name + "_idat.pt");
        // readResource returns arrays of exactly the requested sizes, so the three copies below
        // fill this buffer end to end.
        byte[] combined = new byte[headSize + paletteSize + dataSize];
        System.arraycopy(headBytes, 0, combined, 0, headBytes.length);
        System.arraycopy(paletteBytes, 0, combined, headBytes.length, paletteBytes.length);
        System.arraycopy(dataBytes, 0, combined, headBytes.length + paletteBytes.length, dataBytes.length);
        // The parts and the joined buffer are set to null before System.gc() so their memory can
        // be reclaimed once the image exists.
        headBytes = null;
        paletteBytes = null;
        dataBytes = null;
        Image img = Image.createImage(combined, 0, combined.length);
        combined = null;
        System.gc();
        return img;
    }

    /**
     * Same joining as loadSplitImage, but the caller gives all three resource paths and sizes
     * directly.
     */
    public static Image loadCombinedImage(String path1, int size1, String path2, int size2, String path3, int size3) {
        byte[] bytes1 = readResource(size1, path1);
        byte[] bytes2 = readResource(size2, path2);
        byte[] bytes3 = readResource(size3, path3);
        byte[] combined = new byte[size1 + size2 + size3];
        System.arraycopy(bytes1, 0, combined, 0, bytes1.length);
        System.arraycopy(bytes2, 0, combined, bytes1.length, bytes2.length);
        System.arraycopy(bytes3, 0, combined, bytes1.length + bytes2.length, bytes3.length);
        bytes1 = null;
        bytes2 = null;
        bytes3 = null;
        Image img = Image.createImage(combined, 0, combined.length);
        combined = null;
        System.gc();
        return img;
    }

    /**
     * Allocates exactly size bytes and fills them with readFully. If the stream is missing or
     * shorter than size, the exception is caught and logged, and the array is returned with the
     * unread part left as zeros.
     */
    private static byte[] readResource(int size, String path) {
        byte data[] = new byte[size];
        try {
            // The path is resolved through the Object class, so callers pass absolute paths that
            // begin with "/".
            InputStream is = (new Object()).getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            dis.readFully(data);
            dis.close();
            dis = null;
            is = null;
        } catch (Exception exception) {
            System.out.println("文件“" + path + "”读取错误");
        }
        return data;
    }

    /**
     * Cuts source into rows*cols mutable images of width by height, numbered row by row. For
     * example, with cols 3 and width 12, cell 4 is row 1, col 1, and source is drawn into it at
     * (-12, -height) so that tile lands at the cell's origin.
     */
    public static Image[] splitImage(int rows, int cols, int width, int height, Image source) {
        Image[] result = new Image[rows * cols];
        
        for (int i = 0; i < rows * cols; i++) {
            // All cells are created first, then each is drawn into through its own Graphics.
            result[i] = Image.createImage(width, height);
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // Anchor 20 is TOP|LEFT; the negative offset shifts the wanted tile of source onto
                // (0, 0) of the cell.
                result[row * cols + col].getGraphics().drawImage(source, -(col * width), -(row * height), 20);
            }
        }
        
        source = null;
        return result;
    }

    /**
     * Draws the clipWidth by clipHeight region at (clipX, clipY) of img so that its corner lands
     * at (drawX, drawY). It does this by clipping to the target rectangle and offsetting the whole
     * image. The clip stays set afterwards, so later drawing must reset it, as paintMenu and
     * paintStory do.
     */
    public static void drawClipped(Graphics g, Image img, int clipX, int clipY, int clipWidth, int clipHeight, int drawX, int drawY) {
        // Skips drawing when the target starts past the right or bottom edge or more than 48 px
        // left of the screen; a target above the top is not skipped.
        if (drawX > SCREEN_WIDTH) return;
        if (drawY > SCREEN_HEIGHT) return;
        if (drawX < -48) return;

        g.setClip(drawX, drawY, clipWidth, clipHeight);
        g.drawImage(img, drawX - clipX, drawY - clipY, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Builds the integer square root one bit at a time, from bit 15 down to bit 0. remainder
     * always holds squareRoot squared, and trialValue is (squareRoot + 2^i)^2 expanded as
     * remainder + 2*squareRoot*2^i + 2^(2i). For example, with n = 10, the bits 15 to 2 fail; i =
     * 1 gives 4, so the root becomes 2; i = 0 gives 9, so the root becomes 3. A negative n returns
     * 0.
     */
    public static int isqrt(int n) {
        int bitPosition = 32768;  // Start with the highest bit (used to form the square root)
        int squareRoot = 0;       // Initialize result to 0
        int remainder = 0;        // Square of the partial result built so far

        // We estimate square root from high to low bit positions
        for (int i = 15; i >= 0; i--) {
            int trialValue = remainder + (squareRoot << (i + 1)) + (bitPosition << i);  // Square of the result with this bit added

            if (trialValue <= n) {  // If trial value is less than or equal to n, we add this bit to the result
                remainder = trialValue;
                squareRoot |= bitPosition;  // Add this bit to the result (square root)
            }

            bitPosition >>= 1;  // Shift to the next lower bit
        }

        return squareRoot;  // The integer square root result
    }

    public static int randomPositive() {
        // The left shift drops the sign bit and the unsigned right shift brings in a zero, so the
        // result runs from 0 to Integer.MAX_VALUE; for example, -1 becomes 0x7FFFFFFF.
        return random.nextInt() << 1 >>> 1;
    }

    /**
     * Selects a sprite-sheet rectangle by iconType 0 to 3 and categoryIndex 0 to 2 and draws it
     * centred on the world point. Any other pair of values draws nothing.
     */
    public static void drawIcon(Graphics g, int worldX, int worldY, int categoryIndex, int iconType) {
        // Convert world coordinates to screen coordinates
        int screenX = worldX - cameraX;
        // World Y grows upward while screen Y grows downward, so the value is flipped against the
        // screen height; for example, worldY = cameraY + 50 gives screenY 158.
        int screenY = SCREEN_HEIGHT - (worldY - cameraY);
        
        // Based on iconType, draw different icons
        switch (iconType) {
            case 0:
                switch (categoryIndex) {
                    case 0:
                        // Each draw position subtracts half the rectangle size, rounded down, to
                        // centre it; a 21-pixel sprite is shifted by 10.
                        drawClipped(g, spriteSheet, 12, 37, 21, 21, screenX - 10, screenY - 10);
                        break;
                    case 1:
                        drawClipped(g, spriteSheet, 33, 32, 26, 26, screenX - 13, screenY - 13);
                        break;
                    case 2:
                        drawClipped(g, spriteSheet, 8, 15, 19, 19, screenX - 9, screenY - 9);
                        break;
                }
                break;
            case 1:
                switch (categoryIndex) {
                    case 0:
                        drawClipped(g, spriteSheet, 0, 0, 11, 11, screenX - 5, screenY - 5);
                        break;
                    case 1:
                        drawClipped(g, spriteSheet, 12, 0, 15, 15, screenX - 7, screenY - 7);
                        break;
                    case 2:
                        drawClipped(g, spriteSheet, 27, 0, 32, 32, screenX - 16, screenY - 16);
                        break;
                }
                break;
            case 2:
                switch (categoryIndex) {
                    case 0:
                        drawClipped(g, spriteSheet, 0, 34, 12, 12, screenX - 6, screenY - 6);
                        break;
                    case 1:
                        drawClipped(g, spriteSheet, 12, 37, 21, 21, screenX - 10, screenY - 10);
                        break;
                    case 2:
                        drawClipped(g, spriteSheet, 0, 46, 12, 12, screenX - 6, screenY - 6);
                        break;
                }
                break;
            case 3:
                switch (categoryIndex) {
                    case 0:
                        drawClipped(g, spriteSheet, 0, 12, 6, 6, screenX - 3, screenY - 3);
                        break;
                    case 1:
                        drawClipped(g, spriteSheet, 0, 18, 8, 8, screenX - 4, screenY - 4);
                        break;
                    case 2:
                        drawClipped(g, spriteSheet, 12, 0, 15, 15, screenX - 7, screenY - 7);
                        break;
                }
                break;
        }
    }

    /**
     * Sets bits in keyState (layout at the keyState field), then snapshots them into
     * keyPressedBits. Only the three special keys set handled; digit keys also go through
     * getGameAction, so a digit that the device maps to a game action sets two bits.
     */
    protected void keyPressed(int keyCode) {
        boolean handled = false;
        switch (keyCode) {
            case -7:
                keyState |= 65536;
                handled = true;
                break;

            case -6:
                keyState |= 32768;
                handled = true;
                break;

            case -5:
                keyState |= 131072;
                handled = true;
                break;
            case 49: // '1'
                keyState |= 2;
                break;

            case 50: // '2'
                keyState |= 4;
                break;

            case 51: // '3'
                keyState |= 8;
                break;

            case 52: // '4'
                keyState |= 16;
                break;

            case 53: // '5'
                keyState |= 32;
                break;

            case 54: // '6'
                keyState |= 64;
                break;

            case 55: // '7'
                keyState |= 128;
                break;

            case 56: // '8'
                keyState |= 256;
                break;

            case 57: // '9'
                keyState |= 512;
                break;

            default:
                break;
        }
        if (!handled) {
            // The getGameAction values are the Canvas constants UP 1, LEFT 2, RIGHT 5, DOWN 6 and
            // FIRE 8, which map to bits 11, 10, 12, 13 and 14.
            int action = getGameAction(keyCode);
            switch (action) {
                case 1: // '\001'
                    keyState |= 2048;
                    break;

                case 2: // '\002'
                    keyState |= 1024;
                    break;

                case 5: // '\005'
                    keyState |= 4096;
                    break;

                case 6: // '\006'
                    keyState |= 8192;
                    break;

                case 8: // '\b'
                    keyState |= 16384;
                    break;
            }
        }
        // Copies all held bits, not only the new key, so keys that are still held are also
        // re-armed for isActionPressed.
        keyPressedBits = keyState;
        // Runs after the bits are stored, so handleSelect and the autoFire toggle see the current
        // press.
        switch (getAction()) {
            case 4: // '\004'
                handleSelect();
                break;

            case 5: // '\005'
                // Bit 3 is digit key '3'; in action 5, each press of that key flips autoFire.
                if (isActionPressed((byte) 3))
                    autoFire = !autoFire;
                break;
        }
    }

    protected abstract void handleSelect();

    /**
     * Clears the same bits that keyPressed sets, using the complement masks; for example, -3 is ~2
     * for digit '1'. keyPressedBits is left alone, so a press made between frames is still
     * reported once.
     */
    protected void keyReleased(int keyCode) {
        switch (keyCode) {
            case -7:
                keyState &= -65537;
                break;

            case -6:
                keyState &= -32769;
                break;

            case -5:
                keyState &= -131073;
                break;
            case 49: // '1'
                keyState &= -3;
                break;

            case 50: // '2'
                keyState &= -5;
                break;

            case 51: // '3'
                keyState &= -9;
                break;

            case 52: // '4'
                keyState &= -17;
                break;

            case 53: // '5'
                keyState &= -33;
                break;

            case 54: // '6'
                keyState &= -65;
                break;

            case 55: // '7'
                keyState &= -129;
                break;

            case 56: // '8'
                keyState &= -257;
                break;

            case 57: // '9'
                keyState &= -513;
                break;
        }
        switch (getGameAction(keyCode)) {
            case 1: // '\001'
                keyState &= -2049;
                break;

            case 2: // '\002'
                keyState &= -1025;
                break;

            case 5: // '\005'
                keyState &= -4097;
                break;

            case 6: // '\006'
                keyState &= -8193;
                break;

            case 8: // '\b'
                keyState &= -16385;
                break;
        }
    }

    /**
     * Checks the latched bit first and consumes it, so a press is reported once even if the key
     * was already released. After that it reports the live held state, so a held key keeps reading
     * true.
     */
    public boolean isActionPressed(byte keyAction) {
        if ((keyPressedBits >>> keyAction & 1) == 1) {
            keyPressedBits &= ~(1 << keyAction);
            return true;
        }
        return (keyState >>> keyAction & 1) == 1;
    }

    protected byte getState() {
        return actionState;
    }

    /**
     * countdown is narrowed to a byte before widening to short, so only -128 to 127 are kept as
     * given; 200 becomes -56.
     */
    protected void setState(byte state, int countdown) {
        actionState = state;
        actionValue = (short) (byte) countdown;
    }

    protected byte getAction() {
        return currentAction;
    }

    /**
     * Each change records the outgoing action in previousAction. Entering action 5 marks the game
     * as running, turns autoFire off and starts startSound if sound is on; any other action stops
     * startSound.
     */
    protected void setAction(byte newAction) {
        previousAction = currentAction;
        currentAction = newAction;
        if (currentAction == 5) {
            isGameRunning = true;
            autoFire = false;
            if (soundOn)
                startSound.play(0);
        } else if (startSound != null) {
            startSound.stop();
        }

    }

    public final void resetInput() {
        // The chained assignment also clears autoFire. Clearing keyState while a key is
        // physically held makes that key read as up until it is pressed again.
        player.fireRequested = autoFire = false;
        player.upHeld = false;
        player.downHeld = false;
        player.rightHeld = false;
        player.leftHeld = false;
        keyPressedBits = 0;
        keyState = 0;
    }

    /**
     * Returns true once duration ms have passed since markTime(state). It then resets the slot to
     * 0, so later calls keep returning true until markTime is called again. With the slot at 0, as
     * at start-up, the first call returns true at once.
     */
    protected final boolean hasElapsed(int duration, byte state) {
        long currentTime = System.currentTimeMillis();

        if (timers[state] + (long) duration > currentTime) {
            return false;
        }

        timers[state] = 0L;

        return true;
    }

    protected final void markTime(byte state) {
        timers[state] = System.currentTimeMillis();
    }

    /**
     * Shows up to three logo images for 1500 ms each. The first frame finds timer 0 already
     * elapsed and loads logo_0; logo_1 and logo_2 follow at each later timeout. When logoIndex
     * reaches 3, or on any key, the sequence ends with setAction(11).
     */
    protected final void paintLogo(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        if (hasElapsed(1500, (byte) 0) || keyState != 0 || keyPressedBits != 0) {
            // A key held or latched skips straight to the else branch, so a key press during any
            // logo leaves the sequence.
            if (logoIndex <= 2 && keyState == 0 && keyPressedBits == 0) {
                logoImage = loadImage("/logo_" + logoIndex + ".png");
                markTime((byte) 0);
                logoIndex++;
            } else {
                logoImage = null;
                logoIndex = NO_STATE;
                setAction((byte) 11);
            }
            // Clears input after each step, so the key that skipped the logos does not also act on
            // the next screen.
            resetInput();
        }
        if (logoImage != null) {
            g.drawImage(logoImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Draws the menu background and the current menu line; the background image is loaded on first
     * use and kept until clearImages.
     */
    protected final void paintMenu(Graphics g) {
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, 176, 208);
        
        g.setClip(0, 0, 176, 208);
        
        if (menuImage == null) {
            menuImage = loadImage("/menu.png");
        }
        
        if (menuImage != null) {
            g.drawImage(menuImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
        }
        
        g.setColor(0);
        // While no game is running, menu item 1 is drawn in a different color.
        if (!isGameRunning && menuIndex == 1) {
            g.setColor(6710886);
        }
        
        g.drawString(TextResources.getText(TextResources.MENU_ITEMS[menuIndex]), 90, 180, Graphics.TOP | Graphics.HCENTER);
    }
    /**
     * Lets the menu and board images be reclaimed; both painters load them again when they are
     * null.
     */
    protected void clearImages() {
        menuImage = null;
        boardImage = null;
        System.gc();
    }

    /**
     * Soft-left, soft-right or select applies the gain and returns to previousAction. LEFT or DOWN
     * (bits 10 and 13) lower the volume, and RIGHT or UP (bits 12 and 11) raise it. Input is
     * cleared every frame, so each press moves the level by one step.
     */
    protected final void paintSoundSetting(Graphics g) {
        if (isActionPressed(BIT_SOFT_LEFT) || isActionPressed(BIT_SOFT_RIGHT) || isActionPressed(BIT_SELECT)) {
            applySoundGain();
            setAction(previousAction);
        } else if (isActionPressed((byte) 10) || isActionPressed((byte) 13)) {
            if (volumeLevel > 0) {
                volumeLevel--;
            }
            // Reaching level 0 turns sound off, and any raise turns it back on, so soundOn is
            // false exactly when the level was lowered to 0.
            if (volumeLevel == 0)
                soundOn = false;
        } else if (isActionPressed((byte) 12) || isActionPressed((byte) 11)) {
            soundOn = true;
            if (volumeLevel < 5) {
                volumeLevel++;
            }
        }
        resetInput();
        g.setClip(0, 0, 176, 208);
        if (boardImage == null) {
            boardImage = loadImage("/board.png");
        }
        if (boardImage != null) {
            g.drawImage(boardImage, 88, 155, Graphics.HCENTER | Graphics.TOP);
        }
        if (soundIconImage == null) {
            soundIconImage = loadImage("/sound.png");
        }
        g.setColor(8487297);
        for (int i = 0; i < 5; i++) {
            // Five bar outlines: bar i sits at x 70 + 10i and is 6 + 5i tall, and every bar ends
            // at y 196. The first volumeLevel bars are then filled over them in the second color.
            g.fillRect(70 + i * 10, 190 - i * 5, 6, 6 + i * 5);
        }
        if (volumeLevel != 0) {
            g.setColor(65280);
            for (int i = 0; i < volumeLevel; i++) {
                g.fillRect(70 + i * 10, 190 - i * 5, 6, 6 + i * 5);
            }
        } else {
            // At level 0 the sound icon is drawn in place of the filled bars.
            g.drawImage(soundIconImage, 50, 183, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0);
        g.drawString(TextResources.getText(17), 68, 158, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Sets all four sounds to volumeLevel * 50, from 0 to 250, whether or not soundOn is set.
     */
    protected void applySoundGain() {
        startSound.setGain(volumeLevel * 50);
        winSound.setGain(volumeLevel * 50);
        gameOverSound.setGain(volumeLevel * 50);
        storySound.setGain(volumeLevel * 50);
    }

    /**
     * Plays the story one frame per call: each phase types one more character until its text is
     * complete, then moves to the next phase. Leaving the story frees its text, progress array and
     * image, which is why they are created again at the top when null.
     */
    protected void paintStory(Graphics g) {
        if (textProgress == null) {
            textProgress = new int[9];
        }
        if (message == null) {
            message = "";
        }
        if (actionImage == null) {
            actionImage = loadImage("/action.png");
        }
        // Starts the story sound whenever it is on and the sound's state is not 0.
        if (soundOn && storySound.getState() != 0) {
            storySound.play(1);
        }

        // Start the drawing
        g.setColor(0, 0, 0);  // Equivalent to Color.BLACK
        g.fillRect(0, 0, 176, 208);  // Black background
        g.setColor(255, 255, 255);  // Equivalent to Color.WHITE
        g.setFont(Font.getFont(0, 0, 16));  // System face, plain, large size

        // Tiled border strips at the top and bottom
        if (animPhase < 8) {
            // Two rows of seven 28-pixel tiles, taken from x 114 of the action image, cover the
            // top and bottom edges; seven tiles are 196 px, wider than the 176-px screen.
            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < 7; col++) {
                    g.setClip(col * 28, row * 28, 28, 28);
                    g.drawImage(actionImage, col * 28 - 114, row * 28, Graphics.TOP | Graphics.LEFT);
                }
            }
            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < 7; col++) {
                    g.setClip(col * 28, 180 - row * 28, 28, 28);
                    g.drawImage(actionImage, col * 28 - 114, 180 - row * 28, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // Drawing specific parts of the background action image
        if (animPhase < 7) {
            g.setClip(0, 0, 38, 44);
            g.drawImage(actionImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // The lower-right 38 by 44 corner picture changes with the phase: one picture for phases
        // 0, 1, 5 and 6, another for 2 and 3, and two drawn over each other for 4.
        if (animPhase == 0 || animPhase == 1 || animPhase == 5 || animPhase == 6) {
            g.setClip(138, 164, 38, 44);
            g.drawImage(actionImage, 100, 164, Graphics.TOP | Graphics.LEFT);
        }
        if (animPhase == 2 || animPhase == 3) {
            g.setClip(138, 164, 38, 44);
            g.drawImage(actionImage, 62, 164, Graphics.TOP | Graphics.LEFT);
        }
        if (animPhase == 4) {
            g.setClip(138, 164, 38, 44);
            g.drawImage(actionImage, 62, 164, Graphics.TOP | Graphics.LEFT);
            g.setClip(138, 164, 38, 44);
            g.drawImage(actionImage, -1, 164, Graphics.TOP | Graphics.LEFT);
        }

        // Additional background drawing
        if (animPhase < 7) {
            g.setClip(0, 58, 176, 92);
            g.drawImage(actionImage, 0, 14, Graphics.TOP | Graphics.LEFT);
        }
        if (animPhase == 7) {
            g.setClip(0, 55, 176, 92);
            g.drawImage(actionImage, 0, -81, Graphics.TOP | Graphics.LEFT);
        }

        // Fill rectangles for some parts of the story (typewriter effect background)
        g.setClip(0, 0, 176, 208);
        g.setColor(39, 134, 252);
        if (animPhase < 7) {
            // Two rounded panels, top and bottom, that the typed text is drawn into during phases
            // 0 to 6.
            g.fillRoundRect(45, 2, 128, 50, 10, 10);
            g.fillRoundRect(3, 156, 131, 50, 10, 10);
        }

        // Switch-case for animation phases
        switch (animPhase) {
            case 0:
                // Each phase raises its own counter by one per frame up to a fixed cap, so the
                // text appears one character per frame.
                if (textProgress[0] < 25) {
                    textProgress[0]++;
                }
                message = TextResources.getText(24);
                break;
            case 1:
                if (textProgress[1] < 19) {
                    textProgress[1]++;
                }
                message = TextResources.getText(25);
                break;
            case 2:
                if (textProgress[2] < 13) {
                    textProgress[2]++;
                }
                message = TextResources.getText(26);
                break;
            case 3:
                if (textProgress[3] < 26) {
                    textProgress[3]++;
                }
                message = TextResources.getText(27);
                break;
            case 4:
                if (textProgress[4] < 11) {
                    textProgress[4]++;
                }
                message = TextResources.getText(28);
                break;
            case 5:
                if (textProgress[5] < 15) {
                    textProgress[5]++;
                }
                message = TextResources.getText(29);
                break;
            case 6:
                if (textProgress[6] < 13) {
                    textProgress[6]++;
                }
                message = TextResources.getText(30);
                break;
            case 7:
                // Now we simulate sliding out
                if (slideOffset < 168) {
                    slideOffset += 10;
                } else {
                    animPhase = 8;
                }
                g.setColor(0, 0, 0);
                g.fillRect(0, SCREEN_HEIGHT - slideOffset, 176, SCREEN_HEIGHT);
                g.fillRect(0, -SCREEN_HEIGHT + slideOffset, 176, SCREEN_HEIGHT);
                break;
            case 8:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 208);
                if (textProgress[8] < 106) {
                    textProgress[8]++;
                }
                message = TextResources.getText(31);
                break;
        }

        // Handling input
        if (animPhase == 9 || isActionPressed(BIT_SOFT_LEFT) || isActionPressed(BIT_SOFT_RIGHT) || 
            isActionPressed(BIT_FIRE) || isActionPressed(BIT_SELECT)) {
            if (soundOn) {
                storySound.stop();
            }
            // Resets the story counters so that the next visit starts from phase 0, then moves on
            // to action 4.
            slideOffset = NO_STATE;
            animPhase = NO_STATE;
            menuIndex = NO_STATE;
            setAction((byte) 4);
            message = null;
            textProgress = null;
            actionImage = null;
            System.gc();
            // Returns before any text is drawn, so nothing is typed on the frame that leaves the
            // story.
            return;
        }

        // Rendering text with scrolling effect
        if (animPhase == 0 || animPhase == 3 || animPhase == 6) {
            // Phases 0, 3 and 6 type into the top panel at (46, 2), phases 1, 2, 4 and 5 into the
            // bottom panel at (5, 163), and phase 8 at (10, 10) with 10 characters per row. A true
            // result from drawTypewriter moves on to the next phase.
            if (drawTypewriter(g, message, textProgress[animPhase], 46, 2, 8)) {
                animPhase++;
            }
        } else if (animPhase == 1 || animPhase == 2 || animPhase == 4 || animPhase == 5) {
            if (drawTypewriter(g, message, textProgress[animPhase], 5, 163, 8)) {
                animPhase++;
            }
        } else if (animPhase == 8 && drawTypewriter(g, message, textProgress[animPhase], 10, 10, 10)) {
            animPhase++;
        }
    }

    /**
     * Draws the first maxLength characters of text in rows of charsPerRow characters, 16 px
     * apart, starting at (x, y). Returns true, without drawing, once maxLength
     * reaches text.length(). Example: maxLength 19 at 8 per row draws rows of 8, 8 and 3
     * characters.
     */
    boolean drawTypewriter(Graphics g, String text, int maxLength, int x, int y, int charsPerRow) {
        // Set the drawing color to white
        g.setColor(255, 255, 255);  // Equivalent to Color.WHITE

        // Completion is checked before any drawing, so the frame on which typing finishes shows no
        // text.
        if (maxLength >= text.length()) {
            return true;
        } else {
            int currentRow = 0;

            // Loop through each row
            while (currentRow < maxLength / charsPerRow + 1) {
                // When maxLength is an exact multiple of charsPerRow (for example 16 with 8), the
                // extra loop pass starts at index 16 and stops here.
                int currentIndex = currentRow * charsPerRow;
                if (currentIndex >= maxLength) {
                    break;
                }

                // Calculate the length of the substring to be drawn
                int substringLength = charsPerRow;
                // The last row is cut to the characters typed so far; for example, maxLength 19 at
                // 8 per row gives a third row of 3.
                if (maxLength - currentIndex < charsPerRow) {
                    substringLength = maxLength - currentIndex;
                }

                // Draw the substring at the right position
                g.drawSubstring(text, currentIndex, substringLength, x, y + currentRow * 0x10, Graphics.TOP | Graphics.LEFT);

                // A short row can only be the last one, so the loop stops after drawing it.
                if (substringLength < charsPerRow) {
                    break;
                }

                // Increment the row counter
                currentRow++;
            }

            // Returning false keeps the caller in the same phase, so the next frame types one more
            // character.
            return false;  // Not completed drawing the entire string
        }
    }
}
