package be.LORVAFEN.security;

/**
 * Security provider registering the LORVAFEN message digest and signature algorithms.
 *
 * @see java.security.Provider
 */
public final class Provider extends java.security.Provider {

    /**
     * The <code>serialVersionUID</code>.
     */
    private static final long serialVersionUID = 3580066214391455358L;

    /**
     * The version of this provider.
     */
    private static final double version = 1.0;

    /**
     * Initializes the <code>Provider</code>.
     */
    public Provider() {
        // The name LORVAFEN identifies this provider; SpsSignatureImplementation fetches SPMD
        // through MessageDigest.getInstance, so this provider must be installed before signatures
        // are initialised.
        super("LORVAFEN", version, "LORVAFEN security provider");

        // The message digest algorithm of the LORVAFEN protocol.
        this.setProperty("MessageDigest.SPMD",
                "be.LORVAFEN.security.SpmdMessageDigestImplementation");

        // The signature algorithm of the LORVAFEN protocol.
        this.setProperty("Signature.SPS", "be.LORVAFEN.security.SpsSignatureImplementation");
    }

}
