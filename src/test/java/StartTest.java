/*
 * Starts the game and expects the canvas on screen 21, then screen 22 after SELECT, then screen 23
 * on its own within the wait.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsAtMusicPromptThenLogoThenMainMenu() throws Exception {
        GameDriver.start();
        assertTrue(GameDriver.current() instanceof GameCanvas);
        assertEquals(21, GameDriver.waitScreen(21, 10));
        GameDriver.press(GameDriver.SELECT);
        assertEquals(22, GameDriver.waitScreen(22, 5));
        assertEquals(23, GameDriver.waitScreen(23, 20));
    }
}
