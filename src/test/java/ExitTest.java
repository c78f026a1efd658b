import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 6: the main menu's last row ends the MIDlet, so this test has a JVM of its own. */
public class ExitTest {

    @Test
    public void theExitRowEndsTheMidlet() {
        Phone.start();
        Phone.openRow(4);
        Phone.await(() -> !(Phone.current() instanceof GameScreen));
        assertEquals(false, Phone.get("running"));
    }
}
