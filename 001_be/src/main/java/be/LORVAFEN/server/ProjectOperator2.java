/*
 * Projects a relation onto a set of attributes, keeping only the tuples the analysis context
 * matches.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Set;

abstract class ProjectOperator2 extends ComparisonOperator {

    static final long DEFAULT_FLAG = 0x08;

    static Table projectTuples(Relation source, Set attrs, AnalysisContext context, RelationFactory
			factory, Transaction tx, IntersectableMap sharedContext) {
	Heading2 oldheading = (Heading2) source.getHeading();
	// Narrows only when the source has more attributes than requested: heading {A,B,C} with attrs
	// {A,B} becomes {A,B} and each tuple's values are intersected, while an equal or larger attrs
	// keeps heading and values unchanged.
	boolean wasNotEmpty = oldheading.size() > attrs.size();
	Heading2 reducedheading = wasNotEmpty ? (Heading2) oldheading.intersect(attrs) : oldheading;
	Table projected = factory.createResult(reducedheading);
	Iterator it = source.iterator();
	while ( it.hasNext() ) {
	    Tuple2 tuple = (Tuple2) (Tuple) it.next();
	    if ( context.matchesTuple(tuple, tx, sharedContext) ) {
		IntersectableMap values = tuple.getValues();
		projected.addTupleWithoutHeadingCheck(new Tuple2(wasNotEmpty ? values.intersect(reducedheading.keySet()) : values, reducedheading));
	    }
	}
	return projected;
    }

}
