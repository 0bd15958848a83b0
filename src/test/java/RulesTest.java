/*
 * Checks single game routines in isolation by calling them reflectively on the running screen, on
 * BaseGameCanvas statics, or on objects built with make. Tests that need terrain first install
 * their own grid or tile arrays into the statics, so results don't depend on the stage already
 * loaded. black and whiteIn check drawing pixel by pixel on a 176 by 208 image, and land builds a
 * tile map from text rows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules the jobs rest on, each on the game's own classes inside the emulator. */
public class RulesTest extends GameHarness {

    @Test
    public void aTapIsLatchedForOneReadAndAHeldKeyKeepsReading() throws Exception {
        // A tap of key 57, pressed and released before any read, reads true once and then false. A
        // held SOFT_RIGHT reads true on every call until it is released.
        call(screen, "keyPressed", 57);
        call(screen, "keyReleased", 57);
        assertEquals(true, call(screen, "isActionPressed", (byte) 9));
        assertEquals(false, call(screen, "isActionPressed", (byte) 9));
        call(screen, "keyPressed", SOFT_RIGHT);
        assertEquals(true, call(screen, "isActionPressed", (byte) 16));
        assertEquals(true, call(screen, "isActionPressed", (byte) 16));
        call(screen, "keyReleased", SOFT_RIGHT);
        assertEquals(false, call(screen, "isActionPressed", (byte) 16));
    }

    @Test
    public void isqrtIsTheFloorOfTheSquareRoot() throws Exception {
        // 15 gives 3 and 16 gives 4. For 2^30 - 1 the answer is 32767, since 32767² = 1073676289
        // is below it while 32768² = 2^30 is not. Negative input gives 0.
        int[][] cases = {{0, 0}, {1, 1}, {10, 3}, {15, 3}, {16, 4}, {(1 << 30) - 1, 32767}, {-5, 0}};
        for (int[] c : cases) {
            assertEquals("isqrt(" + c[0] + ")", c[1], call(game(), "isqrt", c[0]));
        }
    }

    /** True if any pixel of rows y0..y1 (exclusive) is white. */
    boolean whiteIn(Image image, int y0, int y1) {
        // Reads the full 176-pixel width of the band. The mask drops the alpha byte, so only the
        // RGB value decides white.
        int[] rgb = new int[176 * (y1 - y0)];
        image.getRGB(rgb, 0, 176, 0, y0, 176, y1 - y0);
        for (int p : rgb) {
            if ((p & 0xffffff) == 0xffffff) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new MIDP Graphics draws in black, so this fillRect turns the whole mutable image black.
     */
    Image black() {
        Image image = Image.createImage(176, 208);
        image.getGraphics().fillRect(0, 0, 176, 208);
        return image;
    }

    @Test
    public void typewriterDrawsFullRowsThenTheShortOneAndEndsAtTheTextLength() throws Exception {
        String text = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Image image = black();
        // With 16 characters, ink reaches the 16 to 32 band but not 32 to 48. With 19, it reaches
        // 32 to 48. The call returns false while the text is not complete.
        assertEquals(false, call(screen, "drawTypewriter", image.getGraphics(), text, 16, 0, 0, 8));
        assertTrue(whiteIn(image, 16, 32));
        assertFalse(whiteIn(image, 32, 48));
        assertEquals(false, call(screen, "drawTypewriter", image.getGraphics(), text, 19, 0, 0, 8));
        assertTrue(whiteIn(image, 32, 48));
        assertFalse(whiteIn(image, 48, 64));
        Image untouched = black();
        // At the full length of 26, the call returns true and leaves a fresh black image without
        // white.
        assertEquals(true, call(screen, "drawTypewriter", untouched.getGraphics(), text, 26, 0, 0, 8));
        assertFalse(whiteIn(untouched, 0, 208));
    }

    @Test
    public void onlyThePlayersDeathHalvesCaptivesAndShotLevel() throws Exception {
        // Installs an empty grid and fixed captives and shotLevel so the counts below start from
        // known values.
        Class<?> g = game();
        set(g, "grid", new byte[40][170]);
        set(g, "captives", (byte) 7);
        set(type("Player"), "shotLevel", (byte) 3);
        Object ship = make("Ghost", 100, 100, (byte) 7, (byte) 1, (byte) 6);
        // Damage 0 leaves health 6 and damaged false. 8 damage kills the ship with health at 0
        // rather than -2, and the enemy's death leaves captives at 7.
        call(ship, "takeDamage", (byte) 0);
        assertEquals(6, num(ship, "health"));
        assertFalse((Boolean) get(ship, "damaged"));
        call(ship, "takeDamage", (byte) 8);
        assertTrue((Boolean) get(ship, "dead"));
        assertEquals(0, num(ship, "health"));
        assertEquals(7, num(g, "captives"));

        Object p = player();
        // The player takes 4 (10 to 6) and survives, then 9 more kills it, halving captives 7 to 3
        // and shotLevel 3 to 1. Another hit on the dead player leaves captives at 3.
        call(p, "takeDamage", (byte) 4);
        assertEquals(6, num(p, "health"));
        assertFalse((Boolean) get(p, "dead"));
        call(p, "takeDamage", (byte) 9);
        assertTrue((Boolean) get(p, "dead"));
        assertEquals(3, num(g, "captives"));
        assertEquals(1, num(type("Player"), "shotLevel"));
        call(p, "takeDamage", (byte) 9);
        assertEquals(3, num(g, "captives"));
    }

    byte[][] land(String... rows) {
        // The array is [column][row], 20 by 85. Strings are given top row first and stored
        // bottom-up, so the last string becomes row 0. '.' becomes tile 31 and every other
        // character 0.
        byte[][] t = new byte[20][85];
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length(); c++) {
                t[c][rows.length - 1 - r] = (byte) (rows[r].charAt(c) == '.' ? 31 : 0);
            }
        }
        return t;
    }

