/*
 * Singleton property set read by the type implementations manager for its PRELOAD list and type
 * search path, built on the DBConnectionProperties singleton.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.client.DBConnectionProperties;
import be.LORVAFEN.util.MyProperties;

public class TypeImplementationsManagerProperties
		extends
		MyProperties {
	
	private final static TypeImplementationsManagerProperties instance = new TypeImplementationsManagerProperties();
	
	private static final long serialVersionUID = -3307637338340525299L;
	
	/**
	 * Comma-separated type names the manager loads into its cache at construction and on reset; by
	 * default four types are loaded.
	 */
	public final static String PRELOAD = "PRELOAD", //$NON-NLS-1$
			PRELOADDEFAULT = "BOOLEAN,STRING,INT,LONG"; //$NON-NLS-1$
	
	/**
	 * Semicolon-separated list of packages to search for type implementations.
	 */
	public final static String TYPEIMPLEMENTATIONSSEARCHPATH = "TYPEIMPLEMENTATIONSSEARCHPATH", //$NON-NLS-1$
			TYPEIMPLEMENTATIONSSEARCHPATHDEFAULT = ""; //$NON-NLS-1$
	
	public static TypeImplementationsManagerProperties getInstance() {
		return instance;
	}
	
	private TypeImplementationsManagerProperties() {
		super(DBConnectionProperties.getInstance(),
				true);
	}
	
}
