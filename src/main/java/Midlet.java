import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
    GameCanvas canvas;

    protected void startApp() {
        // startApp runs again after a pause; the game is created only once.
        if (this.canvas == null) {
            ScoreUploader.url = getAppProperty("Score-URL");
            this.canvas = new GameCanvas(this);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
