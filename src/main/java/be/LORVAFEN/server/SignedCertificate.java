/*
 * Holder that pairs an X.509 certificate with a java.security Signature and a verified flag, all
 * set at construction. It verifies nothing itself and only reports the flag it was given.
 */
package be.LORVAFEN.server;

import java.security.Signature;
import java.security.cert.X509Certificate;

final class SignedCertificate
{
	private X509Certificate certificate;
	private Signature signature;
	private boolean verified;

	SignedCertificate(Signature aSignature, X509Certificate aCertificate, boolean aVerified)
	{
		super();
		signature = aSignature;
		certificate =  aCertificate;
		verified = aVerified;
	}

	final X509Certificate getCertificate() { return certificate; }

	final Signature getSignature() { return signature; }

	final boolean isVerified() { return verified; }
	
}
