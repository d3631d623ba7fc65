package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.Map;

/**
Attribute value expression.
*/
final class AttributeValueExpression
	extends CompiledExpression
{
	// The name of the attribute
	private NameIdentifier name;

	// The expression context containing this attribute
	private ExpressionContext context;

	/**
	Construct a compiled attribute value expression.
	*/
	AttributeValueExpression(ExpressionContext con, NameIdentifier attrName)
	{
		// Remember name and context
		context = con;
		name = attrName;
	}

	/**
	Return the value in this expression for the specified transaction.
	*/
	@Override
	ValueBuffer evaluate(Transaction trans, Map bindings)
	{
		// Nothing is cached; every call asks the transaction again.
		return trans.getValue(context, name);
	}

	/**
	Attributes always count as zero.
	*/
	@Override
	long count(Transaction trans)
	{
		// Always zero, whatever the transaction.
		return 0;
	}
}