    int variant(int column, int row, byte[][] t) throws Exception {
        // Each call uses a fresh LevelView and passes base tile 31 with the map.
        return ((Number) call(make("LevelView"), "pickTileVariant", column, row, 31, t)).intValue();
    }

    @Test
    public void edgeTilesPickTheirBorderVariantAndAnUnmatchedEdgeKeepsTheBaseTile() throws Exception {
        // The shape is a full row 0 with single cells at columns 0 and 19 on rows 1 and 2. Its
        // cells pick 24, 23, 21, 32, 30 and 22, and a lone cell at column 7, row 1 over an empty
        // row picks 25.
        byte[][] t = land(".                  .", ".                  .", "....................");
        assertEquals(24, variant(0, 0, t));
        assertEquals(23, variant(19, 0, t));
        assertEquals(21, variant(5, 0, t));
        assertEquals(32, variant(0, 1, t));
        assertEquals(30, variant(19, 1, t));
        assertEquals(22, variant(0, 2, t));
        assertEquals(25, variant(7, 1, land("       .   ", "           ")));
        // These shapes match no border case and keep 31: a lone cell in row 0 at column 0 or 5,
        // and single cells at column 0 or 19 on row 1 between empty rows.
        assertEquals(31, variant(0, 0, land(".          ")));
        assertEquals(31, variant(0, 1, land("  ", ". ", "  ")));
        assertEquals(31, variant(19, 1, land("                    ", "                   .", "                    ")));
        assertEquals(31, variant(5, 0, land("     .     ")));
    }

    @Test
    public void stageFilesParseIntoTilesGridAndObjects() throws Exception {
        Class<?> g = game();
        Object view = make("LevelView");
        // Each of stages 1 to 9 must give the same tiles and grid cells at these positions, sign
        // at (96, 264), 80 map rows and at least 12 entities. entities is emptied after each stage
        // so the count covers only that stage.
        for (int stage = 1; stage <= 9; stage++) {
            set(g, "stage", (byte) stage);
            call(view, "loadLevel", stage);
            byte[][] tiles = (byte[][]) get(g, "mapData");
            byte[][] grid = (byte[][]) get(g, "grid");
            assertEquals(24, tiles[0][0]);
            assertEquals(0, tiles[5][3]);
            assertEquals(18, tiles[5][6]);
            assertEquals(19, tiles[5][8]);
            assertEquals(100, tiles[1][11]);
            assertEquals(105, tiles[3][10]);
            assertEquals(1, grid[0][40]);
            assertEquals(0, grid[10][6]);
            assertEquals(96, num(view, "signX"));
            assertEquals(264, num(view, "signY"));
            assertEquals(80, num(g, "mapRows"));
            assertTrue(((java.util.Vector<?>) get(g, "entities")).size() >= 12);
            ((java.util.Vector<?>) get(g, "entities")).removeAllElements();
        }
    }

