/*
 * Pools reusable database connections to one server, with a cap on how many connections exist at
 * once. An acquire first reuses a matching idle connection for the same client and signer that
 * still has time left, and otherwise creates a new one and schedules its close-down on a shared
 * timer. Connections move between the idle and busy lists: giveBack moves one from busy to idle,
 * and releaseConnection drops it from both. All methods that touch the lists synchronize on the
 * pool.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.util.Signer;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Timer;

public final class ServerConnectionPool {
	/**
	 * The timer is a daemon, so pending close-downs never keep the JVM running. It is shared by
	 * every pool.
	 */
	private static final Timer closeTimer = new Timer(true);

	/**
	 * The task runs at the later of closeDownTime and 250 ms before expiry. For example, with
	 * closeDownTime = now+250 and expiry now+60000 it fires at now+59750; with expiry now+300 it
	 * fires at now+250.
	 */
	static void scheduleCloseDown(long closeDownTime, ReusableDBConnection con, ServerConnectionPool pool) {
		closeTimer.schedule(new DBReusableConnectionCloseDown(pool,con),new Date(Math.max(closeDownTime,con.getExpiryTime()-250L)));
	}

	/**
	 * Both lists count toward maxConnections. A connection is expected to be in at most one of
	 * them.
	 */
	private final LinkedList idleConnections = new LinkedList();
	private final LinkedList busyConnections = new LinkedList();
	private final int maxConnections;
	private final LorvaFenServer server;

	public ServerConnectionPool(LorvaFenServer server, int maxConnections) {
		this.server = server;
		this.maxConnections = maxConnections;
	}

	/**
	 * Reuse requires the same client ID, the identical signer object (or both null), a signature
	 * algorithm inside sigAlg, and more than 250 ms left before expiry. The first match in idle
	 * order wins.
	 */
	synchronized DBConnection acquireConnection(Set sigAlg, String clientID, Signer signer) throws ConnectionPoolFullException {
		long closeDownTime = System.currentTimeMillis()+250L;
		ReusableDBConnection con;
		for (Iterator idleConnsIter = idleConnections.iterator(); idleConnsIter.hasNext();) {
			con = (ReusableDBConnection) idleConnsIter.next();
			if (con.getClientID().equals(clientID) && (con.getSigner() == signer ||
				(con.getSigner() == null && signer == null)) && sigAlg.contains(con.getSignature().getAlgorithm()) && con.getExpiryTime() > closeDownTime) {
				// a reusable connection was idle and can still be used
				idleConnsIter.remove();
				busyConnections.addLast(con);
				return con;
			}
		}
		// The cap counts idle connections too, so a pool full of idle connections for other
		// clients still throws ConnectionPoolFullException.
		if (idleConnections.size()+busyConnections.size() < maxConnections) {
			// a new reusable connection is set up
			con = new ReusableDBConnection(server,sigAlg,clientID,signer);
			// The back-reference is set before the close-down is scheduled, so the task and a
			// later giveBack can find this pool.
			con.pool = this;
			busyConnections.addLast(con);
			scheduleCloseDown(closeDownTime,con,this);
			return con;
		}
		else throw new ConnectionPoolFullException(server.toString());
	}

	/**
	 * The matching rule is the same as above, except that the connection's default auto-commit
	 * setting must equal autoCommit instead of the algorithm test.
	 */
	synchronized DBConnection acquireConnection(String clientID, boolean autoCommit, Signer signer) throws ConnectionPoolFullException {
		long closeDownTime = System.currentTimeMillis()+250L;
		ReusableDBConnection con;
		for (Iterator idleConnsIter = idleConnections.iterator(); idleConnsIter.hasNext();) {
			con = (ReusableDBConnection) idleConnsIter.next();
			if (con.getClientID().equals(clientID) && (con.getSigner() == signer ||
				(con.getSigner() == null && signer == null)) && autoCommit == con.isDefaultTransactionAutoCommit() && con.getExpiryTime() > closeDownTime) {
				// a reusable connection was idle and can still be used
				idleConnsIter.remove();
				busyConnections.addLast(con);
				return con;
			}
		}
		if (idleConnections.size()+busyConnections.size() < maxConnections) {
			// a new reusable connection is set up
			con = new ReusableDBConnection(server,clientID,autoCommit,signer);
			con.pool = this;
			busyConnections.addLast(con);
			scheduleCloseDown(closeDownTime,con,this);
			return con;
		}
		else throw new ConnectionPoolFullException(server.toString());
	}

	/**
	 * Public variant: it matches only on client ID, signer and remaining lifetime.
	 */
	public synchronized DBConnection acquireConnection(String clientID, Signer signer) throws ConnectionPoolFullException {
		long closeDownTime = System.currentTimeMillis()+250L;
		ReusableDBConnection con;
		for (Iterator idleConnsIter = idleConnections.iterator(); idleConnsIter.hasNext();) {
			con = (ReusableDBConnection) idleConnsIter.next();
			if (con.getClientID().equals(clientID) && (con.getSigner() == signer ||
				(con.getSigner() == null && signer == null)) && con.getExpiryTime() > closeDownTime) {
				// a reusable connection was idle and can still be used
				idleConnsIter.remove();
				busyConnections.addLast(con);
				return con;
			}
		}
		if (idleConnections.size()+busyConnections.size() < maxConnections) {
			// a new reusable connection is set up
			con = new ReusableDBConnection(server,clientID,signer);
			con.pool = this;
			busyConnections.addLast(con);
			scheduleCloseDown(closeDownTime,con,this);
			return con;
		}
		else throw new ConnectionPoolFullException(server.toString());
	}

	/**
	 * Takes back a connection that its user closed: it waits, idle, for the next acquire.
	 */
	synchronized void giveBack(ReusableDBConnection con) {
		if (busyConnections.remove(con)) {
			idleConnections.addLast(con);
		}
	}

	/**
	 * The connection is removed whether it is idle or busy, which frees its slot under the cap.
	 */
	synchronized void releaseConnection(DBConnection usedCon) {
		idleConnections.remove(usedCon);
		busyConnections.remove(usedCon);
	}
}
