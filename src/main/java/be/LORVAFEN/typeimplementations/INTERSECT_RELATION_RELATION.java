/*
 * Implements INTERSECT on two relations by tuple equality and holds helpers shared with
 * interval-aware intersection. getInstance sends any heading with interval-typed attributes to
 * INTERSECTUSING_RELATION_RELATION, using all of those attributes, and otherwise builds this
 * class. validateExpressionDetails checks the headings and using attributes of an invocation. It
 * also derives the result heading, the predicate text and the key definitions of the result.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.NotFoundException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the INTERSECT (relation*relation) operator
 *
 */
public final class INTERSECT_RELATION_RELATION implements AggregationOperatorImplementation {
	
	private static final String[] argumentTypeNames = new String[] { "RELATION", "RELATION" };

	/**
	 * Package-private entry used when the using list is empty; it bypasses the interval check made
	 * in getInstance.
	 */
	static AggregationOperatorImplementation createInstance(Heading h) {
		return new INTERSECT_RELATION_RELATION(h);
	}

	public static Set computePlainIntersection(Collection section1, Collection section2) {
		Set interSectionImage = new HashSet();
		// Iterates the smaller collection and probes the larger one with contains, so sizes 2 and
		// 1000 give 2 probes. On equal sizes, section2 is the one iterated.
		if (section1.size() < section2.size())
			for (Iterator i = section1.iterator(); i.hasNext();) {
			    TupleBuffer tuple = (TupleBuffer)i.next();
				if (section2.contains(tuple))
					interSectionImage.add(tuple);
			}
		else
			for (Iterator i = section2.iterator(); i.hasNext();) {
			    TupleBuffer tuple = (TupleBuffer)i.next();
				if (section1.contains(tuple))
					interSectionImage.add(tuple);
			}
		return interSectionImage;
	}

	public static AggregationOperatorImplementation getInstance(Heading heading) {
		// A heading with intervals is intersected over all of its interval-typed attributes.
		return (heading.hasIntervals()) ?
				INTERSECTUSING_RELATION_RELATION.getInstance(heading, heading.getAllIntervalTypedAttributeNameIdentifiersList()) :
				new INTERSECT_RELATION_RELATION(heading);
	}

	private NonScalarTypeDeclaration returnType;
	
	private INTERSECT_RELATION_RELATION(Heading h) {
		this.returnType = new NonScalarTypeDeclaration(h, TYPENAMES.RELATION_I);
	}

	/**
	 * Constructor to be used exclusively for deserialization
	 */
	@Deprecated
	public INTERSECT_RELATION_RELATION() {}
	
	@Override
	public ValueBuffer executeOperator(LinkedList valueBufferArgs) {
		RelationBuffer rightOp = (RelationBuffer)valueBufferArgs.getLast();
		RelationBuffer leftOp = (RelationBuffer)valueBufferArgs.getFirst();
	    return new RelationBuffer(computePlainIntersection(leftOp.getTupleBufferSet(), rightOp.getTupleBufferSet()));
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public ValueBuffer getIdentityElement() throws NoIdentityElementException {
		// Always thrown, since no identity element is provided.
		throw new NoIdentityElementException();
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
		// Only the heading is serialized, so the return type is the only state to restore.
		returnType = new NonScalarTypeDeclaration((Heading)oi.readObject(), TYPENAMES.RELATION_I);
	}

	@Override
	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeObject(returnType.getHeading());
	}
	
	public static RelationBuffer computeIntersect(RelationBuffer left, RelationBuffer right) {
		// Uses each buffer's tuple collection, while computeIntersectUsing passes the tuple sets.
		return new RelationBuffer(computePlainIntersection(left.getTupleBufferCollection(), right.getTupleBufferCollection()));
	}

