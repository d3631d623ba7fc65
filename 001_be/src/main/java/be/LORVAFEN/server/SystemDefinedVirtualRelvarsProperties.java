/*
 * Subtype of MyPropertiesInInsertionOrder rather than MyProperties, adding only a
 * serialVersionUID.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyPropertiesInInsertionOrder;

final class SystemDefinedVirtualRelvarsProperties extends MyPropertiesInInsertionOrder {
	private static final long serialVersionUID = 7637738965178670866L;
}
