package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Set;

/**
 * An Operator that creates a new relation but only contains the given attributes
 */
final class ProjectedRelationSource extends Operator2 {

	private RelationFactory planner;
	private String relvarName;
	private Set projectionAttributes;

	/**
	 * @param rVar The relation from which values will be copied
	 * @param projectionAttributes The attributes to copy
	 * @param planner The factory that creates the result table
	 */
	ProjectedRelationSource(RelvarReference rVar, Set projectionAttributes, RelationFactory planner) {
		this.relvarName = rVar.getIdentifier();
		this.planner = planner;
		this.projectionAttributes = projectionAttributes;
	}
	
	@Override
	public long getCardinality() {
		return 0;
	}
	
	@Override
	public Table buildRelation(Transaction tx, IntersectableMap values, IntersectableMap constraintNames) {
		if (values == null) {
			// No value map at all gives error 317, while a map without this relvar gives 318.
			throw new DbmsException(317L, new String []  {relvarName} );			
		}
		else {
			if (values.containsKey(relvarName) == false) {
				throw new DbmsException(318L, new String [] { relvarName} );			
			}
			else {
				TypedValue tv = (TypedValue) values.get(relvarName);
				RelationBuffer curBuffer = (RelationBuffer) tv.getValue();
				Relation rel = (Relation) (curBuffer.getRelation());
								
				// Equal attribute counts are taken to mean nothing is dropped, so the stored
				// relation itself is returned rather than a copy.
				if (rel.getHeading().size() == projectionAttributes.size()) {
					return rel;
				}
				else {
					Heading2 newHeading = (Heading2) rel.getHeading().intersect(projectionAttributes);
					Table table = planner.createResult(newHeading);
					for (Tuple2 tuple : (Iterable<Tuple2>) rel) {
						// Each tuple is cut down to the projected attributes and built against
						// newHeading, so the table's heading check is skipped.
						table.addTupleWithoutHeadingCheck(new Tuple2(tuple.getValues().intersect(projectionAttributes), newHeading) );
					}
					
					return table;
				}
			}
		}
	}	
}
