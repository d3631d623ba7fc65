package be.LORVAFEN.client;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The address of a LORVAFEN server: its host name, the port that serves database connections and
 * the port that serves monitor connections. Two instances are equal when all three are.
 */
public final class LorvaFenServer {
	private final String server;
	private final int port;
	private final int monitorport;

	public LorvaFenServer(String server, int port, int monitorport) {
		this.server = server;
		this.port = port;
		this.monitorport = monitorport;
	}

	/**
	 * Resolves the host name anew on every call.
	 */
	public InetAddress getInetAddress() throws UnknownHostException {
		return InetAddress.getByName(server);
	}

	public int getMonitorport() {
		return monitorport;
	}

	public int getPort() {
		return port;
	}

	public String getServer() {
		return server;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LorvaFenServer)) {
			return false;
		}
		LorvaFenServer other = (LorvaFenServer) obj;
		return server.equalsIgnoreCase(other.server) && port == other.port && monitorport == other.monitorport;
	}

	@Override
	public int hashCode() {
		// Upper-casing keeps the hash consistent with the case-blind equals. The shift stops equal
		// port numbers cancelling out, for example 50000 and 50000.
		return server.toUpperCase().hashCode() ^ port ^ (monitorport << 16);
	}

	/**
	 * For example "localhost:50000/50002".
	 */
	@Override
	public String toString() {
		return server + ':' + port + '/' + monitorport;
	}
}
