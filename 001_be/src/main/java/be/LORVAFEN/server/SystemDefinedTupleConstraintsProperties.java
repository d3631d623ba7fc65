/*
 * MyProperties subtype adding just a serialVersionUID, with no shared instance kept.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

/**
 * Properties getter.
 */
final class SystemDefinedTupleConstraintsProperties extends MyProperties {
	private static final long serialVersionUID = 7637738965178670866L;
}
