/*
 * Checks the boot path: GameScreen is shown at action 3, and soft keys after one frame lead to
 * actions 11 and 4.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameHarness {

    @Test
    public void softKeysLeadFromLogoAndStoryToMainMenu() throws Exception {
        assertEquals("GameScreen", screen.getClass().getName());
        assertEquals(3, action());
        frames(1);
        key(SOFT_LEFT);
        assertEquals(11, action());
        key(SOFT_LEFT);
        assertEquals(4, action());
    }
}
