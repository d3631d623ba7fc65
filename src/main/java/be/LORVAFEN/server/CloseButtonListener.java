/*
 * Disposes the PopUpDisplayBox given at construction whenever the listened-to component fires an
 * action.
 */
package be.LORVAFEN.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Disposes the relevant PopUpDisplayBox instance
 */
class CloseButtonListener implements ActionListener {

	final PopUpDisplayBox box;

	CloseButtonListener(PopUpDisplayBox box) {
		this.box = box;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		box.dispose();
	}
}
