/*
 * Prints the server journals from the command line, ignoring its arguments.
 */
package be.LORVAFEN.server;

import java.util.logging.Level;
import java.util.logging.Logger;

final class PrintJournals {

	public static void main(String[] arguments) {
		try {
			ServerEngine.getInstance().printJournals();
		} catch (Throwable e) {
			Logger.getLogger(PrintJournals.class.getPackage().getName()).log(Level.SEVERE, Messages.getString("PrintJournals.Failed"), e);
			// The failure is logged with its cause, then replaced by a bare Error that carries
			// neither message nor cause.
			throw new Error();
		}
	}

}
