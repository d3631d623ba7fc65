package be.RENROVEX.PresentationLayer;

import java.util.Date;

/**
 * Today's date in the user's preferred date format, or in ISO format when there is no user.
 */
final class ArchitectureValueGetterForDate extends ArchitectureValueGetter {

	private static ArchitectureValueGetter instance = new ArchitectureValueGetterForDate();

	static ArchitectureValueGetter getInstance() {
		return instance;
	}

	private ArchitectureValueGetterForDate() {
	}

	@Override
	String getValue(OnLinePresentationFunction userFunction) {
		UserData userData = userFunction.getUserData();
		// Without user data ISO format is used; a new Date per call makes each render show the
		// current day.
		return userData == null ? ISODateFormat.formatISO(new Date()) : userData.getPreferredDateFormat().format(new Date());
	}
}
