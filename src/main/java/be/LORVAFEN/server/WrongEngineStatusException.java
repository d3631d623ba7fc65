/*
 * Checked exception carrying a numeric engine status. Its message comes from the status text found
 * in ServerDbmsFile.STATE_MESSAGES, set into a message template.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

final class WrongEngineStatusException extends Exception {

	private static final long serialVersionUID = 1456144432806146984L;
	
	private long engineStatus;

	WrongEngineStatusException(long status) {
		super(MyMessageFormat.format(
				Messages.getString("WrongEngineStatusException.Message"), //$NON-NLS-1$
				new String[] {
						(String)ServerDbmsFile.STATE_MESSAGES.get(new Long(status))
				}));
		engineStatus = status;
	}

	final long getEngineStatus() {
		return engineStatus;
	}
}
