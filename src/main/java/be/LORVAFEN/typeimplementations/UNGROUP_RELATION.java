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
 * Implementation of the UNGROUP (relation) operator: a relation-valued attribute is replaced by
 * the attributes of its relations, each outer tuple giving one tuple per tuple of its relation.
 * An outer tuple whose relation is empty gives no tuple.
 */
public final class UNGROUP_RELATION implements OperatorImplementation_V0105 {

	private static final String[] argumentTypeNames = { "RELATION" }; //$NON-NLS-1$
	private NonScalarTypeDeclaration returnTypeDeclaration;
	/**
	 * The ungrouped attribute mapped on its (relation) type declaration.
	 */
	private Map ungroupedAttributes;

	/**
	 * Ungroups each attribute of ungroupedAttributes (attribute NameIdentifier mapped on its type
	 * declaration) in the tuples of the relation.
	 */
	public static RelationBuffer computeUngroup(RelationBuffer relation, Map ungroupedAttributes) {
		// Each pass over an ungrouped attribute replaces tuples with that pass's result.
		Collection tuples = relation.getTupleBufferSet();
		for (Iterator i = ungroupedAttributes.keySet().iterator(); i.hasNext();) {
			NameIdentifier ungroupedAttribute = (NameIdentifier) i.next();
			// A HashSet keeps tuples that are equal under TupleBuffer equality only once.
			Set resultTuples = new HashSet();
			for (Iterator j = tuples.iterator(); j.hasNext();) {
				TupleBuffer outerTuple = (TupleBuffer) j.next();
				// The map is copied so that removing the attribute leaves the outer tuple's own
				// map untouched.
				Map outerValues = new HashMap(outerTuple.getAttributeIdentifierValueMap());
				RelationBuffer innerRelation = (RelationBuffer) outerValues.remove(ungroupedAttribute);
				for (Iterator k = innerRelation.getTupleBufferCollection().iterator(); k.hasNext();) {
					Map resultValues = new HashMap(outerValues);
					// Inner values would overwrite outer values with the same name;
					// validateExpressionDetails rejects such clashes.
					resultValues.putAll(((TupleBuffer) k.next()).getAttributeIdentifierValueMap());
					resultTuples.add(new TupleBuffer(resultValues, 0));
				}
			}
			// Later attributes are ungrouped from this result, although validation allows only one
			// attribute.
			tuples = resultTuples;
		}
		// After at least one pass tuples is already a HashSet. With an empty ungroupedAttributes
		// map, the relation's own collection is used and copied if it is not a Set.
		return new RelationBuffer(tuples instanceof Set ? (Set) tuples : new HashSet(tuples));
	}

	/**
	 * Same as the overload with key definitions, with none given.
	 */
	public static UNGROUPInvocationResultDetails validateExpressionDetails(Heading heading, Set attributeNames, String predicate)
			throws MultipleUngroupNotSupportedException, NonExistingAttributeException, UnGroupAttributeIsNotRelationTypedException,
			UnGroupCausesDuplicateAttributeException {
		return validateExpressionDetails(heading, attributeNames, predicate, new LinkedList());
	}

	/**
	 * Derives the result heading of ungrouping the named attribute. Only one attribute is
	 * ungrouped at a time; it must exist, be relation typed, and its attributes may not clash with
	 * the other attributes of the heading. The result key is made of all its attributes.
	 */
	public static UNGROUPInvocationResultDetails validateExpressionDetails(Heading heading, Set attributeNames, String predicate, Collection keyDefs)
			throws MultipleUngroupNotSupportedException, NonExistingAttributeException, UnGroupAttributeIsNotRelationTypedException,
			UnGroupCausesDuplicateAttributeException {
		// Exactly one name is required; an empty set is rejected as well. The message is the set's
		// toString.
		if (attributeNames.size() != 1)
			throw new MultipleUngroupNotSupportedException(attributeNames.toString());
		NameIdentifier attributeName = (NameIdentifier) attributeNames.iterator().next();
		TypeDeclaration typeDeclaration;
		try {
			typeDeclaration = heading.getTypeDeclaration(attributeName);
		} catch (NotFoundException e) {
			throw new NonExistingAttributeException(attributeName.getString(), e);
		}
		// The attribute must be non-scalar and must also carry the RELATION type name.
		if (typeDeclaration.isScalar() || !TYPENAMES.RELATION_I.equalsNameIdentifier(typeDeclaration.getTypeNameIdentifier()))
			throw new UnGroupAttributeIsNotRelationTypedException(attributeName.getString());
		// The copy lets the puts below add inner attributes without altering the heading's own
		// mapping.
		Map resultAttributes = new HashMap(heading.subHeadingExcluding(attributeNames, false).getAttributeIdentifiersMapping());
		Map innerAttributes = ((NonScalarTypeDeclaration) typeDeclaration).getHeading().getAttributeIdentifiersMapping();
		for (Iterator i = innerAttributes.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			// A non-null put result means the name already existed. Example: heading {A, R} with R
			// of heading {A, B} fails on A.
			if (resultAttributes.put(entry.getKey(), entry.getValue()) != null)
				throw new UnGroupCausesDuplicateAttributeException(((NameIdentifier) entry.getKey()).getString());
		}
		Heading resultHeading = new Heading(resultAttributes, false);
		// A relation holds no duplicate tuples, so the full set of result attributes is always a
		// key.
		return new UNGROUPInvocationResultDetails(resultHeading, predicate,
				new LinkedList(Arrays.asList(new KeyDef[] { new KeyDef(resultHeading.getAttributeNameIdentifiers(), false) })));
	}

	/**
	 * @param resultHeading the heading of the ungrouped relation
	 * @param ungroupedAttributes the ungrouped attribute mapped on its type declaration
	 */
	public UNGROUP_RELATION(Heading resultHeading, Map ungroupedAttributes) {
		// The return type is a relation with the already validated result heading.
		this.returnTypeDeclaration = new NonScalarTypeDeclaration(resultHeading, TYPENAMES.RELATION_I);
		this.ungroupedAttributes = ungroupedAttributes;
	}

	/**
	 * Constructor to be used exclusively for deserialization
	 */
	@Deprecated
	public UNGROUP_RELATION() {}

	@Override
	public ValueBuffer executeOperator(LinkedList arguments) {
		// Only the first argument is used; the attributes to ungroup come from the constructor.
		return computeUngroup((RelationBuffer) arguments.getFirst(), ungroupedAttributes);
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
		// Only the heading is stored, and the RELATION type is rebuilt around it. The reads follow
		// the order of writeExternal.
		returnTypeDeclaration = new NonScalarTypeDeclaration((Heading) in.readObject(), TYPENAMES.RELATION_I);
		ungroupedAttributes = (Map) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(returnTypeDeclaration.getHeading());
		// Written as a HashMap copy, after the heading, in the order readExternal reads them back.
		out.writeObject(new HashMap(ungroupedAttributes));
	}
}
