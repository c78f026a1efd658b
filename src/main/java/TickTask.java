/*
 * Timer callback incrementing the host's dirty counter per tick while unpaused with state 8.
 */
import java.util.TimerTask;

final class TickTask extends TimerTask {

    private final GameBase host;

    TickTask( GameBase host ) {
        this.host = host;
    }

    public final void run() {
        if ( !host.paused && host.state == 8 ) {
            ++host.dirty;
        }
    }
    
}
