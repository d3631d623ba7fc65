/*
 * Builds its input and flattens relation-valued attributes into a result table. For each input
 * tuple, the non-relation attributes the heading keeps are combined with each sub-tuple of the
 * listed relation attributes. The heading is first narrowed to the attribute filter when that
 * filter has fewer attributes, and the cardinality estimate is the input's.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Heading;
import be.LORVAFEN.client.TupleContainer;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class RelationExtension extends Operator2 {

    private IntersectableHashMap relationMap;
    private Heading2 heading;
    private Operator2 input;
    private RelationFactory factory;
    private Set attributeFilter;
    
    private static Table projectRelation(Table source, IntersectableHashMap relationheadings, Heading2
    			heading, RelationFactory factory, Set attributeFilter) {
	Heading2 newheading = (Heading2) ((heading.size() > attributeFilter.size()) ?
					  heading.intersect(attributeFilter) : heading);
	Table result = factory.createResult(newheading);
	Iterator it = source.iterator();
	while ( it.hasNext() ) {
	    Tuple2 tuple = (Tuple2) it.next();
	    addExtendedTuples(relationheadings, tuple, result, newheading);
	}
	return result;
    }

    /*
     * Flattens the relation-valued attributes named in relationNames: for each tuple of each
     * such attribute, adds a tuple combining its attributes with the other attributes of the tuple.
     */
    static void addExtendedTuples(IntersectableHashMap relationNames,
				  Tuple2 tuple, TupleContainer result,
				  Heading2 heading) {
	IntersectableHashMap tupleattrs = new IntersectableHashMap();
	Set tupleHeadingNames = tuple.getHeading().getAttributeNames();
	Iterator it = tupleHeadingNames.iterator();
	while ( it.hasNext() ) {
	    String attrName = (String) it.next();
	    if ( !relationNames.containsKey(attrName) ) {
		if ( heading.containsKey(attrName) ) {
			// Only existing attributes in the new heading
		    tupleattrs.put(attrName, tuple.attributeValue(attrName));
		}
	    }
	}
	// A tuple is added per sub-tuple, so an empty sub-relation adds nothing, and with no relation
	// attributes listed the input tuple adds nothing. tupleattrs is one map for every sub-tuple:
	// each sub-tuple overwrites only the keys it sets before its tuple is added.
	it = relationNames.entrySet().iterator();
	while ( it.hasNext() ) {
	    Map.Entry entry = (Map.Entry) it.next();
	    String relationName = (String) entry.getKey();
	    Heading relationheading = (Heading) entry.getValue();
	    // The attribute's value must hold a RelationBuffer; its relation supplies the sub-tuples,
	    // and the stored heading for the attribute decides which of their attributes are read.
	    RelationBuffer subrelvalue = (RelationBuffer)tuple.attributeValue(relationName).getValue();
	    Relation subrelation = (Relation) subrelvalue.getRelation();
	    Iterator subit = subrelation.iterator();
	    while ( subit.hasNext() ) {
		Tuple2 subtuple = (Tuple2) subit.next();
		Iterator attrit = relationheading.keySet().iterator();
		while ( attrit.hasNext() ) {
		    String attrName = (String) attrit.next();
		    if ( heading.containsKey(attrName) ) {
			tupleattrs.put(attrName, subtuple.attributeValue(attrName));
		    }
		}
		result.addTupleWithoutHeadingCheck(new Tuple2(tupleattrs, heading));
	    }
	}
    }

    /**
     * extensions maps each relation-valued attribute name to the Heading of its sub-relation, as
     * addExtendedTuples reads it.
     */
    RelationExtension(Operator2 relation, IntersectableHashMap extensions,
		      Heading2 heading, RelationFactory factory, Set canonicalAttrNames) {
	relationMap = extensions;
	this.heading = heading;
	input = relation;
	this.factory = factory;
	attributeFilter = canonicalAttrNames;
    }

    @Override
    public Table buildRelation(Transaction tx, IntersectableMap bindings, IntersectableMap sharedContext) {
    	Table source = input.buildRelation(tx, bindings, sharedContext);
    	return projectRelation(source, relationMap, heading, factory, attributeFilter);
	}

    @Override
    public long getCardinality() {
	return input.getCardinality();
    }
}
