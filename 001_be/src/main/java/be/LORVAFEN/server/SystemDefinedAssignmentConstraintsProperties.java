/*
 * MyProperties subtype that adds nothing but a fixed serialVersionUID.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

/**
 * Properties getter.
 */
final class SystemDefinedAssignmentConstraintsProperties extends MyProperties {
	private static final long serialVersionUID = -1783701718812334250L;
}
