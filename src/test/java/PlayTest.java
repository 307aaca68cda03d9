/*
 * Plays one new game by key presses in one started game. Each test leaves the ship and settings as
 * the next one expects, so the name order is fixed. The tests go from the story and loading
 * screens through moving, firing, enemy waves and bombs to the in-game menu, which ends on the
 * main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game played by keys, job by job, in one start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    private static GameCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameDriver.toMainMenu();
    }

    /** The ship is made safe from hits, as after a boss, so a job's check is not cut by a death. */
    private static void waitShipReady() throws Exception {
        GameDriver.set("bossBeaten", Boolean.TRUE);
        GameDriver.waitShipReady();
    }

    @Test
    public void a_newGameShowsStoryAndLoadingThenPlay() throws Exception {
        GameDriver.press(GameDriver.SELECT);
        assertEquals(24, GameDriver.screen());
        // Pages 1 to 3 each take one SELECT, and one more leaves the story for loading (25).
        for (int page = 1; page < 4; page++) {
            GameDriver.press(GameDriver.SELECT);
            assertEquals(page, game.storyPage);
            assertEquals(24, GameDriver.screen());
        }
        GameDriver.press(GameDriver.SELECT);
        assertEquals(25, GameDriver.screen());
        // The load bar advances frameCounter, unless loading already ended within those 300 ms.
        int bar = GameDriver.getInt("frameCounter");
        Thread.sleep(300);
        assertTrue(GameDriver.screen() != 25 || GameDriver.getInt("frameCounter") > bar);
        assertEquals(7, GameDriver.waitScreen(7, 30));
        assertEquals(3, GameDriver.getInt("lives"));
        assertEquals(3, GameDriver.getInt("bombs"));
        // A new game starts with three lives, three bombs and one ship object of type 30.
        assertEquals(1, GameDriver.count("playerObjs", 30));
    }

    @Test
    public void b_keysMoveTheShipWithinTheScreenAndReleaseStopsIt() throws Exception {
        waitShipReady();
        int x = GameDriver.getInt("playerX");
        // The ship moves only while a key is held, so after release its x stays where it was.
        GameDriver.hold(GameDriver.RIGHT, 200);
        int moved = GameDriver.getInt("playerX");
        assertTrue(moved > x);
        Thread.sleep(300);
        assertEquals(moved, GameDriver.getInt("playerX"));
        int y = GameDriver.getInt("playerY");
        // Key code 49, the 1 key, moves up and left at once. At the bottom y is held at 184, x
        // stops at 0 on the left edge, and code 57 (the 9 key) moves right without lowering y.
        GameDriver.hold(49, 200);
        assertTrue(GameDriver.getInt("playerX") < moved);
        assertTrue(GameDriver.getInt("playerY") < y);
        GameDriver.hold(GameDriver.DOWN, 500);
        assertEquals(184, GameDriver.getInt("playerY"));
        GameDriver.hold(GameDriver.LEFT, 2000);
        assertEquals(0, GameDriver.getInt("playerX"));
        GameDriver.hold(57, 300);
        assertTrue(GameDriver.getInt("playerX") > 0);
        assertEquals(184, GameDriver.getInt("playerY"));
        GameDriver.hold(GameDriver.RIGHT, 700);
    }

    @Test
    public void c_zeroFiresOnceAndFiveTogglesAutoFire() throws Exception {
        waitShipReady();
        Thread.sleep(300);
        int shots = GameDriver.count("playerObjs", 32);
        // Holding 0 for 100 ms adds exactly one type-32 shot, so one press gives one shot.
        GameDriver.display().keyPressed(GameDriver.FIRE);
        Thread.sleep(100);
        int fired = GameDriver.count("playerObjs", 32);
        GameDriver.display().keyReleased(GameDriver.FIRE);
        assertEquals(shots + 1, fired);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(1, GameDriver.getInt("autoFire"));
        Thread.sleep(500);
        // With autoFire on, half a second yields more than two shot objects of types 31 and 32.
        assertTrue(GameDriver.count("playerObjs", 32) + GameDriver.count("playerObjs", 31) > 2);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(0, GameDriver.getInt("autoFire"));
    }

    @Test
    public void d_wavesMoveFireAndDestroyedEnemiesScore() throws Exception {
        // SELECT turns autoFire back on, since the previous test left it off.
        GameDriver.press(GameDriver.SELECT);
        int[] enemies = (int[]) GameDriver.get("enemyObjs");
        int seen = -1;
        for (int i = 0; i < 200 && seen < 0; i++) {
            Thread.sleep(50);
            // Each slot is four ints, over sixty slots. A nonzero first int marks a live object,
            // its low six bits give the type, and types below 30 count as enemies here. The last
            // such slot found is kept.
            for (int slot = 0; slot < 240; slot += 4) {
                if (enemies[slot] != 0 && (enemies[slot] & 63) < 30) {
                    seen = slot;
                }
            }
        }
        assertTrue(seen >= 0);
        int position = enemies[seen + 3];
        Thread.sleep(200);
        // The slot's fourth int must change within 200 ms, which the test takes as the enemy
        // moving.
        assertTrue(enemies[seen + 3] != position);
        boolean fired = false;
        // Waits up to 15 seconds for both an enemy shot (type 33) and a nonzero score.
        for (int i = 0; i < 300 && (!fired || GameDriver.getInt("score") == 0); i++) {
            fired |= GameDriver.count("enemyObjs", 33) > 0;
            Thread.sleep(50);
        }
        assertTrue(fired);
        assertTrue(GameDriver.getInt("score") > 0);
    }

    @Test
    public void e_starDropsOneBombWhoseBlastDestroysWhatItCovers() throws Exception {
        waitShipReady();
        // Waits up to 15 seconds for an enemy of type 1 to 4, so the blast has something to cover.
        for (int i = 0; i < 300 && GameDriver.count("enemyObjs", 1) + GameDriver.count("enemyObjs", 2) + GameDriver.count("enemyObjs", 3) + GameDriver.count("enemyObjs", 4) == 0; i++) {
            Thread.sleep(50);
        }
        // SELECT turns off the autoFire that the previous test left on.
        GameDriver.press(GameDriver.SELECT);
        assertEquals(0, GameDriver.getInt("autoFire"));
        int bombs = GameDriver.getInt("bombs");
        int score = GameDriver.getInt("score");
        // Two presses before one release must still drop just one bomb: bombs falls by one, and
        // one type-43 object appears.
        GameDriver.display().keyPressed(GameDriver.STAR);
        GameDriver.display().keyPressed(GameDriver.STAR);
        GameDriver.display().keyReleased(GameDriver.STAR);
        Thread.sleep(100);
        assertEquals(bombs - 1, GameDriver.getInt("bombs"));
        assertEquals(1, GameDriver.count("playerObjs", 43));
        boolean blast = false;
        // Polls every 20 ms while the bomb object exists. bombPhase must reach 2 on the way and be
        // 0 once the bomb is gone.
        for (int i = 0; i < 200 && GameDriver.count("playerObjs", 43) > 0; i++) {
            blast |= GameDriver.getInt("bombPhase") == 2;
            Thread.sleep(20);
        }
        assertTrue(blast);
        assertEquals(0, GameDriver.getInt("bombPhase"));
        Thread.sleep(500);
        assertTrue(GameDriver.getInt("score") > score);
    }

    /**
     * Opens an in-game menu item and checks its screen. Any screen other than play (7) is left
     * with SOFT_RIGHT, which must return to the in-game menu (15).
     */
    private static void openItem(int item, int screen) throws Exception {
        GameDriver.choose(item);
        assertEquals(screen, GameDriver.screen());
        if (screen != 7) {
            GameDriver.press(GameDriver.SOFT_RIGHT);
            assertEquals(15, GameDriver.screen());
        }
    }

    @Test
    public void f_inGameMenuPausesAndEachItemComesBack() throws Exception {
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(15, GameDriver.screen());
        // Opening the in-game menu sets playState to -1, and resuming through item 0 sets it back
        // to 0.
        assertEquals(-1, GameDriver.getInt("playState"));
        openItem(1, 11);
        openItem(2, 10);
        openItem(3, 12);
        openItem(4, 13);
        openItem(0, 7);
        assertEquals(0, GameDriver.getInt("playState"));
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(7, GameDriver.screen());

        // Hiding the canvas pauses the game too.
        GameDriver.display().setCurrent(new Form("call"));
        Thread.sleep(300);
        assertEquals(15, GameDriver.screen());
        GameDriver.display().setCurrent(game);
        Thread.sleep(300);

        // A score planted before quitting through item 5 is entered as the top high score on the
        // way to the main menu.
        GameDriver.set("score", Integer.valueOf(4321));
        GameDriver.choose(5);
        assertEquals(23, GameDriver.screen());
        assertEquals(4321, game.highScores[0]);
    }
}
