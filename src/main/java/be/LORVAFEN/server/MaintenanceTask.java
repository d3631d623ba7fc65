/*
 * A timer task that drains the page compression queue on each firing, printing and logging any
 * exception so it does not escape to the timer thread.
 */
package be.LORVAFEN.server;

import java.util.TimerTask;
import java.util.logging.Level;

final class MaintenanceTask extends TimerTask {
	@Override
	public void run() {
		try {
			PageCompressionQueue.getInstance().run();
		}
		catch (Exception exception) {
			exception.printStackTrace(System.err);
			ServerEngine.log(exception, Level.SEVERE);
		}
	}
}
