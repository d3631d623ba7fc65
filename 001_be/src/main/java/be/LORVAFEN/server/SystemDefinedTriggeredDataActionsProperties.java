/*
 * Declares only a serialVersionUID; the implicit default constructor is its only constructor.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

/**
 * Properties getter.
 */
final class SystemDefinedTriggeredDataActionsProperties extends MyProperties {
	private static final long serialVersionUID = -1783701779312334250L; // MyProperties implements Serializable
}
