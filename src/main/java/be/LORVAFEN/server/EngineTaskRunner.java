/*
 * Timer task that processes the removed-resource-files queue on each run. Any Exception is printed
 * to standard error and logged as SEVERE instead of escaping, which would end the Timer's thread.
 */
package be.LORVAFEN.server;

import java.util.TimerTask;
import java.util.logging.Level;

final class EngineTaskRunner extends TimerTask {
	
    @Override
    public void run() {
        try {
            RemovedResourceFilesQueue.getInstance().run();
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
            ServerEngine.log(e, Level.SEVERE);
        }
    }
}
