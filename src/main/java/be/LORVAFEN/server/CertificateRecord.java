package be.LORVAFEN.server;

/**
 * A client's X.509 certificate as the catalog stores it: the client id (the certificate's first
 * CN), the signature algorithm, and the encoded certificate. It is the EntityReference that
 * RegisterClientX509Certificate builds, under the names SysGen reads it with.
 */
final class CertificateRecord extends EntityReference {

	CertificateRecord(String clientId, String algorithm, String encodedCertificate) {
		super(clientId, algorithm, encodedCertificate);
	}

	/**
	 * Each getter reads an inherited slot: client id as entity name, algorithm as table name,
	 * certificate as alias.
	 */
	String getClientId() {
		return getEntityName();
	}

	String getAlgorithm() {
		return getTableName();
	}

	String getEncodedCertificate() {
		return getAlias();
	}
}
