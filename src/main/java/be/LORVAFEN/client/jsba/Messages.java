/*
 * Looks up message text by key in a single shared property set. When a key is missing, the result
 * is the "Messages.NotFound" text followed by the key.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.util.MyProperties;

import java.util.logging.Logger;

class Messages extends MyProperties {
	private static final long serialVersionUID = -2125901607074421590L;
	/**
	 * Created eagerly when the class loads, and shared by every call to getString.
	 */
	private static Messages instance = new Messages();

	private static Messages getInstance() {
		return instance;
	}

	static String getString(String key) {
		String property = getInstance().getProperty(key);

		if (property == null) {
			// This branch does not recurse, which stops the lookup when the not-found text itself
			// is missing. In that case a missing key "X" gives "" followed by "X", that is "X".
			if (key.equals("Messages.NotFound")) {
				Logger.getLogger(Messages.class.getName()).severe(
						"Problem with messages ...");
				property = "";
			} else {
				property = (new StringBuilder(String.valueOf(getString("Messages.NotFound")))).append(key).toString();
			}
		}
		return property;
	}

	private Messages() {
	}
}
