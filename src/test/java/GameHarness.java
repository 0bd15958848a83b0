import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.junit.Before;

/**
 * Starts GameMidlet in MicroEmulator as a phone would, stops the frame loop and drives the
 * GameScreen through the MIDlet class loader: key presses, painted frames, and reads or writes of
 * its fields.
 */
public abstract class GameHarness {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5;
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    MIDlet midlet;
    Object screen;
    Graphics graphics;

    @Before
    public void startGame() throws Exception {
        Headless.main(new String[] {"--quiet", "--appclasspath", "target/classes", "GameMidlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 100 && screen == null; i++) {
            Thread.sleep(50);
            screen = Display.getDisplay(midlet).getCurrent();
        }
        graphics = Image.createImage(176, 208).getGraphics();
        call(screen, "stopThread");
        Thread.sleep(200);
    }

    /** Presses and releases a key, then paints one frame. */
    void key(int code) throws Exception {
        call(screen, "keyPressed", code);
        call(screen, "keyReleased", code);
        frames(1);
    }

    /** Holds a key down for n frames, then lets it go. */
    void hold(int code, int n) throws Exception {
        call(screen, "keyPressed", code);
        frames(n);
        call(screen, "keyReleased", code);
    }

    void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            call(screen, "paint", graphics);
        }
    }

    int action() throws Exception {
        return ((Number) call(screen, "getAction")).intValue();
    }

    /** Soft keys through the logo and the story to the main menu. */
    void toMenu() throws Exception {
        frames(1);
        key(SOFT_LEFT);
        key(SOFT_LEFT);
    }

    /** Main menu item 0, the loading screen run through, stage 1 under way. */
    void newGame() throws Exception {
        toMenu();
        key(SELECT);
        frames(23);
    }

    /** BaseGameCanvas, whose statics hold the game state. */
    Class<?> game() throws Exception {
        return type("BaseGameCanvas");
    }

    Object player() throws Exception {
        return get(game(), "player");
    }

    /** What the phone shows once a pending setCurrent has gone through. */
    Object shownAfter(Object before) throws Exception {
        Object now = Display.getDisplay(midlet).getCurrent();
        for (int i = 0; i < 100 && now == before; i++) {
            Thread.sleep(20);
            now = Display.getDisplay(midlet).getCurrent();
        }
        return now;
    }

    /** A new game object, built by the constructor that takes this many arguments. */
    Object make(String name, Object... args) throws Exception {
        for (java.lang.reflect.Constructor<?> c : type(name).getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    Object call(Object target, String name, Object... args) throws Exception {
        boolean statics = target instanceof Class;
        for (Class<?> c = statics ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(statics ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A game class by name, as the MIDlet class loader holds it. */
    Class<?> type(String name) throws Exception {
        return Class.forName(name, true, screen.getClass().getClassLoader());
    }

    private Field field(Object target, String name) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof Class ? null : target);
    }

    int num(Object target, String name) throws Exception {
        Object v = get(target, name);
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }
}
