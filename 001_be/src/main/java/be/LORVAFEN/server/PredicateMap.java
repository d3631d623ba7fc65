/*
 * Wraps a read-only map from names to expressions. It resolves a name to its expression and
 * derives a heading with one attribute per entry.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyReadOnlyMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class PredicateMap extends MyReadOnlyMap implements PredicateLookup {
	PredicateMap(Map data) {
		super(data);
	}

	@Override
	public Expression3 resolveOperation(String varName) throws EngineException {
		// An unknown name raises EngineException carrying that name instead of returning null.
		if (containsKey(varName)) {
			return (Expression3) get(varName);
		}
		throw new EngineException(varName);
	}

	@Override
	public Heading2 getHeading() {
		Set attrs = new HashSet();
		for (Iterator i = entrySet().iterator(); i.hasNext();) {
			Map.Entry mapEntry = (Map.Entry) i.next();
			Expression3 expr = (Expression3) mapEntry.getValue();
			AbstractDataType type = expr.getType();
			TypedValue id = ServerEngine.names
					.lookup((String) mapEntry.getKey());
			Attribute attr;
			// A scalar type gives a Component, with the type's default only when one exists. Any
			// other type is cast to RelationOperator and gives a ComputedAttribute with an empty
			// predicate and no arguments.
			if (type.isScalar()) {
				if (type.hasDefault()) {
					attr = new Component(id,type,type.getDefault());
				} else {
					attr = new Component(id,type);
				}
			} else {
				RelationOperator e2 = (RelationOperator) expr;
				ComputedAttribute a2 = new ComputedAttribute(id, e2
						.computeHeading(), "", Arrays.asList(new Argument[0] ));
				attr = a2;
			}
			attrs.add(attr);
		}
		return new Heading2(attrs);
	}
}
