package be.LORVAFEN.server;

import java.util.TimerTask;

/**
 * Switch log files during the early hours.
 */
final class DailyLogRotationTask extends TimerTask {
	@Override
	public void run() {
		/* Wait until the hour of the day (UTC) is at most 12
		 * before switching logs.
		 */
		while (((System.currentTimeMillis() / (60 * 60 * 1000)) % 24) > 12) try {
			Thread.sleep(1000);
		} catch (InterruptedException ie) { }
		
		ServerEngine.log(Messages.getString("DaySwitch.SwitchLog"));
		ServerEngine.splitLog();
		
		ServerEngine.runDailyTasks();
	}
}
