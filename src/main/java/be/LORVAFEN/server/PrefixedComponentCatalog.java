/*
 * Serves as an expression context that resolves names only against a heading in which every
 * supplied component appears twice, once under each prefix, with the same type declaration.
 * Expressions built on it can find attributes by these prefixed names and nothing else. It offers
 * no relvars, no stored expressions and no attribute statistics, and it reports an estimated size
 * of zero.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/** 
 * Catalog exposing each given component under two prefixed attribute names.
 */
final class PrefixedComponentCatalog implements ExpressionContext {

	/**
	 * Prepended to each component name, so component X becomes __1__X here and __2__X under
	 * PREFIX_TWO.
	 */
	static final String PREFIX_ONE = "__1__";

	static final String PREFIX_TWO = "__2__";

	private Heading heading;

	/**
	 * Always throws, so this context never provides a frequency sample.
	 */
	@Override
	public FrequencySample findAttribute(NameIdentifier name_attrib, Transaction evaluationContext) throws NotFoundException {
		throw new NotFoundException();
	}

	@Override
	public long getEstimatedSize(String expression, Transaction evaluationContext) {
		return 0;
	}

	/**
	 * Keys must be NameIdentifiers and values TypeDeclarations. Because the two prefixes differ,
	 * the two put calls never collide, so {X, Y} yields the four attributes __1__X, __2__X, __1__Y
	 * and __2__Y.
	 */
	PrefixedComponentCatalog(Map selectorTypeDeclarations) {
		Map prefixedTypeDeclarations = new HashMap();
		Iterator i = selectorTypeDeclarations.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry) i.next();
			prefixedTypeDeclarations.put(NameIdentifier.get(PREFIX_ONE + ((NameIdentifier) e.getKey()).getString()), (TypeDeclaration) e
					.getValue());
			prefixedTypeDeclarations.put(NameIdentifier.get(PREFIX_TWO + ((NameIdentifier) e.getKey()).getString()), (TypeDeclaration) e
					.getValue());
		}
		this.heading = new Heading(prefixedTypeDeclarations, false);
	}

	@Override
	public BaseExpression findExpression(NameIdentifier name_attrib, NameIdentifier targetRelvarName, boolean allowNameEvaluation,
			Transaction evaluationContext) throws ServerMessageException2 {
		// Only prefixed names in the heading resolve; any other name raises
		// ServerMessageException2 carrying that name.
		if (this.heading.containsAttribute(name_attrib)) {
			return new AttributeExpression(name_attrib.getString(), this, evaluationContext);
		} else {
			throw new ServerMessageException2(name_attrib.getString());
		}
	}

	@Override
	public TupleMembershipCheck findRelvar(NameIdentifier relvar_name, Transaction evaluationContext) {
		return null;
	}

	@Override
	public CompiledExpression buildComparison(NameIdentifier name, Set attributes, ConditionMap suppliedConditions,
			boolean useSuppliedConditionsOnly, Transaction transaction, CollectionFactory collectionFactory) {
		try {
			// Scalar attributes are compared as plain values, and relation-valued ones through a
			// projection on the given attributes. A name missing from the heading becomes an
			// InternalErrorException, so callers must pass a prefixed name.
			if (this.heading.getTypeDeclaration(name).isScalar()) {
				return new AttributeValueExpression(this, name);
			} else {
				return new ProjectedRelationEvaluator(this, name, attributes, collectionFactory);
			}
		} catch (NotFoundException e) {
			throw new InternalErrorException(e);
		}
	}

	@Override
	public String getAttributeText(NameIdentifier name_attrib, Transaction evaluationContext) {
		// Returns the relation predicate for a relation-valued attribute, and an empty string
		// whenever the lookup yields no non-scalar declaration.
		TypeDeclaration type = this.heading.getTypeDeclarationWithoutException(name_attrib);
		if (type instanceof NonScalarTypeDeclaration) {
			return ((NonScalarTypeDeclaration) type).getRelationPredicate();
		} else {
			return "";
		}
	}

	@Override
	public Set getNames() {
		return this.heading.getAttributeNameIdentifiers();
	}

	@Override
	public TypeDeclaration getTypeOf(NameIdentifier name_attrib, Transaction evaluationContext) {
		// An unknown name surfaces as an IllegalArgumentException that wraps the
		// NotFoundException.
		try {
			return this.heading.getTypeDeclaration(name_attrib);
		} catch (NotFoundException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	@Override
	public Collection getKeySpecifications(NameIdentifier name_attrib, Transaction evaluationContext) {
		// Non-relation attributes get a fresh empty list rather than null.
		TypeDeclaration type = this.heading.getTypeDeclarationWithoutException(name_attrib);
		if (type instanceof NonScalarTypeDeclaration) {
			return ((NonScalarTypeDeclaration) type).getKeySpecifications();
		} else {
			return new LinkedList();
		}
	}

	@Override
	public boolean hasExpression(String name_expression, Transaction evaluationContext) {
		return false;
	}

}
