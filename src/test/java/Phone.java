import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts EMidlet in MicroEmulator's headless mode, once per test JVM, and drives the GameScreen it
 * shows as the phone's keys, touch screen and system would.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, HASH = 35;

    static GameScreen game;

    static GameScreen start() {
        // The first start is cached, so every test in one JVM shares the same running MIDlet and
        // its state.
        if (game == null) {
            // Headless.main runs the emulator on this thread. As a daemon thread, it does not keep
            // the test JVM alive when the tests end.
            Thread host = new Thread(() -> Headless.main(new String[] {
                    "--usesystemclassloader", "--device", "device/phone.xml", "EMidlet" }));
            host.setDaemon(true);
            host.start();
            // current() needs a current MIDlet, so that is checked first.
            await(() -> MIDletBridge.getCurrentMIDlet() != null && current() instanceof GameScreen);
            game = (GameScreen) current();
        }
        return game;
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Polls until the condition holds, for ten seconds at most. */
    static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void press(int... keys) {
        for (int key : keys) {
            // Keys go straight to keyPressed on the test thread, so each press has taken effect
            // when this returns.
            game.keyPressed(key);
        }
    }

    static void tap(int x, int y) {
        game.pointerPressed(x, y);
    }

    /** Reads a field of GameScreen or GameBase that the tests cannot reach by name. */
    static Object get(String name) {
        try {
            return field(name).get(game);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void set(String name, Object value) {
        try {
            field(name).set(game, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A field declared in GameScreen is found first; GameBase is searched only when GameScreen has
     * none of that name.
     */
    private static Field field(String name) throws NoSuchFieldException {
        Field f;
        try {
            f = GameScreen.class.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            f = GameBase.class.getDeclaredField(name);
        }
        f.setAccessible(true);
        return f;
    }

    /** Goes to the main menu: past the language menu, or back with '#' from the other screens. */
    static void toMenu() {
        if (game.state == 11) {
            press(FIRE);
        } else if (game.state == 8) {
            // Both are cleared first. Otherwise, '#' on the continue offer or on the overlay does
            // something other than go to the menu.
            game.offeringContinue = false;
            game.overlay = false;
            press(HASH);
        } else if (game.state != 6) {
            press(HASH);
        }
        // State 6 alone is not enough: the menu must also have its 5 rows.
        await(() -> game.state == 6 && (Integer) get("menuCount") == 5);
    }

    /** From the main menu, opens row 'row' with FIRE. */
    static void openRow(int row) {
        toMenu();
        // LEFT moves to the next row and wraps from 4 to 0, so any row is reached in at most four
        // presses.
        while ((Integer) get("menuIndex") != row) {
            press(LEFT);
        }
        press(FIRE);
        // Each main menu row opens the state with its own number.
        assertTrue(game.state == row);
    }

    /** Starts a round from the select screen with the first character and gun. */
    static void play() {
        openRow(0);
        set("selectedCharacter", 0);
        set("selectedGun", 0);
        press(FIRE);
        assertTrue(game.state == 8);
    }

    /** Pauses with '*' and waits until the game loop has finished its last pass. */
    static void hold() {
        press(STAR);
        assertTrue(game.paused);
        int[] last = { -1 };
        await(() -> {
            // Done when frameCounter is the same on two polls 20 ms apart, so no pass of the loop
            // is still running.
            int now = game.frameCounter;
            boolean still = now == last[0];
            last[0] = now;
            return still;
        });
    }

    /** A new round on a held game, as the select screen starts one, with ten ticks run. */
    static void heldRound() {
        if (game.state != 8) {
            play();
        }
        if (!game.paused) {
            hold();
        }
        game.startGame();
        // With the loop held, only these calls advance the round, so later update calls in a test
        // are the only ticks.
        for (int i = 0; i < 11; i++) {
            game.update();
        }
        game.tickReady = 0;
    }
}
