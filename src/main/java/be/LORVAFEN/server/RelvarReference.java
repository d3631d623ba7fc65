/*
 * Wraps a Relvar as a relational expression. Most calls delegate directly to the wrapped relvar.
 * Its key definitions come from the relvar's constraints, and its row count is the relvar's size
 * estimate, cached on first use. It declines index use and direct evaluation, and it reports
 * itself nondeterministic unless the relvar is literal.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.KeyDef;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.NotFoundException;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * A reference to a relvar; its tuples are the relvar's constraints or, if there are none, a key over the whole heading.
 */
final class RelvarReference extends RelvarExpression {

	/**
	 * -1 marks the size as not yet computed; any negative estimate is recomputed on each call.
	 */
	private long cachedSize = -1L;

	private Relvar relvar;

	RelvarReference(Relvar relvar) {
		super(relvar.getName());
		this.relvar = relvar;
	}

	@Override
	void collectNames(Set namesWithValues) {
		namesWithValues.add(relvar.getNameIdentifier().getValueBuffer());
	}

	@Override
	void bindParameters(Map parameters) {
		relvar.bindParameters(parameters);
	}

	@Override
	void collectRelVarNames(Set registry) {
	}

	/**
	 * With any constraints, their values are returned in ascending error-code order. Otherwise a
	 * single key over every heading attribute is returned; the relvar's own key list is not
	 * consulted.
	 */
	@Override
	Collection computeKeyDefs(Transaction s) {
		Map constraints = relvar.getConstraints();
		if (constraints.size() > 0) return new LinkedList(constraints.values());
		return MyLinkedList
				.createList(new KeyDef[] {new KeyDef(relvar.getHeading().getAttributeNameIdentifiers(), false)});
	}

	@Override
	TypeDeclaration createReturnType() {
		return TypeDeclaration.getTypeDeclaration(relvar.getHeading(), TYPENAMES.RELATION_I);
	}

	@Override
	void addToIndex(ExpressionContext externalDefinitions, Set groupNames) {
	}

	@Override
	void setRelVarAccess(HashMap accessModes, boolean selectSU) {
		relvar.setRelVarAccess(accessModes);
	}

	@Override
	void resolveVariables(HashMap variableReferences) {
		relvar.resolveVariables(variableReferences);
	}

	@Override
	void prepareRelVars(HashMap relVarReferences) {
		relvar.prepareRelVars(relVarReferences);
	}

	@Override
	FrequencySample lookupRelation(NameIdentifier name, Transaction s) throws NotFoundException {
		return relvar.findAttribute(name, s);
	}

	@Override
	String renderDbms() throws UnknownAttributeException {
		return relvar.describe();
	}

	@Override
	String renderDbmsAlt() throws UnknownAttributeException {
		return relvar.describeFull();
	}

	/**
	 * The first call fixes the result, so later changes to the relvar's estimate are not seen by
	 * this reference.
	 */
	@Override
	long count(Transaction s) {
		if (cachedSize < 0) cachedSize = relvar.estimatedSize(s);
		return cachedSize;
	}

	@Override
	TupleMembershipCheck openCursor(Transaction s) {
		return relvar.newTupleCursor(s);
	}

	@Override
	CompiledExpression compileAttributes(Set needed, ConditionMap suppliedConditions, boolean useSuppliedConditionsOnly,
	                                     Transaction s, CollectionFactory factory) throws ServerException {
		return relvar.compileAttributes(needed, suppliedConditions, useSuppliedConditionsOnly, s, factory);
	}

	/**
	 * A relvar reference has no scalar form, so it returns null.
	 */
	@Override
	CompiledExpression compileScalar(Transaction s) {
		return null;
	}

	@Override
	String renderText(Transaction s) {
		return relvar.getPredicate();
	}

	@Override
	boolean canUseIndex(ExpressionContext groupNames) {
		return false;
	}

	/**
	 * The reverse of isLiteral: only a literal relvar counts as deterministic.
	 */
	@Override
	boolean isNonDeterministic() {
		return !relvar.isLiteral();
	}

	@Override
	boolean canEvaluateWith(Transaction s) {
		return false;
	}

	@Override
	boolean isLiteral() {
		return relvar.isLiteral();
	}

	@Override
	void collectReferencedVars(Set referencedAttributes) {
		relvar.collectAttributes(referencedAttributes);
	}

	@Override
	public String toString() {
		return "Reference " + Integer.toHexString(hashCode()) + " to " + relvar.getName();
	}

}
