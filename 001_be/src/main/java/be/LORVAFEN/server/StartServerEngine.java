package be.LORVAFEN.server;

import java.lang.management.ManagementFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.ObjectName;

/**
 * Starts a SIRA_PRISE server engine instance.
 */
public final class StartServerEngine {
	private StartServerEngine() { // there is no object to create; only starts
		super();
	}
	public static void main(String[] args) {
		try {
			// The MBean is registered before the engine starts. A second registration under this
			// name in the same JVM throws, and the engine is then never started.
			ManagementFactory.getPlatformMBeanServer().registerMBean(ServerEngineMBeanManager.getInstance(), new ObjectName("be.LORVAFEN.server:type=ServerEngineMBeanManager")); // allow for MBean requests
			ServerEngine.getInstance().start();
		} catch (Throwable t) {
			// Any failure, registration included, ends up here and is logged as SEVERE.
			Logger.getLogger(StartServerEngine.class.getPackage().getName()).log(Level.SEVERE, Messages.getString("StartServerEngine.Failed"), t);
		}
	}
}
