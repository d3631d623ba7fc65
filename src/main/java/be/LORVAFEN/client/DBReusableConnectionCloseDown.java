package be.LORVAFEN.client;

import java.util.TimerTask;

/**
 * Timer task that closes a reusable connection down when it is about to expire. A connection that
 * was used since the task was scheduled expires later, so the task is then scheduled again.
 */
final class DBReusableConnectionCloseDown extends TimerTask {
	private final ServerConnectionPool pool;
	private final ReusableDBConnection connection;

	DBReusableConnectionCloseDown(ServerConnectionPool pool, ReusableDBConnection connection) {
		this.pool = pool;
		this.connection = connection;
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		// Only a connection that is still open with more than 250 ms left is rescheduled. For
		// example, expiry 1000 ms away reschedules, while 200 ms away closes now.
		if (connection.isOpen() && connection.getExpiryTime() - 250L > now) {
			ServerConnectionPool.scheduleCloseDown(now, connection, pool);
		} else {
			pool.releaseConnection(connection);
			connection.kill();
		}
	}
}
