/*
 * Action listener that disposes its PopUpDisplayBox on any action event, the same as
 * CloseButtonListener.
 */
package be.LORVAFEN.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisposeButtonListener implements ActionListener {

	final PopUpDisplayBox box;

	DisposeButtonListener(PopUpDisplayBox box) {
		this.box = box;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		box.dispose();
	}

}
