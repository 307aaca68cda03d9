/*
 * Plays the stage-clear path through GameDriver. The first test beats the stage 1 boss and checks
 * what carries into stage 2. The second jumps to stage 3 and plays on to the ending. Both share
 * one started game, and the second starts where the first stops, so the fixed name order is
 * needed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Beating the bosses: the next stage, then after stage 3 the ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClearTest {
    private static GameCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameDriver.toMainMenu();
    }

    /**
     * beatBoss stops once bossPhase reaches 4, so reaching it within 150 seconds means the stage
     * was cleared.
     */
    @Test
    public void a_bossScoresAndTheNextStageKeepsScoreLivesAndWeapons() throws Exception {
        GameDriver.newGame();
        GameDriver.beatBoss(150);
        assertEquals(4, GameDriver.getInt("bossPhase"));
        int score = GameDriver.getInt("score");
        assertTrue(score >= 10000);
        int[] modes = (int[]) GameDriver.get("weaponMode");
        int[] levels = (int[]) GameDriver.get("weaponLevel");
        // These values are planted in the game's own arrays, so the checks after the stage change
        // show they were carried over rather than reset.
        modes[0] = 1;
        levels[0] = 2;
        int lives = GameDriver.getInt("lives");
        assertEquals(25, GameDriver.waitScreen(25, 15));
        assertEquals(2, GameDriver.getInt("stage"));
        assertEquals(7, GameDriver.waitScreen(7, 30));
        assertTrue(GameDriver.getInt("score") >= score);
        assertEquals(lives, GameDriver.getInt("lives"));
        assertEquals(1, modes[0]);
        assertEquals(2, levels[0]);
        // The store is opened without creating it, so it must already exist. The first int of
        // record 3 is the saved stage, so reaching stage 2 has been saved.
        RecordStore store = RecordStore.openRecordStore("c2sraiden", false);
        assertEquals(2, game.readInt(store.getRecord(3), 0));
        store.closeRecordStore();
    }

    @Test
    public void b_lastStageEndsWithTheEndingAndTheScoreIsRecorded() throws Exception {
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(23, GameDriver.screen());
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.SELECT);
        // The stage is set while the story pages show, before loading, so the stage that loads is
        // 3, the last one.
        GameDriver.set("stage", Integer.valueOf(3));
        for (int i = 0; i < 4; i++) {
            GameDriver.press(GameDriver.SELECT);
        }
        assertEquals(7, GameDriver.waitScreen(7, 30));
        GameDriver.beatBoss(150);
        assertEquals(26, GameDriver.waitScreen(26, 15));
        int score = game.highScores[0];
        assertTrue(score >= 10000);
        // Each SELECT on the ending turns a page, counted in frameCounter from 2 to 3. The next
        // SELECT leaves for the main menu with the stage back at 1.
        for (int page = 2; page <= 3; page++) {
            GameDriver.press(GameDriver.SELECT);
            assertEquals(page, GameDriver.getInt("frameCounter"));
        }
        GameDriver.press(GameDriver.SELECT);
        assertEquals(23, GameDriver.screen());
        assertEquals(1, GameDriver.getInt("stage"));
    }
}