	public static RelationBuffer computeIntersectUsing(RelationBuffer left, RelationBuffer right, Set nonIntervalAttributeNames, MyReadOnlyLinkedHashMap attrRO_Implementations, Map attributePlusRRO_ImplementationsMapCollection) {
		// Partitions on nonIntervalAttributeNames and packs each partition's result, the same way
		// INTERSECTUSING_RELATION_RELATION does.
		return new RelationBuffer(INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionAndPack(left.getTupleBufferSet(), right.getTupleBufferSet(), nonIntervalAttributeNames, attrRO_Implementations, attributePlusRRO_ImplementationsMapCollection));
	}
	
	public static INTERSECTInvocationResultDetails validateExpressionDetails(Heading leftHeading, Heading rightHeading, LinkedHashSet usingAttributesSpec, String leftExpressionImprovedIdentifiedPredicate, String rightExpressionImprovedIdentifiedPredicate, Collection firstParameterKeyDefs, Collection secondParameterKeyDefs) throws AttributeNotIntervalTypedException, IncompatibleJoinHeadingsException, JoinUsingAttributeNotCommonBetweenArgumentsException {
		// validate heading
		Heading resultHeading = null;
		try {
			resultHeading = Heading.computeIntersectionHeading(leftHeading, rightHeading);
		} catch (NotFoundException e) {
			// The NotFoundException from the heading computation is kept as the cause.
			throw new IncompatibleJoinHeadingsException(e);
		}

		// validate using attributes
		JOIN_RELATION_RELATION.validateIntervalTypedAttributes(usingAttributesSpec, resultHeading);

		// compute key definitions
		Iterator i = firstParameterKeyDefs.iterator();
		// Result keys come from both argument key lists, and keys are compared only by their
		// attribute-name sets.
		LinkedList newKeys = new LinkedList();
		// Collects right keys whose names include all names of some left key; the second pass
		// leaves these out.
		LinkedList rightKeysContainingALeftKey = new LinkedList();
		while (i.hasNext()) {
			KeyDef leftKey = (KeyDef)i.next();
			Set leftKeyNames = leftKey.getAttributeNameIdentifiers();
			boolean keyNotPrevented = true;
			for (Iterator j = secondParameterKeyDefs.iterator(); j.hasNext();) {
				KeyDef rightKey = (KeyDef)j.next();
				Set rightKeyNames = rightKey.getAttributeNameIdentifiers();
				// A left key is dropped when some right key is a proper subset of it. For example,
				// left {A,B} and right {A} drop {A,B}, and the second pass then adds {A}.
				if (leftKeyNames.containsAll(rightKeyNames) && leftKeyNames.size() > rightKeyNames.size())
					keyNotPrevented = false; // next potential key candidate
				// Equal sets count here too, so identical keys on both sides end up once, taken
				// from the left. A right key may be recorded more than once, which the later
				// contains check tolerates.
				if (rightKeyNames.containsAll(leftKeyNames))
					rightKeysContainingALeftKey.addLast(rightKey);
			}
			if (keyNotPrevented)
				newKeys.add(new KeyDef(leftKeyNames, false));
		}
		i = secondParameterKeyDefs.iterator(); 
		while (i.hasNext()) {
			KeyDef rightKey = (KeyDef)i.next();
			// Only right keys that include no left key are added. For example, left {A} with right
			// {A,B} yields only {A}.
			if (!rightKeysContainingALeftKey.contains(rightKey))
				newKeys.add(new KeyDef(rightKey.getAttributeNameIdentifiers(), false));
		}

		// create details with appropriate predicate
		return new INTERSECTInvocationResultDetails(
			resultHeading,
			"(" + leftExpressionImprovedIdentifiedPredicate + Messages.getString("INTERSECT.PredicateConjunctive") + rightExpressionImprovedIdentifiedPredicate + ")",
			new LinkedList(newKeys),
			usingAttributesSpec,
			leftHeading.subHeadingExcluding(usingAttributesSpec, false).getAttributeNameIdentifiers(),
			IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(leftHeading, new LinkedList(usingAttributesSpec))
		);
	}
}
