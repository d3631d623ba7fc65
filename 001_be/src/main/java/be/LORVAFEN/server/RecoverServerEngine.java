/*
 * Runs ServerEngine recovery from the command line, ignoring its arguments. It prints a success
 * message or the failing exception's class name, and calls CountDown with 30 on either path.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.CountDown;
import be.LORVAFEN.util.MyConsole;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class RecoverServerEngine {

	private RecoverServerEngine() {
	}
	
	public static void main(@SuppressWarnings("unused") String[] purelyInterestingButUnusedParameter) {
		try {
			ServerEngine.getInstance().recover();
			MyConsole.format(Messages.getString("RecoverServerEngine.Success"));
			CountDown.countDown(30);
		} catch (Throwable e) {
			Logger.getLogger(RecoverServerEngine.class.getPackage().getName()).log(Level.SEVERE, Messages.getString("RecoverServerEngine.Failed"), e);
			MyConsole.format(e.getClass().getSimpleName());
			CountDown.countDown(30);
			// Rethrowing a Throwable compiles without a throws clause because e is effectively
			// final and the try body throws no checked exceptions.
			throw e;
		}
		
	}

}
