package be.LORVAFEN.client;

/**
 * Stands for the web client of the presentation framework as a client of the server. Its keystore
 * and certificate are named after this class (see the server's ClientKeyStoreGenerator), and sysgen
 * registers the certificate for the client id SIRAPRISEWEBCLIENT.
 */
public final class LorvaFenWebClient {
	/**
	 * No instances are made; the class is used only for its name.
	 */
	private LorvaFenWebClient() {
	}
}
