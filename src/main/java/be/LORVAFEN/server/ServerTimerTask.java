/*
 * Runs ServerEngine.tick on each timer firing, logging any Throwable at SEVERE so the timer thread
 * keeps running.
 */
package be.LORVAFEN.server;

import java.util.TimerTask;
import java.util.logging.Level;

final class ServerTimerTask extends TimerTask {

	@Override
	public void run()
	{
		try
		{
			ServerEngine.tick();
		}
		catch (final Throwable t)
		{
            ServerEngine.log(t, Level.SEVERE);
		}
	}

}
