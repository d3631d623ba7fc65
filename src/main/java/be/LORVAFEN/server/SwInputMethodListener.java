package be.LORVAFEN.server;

import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;

/**
 * Forwards input method text changes to the owning {@link SysGen_SW}.
 */
class SwInputMethodListener implements InputMethodListener {
	final SysGen_SW parent;

	SwInputMethodListener(SysGen_SW parent) {
		super();
		this.parent = parent;
	}

	@Override
	public void caretPositionChanged(InputMethodEvent e) {
	}

	@Override
	public void inputMethodTextChanged(InputMethodEvent e) {
		// Only text changes reach the parent, without the event.
		parent.invalidateInstallationText();
	}
}
