package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.BitPatternComparisonOperatorImplementation;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.StringToNameIdentifierTransformer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleBufferOrderer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.typeimplementations.TypeIsNotOrderedException;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.CollectionTransformer;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A Comparator for Tuples based on an ordered list of NameIdentifiers.
 * The comparison is done on attributes: first on the first attribute, if the
 * values are equal on the second, etc.
 */
public final class ByAttributesTupleBufferOrderer extends TupleBufferOrderer {
	
	/**
	 * @invar ...
	 *   | comparators != null
	 * @invar ...
	 *   | CollectionUtil.containsOnlyInstancesOf(comparators, AttributeComparator.class)
	 */
	private LinkedList comparators;
	
	/**
	 * Creates an orderer based on the given attribute names as given by
	 * the given collection over a heading.
	 */
	public ByAttributesTupleBufferOrderer(List orderByAttributeNames, Heading heading) {
		// Comparators are kept in the order of the given names, so the first name decides first.
		// An empty list leaves every comparison to the hash-code fallback.
		this.comparators = new LinkedList();
        for (Iterator i1 = orderByAttributeNames.iterator(); i1.hasNext();) {
			
			// get the attribute NameIdentifier:
			NameIdentifier attributeName = (NameIdentifier) i1.next();
			TypeDeclaration td = heading.getTypeDeclarationWithoutException(attributeName);
			OperatorImplementation_V0104 orderingOperatorImplementation;
			try {
				
				// Try to order according to the type's order operator:
				NameIdentifier typeName = td.getTypeNameIdentifier();
				// A type without an ordering operator throws TypeIsNotOrderedException here, which
				// switches to ordering by bit pattern instead.
				orderingOperatorImplementation = TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(NameIdentifier.get(typeName.getString())).getOrderingOperatorImplementation();
				
			} catch (TypeIsNotOrderedException tnoe) {
				
				// The type is not ordered: order according to bit pattern.
				orderingOperatorImplementation = BitPatternComparisonOperatorImplementation.getInstance();
				
			}
			
			// Add the comparator on that attribute:
			this.comparators.addLast(
				new AttributeComparator(attributeName,orderingOperatorImplementation));
		}  // end for all attribute names

	}
	
	/**
	 * Creates an orderer based on the given attribute names as given by
	 * the given collection over a heading, and creates NameIdentifiers from 
	 * the given attribute names with the given transformer.
	 */
	public ByAttributesTupleBufferOrderer(List orderByAttributeNames, Heading heading, StringToNameIdentifierTransformer transformer) {
		// The transformer turns each string into a NameIdentifier first, because the main
		// constructor casts every element to NameIdentifier.
		this(new CollectionTransformer(transformer).transformToList(orderByAttributeNames),heading);
	}
	
	/**
	 * Same as {@link ByAttributesTupleBufferOrderer#ByAttributesTupleBufferOrderer(List,Heading)}
     * with a single orderByAttribute.
	 */
	public ByAttributesTupleBufferOrderer(String orderByAttribute, Heading heading) {
		// The single name goes straight through NameIdentifier.get, with no transformer.
		this(Arrays.asList(new NameIdentifier[]{NameIdentifier.get(orderByAttribute)}),heading);

	}
	
	/**
	 * Compares two tuples by comparing the values stored in their attributes 
	 * with the comparators on the list, in order.
	 */
	public int compare(TupleBuffer first, TupleBuffer second) {
    	// One argument list is reused for each attribute and cleared before each call.
    	final LinkedList argsList = new LinkedList();
        ValueBuffer firstAttribute;
        ValueBuffer secondAttribute;
        for (Iterator i1 = this.comparators.iterator(); i1.hasNext();) {
			// get the comparator on that attribute
			AttributeComparator comparator = (AttributeComparator) i1.next();
        	NameIdentifier attributeName = comparator.getIdentifier();
			
			// get the attribute values from the tuple buffers for that attribute:
			firstAttribute = first.valueBuffer(attributeName);
			secondAttribute = second.valueBuffer(attributeName);
			
			// compare first with the order operator implementation of the comparator
			// return 1 if first > second:
			argsList.clear();
			argsList.addLast(firstAttribute);
			argsList.addLast(secondAttribute);
			// The operator answers only "greater"; equality is checked separately below, and
			// anything else counts as less.
			if (DbmsBooleanImplementation.getJavaBoolean(comparator.getOperatorImplementation().executeOperator(argsList))) return 1;
			
			// if first == second, continue with the next attribute's comparator:
			if (firstAttribute.equals(secondAttribute)) continue;
			
			// else first < second:
			return -1;
		}
		
		/* All compared attributes hold equal values: fall back on the hash codes
		 * to distinguish the tuples.
		 */
		return (first.hashCode()>second.hashCode())?1:-1;
	}

	/**
	 * Both arguments must be TupleBuffers, or the casts throw ClassCastException.
	 */
	@Override
	public int compare(Object rhsObject, Object lhsObject) {
		return this.compare((TupleBuffer)rhsObject,(TupleBuffer)lhsObject);
	}
}
