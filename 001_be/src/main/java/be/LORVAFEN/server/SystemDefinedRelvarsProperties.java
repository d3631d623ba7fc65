/*
 * MyProperties subtype declaring only a serialVersionUID, with no accessor or instance.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

/**
 * Properties getter.
 */
final class SystemDefinedRelvarsProperties extends MyProperties {
	private static final long serialVersionUID = -8014556050589355412L;
}
