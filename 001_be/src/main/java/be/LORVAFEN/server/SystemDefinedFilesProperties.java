/*
 * Adds nothing to MyProperties beyond its own serialVersionUID.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

/**
 * Properties getter.
 */
final class SystemDefinedFilesProperties extends MyProperties {
	private static final long serialVersionUID = 5689091218636050609L;
}
