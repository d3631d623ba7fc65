package be.LORVAFEN.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class runs an action of the system generation window in a separate thread.
 * 
 *
 */
final class SwitchActionListener implements ActionListener, Runnable {

	/**
	 * The main window.
	 */
	final SysGen_SW window;

	/**
	 * The window whose action has to be executed.
	 */
	private SysGen_SW delegate;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param window
	 *            the main window.
	 * @param delegate
	 *            the window whose action has to be executed.
	 */
	public SwitchActionListener(SysGen_SW window, SysGen_SW delegate) {
		this.window = window;
		this.delegate = delegate;
	}

	/** The <code>actionPerformed</code> method in class <code>ActionListener</code>. */
	public void actionPerformed(ActionEvent e) {
		/*
		 * The action is run on a new thread, so that it does not run on the event dispatch thread.
		 */
		new Thread(this).start();
	}

	/** The <code>run</code> method in class <code>Runnable</code>. */
	public void run() {
		// Each event starts a new thread, so repeated events can run install concurrently on
		// the same delegate.
		delegate.install();
	}
}
