package be.LORVAFEN.server;

import java.util.TimerTask;
import java.util.logging.Level;

final class ServerTimerTask extends TimerTask {

	@Override
	public void run()
	{
		// Throwables are logged, not rethrown, so the Timer thread survives and later ticks still
		// run.
		try
		{
			ServerEngine.timerTick();
		}
		catch (final Throwable t)
		{
            ServerEngine.logThrowable(t, Level.SEVERE);
		}
	}

}
