/*
 * Runnable that opens a PopUpDisplayBox showing one message line. Closing the window disposes it.
 */
package be.LORVAFEN.server;

import javax.swing.WindowConstants;

/**
 * Shows a message in a PopUpDisplayBox
 */
class MessageDialogRunnable implements Runnable {

	private final String message;

	MessageDialogRunnable(String message) {
		this.message = message;
	}

	@Override
	public void run() {
		PopUpDisplayBox window = new PopUpDisplayBox(new String[] { message });
		window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		window.setVisible(true);
	}

}
