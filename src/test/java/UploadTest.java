/*
 * Drives the score upload from the high-score screen against a local ScoreServer on a port the
 * system picks. A temporary JAD gives that server's URL, and the game starts to the main menu with
 * it. Each test types into the game's InputBox screens, fires their commands through reflection,
 * and polls the uploader's response. The server stays up for the whole class, so its reply depends
 * on how many uploads came before.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The score upload from the high scores, against the score-server stand-in on a free port. */
public class UploadTest {
    private static ScoreServer server;
    private static GameCanvas game;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        server = ScoreServer.start(0);
        File jad = File.createTempFile("game", ".jad");
        FileWriter out = new FileWriter(jad);
        out.write("Score-URL: http://localhost:" + server.port() + "/score\n");
        out.close();
        game = GameDriver.toMainMenu("--propertiesjad", jad.getPath());
        // Gives the upload a best score of 3000 to send.
        game.highScores[0] = 3000;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Each test starts on the high scores with nothing entered. */
    @Before
    public void toHighScores() throws Exception {
        // Clearing the name and phone makes the left soft key ask for both again.
        game.userId = "";
        game.phoneNumber = "";
        if (GameDriver.screen() != 10) {
            GameDriver.choose(2);
        }
        assertEquals(10, GameDriver.screen());
    }

    /** Types into the text box shown and chooses its OK (or Back) command. */
    private static void enter(String text, String command) throws Exception {
        // Waits up to 40 x 50 ms = 2 s for an InputBox with status 0, then reads the box's own
        // command field of the given name through reflection and fires it through the display.
        for (int i = 0; i < 40 && !(GameDriver.current() instanceof InputBox && ((InputBox) GameDriver.current()).status == 0); i++) {
            Thread.sleep(50);
        }
        InputBox box = (InputBox) GameDriver.current();
        box.setString(text);
        Field f = InputBox.class.getDeclaredField(command);
        f.setAccessible(true);
        GameDriver.display().commandAction((Command) f.get(box), box);
        Thread.sleep(300);
    }

    private static String result() throws Exception {
        // Polls for up to 100 x 50 ms = 5 s and returns the response, which is still null if none
        // came.
        for (int i = 0; i < 100 && game.scoreUploader.response == null; i++) {
            Thread.sleep(50);
        }
        return game.scoreUploader.response;
    }

    @Test
    public void uploadWithNameAndPhoneShowsTheServersReply() throws Exception {
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(30, GameDriver.screen());
        enter("ace", "okCommand");
        assertEquals(31, GameDriver.screen());
        enter("13812345678", "okCommand");
        assertEquals(33, GameDriver.screen());
        assertTrue(GameDriver.current() == game);
        String reply = result();
        // The server answers its first upload with "03" and later ones with a list ending in the
        // rank, so either reply passes.
        assertTrue(reply, reply.equals("03") || reply.endsWith("%1"));

        // Upload again: name and phone are kept, so left soft uploads at once.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(10, GameDriver.screen());
        game.highScores[0] = 5000;
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(33, GameDriver.screen());
        // The 5000 beats the stored 3000, so it heads the list and ranks 1.
        assertTrue(result().startsWith("ace|5000#"));
        assertTrue(game.scoreUploader.response.endsWith("%1"));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(10, GameDriver.screen());
    }

    @Test
    public void mistakesShowTheirErrorAndSaveNothing() throws Exception {
        GameDriver.press(GameDriver.SOFT_LEFT);
        enter("", "okCommand");
        assertEquals(32, GameDriver.screen());
        assertEquals(1, game.errorCode);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(10, GameDriver.screen());

        // A 7-digit and an 11-digit number are refused with error codes 2 and 3, and neither is
        // kept as the phone number.
        String[] phones = {"1381234", "12345678901"};
        for (int i = 0; i < phones.length; i++) {
            game.userId = "";
            GameDriver.press(GameDriver.SOFT_LEFT);
            enter("ace", "okCommand");
            enter(phones[i], "okCommand");
            assertEquals(32, GameDriver.screen());
            assertEquals(2 + i, game.errorCode);
            assertEquals("", game.phoneNumber);
            GameDriver.press(GameDriver.SOFT_RIGHT);
            assertEquals(10, GameDriver.screen());
        }

        game.userId = "";
        GameDriver.press(GameDriver.SOFT_LEFT);
        // Back on the name box returns to the high scores without an error screen.
        enter("ace", "backCommand");
        assertEquals(10, GameDriver.screen());
        assertTrue(GameDriver.current() == game);
    }

    @Test
    public void noServerShowsTheNetworkFailure() throws Exception {
        String url = ScoreUploader.url;
        // Nothing listens on port 1, so the uploader reports "~"; the static URL is restored in
        // finally for the other tests.
        ScoreUploader.url = "http://localhost:1/score";
        try {
            game.userId = "ace";
            game.phoneNumber = "13812345678";
            GameDriver.press(GameDriver.SOFT_LEFT);
            assertEquals(33, GameDriver.screen());
            assertEquals("~", result());
        } finally {
            ScoreUploader.url = url;
        }
        GameDriver.press(GameDriver.SOFT_RIGHT);
    }

    @Test
    public void uploadReplyParsesTheListTextAndRank() throws Exception {
        Graphics g = Image.createImage(176, 204).getGraphics();
        // A reply of "03" leaves the rank unset; a full reply splits at % into the score list, the
        // text and the rank.
        game.scoreUploader.response = "03";
        game.rankIndex = null;
        game.drawUploadReply(g, 20, 105);
        assertNull(game.rankIndex);

        game.scoreUploader.response = "ace|5000#bo|3000%news%2";
        game.drawUploadReply(g, 20, 105);
        assertEquals("2", game.rankIndex);
        assertEquals("news", game.rankText);
        assertEquals("ace|5000#bo|3000", game.scoreData);
    }
}
