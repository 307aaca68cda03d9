/*
 * Calls the game's own methods directly on a started game, without the menus, to check
 * insertScore, loadSaveData and wrapText. The save data lives in five records of one record store.
 * The test rewrites those records and has the game read them back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the menus and the save data rest on, run inside the started game. */
public class RulesTest {
    private static GameCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameDriver.start();
    }

    @Test
    public void insertScoreKeepsOrderEqualDoesNotDisplaceFifthDrops() throws Exception {
        // 400 goes between 500 and 300, the entries below shift down one, and the last 0 drops
        // off. An entered score resets score to 0.
        game.highScores = new int[] {900, 500, 300, 0, 0};
        GameDriver.set("score", Integer.valueOf(400));
        game.insertScore();
        assertArrayEquals(new int[] {900, 500, 400, 300, 0}, game.highScores);
        assertEquals(0, GameDriver.getInt("score"));

        // An equal 500 is placed after the existing 500, which pushes 300 to last place and drops
        // the final 0.
        GameDriver.set("score", Integer.valueOf(500));
        game.insertScore();
        assertArrayEquals(new int[] {900, 500, 500, 400, 300}, game.highScores);

        GameDriver.set("score", Integer.valueOf(1000));
        game.insertScore();
        assertArrayEquals(new int[] {1000, 900, 500, 500, 400}, game.highScores);

        // 100 is below the lowest entry, 400, so the table stays as it was and score is not
        // cleared.
        GameDriver.set("score", Integer.valueOf(100));
        game.insertScore();
        assertArrayEquals(new int[] {1000, 900, 500, 500, 400}, game.highScores);
        assertEquals(100, GameDriver.getInt("score"));
    }

    @Test
    public void loadSaveDataReadsTheRecordLayoutAndFallsBackOnBadProgress() throws Exception {
        // The store is opened without creating it, so the store and its records 1 to 5 must
        // already exist for setRecord to replace them.
        RecordStore store = RecordStore.openRecordStore("c2sraiden", false);
        byte[] scores = new byte[20];
        // writeInt takes an int index, so five 4-byte ints, from 5000 down to 1000, fill the 20
        // bytes.
        for (int i = 0; i < 5; i++) {
            game.writeInt(scores, 5000 - 1000 * i, i);
        }
        byte[] progress = new byte[8];
        game.writeInt(progress, 3, 0);
        game.writeInt(progress, 4, 1);
        // Record 1 is the sound flag, 2 the scores, 3 the stage and upgrade level, 4 the user id
        // and 5 the phone number.
        store.setRecord(1, new byte[] {1}, 0, 1);
        store.setRecord(2, scores, 0, 20);
        store.setRecord(3, progress, 0, 8);
        store.setRecord(4, "ace".getBytes("UTF-8"), 0, 3);
        store.setRecord(5, "13800000000".getBytes("UTF-8"), 0, 11);
        store.closeRecordStore();
        game.loadSaveData();
        assertEquals(1, game.soundFlag[0]);
        assertArrayEquals(new int[] {5000, 4000, 3000, 2000, 1000}, game.highScores);
        assertEquals(3, GameDriver.getInt("savedStage"));
        assertEquals(4, GameDriver.getInt("savedUpgradeLevel"));
        assertEquals("ace", game.userId);
        assertEquals("13800000000", game.phoneNumber);

        store = RecordStore.openRecordStore("c2sraiden", false);
        // Progress of stage 4 and level 5 is not taken: both values fall back, to stage 1 and
        // level 0.
        game.writeInt(progress, 4, 0);
        game.writeInt(progress, 5, 1);
        store.setRecord(3, progress, 0, 8);
        store.closeRecordStore();
        game.loadSaveData();
        assertEquals(1, GameDriver.getInt("savedStage"));
        assertEquals(0, GameDriver.getInt("savedUpgradeLevel"));
    }

    @Test
    public void wrapTextBreaksAtAmpersandAndCutsOverWideLines() throws Exception {
        // These are MIDP's system face, plain style and small size.
        Font font = Font.getFont(0, 0, 8);
        // The & marks a line break and is dropped, with no hyphen added.
        String[] lines = GameCanvas.wrapText(font, "ab&cd", 100);
        assertArrayEquals(new String[] {"ab", "cd"}, lines);

        String wide = "\u5f00\u59cb\u8bbe\u7f6e\u9ad8\u5206\u8bf4\u660e\u5173\u4e8e\u9000\u51fa";
        // The wrap width is the width of the first four of the twelve characters.
        int width = font.stringWidth("\u5f00\u59cb\u8bbe\u7f6e");
        lines = GameCanvas.wrapText(font, wide, width);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            // Each line fits the width with its hyphen, and every line but the last ends in one.
            // Dropping the hyphens rebuilds the text, so the cuts lose no character.
            assertTrue(font.stringWidth(lines[i]) <= width);
            if (i < lines.length - 1) {
                assertTrue(lines[i].endsWith("-"));
                joined.append(lines[i].substring(0, lines[i].length() - 1));
            } else {
                joined.append(lines[i]);
            }
        }
        assertTrue(lines.length > 2);
        assertEquals(wide, joined.toString());
    }
}
