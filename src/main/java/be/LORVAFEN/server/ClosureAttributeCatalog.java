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
 * A catalog of the left and right versions of the transitive closure attributes 
 */
final class ClosureAttributeCatalog implements ExpressionContext {
	/**
	 * These prefixes are also put in front of the tuple attribute names by both closure
	 * evaluators, so they must stay identical.
	 */
	final static String leftPrefix = "__L__";
	final static String rightPrefix = "__R__";
	
	/**
	 * The attribute & type mapping in this heading.
	 */
	private Heading heading;
	
	/**
	 * Creates a heading containing all __L__XXX and __R__XXX attributes.
	 * 
	 * @param headingByAttributeType The heading whose attributes are prefixed
	 */
	ClosureAttributeCatalog(Heading headingByAttributeType) {
		// Example: a heading {A, B} gives __L__A, __R__A, __L__B and __R__B, each with its
		// original type; both versions go into the single map prefixedAttributes.
		Map prefixedAttributes = new HashMap();
		for (Iterator i = headingByAttributeType.getAttributeIdentifiersMapping().entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry)i.next();
			prefixedAttributes.put(NameIdentifier.get(ClosureAttributeCatalog.leftPrefix + ((NameIdentifier)e.getKey()).getString()), (TypeDeclaration)e.getValue());
			prefixedAttributes.put(NameIdentifier.get(ClosureAttributeCatalog.rightPrefix + ((NameIdentifier)e.getKey()).getString()), (TypeDeclaration)e.getValue());
		}
		
		this.heading = new Heading(prefixedAttributes, false);
	}

	/**
	 * Always returns false.
	 */
	@Override
	public boolean hasExpression(String text, Transaction eval) {
		return false;	
	}

	/**
	 * Always throws a not found exception.
	 */
	@Override
	public FrequencySample findAttribute(NameIdentifier name, Transaction transaction) throws NotFoundException {
		throw new NotFoundException();
	}

	/**
	 * Always returns 0.
	 */
	@Override
	public long getEstimatedSize(String text, Transaction eval) {
		return 0;	
	}

	/**
	 * Creates attribute expressions for the left/right hand side attributes of this catalog.
	 */
	@Override
	public BaseExpression findExpression(NameIdentifier nameFirst, NameIdentifier targetRelvarName, boolean allowNameEvaluation, Transaction transaction) throws ServerMessageException2 {
		// Only nameFirst is looked up; any name in this catalog resolves to an attribute
		// expression bound to this catalog.
		if (heading.containsAttribute(nameFirst))
			return new AttributeExpression(nameFirst.getString(), this, transaction);
		throw new ServerMessageException2(nameFirst.getString());
	}

	/**
	 * Returns the key specifications of a relation-valued attribute, an empty list otherwise.
	 */
	@Override
	public Collection getKeySpecifications(NameIdentifier name, Transaction transaction) {
		TypeDeclaration td = heading.getTypeDeclarationWithoutException(name);
		return td instanceof NonScalarTypeDeclaration
			? ((NonScalarTypeDeclaration)td).getKeySpecifications() 
			: new LinkedList();
	}

	/**
	 * Always returns null.
	 */
	@Override
	public TupleMembershipCheck findRelvar(NameIdentifier name, Transaction transaction) {
		return null;	
	}

	/**
	 * Creates an attribute value expression for scalar attributes and a projected relation evaluator for
	 * relation-valued ones.
	 */
	@Override
	public CompiledExpression buildComparison(NameIdentifier name, Set attributes, ConditionMap suppliedConditions, boolean useSuppliedConditionsOnly, Transaction transaction, CollectionFactory collectionFactory) {
		try {
			// Here a name outside the catalog is turned into an internal error, not reported as a
			// user error.
			if (heading.getTypeDeclaration(name).isScalar()) {
				return new AttributeValueExpression(this, name);
			} else {
				return new ProjectedRelationEvaluator(this, name, attributes, collectionFactory);
			}
		} catch (NotFoundException e) {
			throw new InternalErrorException(e);
		}
	}

	/**
	 * Returns the relation predicate of a relation-valued attribute, an empty string otherwise.
	 */
	@Override
	public String getAttributeText(NameIdentifier name, Transaction transaction) {
		TypeDeclaration td = heading.getTypeDeclarationWithoutException(name);
		return td instanceof NonScalarTypeDeclaration 
			? ((NonScalarTypeDeclaration)td).getRelationPredicate() 
			: "";
	}

	/**
	 * Delegates straight on to the heading.
	 */
	@Override
	public Set getNames() {
		return heading.getAttributeNameIdentifiers();
	}

	/**
	 * Delegates straight on to the heading.
	 */
	@Override
	public TypeDeclaration getTypeOf(NameIdentifier name, Transaction transaction) {
		// Unlike buildComparison, an unknown name here is reported as an IllegalArgumentException.
		try {
			return heading.getTypeDeclaration(name);
		} catch (NotFoundException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
