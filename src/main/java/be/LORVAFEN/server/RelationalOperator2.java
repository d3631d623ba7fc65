/*
 * Shared base for builtin relational operators: fixes the argument count at exactly one, refuses
 * signature lists and generated implementations, and offers a helper that filters tuples and
 * projects each kept one.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.OperatorGeneratorArgument;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0105;
import be.LORVAFEN.typeimplementations.RelationalOperator;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base class for builtin relational operators.
 */
abstract class RelationalOperator2 extends RelationalOperator implements BuiltinOperator {
	
	/**
	 * Evaluates to 8, the byte count of a 64-bit quantity.
	 */
	static final long SIZE_BYTES = 64 / Byte.SIZE;

	/**
	 * Returns the tuples of ts that satisfy filter, projected on attrs when attrs has fewer attributes than the heading.
	 */
	static TupleCollectionBuffer projectTuples(Collection ts, Heading h, NameIdentifier[] attrs, ConditionMap filter, CollectionFactory cf, Transaction transaction, Map externalArguments) {
	    // Projection happens only when attrs names fewer attributes than the heading's degree,
	    // e.g. degree 3 with two attrs projects, while degree 2 with two attrs reuses each tuple's
	    // own map.
	    boolean attrsIsSubset = (h.getDegree() > attrs.length);
	    Collection result = cf.newCollection();
	    Iterator it = ts.iterator();
	    while (it.hasNext()) {
	        TupleBuffer t = (TupleBuffer)it.next();
	        if (filter.matches(t, transaction, externalArguments)) {
	            MyReadOnlyMap nameValueMap = t.getAttributeIdentifierValueMap();
	            TupleBuffer newTuple = new TupleBuffer(attrsIsSubset ? MyMap.intersect(nameValueMap, attrs) : nameValueMap, 0);
	            result.add(newTuple);
	        }
	    }
	    // The factory that made the collection also turns it into the returned tuple collection.
	    return cf.toTupleCollection(result);
	}
	
	@Override
	public final int getMaximumArgumentCount() {
		return(1);
	}
	
	@Override
	public final int getMinimumArgumentCount() {
		return(1);
	}
	
	/**
	 * Throws, and so does getOperatorGeneratorSignature, which delegates here unless a subclass
	 * overrides this method.
	 */
	public LinkedList getSignatureList() {
		throw(new UnsupportedOperationException()); 
	}

	@Override
    public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] arguments) {
		throw(new UnsupportedOperationException());
	}
	
	@Override
	public List getOperatorGeneratorSignature() {
		return(getSignatureList());
	}
}
