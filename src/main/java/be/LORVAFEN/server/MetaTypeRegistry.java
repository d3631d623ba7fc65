/*
 * Eager singleton that maps meta-type names to their ConditionRule entries. The map is built once
 * when the instance is created and wrapped read-only.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.util.MyReadOnlyMap;

import java.util.HashMap;
import java.util.Map;

final class MetaTypeRegistry {

	private MetaTypeRegistry() {
	}

	/**
	 * Casts the stored value, so every registered singleton must be a ConditionRule; lookup is by
	 * NameIdentifier, not by plain string.
	 */
	ConditionRule getEntry(NameIdentifier type) {
		return (ConditionRule) entries.get(type);
	}

	/**
	 * Each meta-type name is registered once, and the map is wrapped in MyReadOnlyMap before it is
	 * stored.
	 */
	private static Map buildEntries() {
		Map typeMap = new HashMap();
		typeMap.put(NameIdentifier.get("RELVARATTRIBUTE"), AddRelvarAttributeConstraints.getInstance());
		typeMap.put(NameIdentifier.get("VIRTUALRELVAR"), VirtualRelvarActionSet.getInstance());
		typeMap.put(NameIdentifier.get("KEY"), VerifyKeyConstraints.getInstance());
		typeMap.put(NameIdentifier.get("KEYATTRIBUTE"), ImpactedConstraints.getInstance());
		typeMap.put(NameIdentifier.get("TUPLECONSTRAINT"), AddTupleConstraintOperator.getInstance());
		typeMap.put(NameIdentifier.get("DATABASECONSTRAINT"), DefaultConstraintCatalog.getInstance());
		typeMap.put(NameIdentifier.get("RECORDTYPE"), ActionRegistry.getInstance());
		typeMap.put(NameIdentifier.get("RECORDATTRIBUTE"), RestructureStrategy.getInstance());
		typeMap.put(NameIdentifier.get("INDEXATTRIBUTE"), RelocatorHolder.getInstance());
		return new MyReadOnlyMap(typeMap);
	}

	private static MetaTypeRegistry instance = new MetaTypeRegistry();

	static MetaTypeRegistry getInstance() {
		return instance;
	}

	private final Map entries = buildEntries();
}
