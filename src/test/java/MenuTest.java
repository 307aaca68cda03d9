/*
 * Checks the main menu's six items in one started game. The cursor wraps at both ends, items 1 to
 * 4 open their screens and SOFT_RIGHT comes back, and item 0 starts the story. No run order is
 * fixed, so GameDriver.choose walks the cursor down from wherever the last test left it.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and the screens it opens, played from one start; each test ends on the menu. */
public class MenuTest {
    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.toMainMenu();
    }

    @Test
    public void upAndDownWrapRoundTheSixItems() throws Exception {
        while (GameDriver.getInt("menuIndex") != 0) {
            GameDriver.press(GameDriver.DOWN);
        }
        // From the first item, UP wraps to the last item, index 5, and DOWN wraps back to 0.
        GameDriver.press(GameDriver.UP);
        assertEquals(5, GameDriver.getInt("menuIndex"));
        GameDriver.press(GameDriver.DOWN);
        assertEquals(0, GameDriver.getInt("menuIndex"));
    }

    @Test
    public void soundSettingTogglesTheFlagAndGoesBack() throws Exception {
        GameDriver.choose(1);
        assertEquals(11, GameDriver.screen());
        byte before = ((byte[]) GameDriver.get("soundFlag"))[0];
        // soundFlag[0] holds 0 or 1, so 1 - before is its flipped value. SOFT_LEFT and SELECT each
        // flip it.
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(1 - before, ((byte[]) GameDriver.get("soundFlag"))[0]);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(before, ((byte[]) GameDriver.get("soundFlag"))[0]);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(23, GameDriver.screen());
    }

    @Test
    public void highScoresShowAndGoBack() throws Exception {
        GameDriver.choose(2);
        assertEquals(10, GameDriver.screen());
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(23, GameDriver.screen());
    }

    @Test
    public void helpPagesFiveLinesAndStopsAtEitherEnd() throws Exception {
        GameDriver.choose(3);
        assertEquals(12, GameDriver.screen());
        assertEquals(0, GameDriver.getInt("scrollPos"));
        GameDriver.press(GameDriver.UP);
        assertEquals(0, GameDriver.getInt("scrollPos"));
        // DOWN pages by five lines, and UP at the top stays at 0. Paging stops at scrollLimit - 5,
        // which the twenty presses below must be enough to reach.
        GameDriver.press(GameDriver.DOWN);
        assertEquals(5, GameDriver.getInt("scrollPos"));
        int last = GameDriver.getInt("scrollLimit") - 5;
        for (int i = 0; i < 20; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        assertEquals(last, GameDriver.getInt("scrollPos"));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(23, GameDriver.screen());
    }

    @Test
    public void aboutShowsAndGoesBack() throws Exception {
        GameDriver.choose(4);
        assertEquals(13, GameDriver.screen());
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(23, GameDriver.screen());
    }

    @Test
    public void newGameOpensTheStory() throws Exception {
        GameDriver.choose(0);
        assertEquals(24, GameDriver.screen());
        assertEquals(0, ((GameCanvas) GameDriver.game).storyPage);
        // Back to the menu the way a player would: the in-game menu's quit item.
        for (int i = 0; i < 4; i++) {
            GameDriver.press(GameDriver.SELECT);
        }
        assertEquals(7, GameDriver.waitScreen(7, 20));
        // SOFT_LEFT in play opens the in-game menu (15), and item 5 there is the quit item.
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(15, GameDriver.screen());
        GameDriver.choose(5);
        assertEquals(23, GameDriver.screen());
    }
}
