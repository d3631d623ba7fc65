/*
 * Base of relation variables: holds a name, a predicate, a heading, key definitions and
 * constraints keyed by error code. It also acts as an ExpressionContext, so expressions resolve
 * attribute names, types, key specifications and membership checks against its heading. Subclasses
 * supply compilation, size estimates, emptiness checks and descriptions. The lock callbacks
 * inherited from LockableResource do nothing here.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.KeyDef;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A relation variable with a name, a predicate, a heading, key definitions and constraints keyed by error code.
 */
abstract class Relvar extends LockableResource implements ExpressionContext {

	/**
	 * Builds a heading from attribute names alone, looking up each attribute's type in the
	 * engine's attribute descriptors; onCommitTime only selects which lookup overload is used.
	 */
	static Heading headingOf(Set<NameIdentifier> attributeNameIdentifiers, Transaction s, boolean onCommitTime) {
		Map<NameIdentifier, TypeDeclaration> types = new HashMap<>();
		for (NameIdentifier attributeNameIdentifier : attributeNameIdentifiers) {
			types.put(attributeNameIdentifier,
					(onCommitTime ? ServerEngine.getAttributeDescriptor(attributeNameIdentifier, s, onCommitTime)
							: ServerEngine.getAttributeDescriptor(attributeNameIdentifier, s)).getTypeDeclaration());
		}
		return new Heading(types, false);
	}

	private Heading heading;

	private List /*<KeyDef>*/keys;

	private Map /*<Long, ErrorKeyDef>*/constraints;

	/**
	 * Validates new constraints against a heading and returns them as a list in their given order.
	 * For example, with heading {A,B}, a constraint on {A,C} throws code 152 naming {C}. Two
	 * constraints that both use error code 5 make the second one throw code 386.
	 */
	static LinkedList checkConstraints(Heading heading, ErrorKeyDef[] newConstraints, NameIdentifier relvarIdentifier) {
		//each constraint may only use attributes of the heading, and its error code must be unique
		TreeSet constraintCodes = new TreeSet();
		// The set of codes already seen grows as the loop runs, so each duplicate is caught at its
		// second occurrence.
		LinkedList errorCodes = new LinkedList(Arrays.asList(newConstraints));

		for (Object errorCode : errorCodes) {
			ErrorKeyDef e = (ErrorKeyDef) errorCode;
			if (!heading.getAttributeNameIdentifiers().containsAll(e.getAttributeNameIdentifiers()))
				throw new DbmsRuntimeException(152, new String[]{difference(e.getAttributeNameIdentifiers(),
						new HashSet(heading.getAttributeNameIdentifiers())).toString(), relvarIdentifier.getString(), Long.toString(e.getErrorCode())});
			Long c = new Long(e.getErrorCode());
			if (constraintCodes.contains(c))
				throw new DbmsRuntimeException(386, new Object[]{c, relvarIdentifier});
			constraintCodes.add(c);
		}

		return errorCodes;
	}

	/**
	 * Returns a new set holding the members of union that are not in remove; neither argument is
	 * changed.
	 */
	private static Set difference(Set union, Set remove) {
		HashSet differenceSet = new HashSet(union);
		differenceSet.removeAll(remove);
		return differenceSet;
	}

	/**
	 * Constraints are stored in a TreeMap keyed by error code, so iteration follows ascending
	 * codes, and a later constraint with the same code replaces an earlier one.
	 */
	Relvar(NameIdentifier nameIdentifier, String predicate, Heading newDefinition, List newConstraints, List newKeys) {
		this.name = nameIdentifier;
		this.predicate = predicate;
		constraints = new TreeMap();
		this.heading = newDefinition;
		for (Object aNewConstraints : newConstraints) {
			ErrorKeyDef alternateKey = (ErrorKeyDef) aNewConstraints;
			constraints.put(new Long(alternateKey.getErrorCode()), alternateKey);
		}
		// Duplicate keys are dropped through a HashSet, which also makes the order of the key list
		// unspecified.
		if (newKeys == null) keys = new LinkedList();
		else keys = new LinkedList(new HashSet(newKeys));
		//without constraints or keys, the whole heading is the key
		if ((constraints.size() == 0) && (keys.size() == 0))
			keys.add(new KeyDef(newDefinition.getAttributeNameIdentifiers(), false));
	}

	abstract void setRelVarAccess(HashMap accessModes);

	abstract void resolveVariables(HashMap variableReferences);

	abstract void bindParameters(Map parameters);

	abstract void prepareRelVars(HashMap relVarReferences);

	/**
	 * These three statistics all delegate to findAttribute, which throws NotFoundException for an
	 * unknown attribute.
	 */
	final long valueCount(NameIdentifier key, Transaction s) throws NotFoundException {
		return findAttribute(key, s).getValueCount();
	}

	final double frequency(NameIdentifier key, Transaction s) throws NotFoundException {
		return findAttribute(key, s).getFrequency();
	}

	final double standardDeviation(NameIdentifier key, Transaction s) throws NotFoundException {
		return findAttribute(key, s).getStandardDeviation();
	}

	/**
	 * Returns the constraints of this relvar, keyed by error code.
	 */
	final Map getConstraints() {return constraints;}

	final Heading getHeading() {return heading;}

