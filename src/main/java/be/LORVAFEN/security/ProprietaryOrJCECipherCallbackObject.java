package be.LORVAFEN.security;

/**
 * Callback interface for the <code>setPrivateAndPublicKey</code> function of the <code>ProprietaryOrJCECipher</code>
 * class.
 *
 * @see ProprietaryOrJCECipher#setPrivateAndPublicKey(ProprietaryOrJCECipherCallbackObject)
 */
public interface ProprietaryOrJCECipherCallbackObject {

}
