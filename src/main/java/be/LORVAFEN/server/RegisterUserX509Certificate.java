package be.LORVAFEN.server;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.MyB64;

import java.io.FileInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * <p>A command line tool to add an x509 certificate to a database.</p>
 */
public final class RegisterUserX509Certificate {

	/**
	 * <p>Creates and returns a record holding the certificate's common name, signature algorithm and encoded form.</p>
	 * @param cert - The certificate.
	 * @return The record describing the certificate.
	 * @throws CertificateEncodingException 
	 */
	static EntityDescriptor createRecord(X509Certificate cert) throws CertificateEncodingException {
		String encodedCert = 
			BracketParser.meta(MyB64.getUUencodedString(cert.getEncoded()));
	
		String commonName = "";		
		
		// Same rule as the client tool: the first non-empty CN= part wins, e.g. "CN=node1, OU=ops"
		// gives "node1", and none leaves it empty.
		for(String part : cert.getSubjectDN().getName().split(",")) {
			if(commonName.length() < 1) {
				part = part.trim();
				
				if(part.startsWith("CN="))
					commonName = part.substring(3);
			}
		}
		
		String signatureAlgorithmName = cert.getSigAlgName();
		
		// Same three fields as the client tool, but returned as an EntityDescriptor.
		return new EntityDescriptor(commonName, signatureAlgorithmName, encodedCert);
	}

	public static void main(String[] argv) {
		// Exactly one argument, the certificate file path, is accepted.
		if(argv.length != 1)
			throw new IllegalArgumentException(Messages.getString("ServerEngine.CertificateFileName"));
		
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate)cf.generateCertificate(new FileInputStream(argv[0]));
			EntityDescriptor entityDescriptor = RegisterUserX509Certificate.createRecord(cert);
			
			ServerEngine.registerCertificate(entityDescriptor);
		} catch(Exception e) {
			// Any failure, from reading the file to registering, is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
