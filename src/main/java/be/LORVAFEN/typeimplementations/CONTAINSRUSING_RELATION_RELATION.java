/*
 * Decides containment between two relations when some attributes are compared as intervals. It
 * computes the range difference of the second relation minus the first and checks that the
 * difference is empty. The constructors fix, once, the non-using attribute names and the interval
 * operator and type maps. Every executeOperator call then passes these on to
 * MINUSUSING_RELATION_RELATION.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlyMap;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final public class CONTAINSRUSING_RELATION_RELATION implements OperatorImplementation_V0105 {

	private final static String[] argumentTypeNames={"RELATION", "RELATION"};

	private final static TypeDeclaration booleanType=TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);
	
	/**
	 * Holds the attributes of the superrelation heading that remain after removing the using
	 * attributes.
	 */
	private Set attributeNames;
	private MyReadOnlyLinkedHashMap intervalOperatorImplementations;
	private Map intervalTypeImplementations;

	public CONTAINSRUSING_RELATION_RELATION(Heading headingOfSuperrelation, LinkedList usingAttributeNames) {
		// Derives both interval maps from the heading and the using names. Callers that already
		// hold the maps can use the four-argument constructor instead.
		this(headingOfSuperrelation, usingAttributeNames, IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(headingOfSuperrelation,usingAttributeNames), IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(headingOfSuperrelation,usingAttributeNames));
	}

	public CONTAINSRUSING_RELATION_RELATION(Heading headingOfSuperrelation, LinkedList usingAttributeNames, MyReadOnlyLinkedHashMap intervalOperatorImplementationsMap, MyReadOnlyMap intervalTypeImplementationsMap) {
		attributeNames=headingOfSuperrelation.subHeadingExcluding(usingAttributeNames,false).getAttributeNameIdentifiers();
		// The maps are stored by reference, not copied, and are reused by every call.
		intervalOperatorImplementations=intervalOperatorImplementationsMap;
		intervalTypeImplementations=intervalTypeImplementationsMap;
	}

	@Override
	public ValueBuffer executeOperator(LinkedList argumentValues) {
		// TRUE when nothing of the second relation remains after subtracting the first
		if (MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(((RelationBuffer)argumentValues.getLast()).getTupleBufferCollection(),((RelationBuffer)argumentValues.getFirst()).getTupleBufferCollection(),attributeNames,intervalOperatorImplementations,intervalTypeImplementations).size()>0) {
			return DbmsBooleanImplementation.falseValue;
		} else {
			return DbmsBooleanImplementation.trueValue;
		}
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return booleanType;
	}

	@Override
	public String getReturnTypeName() {
		return "BOOLEAN";
	}

	@Override
	public String getSignature() {
		return getClass().getSimpleName();
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	@Override
	public void readExternal(ObjectInput ignored) {
		// do nothing
	}

	@Override
	public void writeExternal(ObjectOutput ignored) {
		// do nothing
	}

}
