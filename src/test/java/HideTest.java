import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: the phone hiding the game during play. Ends the MIDlet, so it has a JVM of its own. */
public class HideTest {

    @Test
    public void hidingPausesWithTheOverlayStarOrTheToggleResumesAndHashQuits() {
        GameScreen game = Phone.start();
        Phone.play();
        // Called directly, as the phone does when the game is hidden: the round must pause, show
        // the overlay and drop its timer.
        game.hideNotify();
        assertTrue(game.paused && game.overlay);
        assertNull(game.timer);
        Phone.press(Phone.STAR);
        assertFalse(game.paused || game.overlay);
        int score = game.score;
        Phone.await(() -> game.score > score);
        game.hideNotify();
        Phone.tap(20, 20);
        assertFalse(game.paused || game.overlay);
        game.hideNotify();
        // With the overlay up, '#' ends the MIDlet instead of going to the menu.
        Phone.press(Phone.HASH);
        assertEquals(false, Phone.get("running"));
        Phone.await(() -> !(Phone.current() instanceof GameScreen));
    }
}
