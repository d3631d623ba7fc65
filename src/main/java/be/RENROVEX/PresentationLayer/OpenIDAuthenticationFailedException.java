/*
 * Exception for a failed OpenID authentication; its message is the fully qualified name of this
 * class.
 */
package be.RENROVEX.PresentationLayer;

public final class OpenIDAuthenticationFailedException
	extends WaarException {

	private static final long serialVersionUID = 976752341286769189L;

	public OpenIDAuthenticationFailedException () {
		super(OpenIDAuthenticationFailedException.class.getName());
	}

}
