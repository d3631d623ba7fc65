/*
 * Timer task that runs one ServerEngine tick per firing. Any throwable is printed to standard
 * error and logged as SEVERE rather than escaping run, so a failing tick does not end the Timer
 * thread.
 */
package be.LORVAFEN.server;

import java.util.TimerTask;
import java.util.logging.Level;

final class ServerEngineTimerTask extends TimerTask {
    @Override
    public final void run() {
        try {
            ServerEngine.tick();
        }
        catch (Throwable t) {
            t.printStackTrace(System.err);
            ServerEngine.log(t, Level.SEVERE);
        }
    }
}
