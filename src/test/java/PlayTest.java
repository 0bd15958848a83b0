/*
 * Plays stage scenarios through the harness. Keys and painted frames move the game, while
 * reflective writes to BaseGameCanvas statics, the Player and enemy objects set up each case. sail
 * and dropAll reset invincibleTimer to 30 before every frame so stray hits don't change the run.
 * shipAt picks a type-1 enemy by health, pins it and sets its shotCooldown to 100. Results are
 * read back from statics such as stage, lives, captives and bossHealth, and from action and
 * getState on the screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** A stage as a player meets it: sailing, firing, captives, the island, damage, stage ends and bosses. */
public class PlayTest extends GameHarness {
    /**
     * MIDP reports the number keys by their character codes, so 57 is the 9 key and 51 is the 3
     * key.
     */
    static final int FIRE = 57, AUTO_FIRE = 51;

    /** Holds a key with the player kept safe, until the stage is left or n frames have passed. */
    void sail(int code, int n) throws Exception {
        call(screen, "keyPressed", code);
        // Unlike hold, the loop stops as soon as the action leaves 5, so the key is released the
        // moment the stage ends.
        for (int i = 0; i < n && action() == 5; i++) {
            set(game(), "invincibleTimer", 30);
            frames(1);
        }
        call(screen, "keyReleased", code);
    }

    /** The first enemy ship of type 1 with this health, moved to (x, y) and held still. */
    Object shipAt(int health, int x, int y) throws Exception {
        // Returns only the first match. If no type-1 entity has that health, the AssertionError
        // below fails the test.
        for (Object ghost : (Vector<?>) get(game(), "entities")) {
            if (num(ghost, "type") == 1 && num(ghost, "health") == health) {
                set(ghost, "posX", x);
                set(ghost, "posY", y);
                set(ghost, "shotCooldown", (byte) 100);
                return ghost;
            }
        }
        throw new AssertionError("no ship with health " + health);
    }

    @Test
    public void newGameLoadsToFullAndStartsStageOne() throws Exception {
        // Loading is stepped by frames. After 19 frames, action 2 shows loadingStep at 20, and two
        // more frames start play at action 5.
        toMenu();
        key(SELECT);
        frames(19);
        assertEquals(2, action());
        assertEquals(20, num(screen, "loadingStep"));
        frames(2);
        assertEquals(5, action());
        // Stage 1 begins with 6 lives, player health 10, and no captives or rescues.
        Class<?> g = game();
        assertEquals(1, num(g, "stage"));
        assertEquals(6, num(g, "lives"));
        assertEquals(10, num(player(), "health"));
        assertEquals(0, num(g, "captives"));
        assertEquals(0, num(g, "rescueCount"));
    }

    @Test
    public void directionsSailTheShipScrollTheViewAndLandStopsIt() throws Exception {
        newGame();
        Class<?> g = game();
        // CENTER_Y rises 4 per frame while UP is held, so 30 frames add 120, and cameraY scrolls
        // off 0.
        int y = num(g, "CENTER_Y");
        hold(UP, 30);
        assertEquals(y + 120, num(g, "CENTER_Y"));
        assertTrue(num(g, "cameraY") > 0);
        // Moving 4 per frame for 40 frames would take the ship 160 left, but it stops at 18. Two
        // RIGHT frames then add 8, reaching 26.
        hold(LEFT, 40);
        assertEquals(18, num(g, "CENTER_X"));
        hold(RIGHT, 2);
        assertEquals(26, num(g, "CENTER_X"));
    }

    @Test
    public void nineFiresAVolleyByShotLevelAndShotsSinkAShip() throws Exception {
        newGame();
        // shots is the player's live Vector, so clearing it and reading its size work on the
        // game's own list.
        Vector<?> shots = (Vector<?>) get(player(), "shots");
        // Volley sizes for shotLevel 0 to 4 are 1, 3, 3, 5 and 5. fireCooldown is zeroed before
        // each tap so every tap can fire.
        int[] sizes = {1, 3, 3, 5, 5};
        for (int level = 0; level <= 4; level++) {
            set(type("Player"), "shotLevel", (byte) level);
            shots.removeAllElements();
            set(player(), "fireCooldown", (byte) 0);
            key(FIRE);
            assertEquals(sizes[level], shots.size());
        }
        set(type("Player"), "shotLevel", (byte) 0);
        // The 12-health ship is pinned at the player's X and 40 further along Y.
        Object ship = shipAt(12, num(game(), "CENTER_X"), num(game(), "CENTER_Y") + 40);
        int lowest = 12;
        call(screen, "keyPressed", FIRE);
        // With FIRE held, health may only pass through 12, 6 and 0, so each hit costs 6. The ship
        // must be dead within 40 frames.
        for (int i = 0; i < 40 && !(Boolean) get(ship, "dead"); i++) {
            frames(1);
            lowest = Math.min(lowest, num(ship, "health"));
            assertTrue(lowest == 12 || lowest == 6 || lowest == 0);
        }
        assertTrue((Boolean) get(ship, "dead"));
    }

