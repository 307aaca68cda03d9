import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The text entry for the score upload. The game polls status: 4 when OK was chosen (the entry is
 * then in text), 3 on Back. Kind 0 takes any text, kind 1 a phone number.
 */
public class InputBox extends TextBox implements CommandListener {
    public volatile int status = 0;
    public String text = "";
    private Command okCommand = new Command("\u786e\u5b9a", Command.OK, 1);
    private Command backCommand = new Command("\u8fd4\u56de", Command.BACK, 1);

    public InputBox(Display display, GameCanvas canvas, String title, String text, int maxSize, int kind) {
        super(title, text, maxSize, kind == 1 ? TextField.PHONENUMBER : TextField.ANY);
        addCommand(this.okCommand);
        addCommand(this.backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == this.okCommand) {
            this.text = getString();
            this.status = 4;
        } else if (c == this.backCommand) {
            this.status = 3;
        }
    }
}
