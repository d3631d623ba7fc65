package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

/**
 * An action that the function does not handle; the action fills the first placeholder of the
 * localized text.
 */
public class ActionUnknownException extends WaarException {

	private static final long serialVersionUID = 4469337924734432145L;

	/**
	 * Package-private, so only classes of this package raise it.
	 */
	ActionUnknownException(String action, Locale locale) {
		super(MyMessageFormat.format(
				I18N.getString(locale, "ActionUnknownException.Text"), //$NON-NLS-1$
				new String[] {action}));
	}
}
