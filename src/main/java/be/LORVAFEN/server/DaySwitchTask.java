package be.LORVAFEN.server;

import java.util.TimerTask;

/**
 * This task is used by the server engine to perform a day switch.
 * 
 *
 */
final class DaySwitchTask extends TimerTask {

	/**
	 * This method performs the day switch.
	 */
	public void run() {
		while (true) {
			// Integer division gives whole hours since the epoch (UTC), and modulo 24 gives the
			// hour of day. At 15:30 UTC the hour is 15, so the loop sleeps; from 00:00 to 12:59 it
			// proceeds.
			if ((System.currentTimeMillis() / 3600000L) % 24L > 12) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					// Restart the sleep operation.
				}
			}
			else {
				break;
			}
		}
		ServerEngine.log(Messages.getString("DaySwitch.SwitchLog"));
		ServerEngine.splitLog();
		ServerEngine.runDailyTasks();
	}
}
