/*
 * Adds only a serialVersionUID to MyProperties, with no shared instance or accessor.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

/**
 * Properties getter.
 */
final class SystemDefinedAttributesProperties extends MyProperties {
	private static final long serialVersionUID = -2599886662946576323L;
}
