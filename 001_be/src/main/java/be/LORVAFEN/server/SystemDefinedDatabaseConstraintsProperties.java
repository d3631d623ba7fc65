/*
 * MyProperties subtype whose sole member is its serialization version constant.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

/**
 * Properties getter.
 */
final class SystemDefinedDatabaseConstraintsProperties extends MyProperties {
	private static final long serialVersionUID = 2177964830461193551L;
}
