import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 6: the main menu's last row ends the MIDlet, so this test has a JVM of its own. */
public class ExitTest {

    @Test
    public void theExitRowEndsTheMidlet() {
        Phone.start();
        Phone.openRow(4);
        Phone.await(() -> {
            try {
                return !(Phone.current() instanceof GameScreen);
            } catch (NullPointerException e) {
                // Between the MIDlet's destruction and the launcher's start, the current MIDlet
                // has no display context: it has ended.
                return true;
            }
        });
        // Read after the screen has gone: leaving by the exit row must also clear the running
        // flag, not just hide the game.
        assertEquals(false, Phone.get("running"));
    }
}
