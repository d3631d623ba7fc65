package be.LORVAFEN.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the owning {@link SysGen_SW}.
 */
class SwActionListener implements ActionListener {
	final SysGen_SW parent;

	SwActionListener(SysGen_SW parent) {
		this.parent = parent;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		parent.handleAction();
	}

}
