/*
 * Drives the death path in one started game. A crash made by GameDriver costs a life, and on the
 * last life the continue screen (17) appears. The tests run in name order, and each leaves the
 * game where the next one expects it: in play, on the continue screen or on the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Losing lives, game over and the continue screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathTest {
    private static GameCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameDriver.toMainMenu();
        GameDriver.newGame();
    }

    /**
     * Forces a game over at the given score: it leaves one life, crashes, then waits up to 15
     * seconds for the continue screen.
     */
    private static void gameOver(int score) throws Exception {
        GameDriver.set("lives", Integer.valueOf(1));
        GameDriver.set("score", Integer.valueOf(score));
        GameDriver.crash();
        assertEquals(17, GameDriver.waitScreen(17, 15));
    }

    @Test
    public void a_hitLosesALifeAndTheShipFliesBackIn() throws Exception {
        GameDriver.crash();
        // Polls for up to 3 seconds for the life count to drop from its starting 3.
        for (int i = 0; i < 60 && GameDriver.getInt("lives") == 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, GameDriver.getInt("lives"));
        // A positive diveOffset means the ship is flying back in, and it returns to x 78.
        assertTrue(GameDriver.getInt("diveOffset") > 0);
        assertEquals(78, GameDriver.getInt("playerX"));
    }

    @Test
    public void b_lastLifeEndsTheGameAndYesRestartsTheStage() throws Exception {
        gameOver(1234);
        assertTrue(game.highScores[0] >= 1234);
        assertTrue(game.continueYes);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(7, GameDriver.screen());
        // Taking Yes spends one of the three continues, refills lives to 3, clears the score and
        // sets scrollStep back to 10.
        assertEquals(2, game.continueLives);
        assertEquals(3, GameDriver.getInt("lives"));
        assertEquals(0, GameDriver.getInt("score"));
        assertEquals(10, GameDriver.getInt("scrollStep"));
    }

    @Test
    public void c_noGoesToTheMainMenu() throws Exception {
        gameOver(10);
        GameDriver.press(GameDriver.RIGHT);
        assertFalse(game.continueYes);
        GameDriver.press(GameDriver.LEFT);
        assertTrue(game.continueYes);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(23, GameDriver.screen());
    }

    @Test
    public void d_withNoContinueLeftAnyKeyGoesToTheMainMenu() throws Exception {
        GameDriver.newGame();
        // Three continues take continueLives from 2 down to 0. The fourth game over then has none
        // left, so DOWN goes to the main menu, which refills them to 3.
        for (int i = 3; i > 0; i--) {
            gameOver(0);
            GameDriver.press(GameDriver.SELECT);
            assertEquals(i - 1, game.continueLives);
        }
        gameOver(0);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(23, GameDriver.screen());
        assertEquals(3, game.continueLives);
    }
}
