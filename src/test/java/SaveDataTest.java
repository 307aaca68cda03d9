/*
 * Checks that the sound choice, best score and stage progress survive a MIDlet exit through the
 * file-backed record store. The method names fix the run order: a_ plays the first session and
 * exits, then b_ starts the MIDlet again on the same store and reads the saved values back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Save data in a file store, so that it outlives the MIDlet: exit, then a second start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveDataTest {
    /**
     * Opens the store without creating it and closes it in finally, so each read leaves no handle
     * open; if the store is missing, the open throws.
     */
    private static byte[] record(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("c2sraiden", false);
        try {
            return store.getRecord(id);
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void a_musicChoiceHoldsAndExitSavesTheScoreAndEnds() throws Exception {
        File store = new File(System.getProperty("user.home"), ".microemulator/suite-null/c2sraiden.rs");
        // Deleting the store file makes the first start build a fresh store, which must then hold
        // five records.
        store.delete();
        GameDriver.start("--rms", "file");
        assertEquals(21, GameDriver.waitScreen(21, 10));
        RecordStore created = RecordStore.openRecordStore("c2sraiden", false);
        assertEquals(5, created.getNumRecords());
        created.closeRecordStore();
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.UP);
        assertEquals(0, GameDriver.game.soundFlag[0]);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(23, GameDriver.waitScreen(23, 20));
        assertEquals(1, GameDriver.game.soundFlag[0]);

        // As if a game had been played: a score and progress to stage 2.
        GameDriver.set("score", Integer.valueOf(4200));
        GameDriver.set("savedStage", Integer.valueOf(2));
        // One UP from the menu's starting position must land on index 5, which SELECT then acts on
        // to end the MIDlet.
        GameDriver.press(GameDriver.UP);
        assertEquals(5, GameDriver.getInt("menuIndex"));
        GameDriver.display().keyPressed(GameDriver.SELECT);
        Thread.sleep(500);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
        assertEquals(1, record(1)[0]);
        // The score sits big-endian in the first four bytes of record 2: 0x10 * 256 + 0x68 = 4096
        // + 104 = 4200.
        assertArrayEquals(new byte[] {0, 0, 0x10, 0x68}, new byte[] {record(2)[0], record(2)[1], record(2)[2], record(2)[3]});
    }

    @Test
    public void b_nextStartBringsBackSoundScoresAndProgress() throws Exception {
        GameDriver.start("--rms", "file");
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
        assertEquals(1, GameDriver.game.soundFlag[0]);
        assertArrayEquals(new int[] {4200, 0, 0, 0, 0}, GameDriver.game.highScores);
        assertEquals(2, GameDriver.getInt("savedStage"));
        assertEquals(0, GameDriver.getInt("score"));
    }
}
