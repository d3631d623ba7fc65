package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.AssertObject;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
Expression referring to an attribute name.
*/
final class AttributeExpression
		extends BaseExpression
{
	// Context the attribute is resolved in
	private ExpressionContext context;

	// Estimated size, as the context gives it
	private long estimatedSize;

	// Default width
	static final long DEFAULT_WIDTH = 4;

	/**
	Construct an attributeexpression.
	*/
	AttributeExpression(String attributeName, ExpressionContext con, Transaction trans)
	{
		// Call super constructor
		super(attributeName, con.getTypeOf(NameIdentifier.get(attributeName), trans));

		// Remember context to obtain name
		context = con;

		// Obtain the estimated size
		estimatedSize = con.getEstimatedSize(attributeName, trans);
	}

	/**
	Add the condition that this attribute equals BOOLEAN(TRUE).
	*/
	@Override
	void applyTo(ConditionMap map, Transaction trans)
		throws ServerException
	{
		// A bare attribute used as a condition means attribute = BOOLEAN(TRUE). The literal is
		// parsed against the default context only.
		map.addCondition(new EqualityComparison(this, BaseExpression.fromText("BOOLEAN(TRUE)", null, new ContextChain(null, RelvarNameRegistry.forContext(null)), null, false, null, false)), trans);
	}

	/**
	Assert the expressio has its parameters bound.
	*/
	@Override
	void bindParameters(Map params)
	{
		// By definition an attribute has no open parameters.
	}

	/**
	Collect parameter references of this expression.
	*/
	@Override
	void collectNames(Set set)
	{
		// Does not reference to parameters
	}

	/**
	Collect names of relations in this expression.
	*/
	@Override
	void collectRelVarNames(Set names)
	{
		// No names mentioned at this point
	}

	/**
	The key definitions of the attribute, as the context gives them.
	*/
	@Override
	Collection computeKeyDefs(Transaction trans)
	{
		return context.getKeySpecifications(toUpperCaseName(), trans);
	}

	/**
	Not supported for an attribute.
	*/
	@Override
	TypeDeclaration createReturnType()
	{
		// Any call is an internal error; the type comes from the context in the constructor.
		throw new InternalErrorException();
	}

	/**
	Evaluate an attribute.
	*/
	@Override
	ValueBuffer evaluate(Transaction trans, Map bindings)
	{
		return trans.getValue(context, toUpperCaseName());
	}

	/**
	Return the name of an attribute in uppercase.
	*/
	private NameIdentifier toUpperCaseName()
	{
		// Used for value lookups, rendering and compilation. The index, relvar and existence
		// checks use the text as written.
		return NameIdentifier.get(getExpressionText().toUpperCase());
	}

	/**
	Add this expression to an index if available.
	*/
	@Override
	void addToIndex(ExpressionContext con, Set attrs)
	{
		// Check if the context is equal to this context;
		// if so, this attribute matches, otherwise it doesn't.
		if (con == context)
			attrs.add(NameIdentifier.get(getExpressionText()));
	}

	/**
	Not applicable to an attribute.
	*/
	@Override
	void setRelVarAccess(HashMap map, boolean up)
	{
	}

	/**
	Attributes don't have variables.
	*/
	@Override
	void resolveVariables(HashMap map)
	{
	}

	/**
	Attributes don't keep references to relvars.
	*/
	@Override
	void prepareRelVars(HashMap map)
	{
	}

	/**
	Resolve the relation associated with this name.
	*/
	@Override
	FrequencySample lookupRelation(NameIdentifier name, Transaction trans)
			throws NotFoundException
	{
		return context.findAttribute(name, trans);
	}

	/**
	Render as DELETES(attribute).
	*/
	@Override
	String renderDbms()
	{
		// For attribute X this gives DELETES(X); renderDbmsAlt gives INSERTS(X).
		return "DELETES(" + getExpressionText() + ')';
	}

	/**
	Render as INSERTS(attribute).
	*/
	@Override
	String renderDbmsAlt()
	{
		return "INSERTS(" + getExpressionText() + ')';
	}

	/**
	Return the estimated size of this attribute.
	*/
	@Override
	long count(Transaction trans)
	{
		// Fixed at construction from the context; the transaction argument is ignored.
		return estimatedSize;
	}

	/**
	Return the relvar membership check for this attribute.
	*/
	@Override
	TupleMembershipCheck openCursor(Transaction trans)
	{
		// The attribute's own name is looked up as a relvar in its context.
		return ((TupleMembershipCheck) AssertObject.assertObject(context.findRelvar(NameIdentifier.get(getExpressionText()),trans)));
	}

	/**
	Compile an attribute comparison into a compiledexpression.
	*/
	@Override
	CompiledExpression compileAttributes(Set attrs, ConditionMap suppliedConditions, boolean useSuppliedConditionsOnly, Transaction trans, CollectionFactory factory)
			throws ServerException
	{
		// Try to compile the comparison
		return context.buildComparison(toUpperCaseName(), attrs, suppliedConditions, useSuppliedConditionsOnly, trans, factory);
	}

	/**
	Create a compiled attribute value scalar expression.
	*/
	@Override
	CompiledExpression compileScalar(Transaction trans)
	{
		// The compiled form keeps only the context and the upper-cased name.
		return new AttributeValueExpression(context, toUpperCaseName());
	}

	/**
	Render the contents of this attribute.
	*/
	@Override
	String renderText(Transaction trans)
	{
		return context.getAttributeText(toUpperCaseName(), trans);
	}

	/**
	Return true if an attribute is allowed in an index.
	*/
	@Override
	boolean canUseIndex(ExpressionContext con)
	{
		// Check if the index corresponds to this context
		if ((con == context) && getReturnTypeDeclaration().isIntervalTyped())
			return true;
		else
			return false;
	}

	/**
	An attribute is deterministic.
	*/
	@Override
	boolean isNonDeterministic()
	{
		return false;
	}

	/**
	An attribute is not a literal value.
	*/
	@Override
	boolean isLiteral()
	{
		// Because an attribute is never a literal, the comparison classes abort implication checks
		// that have one on the right side.
		return false;
	}

	/**
	Collect all referenced relvars of this expression.
	*/
	@Override
	protected void collectReferencedVars(Set vars)
	{
		// Do nothing
	}

	/** 
		Check if the attribute can be evaluated yet.
	*/
	
	@Override
	boolean canEvaluateWith(Transaction trans)
	{
		// Checks the text as written, while evaluate uses the upper-cased name.
		return context.hasExpression(getExpressionText(),trans);
	}
}
