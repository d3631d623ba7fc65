package be.LORVAFEN.server;

import java.util.TimerTask;

/**
 * Timer task that requests a garbage collection, with the engine's cleanup hooks called just
 * before and just after.
 */
final class GarbageCollectTask extends TimerTask
{
    @Override
    public final void run()
    {
        ServerEngine.beforeMemoryCleanup();
        System.gc();
        ServerEngine.afterMemoryCleanup();
    }
}
