/*
 * Timer task that expires idle pages, releases unused resources, requests a garbage collection and
 * then runs the post-cleanup step, in that order.
 */
package be.LORVAFEN.server;

import java.util.TimerTask;
import java.util.logging.Level;

/** Periodic maintenance task
 *
 */
final class MaintenanceTask2 extends TimerTask {

	@Override
	public void run() {
		try {
				ServerEngine.expireIdlePages();
				ServerEngine.releaseUnusedResources();
				System.gc();
				ServerEngine.afterMemoryCleanup();
		}
		catch (Exception ex) {
			ex.printStackTrace(System.err);
			ServerEngine.log(ex, Level.SEVERE);
		}
	}

}
