/*
 * Builds a value of a scalar type from its components. Each call merges the fixed component values
 * with values computed from nested expressions, then hands the merged map to the possrep
 * implementation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.util.IntersectableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class ComponentValueExpression implements ValueExpression {

	private HashMap fixedComponents;
	private Map componentExpressions;
	private PossRepImplementation possRep;
	private AttributeType resultType;
		
	ComponentValueExpression(HashMap fixedComponents, Map componentExpressions, PossRepImplementation possRep, AttributeType resultType) {
		this.fixedComponents = fixedComponents;
		this.componentExpressions = componentExpressions;
		this.possRep = possRep;
		this.resultType = resultType;
	}

	@Override
	public TypedValue resolveValue(Transaction tx, IntersectableMap values) {
		// Get the values
		HashMap valuesForCall = new HashMap(this.fixedComponents);
				
		// Working on a copy leaves fixedComponents unchanged across calls; if a computed component
		// has the same key as a fixed one, it overwrites the fixed value in the copy only.
		for (Iterator it = componentExpressions.entrySet().iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			
			// Only the raw value inside each resolved TypedValue is stored, not its type.
			valuesForCall.put(me.getKey(), ((ValueExpression) me.getValue()).resolveValue(tx, values).getValue());
		}
		
		// Call possrep				
		return new TypedValue(resultType, possRep.valueFromComponentValues(valuesForCall, resultType.getMaxSize()));
	}
}