	final NameIdentifier getNameIdentifier() {return name;}

	final String getName() {return name.getString();}

	@Deprecated
	final Set getNonIntervalAttributeNames() {return heading.getAllNonIntervalTypedAttributeNames();}

	final MyReadOnlySet getNonIntervalAttributeNameIdentifiers() {return heading.getAllNonIntervalTypedAttributeNameIdentifiers();}

	/**
	 * Returns a membership check for the tuples of this relvar, or one that never matches if compiling fails.
	 */
	final TupleMembershipCheck newTupleCursor(Transaction s) {
		// The condition map and the containment filter both use the name "CT" plus this object's
		// hash code, so the filter refers to the same tuples that the compiled expression
		// produces.
		try {
			return new RelationContainmentFilter(this.compileAttributes(this.heading.getAttributeNameIdentifiers(),
					new ConditionMap("CT" + hashCode(), this.heading.getAllNonIntervalTypedAttributeNameIdentifiers(), this, s), false, s,
					CollectionFactory.SET_BASED), "CT" + hashCode());
		} catch (ServerException e) {
			return new NeverMatchingFilter();
		}
	}

	/**
	 * Compiles an expression to return the specified attributes of the tuples in this relvar.
	 */
	abstract CompiledExpression compileAttributes(Set requiredAttributes,
	                                              ConditionMap suppliedConditions, boolean useSuppliedConditionsOnly, Transaction transaction, CollectionFactory collectionFactory)
			throws ServerException;

	final String getPredicate() {return predicate;}

	abstract void prepare(Transaction t);

	abstract boolean checkEmpty();

	abstract boolean isLiteral();

	abstract long estimatedSize(Transaction t);

	@Override
	final void onLockAcquired(Transaction sender, boolean dependencies) {}

	@Override
	final void onLockReleased(Transaction release, boolean locks) {}

	@Override
	final void onLockWait(Transaction sender) {}

	@Override
	final void onLockRequest(Transaction sender) {}

	@Override
	final void onLockRemoved(Transaction release) {}

	abstract void collectAttributes(Set attributes);

	/**
	 * This context never defines named expressions, so the estimated size is always 0 and
	 * hasExpression is always false.
	 */
	@Override
	public final long getEstimatedSize(String name, Transaction s) {return 0;}

	@Override
	public final BaseExpression findExpression(NameIdentifier attributeReference, NameIdentifier targetRelvarName, boolean allowNameEvaluation,
	                                           Transaction server) throws ServerMessageException2 {
		// Only attributes of this heading resolve; any other name throws
		// ServerMessageException2.
		if (heading.containsAttribute(attributeReference))
			return new AttributeExpression(attributeReference.getString(), this, server);
		else throw new ServerMessageException2(attributeReference.getString());
	}

	@Override
	public final boolean hasExpression(String name, Transaction d) {return false;}

	/**
	 * Only relation- or tuple-valued attributes carry key specifications; a scalar or unknown name
	 * gives an empty list.
	 */
	@Override
	public final Collection getKeySpecifications(NameIdentifier name, Transaction s) {
		TypeDeclaration d = getHeading().getTypeDeclarationWithoutException(name);
		if (d instanceof NonScalarTypeDeclaration) return ((NonScalarTypeDeclaration) d).getKeySpecifications();
		else return new LinkedList();
	}

	/**
	 * Uses the same "CT"-plus-hash-code name as newTupleCursor, projecting onto the full heading
	 * with set-based collections.
	 */
	@Override
	public final TupleMembershipCheck findRelvar(NameIdentifier newName, Transaction context) {
		return new RelationContainmentFilter(new ProjectedRelationEvaluator(this, newName,
				this.heading.getAttributeNameIdentifiers(), CollectionFactory.SET_BASED), "CT" + hashCode());
	}

	/**
	 * Returns the relation predicate of a non-scalar attribute; any other name gives an empty
	 * string.
	 */
	@Override
	public final String getAttributeText(NameIdentifier name, Transaction s) {
		TypeDeclaration d = getHeading().getTypeDeclarationWithoutException(name);
		if (d instanceof NonScalarTypeDeclaration) return ((NonScalarTypeDeclaration) d).getRelationPredicate();
		else return "";
	}

	@Override
	public Set getNames()        {return heading.getAttributeNameIdentifiers();}

	@Override
	public final String toString() {return "Relvar " + getName();}

	/**
	 * An unknown attribute gets whatever getTypeDeclarationWithoutException returns instead of an
	 * exception.
	 */
	@Override
	public final TypeDeclaration getTypeOf(NameIdentifier attributeReference, Transaction c) {
		return heading.getTypeDeclarationWithoutException(attributeReference);
	}

	/**
	 * The supplied conditions are not used; the result is always a projection of this relvar onto
	 * the requested attributes.
	 */
	@Override
	public final CompiledExpression buildComparison(NameIdentifier name, Set attributes,
	                                                ConditionMap suppliedConditions, boolean useSuppliedConditionsOnly, Transaction transaction, CollectionFactory collectionFactory) {
		return new ProjectedRelationEvaluator(this, name, attributes, collectionFactory);
	}

	abstract String describe() throws UnknownAttributeException;

	abstract String describeFull() throws UnknownAttributeException;

	private NameIdentifier name;

	private String predicate;

}
