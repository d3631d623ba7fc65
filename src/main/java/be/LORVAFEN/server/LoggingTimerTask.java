package be.LORVAFEN.server;

import java.util.TimerTask;
import java.util.logging.Level;

/**
 * A {@link TimerTask} that runs the queue that recovers lost space,
 * and catches exceptions so that the {@link java.util.Timer} won't be
 * thrown off.
 */
final class LoggingTimerTask extends TimerTask {
	@Override
	public void run() {
		// A Timer whose task throws stops running all later tasks, so exceptions are printed and
		// logged here instead; Errors still propagate.
		try {
			DataPageLostSpaceRecoveryQueue.getInstance().run();
		} catch (Exception t) {
			t.printStackTrace(System.err);
			ServerEngine.log(t, Level.SEVERE);
		}
	}
}
