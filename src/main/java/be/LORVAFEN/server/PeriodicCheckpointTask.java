package be.LORVAFEN.server;

import java.util.TimerTask;
import java.util.logging.Level;

/**
 * This class implements a periodic task that checkpoints the database when
 * triggered by a Timer.
 *
 */
final class PeriodicCheckpointTask extends TimerTask {

    /**
     * Every exception is caught and logged, because an exception escaping a TimerTask ends the
     * Timer thread and stops all later checkpoints.
     */
    @Override
    public synchronized void run() {
        //The actual checkpoint code
        try {
            ServerEngine.getInstance().checkpoint(true);
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ServerEngine.log(e, Level.SEVERE);
        }
    }
}
