/*
 * Removes from a relation the tuples that match a relvar's pending bypassing tuples and then its
 * subject tuples. applyTuples also consumes the matched tuples from the AccessControlResult held
 * in the shared map, and drops the relvar's entry once that result reports empty.
 * applyPendingTuples never changes the result it is given, and can reject on the first match
 * instead of removing it. Keyed headings match by natural join and remove with
 * PeriodCoalesceOperator.minus; headings without keys use whole-tuple intersection and
 * RelationUnion.subtractTuples.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;
import be.LORVAFEN.util.IntersectableHashMap;

abstract class ConstraintChecker extends AssignmentExecutor {

	/**
	 * Returns relation unchanged when the map has no entry for relvar. Example: source {a,b,c}
	 * with bypassing {b} leaves bypassing {} and source {a,c}; a subject of {c,d} then becomes {d}
	 * and the source {a}.
	 */
	static Relation applyTuples(IntersectableHashMap bypassingPinMap, Relvar relvar, Relation relation) {
		Heading2 heading = relvar.getHeading();
		
		Relation source = relation;
		
		if (bypassingPinMap.containsKey(relvar)) {
			AccessControlResult pinTuples = (AccessControlResult) bypassingPinMap.get(relvar);
			
			Relation bypassing = pinTuples.getBypassing();
			
			Relation subject = pinTuples.getSubject();
			
			if (heading.hasKeys()) {
				if (bypassing != null && bypassing.size() > 0) {
					Relation intersection = NaturalJoinOperator.naturalJoin(source, bypassing, heading);
					
					if (intersection.size() > 0) {
						pinTuples.setBypassing(PeriodCoalesceOperator.minus(bypassing, intersection, heading));
						
						source = PeriodCoalesceOperator.minus(source, intersection, heading);
					}
				}
				
				// The source.size() > 0 test skips the subject step once the bypassing step has
				// already removed every source tuple.
				if (source.size() > 0 && subject != null && subject.size() > 0) {
					Relation intersection = NaturalJoinOperator.naturalJoin(source, subject, heading);
					
					if (intersection.size() > 0) {
						pinTuples.setSubject(PeriodCoalesceOperator.minus(subject, intersection, heading));
						
						source = PeriodCoalesceOperator.minus(source, intersection, heading);
					}
				}
			} else {
				if (bypassing != null && bypassing.size() > 0) {
					Relation intersection = IntersectOperation.intersect2(source, bypassing, heading);
					
					if (intersection.size() > 0) {
						pinTuples.setBypassing(RelationUnion.subtractTuples(bypassing, intersection, heading));
						
						source = RelationUnion.subtractTuples(source, intersection, heading);
					}
				}
				
				if (source.size() > 0 && subject != null && subject.size() > 0) {
					Relation intersection = IntersectOperation.intersect2(source, subject, heading);
					
					if (intersection.size() > 0) {
						pinTuples.setSubject(RelationUnion.subtractTuples(subject, intersection, heading));
						
						source = RelationUnion.subtractTuples(source, intersection, heading);
					}
				}
			}
			
			// Removing the entry means later calls find no pin tuples for this relvar and return
			// their relation untouched.
			if (pinTuples.isEmpty()) {
				bypassingPinMap.remove(relvar);
			}				
		}
		
		return source;
	}
	
	/**
	 * A null pinTuples means nothing is pending, so relation comes back as is. With toReject set,
	 * the first match from either set is thrown instead of removed; the bypassing and subject sets
	 * are only read here.
	 */
	static Relation applyPendingTuples(AccessControlResult pinTuples, Relvar relvar, Relation relation, boolean toReject) throws TupleViolationException {
		if (pinTuples == null) {
			return relation;
		}
		
		Heading2 heading = relvar.getHeading();
		
		Relation bypassing = pinTuples.getBypassing();
		
		Relation subject = pinTuples.getSubject();
		
		Relation target = relation;
		
		if (heading.hasKeys()) {
			if (bypassing != null && bypassing.size() > 0) {
				Relation intersection = NaturalJoinOperator.naturalJoin(target, bypassing, heading);
				
				if (intersection.size() > 0) {
					if (toReject) {
						// Only one offending tuple is reported, the first one the intersection's
						// iterator yields.
						throw new TupleViolationException((Tuple) intersection.iterator().next());
					}
					
					target = PeriodCoalesceOperator.minus(target, intersection, heading);
				}					
			}
			
			if (target.size() > 0 && subject != null && subject.size() > 0) {
				Relation intersection = NaturalJoinOperator.naturalJoin(target, subject, heading);
				
				if (intersection.size() > 0) {
					if (toReject) {
						throw new TupleViolationException((Tuple) intersection.iterator().next());
					}
					
					target = PeriodCoalesceOperator.minus(target, intersection, heading);
				}
			}
		} else {
			if (bypassing != null && bypassing.size() > 0) {
				Relation intersection = IntersectOperation.intersect2(target, bypassing, heading);
				
				if (intersection.size() > 0) {
					if (toReject) {
						throw new TupleViolationException((Tuple) intersection.iterator().next());
					}
					
					target = RelationUnion.subtractTuples(target, intersection, heading);
				}
			}
			
			if (target.size() > 0 && subject != null && subject.size() > 0) {
				Relation intersection = IntersectOperation.intersect2(target, subject, heading);
				
				if (intersection.size() > 0) {
					if (toReject) {
						throw new TupleViolationException((Tuple) intersection.iterator().next());
					}
					
					target = RelationUnion.subtractTuples(target, intersection, heading);
				}
			}
		}
		
		return target;
	}
}
