/*
 * Turns the SYSTEMDEFINEDTYPES property into a list of type names in entry order. The list is
 * computed once per instance, after the MyProperties constructor has run.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.RelationValueSelectorFactory;
import be.LORVAFEN.util.MyProperties;

import java.util.LinkedList;

/**
 * Properties getter.
 */
final class SystemDefinedTypesProperties extends MyProperties {
	private static final long serialVersionUID = -2599886662946576323L;

	private static final String typesPropertyKey = "SYSTEMDEFINEDTYPES";
	private LinkedList typeNames = RelationValueSelectorFactory.getNamesInEntryOrder(this.getProperty(SystemDefinedTypesProperties.typesPropertyKey));

	/**
	 * Returns the stored list itself, not a copy.
	 */
	final LinkedList getTypeNames() {
		return this.typeNames;
	}
}