    @Test
    public void velocityFollowsTheDirectionGridAndAimingScalesToSpeed() throws Exception {
        Object shot = make("Item", 0, 0, (byte) 1, (byte) 0, (byte) 20);
        // A fresh Item starts at velocity (-5, 5). setVelocity (8, 7, 2) gives (5, -5), (4, 9, 1)
        // gives X 5, and (7, 6, 1) gives (0, -6).
        assertEquals(-5, num(shot, "deltaX"));
        assertEquals(5, num(shot, "deltaY"));
        call(shot, "setVelocity", 8, 7, 2);
        assertEquals(5, num(shot, "deltaX"));
        assertEquals(-5, num(shot, "deltaY"));
        call(shot, "setVelocity", 4, 9, 1);
        assertEquals(5, num(shot, "deltaX"));
        call(shot, "setVelocity", 7, 6, 1);
        assertEquals(0, num(shot, "deltaX"));
        assertEquals(-6, num(shot, "deltaY"));

        Class<?> g = game();
        set(g, "CENTER_X", 118);
        set(g, "CENTER_Y", 152);
        set(shot, "x", 100);
        set(shot, "y", 100);
        set(shot, "offset", 0);
        // Aimed at CENTER (118, 152) with offset 0, a shot at (100, 100) gets (3, 4) at speed 5. A
        // shot at (160, 180) gets (-3, -4), with the signs following the side of the centre.
        call(shot, "setVelocityToTarget", 5);
        assertEquals(3, num(shot, "deltaX"));
        assertEquals(4, num(shot, "deltaY"));
        set(shot, "x", 160);
        set(shot, "y", 180);
        call(shot, "setVelocityToTarget", 5);
        assertEquals(-3, num(shot, "deltaX"));
        assertEquals(-4, num(shot, "deltaY"));
    }

    @Test
    public void wallsBlockOnlyWhenAnEdgeMeetsTheirTileLine() throws Exception {
        byte[][] grid = new byte[40][170];
        grid[2][3] = 1;
        set(game(), "grid", grid);
        // With one wall cell at grid[2][3], each side check is true only at the listed positions.
        // Moving X from 30 to 31, or Y from 58 to 66, is already enough to clear blockedLeft.
        assertEquals(true, call(make("Actor", 30, 54, (byte) 1, (byte) 1, (byte) 6), "blockedLeft"));
        assertEquals(true, call(make("Actor", 30, 58, (byte) 1, (byte) 1, (byte) 6), "blockedLeft"));
        assertEquals(false, call(make("Actor", 30, 66, (byte) 1, (byte) 1, (byte) 6), "blockedLeft"));
        assertEquals(false, call(make("Actor", 31, 54, (byte) 1, (byte) 1, (byte) 6), "blockedLeft"));
        assertEquals(true, call(make("Actor", 6, 54, (byte) 1, (byte) 1, (byte) 6), "blockedRight"));
        assertEquals(false, call(make("Actor", 18, 54, (byte) 1, (byte) 1, (byte) 6), "blockedRight"));
        assertEquals(true, call(make("Actor", 18, 42, (byte) 1, (byte) 1, (byte) 6), "blockedDown"));
        assertEquals(true, call(make("Actor", 12, 42, (byte) 1, (byte) 1, (byte) 6), "blockedDown"));
        assertEquals(false, call(make("Actor", 18, 54, (byte) 1, (byte) 1, (byte) 6), "blockedDown"));
        assertEquals(true, call(make("Actor", 18, 66, (byte) 1, (byte) 1, (byte) 6), "blockedUp"));
        assertEquals(false, call(make("Actor", 18, 54, (byte) 1, (byte) 1, (byte) 6), "blockedUp"));
    }

    @Test
    public void marksTakeOnlyFreeCellsAndClearOnlyTheirOwn() throws Exception {
        byte[][] grid = new byte[40][170];
        grid[4][3] = 1;
        set(game(), "grid", grid);
        Object ship = make("Ghost", 30, 42, (byte) 7, (byte) 1, (byte) 6);
        // markCells at (30, 42) writes 20 into [3][2] only. At (34, 46) it also takes [4][2] and
        // [3][3] but leaves the 1 in [4][3]. clearMarks zeroes only the cells it wrote.
        call(ship, "markCells", 30, 42);
        assertEquals(20, grid[3][2]);
        assertEquals(0, grid[3][3]);
        call(ship, "clearMarks");
        assertEquals(0, grid[3][2]);
        call(ship, "markCells", 34, 46);
        assertEquals(20, grid[3][2]);
        assertEquals(20, grid[4][2]);
        assertEquals(20, grid[3][3]);
        assertEquals(1, grid[4][3]);
        call(ship, "clearMarks");
        assertEquals(0, grid[3][2] + grid[4][2] + grid[3][3]);
        assertEquals(1, grid[4][3]);

        set(game(), "stage", (byte) 9);
        // In stage 9, this Spawner marks cells with 50, and clearMarks leaves 2 in them instead of
        // 0.
        Object gun = make("Spawner", 120, 360, (byte) 7, (byte) 74);
        call(gun, "markGrid");
        assertEquals(50, grid[10][26]);
        assertEquals(50, grid[13][29]);
        call(gun, "clearMarks");
        assertEquals(2, grid[10][26]);
        assertEquals(2, grid[13][29]);
    }
}
