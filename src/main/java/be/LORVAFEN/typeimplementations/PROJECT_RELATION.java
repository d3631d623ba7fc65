package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMap;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Implementation of the PROJECT (relation) operator: the tuples of a relation restricted to some
 * of its attributes, without duplicates.
 */
public final class PROJECT_RELATION implements OperatorImplementation_V0105 {

	private static final String[] argumentTypeNames = { "RELATION" }; //$NON-NLS-1$
	private NonScalarTypeDeclaration returnTypeDeclaration;

	/**
	 * The tuples restricted to the given attributes; tuples that become equal are kept once.
	 */
	public static Set projectTuples(Collection tuples, NameIdentifier[] attributeNames) {
		Set attributeNameSet = new HashSet(Arrays.asList(attributeNames));
		Set result = new HashSet();
		for (Iterator i = tuples.iterator(); i.hasNext();)
			result.add(new TupleBuffer(MyMap.intersect(((TupleBuffer) i.next()).getAttributeIdentifierValueMap(), attributeNameSet), 0));
		return result;
	}

	/**
	 * Derives the result heading of projecting the heading on the named attributes, which must
	 * all exist. Duplicates can only arise when no key of the argument lies within the projected
	 * attributes.
	 * 
	 * @param keyDefs the keys (KeyDef) of the argument
	 */
	public static PROJECTInvocationResultDetails validateExpressionDetails(Heading heading, Set attributeNames, String predicate, Collection keyDefs)
			throws NonExistingAttributeException {
		// Every name is checked before any heading is built, so one missing name fails the whole
		// call.
		for (Iterator i = attributeNames.iterator(); i.hasNext();) {
			NameIdentifier attributeName = (NameIdentifier) i.next();
			if (!heading.containsAttribute(attributeName))
				throw new NonExistingAttributeException(attributeName.getString());
		}
		Heading resultHeading = heading.subHeadingIncluding(attributeNames, false);
		LinkedList resultKeyDefs = new LinkedList();
		for (Iterator i = keyDefs.iterator(); i.hasNext();) {
			Object keyDef = i.next();
			// Entries that are not KeyDef are skipped; a key survives only if all of its
			// attributes are projected.
			if (keyDef instanceof KeyDef && attributeNames.containsAll(((KeyDef) keyDef).getAttributeNameIdentifiers()))
				resultKeyDefs.add(keyDef);
		}
		// Example: with degree 3, no surviving key and two names, this is true; naming all three
		// attributes gives false even without a key.
		boolean projectionCanCauseDuplicateElimination = resultKeyDefs.isEmpty() && attributeNames.size() < heading.getDegree();
		// With no surviving key, the whole result heading becomes the key, so the result always
		// has at least one.
		if (resultKeyDefs.isEmpty())
			resultKeyDefs.add(new KeyDef(resultHeading.getAttributeNameIdentifiers(), false));
		return new PROJECTInvocationResultDetails(resultHeading, predicate, resultKeyDefs, projectionCanCauseDuplicateElimination,
				resultHeading.getAllNonIntervalTypedAttributeNameIdentifiers(), resultHeading.getAllIntervalTypedAttributeNameIdentifiers());
	}

	/**
	 * @param resultHeading the heading of the projection
	 */
	public PROJECT_RELATION(Heading resultHeading) {
		// executeOperator takes the attributes to keep from this heading.
		this.returnTypeDeclaration = new NonScalarTypeDeclaration(resultHeading, TYPENAMES.RELATION_I);
	}

	/**
	 * Constructor to be used exclusively for deserialization
	 */
	@Deprecated
	public PROJECT_RELATION() {}

	@Override
	public ValueBuffer executeOperator(LinkedList arguments) {
		// An instance made by the no-argument constructor has no declaration until readExternal
		// has run.
		return new RelationBuffer(projectTuples(((RelationBuffer) arguments.getFirst()).getTupleBufferSet(),
				(NameIdentifier[]) returnTypeDeclaration.getHeading().getAttributeNameIdentifiers().toArray(new NameIdentifier[0])));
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
		// Only the heading is stored; the declaration is rebuilt with the RELATION type name, as
		// in the constructor.
		returnTypeDeclaration = new NonScalarTypeDeclaration((Heading) in.readObject(), TYPENAMES.RELATION_I);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// This must write exactly what readExternal reads back: one Heading object.
		out.writeObject(returnTypeDeclaration.getHeading());
	}
}
