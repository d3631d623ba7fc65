/*
 * Entry point that starts the engine. It first sets the server side type and operator manager
 * class names in the shared factories, so later lookups go through them. It then registers the
 * management bean under a fixed object name and starts the engine. Any failure, including a name
 * already registered, is logged as severe and main returns; a failed registration means start is
 * never called.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementationsManagerFactory;
import be.LORVAFEN.typeimplementations.TypeImplementationsManagerFactory;

import java.lang.management.ManagementFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.ObjectName;

/**
 * Starts the database server engine and registers its management MBean.
 * 
 */
public final class StartServerEngine {
	
	private StartServerEngine() {}
 	
	public static void main(String[] args) {
		TypeImplementationsManagerFactory.typeImplementationsManagerClassName =
			ServerSideTypeImplementationsManager.class.getName();
		OperatorImplementationsManagerFactory.operatorImplementationsManagerClassName =
			ServerSideOperatorImplementationsManager.class.getName();
		try {
			ManagementFactory.getPlatformMBeanServer().registerMBean
				(
					ServerEngineManager.getInstance(),
					new ObjectName("be.LORVAFEN.server:type=ServerEngineManager")
				);
			ServerEngine.getInstance().start();
		} catch (Throwable t) {
			Logger.getLogger(StartServerEngine.class.getPackage().getName()).log
				(
					Level.SEVERE,
					Messages.getString("StartServerEngine.Failed"), //$NON-NLS-1$
					t
				);
		}
	}
}
