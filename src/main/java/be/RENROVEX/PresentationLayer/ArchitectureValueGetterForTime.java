package be.RENROVEX.PresentationLayer;

import java.util.Date;

/**
 * The current time in the user's preferred time format, or in ISO format when there is no user.
 */
final class ArchitectureValueGetterForTime extends ArchitectureValueGetter {

	private static ArchitectureValueGetter instance = new ArchitectureValueGetterForTime();

	static ArchitectureValueGetter getInstance() {
		return instance;
	}

	private ArchitectureValueGetterForTime() {
	}

	@Override
	String getValue(OnLinePresentationFunction userFunction) {
		UserData userData = userFunction.getUserData();
		// A fresh Date is taken on each call, so the value is the time the page is rendered. With
		// no user, the ISO format is used.
		return userData == null ? ISOTimeFormat.formatISO(new Date()) : userData.getPreferredTimeFormat().format(new Date());
	}
}
