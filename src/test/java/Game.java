/*
 * Test helper that launches MainMidlet in headless mode with the game's jad properties on a
 * resizable 240x320 device. It waits for a new MIDlet to register, then reaches its canvas field.
 * Tests drive the game by invoking keyPressed directly and by reading or writing fields through
 * reflection. The reflection helpers accept either an object or a Class for static members, and
 * search up the superclass chain. Waiting is done by polling: await re-checks a condition every 20
 * ms until a 20-second limit.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MainMidlet in MicroEmulator's headless mode, through the emulator's own class
 * loader, and reaches the game's objects by reflection.
 */
final class Game {
    /**
     * The two soft keys use the negative codes the emulator's device reports; 53 is the character
     * code of '5'.
     */
    static final int RIGHT_SOFT = -6, LEFT_SOFT = -7, KEY_5 = 53;

    final Object midlet;
    /**
     * Taken once from the MIDlet's canvas field; every instance get, set, call and key targets it.
     */
    final Object canvas;

    private Game(Object midlet) throws Exception {
        this.midlet = midlet;
        this.canvas = get(midlet, "canvas");
    }

    /** Starts the game and waits for the sound prompt (state 10). */
    static Game start(String... extraArgs) throws Exception {
        // A MIDlet left over from an earlier test may still be current, so startup counts only
        // once a different, non-null MIDlet appears.
        Object previous = MIDletBridge.getCurrentMIDlet();
        List<String> args = new ArrayList<String>(Arrays.asList(extraArgs));
        // Extra arguments come first and the MIDlet class name last.
        args.addAll(Arrays.asList("--propertiesjad", "src/main/Badminton.jad", "--resizableDevice", "240", "320", "MainMidlet"));
        Headless.main(args.toArray(new String[0]));
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == previous || MIDletBridge.getCurrentMIDlet() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(20);
        }
        Game game = new Game(MIDletBridge.getCurrentMIDlet());
        game.awaitScreen(10);
        return game;
    }

    /** Sound prompt with -6, title, any key, main menu. */
    static Game toMenu(String... extraArgs) throws Exception {
        Game game = start(extraArgs);
        // The sound prompt (10) takes the right soft key, the title (11) takes 5, and the main
        // menu is state 12.
        game.key(RIGHT_SOFT);
        game.awaitScreen(11);
        game.key(KEY_5);
        game.awaitScreen(12);
        return game;
    }

    void stop() throws Exception {
        call(midlet, "destroyApp", true);
    }

    Object get(String name) throws Exception {
        return get(canvas, name);
    }

    int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    boolean flag(String name) throws Exception {
        return (Boolean) get(name);
    }

    void set(String name, Object value) throws Exception {
        set(canvas, name, value);
    }

    Object call(String method, Object... args) throws Exception {
        return call(canvas, method, args);
    }

    void key(int code) throws Exception {
        // keyPressed runs on the test thread, so a check right after key already sees its direct
        // effects.
        call(canvas, "keyPressed", code);
    }

    /** Waits for the state and for keys to be taken again. */
    void awaitScreen(final int state) throws Exception {
        await("state " + state, new Check() {
            public boolean ok() throws Exception {
                // State alone is not enough; the canvas must also report ready, so keys sent next
                // are not dropped.
                return num("state") == state && flag("ready");
            }
        });
    }

    void await(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                // The message carries the current state to show where the game stopped.
                throw new AssertionError("timed out waiting for " + what + "; state " + num("state"));
            }
            Thread.sleep(20);
        }
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static Field field(Object target, String name) throws Exception {
        // A Class target means a static field; otherwise lookup starts at the object's runtime
        // class. The first class up the chain that declares the name wins.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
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

    static Object get(Object target, String name) throws Exception {
        // A null receiver is what reflection needs for a static field.
        return field(target, name).get(target instanceof Class ? null : target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matches on name and argument count only, and reflection does not order
                // getDeclaredMethods, so overloads of equal arity must not both exist. Boxed
                // arguments are unboxed by invoke, for example an Integer for an int parameter.
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The game's SoundPlayer. */
    Object soundPlayer() throws Exception {
        return get(type("BadmintonCanvas"), "soundPlayer");
    }

    /** A blank mutable image, made by the emulator's own Image class. */
    Object image(int width, int height) throws Exception {
        // createImage(int, int) is Image's only two-argument createImage, so matching by count
        // picks it.
        return call(type("javax.microedition.lcdui.Image"), "createImage", width, height);
    }

    /** A class of the game, as the emulator loaded it. */
    Class<?> type(String name) throws Exception {
        // The game runs from the emulator's class loader, so its classes are resolved through the
        // MIDlet's loader, not the test's.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }
}
