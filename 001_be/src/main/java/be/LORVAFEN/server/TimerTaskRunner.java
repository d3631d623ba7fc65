package be.LORVAFEN.server;

import java.util.TimerTask;

/**
 * Runs the scheduler's task each time the timer fires.
 *
 * @see be.LORVAFEN.server.Scheduler
 */
final class TimerTaskRunner extends TimerTask {

    @Override
    public void run() {
        // The task is fetched from Scheduler on every run, so a replacement takes effect at the
        // next firing.
        Runnable task = Scheduler.getTask();
        task.run();
    }

}