    @Test
    public void threeTurnsContinuousFireOnAndOff() throws Exception {
        // Key 3 toggles the static autoFire. While it is on, shots appear within 25 frames with no
        // key held. Once it is off, 20 frames empty the Vector.
        newGame();
        Vector<?> shots = (Vector<?>) get(player(), "shots");
        key(AUTO_FIRE);
        assertTrue((Boolean) get(game(), "autoFire"));
        frames(25);
        assertFalse(shots.isEmpty());
        key(AUTO_FIRE);
        assertFalse((Boolean) get(game(), "autoFire"));
        frames(20);
        assertTrue(shots.isEmpty());
    }

    @Test
    public void captivesRaiseShotLevelOrHealthUpToTheirCaps() throws Exception {
        newGame();
        Class<?> g = game();
        // 22 frames of UP collect a first captive, which raises shotLevel to 1. 12 more collect a
        // second, which adds 1 to health instead.
        hold(UP, 22);
        assertEquals(1, num(type("Player"), "shotLevel"));
        assertEquals(1, num(g, "captives"));
        hold(UP, 12);
        assertEquals(11, num(player(), "health"));
        assertEquals(2, num(g, "captives"));

        set(type("Player"), "shotLevel", (byte) 4);
        set(player(), "health", (byte) 30);
        // Writes tile 18, then tile 19, into the 24-pixel cell at column (CENTER_X + 12) / 24, row
        // (CENTER_Y - 12) / 24. For example, CENTER_X 90 and CENTER_Y 130 give column 4, row 4.
        byte[] column = ((byte[][]) get(g, "mapData"))[(num(g, "CENTER_X") + 12) / 24];
        int row = (num(g, "CENTER_Y") - 12) / 24;
        column[row] = 18;
        frames(1);
        column[row] = 19;
        frames(1);
        // At the caps, shotLevel 4 and health 30 stay put, while captives still climb to 4 and the
        // tile is cleared to 0.
        assertEquals(4, num(type("Player"), "shotLevel"));
        assertEquals(30, num(player(), "health"));
        assertEquals(4, num(g, "captives"));
        assertEquals(0, column[row]);
    }

    /** Frames until no captive is left aboard, at most 30; true if the last one went ashore. */
    boolean dropAll() throws Exception {
        // As in sail, invincibleTimer is reset before each frame while captives are dropped.
        for (int i = 0; i < 30 && num(game(), "captives") > 0; i++) {
            set(game(), "invincibleTimer", 30);
            frames(1);
        }
        return num(game(), "captives") == 0;
    }

    @Test
    public void islandTakesCaptivesOneAtATimeAndTheTenthGivesALife() throws Exception {
        newGame();
        Class<?> g = game();
        // After sailing, the ship stops at CENTER_X 90 with one captive and rescueCount 1.
        // Dropping that captive raises rescueCount to 2.
        sail(UP, 52);
        sail(LEFT, 10);
        assertEquals(90, num(g, "CENTER_X"));
        assertEquals(1, num(g, "captives"));
        assertEquals(1, num(g, "rescueCount"));
        assertTrue(dropAll());
        assertEquals(2, num(g, "rescueCount"));
        set(g, "captives", (byte) 1);
        set(g, "rescueCount", (byte) 9);
        // Forcing rescueCount to 9 with one captive aboard makes this drop the tenth. rescueCount
        // returns to 0, lives go from 6 to 7, and oneUpTimer starts.
        assertTrue(dropAll());
        assertEquals(0, num(g, "rescueCount"));
        assertEquals(7, num(g, "lives"));
        assertTrue(num(g, "oneUpTimer") > 0);
    }

    @Test
    public void shotsAndContactHurtAndDeathCostsCaptivesShotsAndALife() throws Exception {
        newGame();
        Class<?> g = game();
        set(g, "invincibleTimer", 0);
        set(g, "captives", (byte) 6);
        set(type("Player"), "shotLevel", (byte) 3);
        // The pinned ship is made to fire once. Health falls from 10 to 8 within 10 frames, so the
        // shot costs 2.
        Object ship = shipAt(12, num(g, "CENTER_X"), num(g, "CENTER_Y") + 48);
        call(ship, "spawnProjectile");
        for (int i = 0; i < 10 && num(player(), "health") == 10; i++) {
            frames(1);
        }
        assertEquals(8, num(player(), "health"));
        set(ship, "posY", num(g, "CENTER_Y") + 12);
        // Moving the ship 12 from the player's centre makes contact. One frame takes health from 8
        // to 2, a cost of 6, and the next frame kills the player.
        frames(1);
        assertEquals(2, num(player(), "health"));
        frames(1);
        assertTrue((Boolean) get(player(), "dead"));
        // Death halves with integer division: captives go 6 to 3 and shotLevel 3 to 1.
        assertEquals(3, num(g, "captives"));
        assertEquals(1, num(type("Player"), "shotLevel"));
        // The player stays dead through 30 frames, then returns with health 10 and lives down from
        // 6 to 5. invincibleTimer reads 29 after that frame.
        frames(29);
        assertTrue((Boolean) get(player(), "dead"));
        frames(1);
        assertFalse((Boolean) get(player(), "dead"));
        assertEquals(10, num(player(), "health"));
        assertEquals(5, num(g, "lives"));
        assertEquals(29, num(g, "invincibleTimer"));
    }

