/*
 * Evaluates a correlated join: the left operand is built once and split into groups by its non-key
 * attributes, and for each group the right operand is rebuilt with that group's values bound,
 * restricted by the condition and merged with the group through PeriodCoalesceOperator. All groups
 * feed one table whose heading is narrowed to the attribute filter when that filter has fewer
 * attributes.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class LateralJoin extends Operator2 {

    private Operator2 secondOperand;
    private Operator2 firstOperand;
    private Set attributeFilter;
    private Heading2 heading;
    private RelationFactory factory;
    private AnalysisContext condition;
    private long multiplier;

    static Table lateralJoin(Table left, Operator2 right, AnalysisContext condition, Heading2 heading, RelationFactory factory, Set
		attributeFilter, IntersectableMap bindings, Transaction transaction, IntersectableMap
		sharedContext) {
	// Group values are put into this new map, built from bindings or empty when bindings is null,
	// rather than into bindings itself; a group's entries stay until a later group overwrites
	// them.
	IntersectableMap relevantBindings = bindings == null ? new IntersectableHashMap() : new IntersectableHashMap(bindings);
	Table result = factory.createResult(heading.size() > attributeFilter.size() ? (Heading2)
		heading.intersect(attributeFilter) : heading);
	Iterator leftIterator = left.restrictTo(heading.getNonKeyNames()).entrySet().iterator();
	while (leftIterator.hasNext()) {
	    Map.Entry leftTransactionTuple = (Map.Entry) leftIterator.next();
	    // Bind the correlated column values of the left group for the right operand
	    Iterator columnReferenceIterator = ((Map)leftTransactionTuple.getKey()).entrySet().iterator();
	    while (columnReferenceIterator.hasNext()) {
		Map.Entry columnReferenceEntry = (Map.Entry) columnReferenceIterator.next();
		// Each column is bound under its name prefixed with "__C", so a group with column ID
		// holding 5 binds "__CID" to that value for the right operand.
		relevantBindings.put("__C" + ((String)columnReferenceEntry.getKey()), (TypedValue)columnReferenceEntry.getValue());
	    }
	    Relation rightRelation = (Relation) right.buildRelation(transaction, relevantBindings, sharedContext);
	    Relation restrictedRight = (Relation) Evaluator2.evaluate(rightRelation, condition, relevantBindings,
		    transaction);
	    result.addTuplesWithoutHeadingCheck(PeriodCoalesceOperator.coalescePeriods((Relation)leftTransactionTuple.getValue(), restrictedRight, heading));
	}
	return result;
    }

    LateralJoin(Operator2 left, Operator2 right, AnalysisContext condition, Heading2 restrictedAttrs, RelationFactory factory, 
	    Set attributeFilter, long multiplier) {
	firstOperand = left;
	secondOperand = right;
	this.condition = condition;
	heading = restrictedAttrs;
	this.factory = factory;
	this.attributeFilter = attributeFilter;
	this.multiplier = multiplier;
    }

    @Override
    public Table buildRelation(Transaction t, IntersectableMap bindings, IntersectableMap sharedContext) {
	Table left = firstOperand.buildRelation(t, bindings, sharedContext);
	return lateralJoin(left, secondOperand, condition, heading, factory, attributeFilter, bindings, t, sharedContext);
    }

    @Override
    public long getCardinality() {
	return firstOperand.getCardinality() + multiplier * secondOperand.getCardinality();
    }
}
