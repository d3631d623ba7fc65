/*
 * Answers an expression context's questions from the attributes of a single heading. A scalar
 * attribute compiles to a value expression, and a relation-valued attribute compiles to a
 * projection over the attributes asked for; findRelvar wraps that projection in a containment
 * filter. Type, predicate and key lookups read the attribute's type declaration.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;

/**
 * Resolves names against one heading only. Relvar and expression lookups never succeed here:
 * findAttribute always throws, getEstimatedSize returns 0 and hasExpression returns false.
 */
final class HeadingResolver implements ExpressionContext {

	private final Heading heading;

	HeadingResolver(Heading heading) {
		this.heading = heading;
	}

	@Override
	public FrequencySample findAttribute(NameIdentifier name, Transaction transaction) throws NotFoundException {
		throw new NotFoundException();
	}

	@Override
	public long getEstimatedSize(String selectorName, Transaction transaction) {
		return 0;
	}

	@Override
	public BaseExpression findExpression(NameIdentifier attributeName, NameIdentifier targetRelvarName, boolean allowNameEvaluation, Transaction transaction) throws ServerMessageException2 {
		// Only attributes of the heading resolve. Any other name throws ServerMessageException2.
		if (heading.containsAttribute(attributeName))
			return new AttributeExpression(attributeName.getString(), this, transaction);
		throw new ServerMessageException2(attributeName.getString());
	}

	@Override
	public TupleMembershipCheck findRelvar(NameIdentifier name, Transaction transaction) {
		try {
			// A scalar attribute cannot act as a relation. That case, and an unknown name, both
			// raise InternalErrorException.
			if (heading.getTypeDeclaration(name).isScalar())
				throw new InternalErrorException();
			// The projection covers every attribute of the nested relation's own heading. It is
			// built with an empty condition map, without restricting to those conditions, and with
			// set-based collections.
			return new RelationContainmentFilter(buildComparison(name, ((NonScalarTypeDeclaration) heading.getTypeDeclaration(name)).getHeading().getAttributeNameIdentifiers(), new ConditionMap(), false, transaction, CollectionFactory.SET_BASED), null);
		} catch (NotFoundException e) {
			throw new InternalErrorException();
		}
	}

	@Override
	public CompiledExpression buildComparison(NameIdentifier name, Set attributes, ConditionMap suppliedConditions, boolean useSuppliedConditionsOnly, Transaction transaction, CollectionFactory collectionFactory) {
		try {
			// Scalar attributes give their value. Relation-valued attributes are projected onto
			// attributes.
			if (heading.getTypeDeclaration(name).isScalar()) {
				return new AttributeValueExpression(this, name);
			} else {
				return new ProjectedRelationEvaluator(this, name, attributes, collectionFactory);
			}
		} catch (NotFoundException e) {
			throw new InternalErrorException(e);
		}
	}

	@Override
	public Set getNames() {
		// The names offered are exactly the heading's attribute identifiers.
		return heading.getAttributeNameIdentifiers();
	}

	@Override
	public TypeDeclaration getTypeOf(NameIdentifier name, Transaction transaction) {
		try {
			return heading.getTypeDeclaration(name);
		} catch (NotFoundException e) {
			// An unknown attribute name is reported as an IllegalArgumentException that keeps the
			// original message and cause.
			throw new IllegalArgumentException(e.getMessage(), e); 
		}
	}

	@Override
	public String getAttributeText(NameIdentifier name, Transaction transaction) {
		// An attribute that is not relation-valued gets the empty string, and so does an unknown
		// name if the lookup yields null.
		TypeDeclaration typeDeclaration = heading.getTypeDeclarationWithoutException(name);
		return ((typeDeclaration instanceof NonScalarTypeDeclaration)? 
			((NonScalarTypeDeclaration)typeDeclaration).getRelationPredicate(): "");
	}

	@Override
	public Collection getKeySpecifications(NameIdentifier name, Transaction transaction) {
		// Scalar or unresolved attributes get an empty list, so callers can iterate without a null
		// check.
		TypeDeclaration typeDeclaration = heading.getTypeDeclarationWithoutException(name);
		return ((typeDeclaration instanceof NonScalarTypeDeclaration)? 
			((NonScalarTypeDeclaration)typeDeclaration).getKeySpecifications(): new LinkedList());
	}

	@Override
	public boolean hasExpression(String name, Transaction transaction) {
		return false;
	}

}
