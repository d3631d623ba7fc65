/*
 * Evaluates a relation-valued operator call. When the result's heading is wider than the
 * projection attributes, every tuple is copied, reduced to those attributes, into a new table from
 * the planner; otherwise the relation is returned as it is.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Set;

/**
 * Projects the relation produced by an operator call onto the given attributes
 */
final class HeadingReducer extends Operator2 {

	private OperatorCallExpression source;
	private RelationFactory planner;
	private Set projectionAttributes;
	
	HeadingReducer(OperatorCallExpression source, RelationFactory planner, Set projectionAttributes) {
		this.source = source;
		this.planner = planner;
		this.projectionAttributes = projectionAttributes;
	}

	@Override
	public long getCardinality() {
		// Returns a fixed estimate of zero whatever the source.
		return 0;
	}
	
	private Table reduceHeading(Relation source) {
		Heading2 h = (Heading2) source.getHeading();
		
		// Only the sizes are compared. A heading {A,B,C} with projection {A,C} gives 3 > 2 and is
		// projected, while an equal or smaller count skips the copying entirely.
		if (h.size() > projectionAttributes.size()) {
			Heading2 h2 = (Heading2) h.intersect(projectionAttributes);
			
			Table project = (Table) planner.createResult(h2);
			
			for (Iterator it = source.iterator(); it.hasNext(); ) {
				Tuple2 t = (Tuple2) it.next();				
				project.addTupleWithoutHeadingCheck(new Tuple2(t.getValues().intersect(projectionAttributes), h2));
			}
			
			return project;
		}
		else {
			return source;
		}
	}

	@Override
	public Table buildRelation(Transaction tx, IntersectableMap values, IntersectableMap constraintNames) {
		Relation rel = (Relation) (((RelationBuffer) (source.evaluateJoin(tx, values, constraintNames).getValue())).getRelation());
				
		return reduceHeading(rel);
	}
}
