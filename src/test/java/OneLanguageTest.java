import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Jobs 1 and 2 with one language file, not the first in the table. Starts the MIDlet with the
 * other files taken away, so it has a JVM of its own.
 */
public class OneLanguageTest {

    @Test
    public void theOnlyLanguageIsLoadedAndMovesAndTapsStayOnIt() {
        String[] paths = (String[]) Phone.get("langPaths");
        // Done before Phone.start, because the language files are read at start. Only entry 2 is
        // left, yet it becomes langSelected 0.
        for (int i = 0; i < paths.length; i++) {
            if (i != 2) {
                paths[i] = "/lan/none";
            }
        }
        GameScreen game = Phone.start();
        Phone.await(() -> game.state == 6);
        assertEquals("Jugar", GameBase.texts[0]);
        game.state = 11;
        Phone.press(Phone.LEFT);
        assertEquals(0, Phone.get("langSelected"));
        Phone.press(Phone.RIGHT);
        assertEquals(0, Phone.get("langSelected"));
        // A tap away from the one drawn column leaves the language menu open.
        Phone.tap(35, 180);
        assertEquals(11, game.state);
        Phone.press(Phone.FIRE);
        assertEquals(5, game.state);
        assertEquals("Jugar", GameBase.texts[0]);
    }
}
