/*
 * Registers a user from an X.509 certificate file. The certificate becomes an EntityReference of
 * common name, signature algorithm and encoded form, which is passed to ServerEngine.registerUser.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBitsImplementation;
import be.LORVAFEN.util.BracketParser;

import java.io.FileInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class RegisterUserX509Certificate {

	/**
	 * @param userCertificate to be used for authentication as userName
	 */
	static EntityReference toUserRecord(X509Certificate userCertificate) throws CertificateEncodingException {
		// The encoded certificate is converted with getUUString and then BracketParser.meta before
		// it is stored.
		final String encoded = BracketParser.meta(DbmsBitsImplementation.getUUString(userCertificate.getEncoded()));
		String name = "";
		// The loop exits on the first CN= component with text after the prefix; e.g. "OU=Ops,
		// CN=node7" gives "node7" on the second pass, while a subject without CN yields "".
		final String[] components = userCertificate.getSubjectDN().getName().split(",");
		int i = 0;
		while (i < components.length && name.length() < 1) {
			final String component = components[i++].trim();
			if (component.startsWith("CN=")) {
				name = component.substring(3);
			}
		}
		final String algorithm = userCertificate.getSigAlgName();
		return new EntityReference(
				name, algorithm, encoded
		);
	}

	public static void main(String[] commandLineArguments) {
		// Without exactly one path argument, throws with the message looked up under
		// ServerEngine.CertificateFileName.
		if (commandLineArguments.length != 1) {
			throw new IllegalArgumentException(
					Messages.getString("ServerEngine.CertificateFileName")
			);
		}
		try {
			final CertificateFactory factory = CertificateFactory.getInstance("X.509");
			final X509Certificate userCertificate = (X509Certificate)factory.generateCertificate(
					new FileInputStream(commandLineArguments[0])
			);
			ServerEngine.getInstance().registerUser(RegisterUserX509Certificate.toUserRecord(userCertificate));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

}
