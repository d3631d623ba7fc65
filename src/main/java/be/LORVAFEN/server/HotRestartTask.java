package be.LORVAFEN.server;

import java.util.TimerTask;

/**
 * Performs a hot restart of the server engine when the timer fires.
 *
 */
final class HotRestartTask extends TimerTask
{
    /**
     * Exceptions are printed and swallowed so a failed restart does not cancel the Timer thread.
     */
    @Override
    public synchronized void run()
    {
        try
        {
            ServerEngine.getInstance().hotRestart(false);
        }
        catch(Exception e)
        {
            e.printStackTrace(System.err);
        }
    }
}
