package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementationsManagerFactory;
import be.LORVAFEN.typeimplementations.TypeImplementationsManagerFactory;
import be.LORVAFEN.util.MyConsole;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>This class contains a single method, <code>main(String[])</code>, that is started to 
 * recover the SIRA/PRISE database after the engine was halted incorrectly.</p>
 */
public final class RecoverServerEngine {

	private RecoverServerEngine() {
	}

	/**
	 * <p>When this method returns the SIRA/PRISE database store is recovered.</p>
	 */
	public static void main(String[] args) {
		// Both factory class names must be set before prepareEngine so the server-side managers
		// are the ones created.
		TypeImplementationsManagerFactory.typeImplementationsManagerClassName = ServerSideTypeImplementationsManager.class.getName();
		OperatorImplementationsManagerFactory.operatorImplementationsManagerClassName = ServerSideOperatorImplementationsManager.class.getName();
		
		try {
			ServerEngine.prepareEngine();
			// Recovery runs only after the engine has been prepared by the line above.
			ServerEngine.recoverEngine();
				
			String success = Messages.getString("RecoverServerEngine.Success");
	
			MyConsole.format(success);

			PopUpDisplayBox.showMessage(success);
		} catch(Throwable m) {
			// The message names only the exception's simple class name; the full trace goes to the
			// logger.
			String failed = MyMessageFormat.format(Messages.getString("RecoverServerEngine.Failed"), new String[] {m.getClass().getSimpleName()});
			
			Logger.getLogger(RecoverServerEngine.class.getPackage().getName()).log(Level.SEVERE, failed, m);

			MyConsole.format(failed);
			
			PopUpDisplayBox.showMessage(failed);
			// what the failed run opened (the log writer's thread) is closed, so main can end
			ServerEngine.shutdown();

			// Rethrown so a failed recovery still ends main abnormally after being reported.
			throw m;
		}
	}
}
