package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyProperties;

final class Messages extends MyProperties {

	private static Messages instance = new Messages();
	
	private static final long serialVersionUID = -3707354029890833301L;

	private static Messages getInstance() {
		return instance;
	}

	/**
	 * <p>Returns the message mapped to the given key, or a not-found message if there is none.</p>
	 */
	static String getString(String key) {
		String string;
		
		if((string = getInstance().getProperty(key)) == null) {
			// Ends the recursion below: if the not-found message is itself missing, a fixed text
			// is returned instead of calling getString again.
			if(key.equals("Messages.NotFound")) {
				string = "Messages.properties resource not found.";
			} else {
				// For example, a missing key X gives the not-found pattern formatted with X.
				string = MyMessageFormat.format(Messages.getString("Messages.NotFound"), new String[] {key});
			}
		}
		
		return string;
	}
	
	private Messages() {
	}
}
