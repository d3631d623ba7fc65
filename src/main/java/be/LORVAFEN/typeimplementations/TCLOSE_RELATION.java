package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.NotFoundException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the TCLOSE (relation) operator, the transitive closure: with the attributes
 * paired as left and right (e.g. FROM and TO), tuples (a,b) and (b,c) give (a,c), until no new
 * tuple arises.
 */
public final class TCLOSE_RELATION implements OperatorImplementation_V0105 {

	/**
	 * This array is shared by every instance and returned as is; callers must not change it.
	 */
	private static final String[] argumentTypeNames = { "RELATION" }; //$NON-NLS-1$
	private NonScalarTypeDeclaration returnTypeDeclaration;
	private Map leftAttributes;
	private Map rightAttributes;

	/**
	 * The transitive closure of the tuples.
	 * 
	 * @param leftAttributes each left attribute mapped on its right attribute
	 * @param rightAttributes each right attribute mapped on its left attribute
	 */
	public static Set computeTclose(Collection tuples, Map leftAttributes, Map rightAttributes) {
		// Equal input tuples collapse into one here.
		Set closure = new HashSet(tuples);
		// In the first round every input tuple counts as new.
		Collection added = new LinkedList(tuples);
		// Each round joins the tuples found in the round before with all tuples found so far, on
		// both sides, so the loop ends when a round adds nothing.
		while (!added.isEmpty()) {
			Collection newTuples = new LinkedList();
			for (Iterator i = added.iterator(); i.hasNext();) {
				TupleBuffer addedTuple = (TupleBuffer) i.next();
				// The loop walks a copy because addIfNew grows closure inside it. Walking closure
				// itself would throw ConcurrentModificationException.
				for (Iterator j = new LinkedList(closure).iterator(); j.hasNext();) {
					TupleBuffer tuple = (TupleBuffer) j.next();
					// Both orders are tried: a new tuple can be the first or the second link of a
					// chain.
					addIfNew(closure, newTuples, chain(addedTuple, tuple, leftAttributes));
					addIfNew(closure, newTuples, chain(tuple, addedTuple, leftAttributes));
				}
			}
			// Example: (a,b), (b,c), (c,d). Round 1 adds (a,c) and (b,d). Round 2 adds (a,d).
			// Round 3 adds nothing, so the loop ends.
			added = newTuples;
		}
		return closure;
	}

	/**
	 * null means the two tuples do not chain. A tuple already in closure is not added again, which
	 * is what ends the loop.
	 */
	private static void addIfNew(Set closure, Collection newTuples, TupleBuffer tuple) {
		if (tuple != null && closure.add(tuple))
			newTuples.add(tuple);
	}

	/**
	 * The tuple running from the left values of first to the right values of second, if the right
	 * values of first are the left values of second; null otherwise.
	 */
	private static TupleBuffer chain(TupleBuffer first, TupleBuffer second, Map leftAttributes) {
		// Left values come from first. Every right value is replaced below; validation ensures
		// every attribute is in some pair.
		Map values = new HashMap(first.getAttributeIdentifierValueMap());
		for (Iterator i = leftAttributes.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			NameIdentifier left = (NameIdentifier) entry.getKey();
			NameIdentifier right = (NameIdentifier) entry.getValue();
			// One mismatching pair is enough to reject the chain.
			if (!first.valueBuffer(right).equals(second.valueBuffer(left)))
				return null;
			values.put(right, second.valueBuffer(right));
		}
		return new TupleBuffer(values, 0);
	}

	/**
	 * Checks the pairing of the attributes of the heading: every attribute must take part in one
	 * pair, at one side only, and the attributes of a pair must have the same type.
	 * 
	 * @param attributeMapping each left attribute mapped on its right attribute
	 */
	public static TCLOSEInvocationResultDetails validateExpressionDetails(Heading heading, Map attributeMapping, String predicate)
			throws DuplicateClosureAttributeException, ClosureAttributesOmittedException, NonExistingAttributeException,
			IncompatibleClosureTypesException {
		Map closureRightAttributes = new HashMap();
		// Holds every attribute named so far, on either side. So an attribute may appear in one
		// pair only, and a pair (A, A) is refused.
		Set pairedAttributes = new HashSet();
		for (Iterator i = attributeMapping.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			NameIdentifier left = (NameIdentifier) entry.getKey();
			NameIdentifier right = (NameIdentifier) entry.getValue();
			// The duplicate check comes before the heading lookup, so a repeated unknown name is
			// reported as a duplicate.
			if (!pairedAttributes.add(left))
				throw new DuplicateClosureAttributeException(left.getString());
			if (!pairedAttributes.add(right))
				throw new DuplicateClosureAttributeException(right.getString());
			TypeDeclaration leftType, rightType;
			try {
				leftType = heading.getTypeDeclaration(left);
			} catch (NotFoundException e) {
				throw new NonExistingAttributeException(left.getString(), e);
			}
			try {
				rightType = heading.getTypeDeclaration(right);
			} catch (NotFoundException e) {
				throw new NonExistingAttributeException(right.getString(), e);
			}
			// Declarations are compared with equals; for scalars that means the same type name.
			if (!leftType.equals(rightType))
				throw new IncompatibleClosureTypesException(leftType.getTypeNameIdentifier().getString(), rightType.getTypeNameIdentifier().getString());
			// This is the inverse of attributeMapping.
			closureRightAttributes.put(right, left);
		}
		// Every heading attribute must be paired. The exception lists the unpaired ones.
		if (!pairedAttributes.containsAll(heading.getAttributeNameIdentifiers()))
			throw new ClosureAttributesOmittedException(heading.subHeadingExcluding(pairedAttributes, false).getAttributeNameIdentifiers());
		// The whole heading is the one key of the result.
		return new TCLOSEInvocationResultDetails(heading, predicate,
				new LinkedList(Arrays.asList(new KeyDef[] { new KeyDef(heading.getAttributeNameIdentifiers(), false) })), closureRightAttributes);
	}

	/**
	 * @param leftAttributes each left attribute mapped on its right attribute
	 * @param rightAttributes each right attribute mapped on its left attribute
	 */
	public TCLOSE_RELATION(Heading heading, Map leftAttributes, Map rightAttributes) {
		// The result has the heading of the argument.
		this.returnTypeDeclaration = new NonScalarTypeDeclaration(heading, TYPENAMES.RELATION_I);
		this.leftAttributes = leftAttributes;
		this.rightAttributes = rightAttributes;
	}

	/**
	 * Constructor to be used exclusively for deserialization
	 */
	@Deprecated
	public TCLOSE_RELATION() {}

	@Override
	public ValueBuffer executeOperator(LinkedList arguments) {
		// Only the first argument is used.
		return new RelationBuffer(computeTclose(((RelationBuffer) arguments.getFirst()).getTupleBufferSet(), leftAttributes, rightAttributes));
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return returnTypeDeclaration;
	}

	@Override
	public String getReturnTypeName() {
		return "RELATION"; //$NON-NLS-1$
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
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The read order must match writeExternal: heading, left map, right map.
		returnTypeDeclaration = new NonScalarTypeDeclaration((Heading) in.readObject(), TYPENAMES.RELATION_I);
		leftAttributes = (Map) in.readObject();
		rightAttributes = (Map) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(returnTypeDeclaration.getHeading());
		// Plain HashMap copies are written, so the reader always gets a HashMap.
		out.writeObject(new HashMap(leftAttributes));
		out.writeObject(new HashMap(rightAttributes));
	}
}
