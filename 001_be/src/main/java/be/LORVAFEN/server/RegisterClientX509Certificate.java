/*
 * Registers a client from an X.509 certificate file. It reads the certificate, builds a
 * NamedEntity from the subject's common name, the signature algorithm and the encoded bytes, and
 * passes it to ServerEngine.registerClient.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBitsImplementation;
import be.LORVAFEN.util.BracketParser;

import java.io.FileInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class RegisterClientX509Certificate {

	/**
	 * @param clientCertificate
	 *        to be used for authentication as clientName
	 */
	static NamedEntity toClientRecord(X509Certificate clientCertificate) throws CertificateEncodingException {
		// The DER bytes go through getUUString and then BracketParser.meta, and the result becomes
		// the entity's third field.
		final String encoded = BracketParser.meta(DbmsBitsImplementation.getUUString(clientCertificate.getEncoded()));
		String name = "";
		// The subject is split on commas and each part trimmed. The first CN= with text wins, so
		// "CN=node7, OU=Ops" gives "node7". An empty CN= lets the search go on, and no CN leaves
		// the name empty.
		final String[] components = clientCertificate.getSubjectDN().getName().split(",");
		int i = 0;
		while (i < components.length && name.length() < 1) {
			final String component = components[i++].trim();
			if (component.startsWith("CN=")) {
				name = component.substring(3);
			}
		}
		final String algorithm = clientCertificate.getSigAlgName();
		return new NamedEntity(
				name, algorithm, encoded
		);
	}

	public static void main(String[] commandLineArguments) {
		// Exactly one argument, the certificate file path, is required; otherwise the looked-up
		// message becomes the exception message.
		if (commandLineArguments.length != 1) {
			throw new IllegalArgumentException(
					Messages.getString("ServerEngine.CertificateFileName")
			);
		}
		try {
			final CertificateFactory factory = CertificateFactory.getInstance("X.509");
			final X509Certificate clientCertificate = (X509Certificate)factory.generateCertificate(
					new FileInputStream(commandLineArguments[0])
			);
			ServerEngine.getInstance().registerClient(RegisterClientX509Certificate.toClientRecord(clientCertificate));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

}
