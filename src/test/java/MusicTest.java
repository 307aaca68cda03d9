/*
 * Follows the playingSound track number and the matching Player in musicPlayers as play starts,
 * pauses, ends and runs with sound off. The three tests share one started game in name order. The
 * first leaves stage 1 playing, the second ends it on the main menu, and the third starts again
 * from there.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The stage music through MicroEmulator's MIDI player, playing into the sound-card stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest {
    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.toMainMenu();
    }

    /** The track playing once the expected one has had up to 5 s to start or stop. */
    private static int playing(int expected) throws Exception {
        for (int i = 0; i < 100 && GameDriver.getInt("playingSound") != expected; i++) {
            Thread.sleep(50);
        }
        return GameDriver.getInt("playingSound");
    }

    /**
     * Reads the Player kept for a track from the game's musicPlayers array, by index.
     */
    private static int stateOf(int track) throws Exception {
        return ((Player[]) GameDriver.get("musicPlayers"))[track].getState();
    }

    @Test
    public void a_playStartsTheStageTrackAndPausingStopsIt() throws Exception {
        GameDriver.newGame();
        assertEquals(0, playing(0));
        assertEquals(Player.STARTED, stateOf(0));
        // Pausing closes the stage Player, not just stops it. Resuming brings track 0 back to
        // STARTED.
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(-1, playing(-1));
        assertEquals(Player.CLOSED, stateOf(0));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(0, playing(0));
        assertEquals(Player.STARTED, stateOf(0));
        // Showing another Displayable stops the music. After the canvas is shown again, SOFT_RIGHT
        // resumes track 0.
        GameDriver.display().setCurrent(new Form("call"));
        Thread.sleep(300);
        assertEquals(-1, playing(-1));
        GameDriver.display().setCurrent(GameDriver.game);
        Thread.sleep(300);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(0, playing(0));
    }

    @Test
    public void b_gameOverStopsTheMusic() throws Exception {
        GameDriver.set("lives", Integer.valueOf(1));
        GameDriver.crash();
        assertEquals(17, GameDriver.waitScreen(17, 15));
        assertEquals(-1, playing(-1));
        // RIGHT chooses No on the continue screen, so SELECT goes to the main menu.
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(23, GameDriver.screen());
    }

    @Test
    public void c_withSoundOffNothingStarts() throws Exception {
        // This assumes the cursor is on the first item. DOWN reaches the sound setting, the second
        // SELECT flips soundFlag[0] to 1 (the off setting), and UP goes back to the first item for
        // newGame.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(1, GameDriver.game.soundFlag[0]);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.UP);
        GameDriver.newGame();
        assertEquals(7, GameDriver.screen());
        Thread.sleep(1000);
        assertEquals(-1, GameDriver.getInt("playingSound"));
    }
}
