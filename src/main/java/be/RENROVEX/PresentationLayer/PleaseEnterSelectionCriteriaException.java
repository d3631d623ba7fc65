/*
 * Application exception asking for selection criteria; its message comes from the user's locale
 * resources, formatted with the presentation name as its only argument.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

public class PleaseEnterSelectionCriteriaException
	extends WAARApplicationException {

	private static final long serialVersionUID = 1581038169232048623L;

	public PleaseEnterSelectionCriteriaException(
		String presentationName, Locale userLocale
	) {
		super(MyMessageFormat.format(
			I18N.getString(userLocale, "PleaseEnterSelectionCriteriaException.Text"),
			new String [] {presentationName}
		));
	}
}
