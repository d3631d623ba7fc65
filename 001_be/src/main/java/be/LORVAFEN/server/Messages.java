/*
 * Looks up message texts by key from a shared properties instance and never returns null for a
 * missing key.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

import java.util.logging.Logger;

final class Messages extends MyProperties {
	
	private static final long serialVersionUID = -3707354029890833301L;
	private static Messages instance = new Messages();
	private static boolean notFoundLogged = false;
	
	private static Messages getInstance() {
		return Messages.instance;
	}

	/**
	 * A missing key yields the "Messages.NotFound" text followed by the key. If that entry is
	 * missing too, its text is empty, so an unknown key "X" returns "X", and the absence is logged
	 * once.
	 */
	static String getString(String key) {
		String value = getInstance().getProperty(key);
		if (value == null) {
			if (key.equals("Messages.NotFound")) {
				if (!notFoundLogged) {
					final Logger logger = Logger.getLogger(Messages.class.getName());
					logger.severe("Messages.properties resource not found.");
				}
				value = "";
				notFoundLogged = true;
			} else {
				value = getString("Messages.NotFound") + key;
			}
		}
		return value;
	}

	private Messages() {
	}

}
