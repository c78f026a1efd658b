import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start: shows the one GameScreen, which runs the whole game.
 */
public class EMidlet extends MIDlet {

    private GameScreen screen;

    protected void startApp() {
        // startApp is called again after each pause; keeping the first GameScreen keeps the game's
        // state across resumes.
        if (screen == null) {
            screen = new GameScreen(this);
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /** Vibrates the phone for the given milliseconds. */
    public void vibrate(int millis) {
        Display.getDisplay(this).vibrate(millis);
    }
}