    @Test
    public void lastLifeLostShowsGameOverThenTheMenuWithoutResume() throws Exception {
        newGame();
        Class<?> g = game();
        set(g, "lives", (byte) 0);
        // With lives at 0, 10 damage kills the player. After 30 frames the action is 1 and
        // getState is 3, and 31 more frames let SELECT reach the menu at item 0.
        call(player(), "takeDamage", (byte) 10);
        frames(30);
        assertEquals(1, action());
        assertEquals(3, ((Number) call(screen, "getState")).intValue());
        frames(31);
        key(SELECT);
        assertEquals(4, action());
        assertEquals(0, num(screen, "menuIndex"));
        // After game over, selecting item 1 keeps the menu showing at action 4.
        key(DOWN);
        key(SELECT);
        assertEquals(4, action());
    }

    @Test
    public void reachingTheTopShowsTheNextStageBannerAndLoadsIt() throws Exception {
        newGame();
        Class<?> g = game();
        // UP is held for up to 600 frames. It is released once the action leaves 5, and by then
        // stage already reads 2. After 35 frames, stage 2 plays from CENTER_Y 74 with stageCleared
        // false.
        sail(UP, 600);
        assertEquals(1, action());
        assertEquals(2, num(g, "stage"));
        frames(35);
        assertEquals(5, action());
        assertEquals(74, num(g, "CENTER_Y"));
        assertFalse((Boolean) get(g, "stageCleared"));
    }

    @Test
    public void bossArenasLoadTheirBossWhoseEnergyFallsToTheStageEnd() throws Exception {
        newGame();
        Class<?> g = game();
        // Each row is a stage, its spriteList size and its bossHealth: stage 3 gives 8 and 48,
        // stage 9 gives 3 and 108.
        int[][] bosses = {{3, 8, 48}, {9, 3, 108}};
        for (int[] boss : bosses) {
            set(g, "stage", (byte) boss[0]);
            set(player(), "screenY", 158);
            // setupBossLevel is called straight after stage and the player's screenY of 158 are
            // forced.
            call(screen, "setupBossLevel");
            assertTrue((Boolean) get(g, "bossFight"));
            assertEquals(boss[1], ((Vector<?>) get(g, "spriteList")).size());
            assertEquals(boss[2], num(g, "bossHealth"));
        }

        set(g, "stage", (byte) 6);
        // Stage 6 is started with startLevel and sailed to the top, where bossHealth is 54. Auto
        // fire while sailing right brings it to 0, which ends the stage at action 1 with stage 7.
        call(screen, "startLevel");
        sail(UP, 600);
        assertTrue((Boolean) get(g, "bossFight"));
        assertEquals(54, num(g, "bossHealth"));
        key(AUTO_FIRE);
        sail(RIGHT, 400);
        assertEquals(0, num(g, "bossHealth"));
        assertEquals(1, action());
        assertEquals(7, num(g, "stage"));

        // After the banner, forcing stage 9, stageCleared and the level's energy to 0 makes the
        // next frame reach getState 4. 31 frames later, SELECT returns to the menu.
        frames(35);
        set(g, "stage", (byte) 9);
        set(g, "stageCleared", true);
        set(get(screen, "level"), "energy", (byte) 0);
        frames(1);
        assertEquals(4, ((Number) call(screen, "getState")).intValue());
        frames(31);
        key(SELECT);
        assertEquals(4, action());
    }

    @Test
    public void softKeysInAStageOpenTheMenuToResumeAndThePauseScreen() throws Exception {
        newGame();
        Class<?> g = game();
        hold(UP, 5);
        // CENTER_Y is saved after five frames of UP. Resuming from the menu, which opens at item
        // 1, must leave it unchanged.
        int y = num(g, "CENTER_Y");
        key(SOFT_LEFT);
        assertEquals(4, action());
        assertEquals(1, num(screen, "menuIndex"));
        key(SELECT);
        assertEquals(5, action());
        assertEquals(y, num(g, "CENTER_Y"));
        // SOFT_RIGHT opens action 7, where each arrow press steps volumeLevel by 1: 3 after RIGHT,
        // then 1 after two LEFT presses. SOFT_RIGHT returns to play with the ship where it was.
        key(SOFT_RIGHT);
        assertEquals(7, action());
        key(RIGHT);
        assertEquals(3, num(screen, "volumeLevel"));
        key(LEFT);
        key(LEFT);
        assertEquals(1, num(screen, "volumeLevel"));
        key(SOFT_RIGHT);
        assertEquals(5, action());
        assertEquals(y, num(g, "CENTER_Y"));
    }
}
