package be.LORVAFEN.server;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards state changes to the owning {@link SysGen_SW}.
 */
class SwChangeListener implements ChangeListener {
	final SysGen_SW parent;

	/**
	 * Every state change is forwarded; the event itself is not passed on.
	 */
	SwChangeListener(SysGen_SW parent) {
		this.parent = parent;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		parent.invalidateProgressBar();
	}
}
