/*
 * Timer task that lets the engine prepare, requests a garbage collection, then lets the engine
 * resume; failures are printed and logged, not rethrown.
 */
package be.LORVAFEN.server;

import java.util.TimerTask;
import java.util.logging.Level;

final class MemoryCleanupTask extends TimerTask {

    @Override
    public void run() {
        try {
            ServerEngine.beforeMemoryCleanup();
            System.gc();
            ServerEngine.afterMemoryCleanup();
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ServerEngine.log(e, Level.SEVERE);
        }
    }

}
