package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.client.DBConnectionProperties;
import be.LORVAFEN.util.MyProperties;

public class OperatorImplementationsManagerProperties
		extends
		MyProperties {
	
	/**
	 * Built during class initialisation, which therefore also initialises the
	 * DBConnectionProperties singleton it is layered on.
	 */
	private final static OperatorImplementationsManagerProperties instance = new OperatorImplementationsManagerProperties();
	
	/**
	 * Fixed so serialised forms stay compatible.
	 */
	private static final long serialVersionUID = 2702447816395683721L;
	
	/**
	 * Semicolon-separated list of packages to search for operator implementations, after the
	 * package of the built-in operators.
	 */
	public final static String OPERATORIMPLEMENTATIONSSEARCHPATH = "OPERATORIMPLEMENTATIONSSEARCHPATH", //$NON-NLS-1$
			OPERATORIMPLEMENTATIONSSEARCHPATHDEFAULT = ""; //$NON-NLS-1$
	
	public static OperatorImplementationsManagerProperties getInstance() {
		return instance;
	}
	
	private OperatorImplementationsManagerProperties() {
		// Created eagerly, on top of the DBConnectionProperties singleton.
		super(DBConnectionProperties.getInstance(),
				true);
	}
	
}
