package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the MINUSUSING (relation*relation) operator: the points of the first relation,
 * in the interval attributes of the using list, that the second relation does not hold, packed.
 */
public final class MINUSUSING_RELATION_RELATION implements OperatorImplementation_V0105 {

	private static final String[] argumentTypeNames = new String[] { "RELATION", "RELATION", "STRING" };

	/**
	 * An empty USING list falls back to plain MINUS.
	 */
	public static OperatorImplementation_V0105 getInstance(Heading heading, LinkedList usingAttributes) {
		// A list with at least one attribute gives a MINUSUSING operator.
		if (usingAttributes.size() > 0)
			return new MINUSUSING_RELATION_RELATION(heading, usingAttributes);
		else
			return MINUS_RELATION_RELATION.createInstance(heading);
	}

	/**
	 * Tuples are grouped by their values on the non-interval attributes. A group of section1 that
	 * has no counterpart in section2 keeps all its points; the others lose the points their
	 * counterpart holds. Each group is packed on its own, and the results are merged into one set.
	 */
	public static Set computeRangeDifferenceAndPack(Collection section1, Collection section2, Set nonIntervalAttrNames, MyReadOnlyLinkedHashMap attributeIntervalOperators, Map attributeIntervalTypeImplementations) {
		Set differenceImage = new HashSet();
		Map leftPartitions = DbmsRelationImplementation.partitionByIdentifier(section1, nonIntervalAttrNames);
		Map rightPartitions = DbmsRelationImplementation.partitionByIdentifier(section2, nonIntervalAttrNames);
		for (Iterator i = leftPartitions.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry)i.next();
			// Null when no tuple of section2 has these non-interval values. Then the whole left
			// group survives.
			Collection partition2 = (Collection)rightPartitions.get(entry.getKey());
			if (partition2 == null)
				differenceImage.addAll(PACK_RELATION_STRING.packPartition((Collection)entry.getValue(), attributeIntervalOperators, attributeIntervalTypeImplementations));
			else
				differenceImage.addAll(computeRangeDifferenceOnSamePartitionRelationsAndPack((Collection)entry.getValue(), partition2, attributeIntervalOperators, attributeIntervalTypeImplementations));
		}
		return differenceImage;
	}

	/**
	 * Callers must pass tuples that already agree on all non-interval attributes. Every tuple of
	 * section1 is cut by every tuple of section2 in turn; the pieces left are packed once, at the
	 * end.
	 */
	public static Set computeRangeDifferenceOnSamePartitionRelationsAndPack(Collection section1, Collection section2, MyReadOnlyLinkedHashMap attributeIntervalOperators, Map attributeIntervalTypeImplementations) {
		Set differenceImage = new HashSet();
		// One list is passed to every difference call in this method.
		LinkedList argumentValues = new LinkedList();
		for (Iterator i = section1.iterator(); i.hasNext();) {
			Collection pieces = new LinkedList();
			pieces.add(i.next());
			// Stops early once the section1 tuple has been cut away entirely; further section2
			// tuples cannot remove anything more.
			for (Iterator j = section2.iterator(); j.hasNext() && !pieces.isEmpty();) {
				TupleBuffer tupleOfSecondRelation = (TupleBuffer)j.next();
				// A cut can split one piece into several or remove it, so each section2 tuple
				// works on all pieces left by the earlier ones.
				Collection remainingPieces = new LinkedList();
				for (Iterator k = pieces.iterator(); k.hasNext();)
					remainingPieces.addAll(RANGEMINUS_TUPLE_TUPLE_STRING.computeDifferenceForSamePartitionTuples((TupleBuffer)k.next(), tupleOfSecondRelation, attributeIntervalOperators, attributeIntervalTypeImplementations, argumentValues));
				pieces = remainingPieces;
			}
			// A tuple that was cut away entirely adds nothing here.
			differenceImage.addAll(pieces);
		}
		// Packing waits until all tuples are cut, so pieces from different section1 tuples can
		// merge.
		return PACK_RELATION_STRING.packPartition(differenceImage, attributeIntervalOperators, attributeIntervalTypeImplementations);
	}

	private NonScalarTypeDeclaration returnType;
	private LinkedList usingAttributes;
	private MyReadOnlyLinkedHashMap attributeOperatorImplementations;
	private Set nonIntervalAttributeNames;
	private Map attributeIntervalTypeImplementations;

	/**
	 * The non-interval attribute names and the interval maps are derived once here, from the
	 * heading and the using list, and then reused by every execution.
	 */
	private MINUSUSING_RELATION_RELATION(Heading heading, LinkedList usingAttributes) {
		returnType = new NonScalarTypeDeclaration(heading, TYPENAMES.RELATION_I);
		this.usingAttributes = usingAttributes;
		initialize();
	}

	/**
	 * Constructor for deserialization initialization
	 */
	@Deprecated
	public MINUSUSING_RELATION_RELATION() {}

	private void initialize() {
		// The non-interval attributes are the heading's attributes minus the using list. They form
		// the grouping key in computeRangeDifferenceAndPack.
		nonIntervalAttributeNames = returnType.getHeading().subHeadingExcluding(new HashSet(usingAttributes), false).getAttributeNameIdentifiers();
		// Both maps are built in the using list's order.
		attributeOperatorImplementations = IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(returnType.getHeading(), usingAttributes);
		attributeIntervalTypeImplementations = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(returnType.getHeading(), usingAttributes);
	}

	@Override
	public ValueBuffer executeOperator(LinkedList valueBufferArgs) {
		RelationBuffer rightOp = (RelationBuffer)valueBufferArgs.getLast();
		RelationBuffer leftOp = (RelationBuffer)valueBufferArgs.getFirst();
		return new RelationBuffer(computeRangeDifferenceAndPack(leftOp.getTupleBufferSet(), rightOp.getTupleBufferSet(), nonIntervalAttributeNames, attributeOperatorImplementations, attributeIntervalTypeImplementations));
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return returnType;
	}

	@Override
	public String getReturnTypeName() {
		return "RELATION";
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
	public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
		// Only the heading and the using list are stored; the maps are recomputed from them.
		returnType = new NonScalarTypeDeclaration((Heading)oi.readObject(), TYPENAMES.RELATION_I);
		// initialize must come after both fields are read, because it derives the maps from them.
		usingAttributes = (LinkedList)oi.readObject();
		initialize();
	}

	@Override
	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeObject(returnType.getHeading());
		// Written in the order readExternal reads: the heading, then the using list.
		oo.writeObject(usingAttributes);
	}
}
