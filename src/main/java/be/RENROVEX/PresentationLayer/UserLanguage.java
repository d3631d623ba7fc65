/*
 * Text enumeration type built from Architecture.supportedLanguages().
 */
package be.RENROVEX.PresentationLayer;

public class UserLanguage extends TextsEnumerationType {

	public UserLanguage() {
		super(Architecture.supportedLanguages());
	}

}
