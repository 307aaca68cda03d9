import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real Midlet in MicroEmulator's headless runner and plays it by key presses, as the
 * phone's keypad would. Each test class runs in a JVM of its own, so each starts a new phone.
 */
public class GameDriver {
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    public static final int UP = 50;
    public static final int LEFT = 52;
    public static final int SELECT = 53;
    public static final int RIGHT = 54;
    public static final int DOWN = 56;
    public static final int FIRE = 48;
    public static final int STAR = 42;

    public static GameCanvas game;

    public static GameCanvas start(String... options) throws Exception {
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--appclassloader";
        args[options.length + 1] = "system";
        args[options.length + 2] = "Midlet";
        Headless.main(args);
        for (int i = 0; i < 200 && !(current() instanceof GameCanvas); i++) {
            Thread.sleep(50);
        }
        game = (GameCanvas) current();
        return game;
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        try {
            return display().getCurrent();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void press(int key) throws Exception {
        display().keyPressed(key);
        Thread.sleep(120);
        display().keyReleased(key);
        Thread.sleep(120);
    }

    public static int screen() throws Exception {
        return getInt("screenState");
    }

    /** Waits up to the given seconds for the screen, and returns the one shown then. */
    public static int waitScreen(int wanted, int seconds) throws Exception {
        for (int i = 0; i < seconds * 20 && screen() != wanted; i++) {
            Thread.sleep(50);
        }
        return screen();
    }

    public static Object get(String name) throws Exception {
        return field(name).get(game);
    }

    public static int getInt(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    public static void set(String name, Object value) throws Exception {
        field(name).set(game, value);
    }

    private static Field field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Calls one of the game's own methods, private ones too, by its name. */
    public static int call(String name, Object... args) throws Exception {
        Method[] methods = GameCanvas.class.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name)) {
                methods[i].setAccessible(true);
                Object result = methods[i].invoke(game, args);
                return result instanceof Integer ? ((Integer) result).intValue() : 0;
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static void hold(int key, int millis) throws Exception {
        display().keyPressed(key);
        Thread.sleep(millis);
        display().keyReleased(key);
        Thread.sleep(120);
    }

    /** From the main menu: a new game, the four story pages, the loading screen, then play. */
    public static void newGame() throws Exception {
        press(SELECT);
        for (int i = 0; i < 4; i++) {
            press(SELECT);
        }
        waitScreen(7, 30);
    }

    /** Moves the menu cursor down to the item and selects it. */
    public static void choose(int item) throws Exception {
        while (getInt("menuIndex") != item) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** Counts the live objects of a type in enemyObjs or playerObjs. */
    public static int count(String objects, int type) throws Exception {
        int[] objs = (int[]) get(objects);
        int n = 0;
        for (int i = 0; i < objs.length; i += 4) {
            if (objs[i] != 0 && (objs[i] & 63) == type) {
                n++;
            }
        }
        return n;
    }

    /** Waits for the ship to have flown in and to be alive. */
    public static void waitShipReady() throws Exception {
        for (int i = 0; i < 100 && (getInt("diveOffset") != 0 || getInt("deathTimer") != 0); i++) {
            Thread.sleep(50);
        }
    }

    /** Waits for the ship to fly in, then puts a small enemy on top of it. */
    public static void crash() throws Exception {
        waitShipReady();
        int x = getInt("playerX") + getInt("worldOffset");
        call("allocObject", Integer.valueOf(x << 2), Integer.valueOf(getInt("playerY") << 2), Integer.valueOf(1), Integer.valueOf(1), get("enemyObjs"));
    }

    /** Plays on with auto-fire, keeping the ship under the boss, until the stage is cleared. */
    public static void beatBoss(int seconds) throws Exception {
        int[] enemies = (int[]) get("enemyObjs");
        for (int i = 0; i < seconds * 10 && getInt("bossPhase") < 4; i++) {
            set("lives", Integer.valueOf(9));
            if (getInt("autoFire") == 0) {
                press(SELECT);
            }
            int target = getInt("playerX");
            for (int slot = 0; slot < 240; slot += 4) {
                int type = enemies[slot] & 63;
                if (enemies[slot] != 0 && type >= 21 && type <= 24) {
                    target = ((enemies[slot + 3] & 65535) - 180) / 4 - getInt("worldOffset") + 16;
                }
            }
            int x = getInt("playerX");
            if (x < target - 4 || x > target + 4) {
                hold(x < target ? RIGHT : LEFT, 60);
            } else {
                Thread.sleep(100);
            }
        }
        Thread.sleep(200);
    }

    /** From a fresh start: music on, the logo, then the main menu. */
    public static GameCanvas toMainMenu(String... options) throws Exception {
        start(options);
        waitScreen(21, 10);
        press(SELECT);
        waitScreen(23, 20);
        return game;
    }
}
