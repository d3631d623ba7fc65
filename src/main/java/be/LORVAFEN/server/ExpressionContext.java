package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.NotFoundException;

import java.util.Collection;
import java.util.Set;

/**
A context is a database object that maintains identifiers and their associated
values.
*/
interface ExpressionContext
{
	/**
	Returns the expression matching the specified name.
	@param allowNameEvaluation True if a name is resolved through the transaction (its own
	relations), false if through the system catalog.
	@return The expression found in the context.
	@throws ServerMessageException2 If the name is not found.
	*/
	BaseExpression findExpression(NameIdentifier name, NameIdentifier targetRelvarName, boolean allowNameEvaluation, Transaction trans)
		throws ServerMessageException2;

	/**
	Find the relvar in this context with the given name.
	@param name The name of the relvar to return.
	@param trans The transaction for which to return the tuple.
	@return The membership check indicating the availability of tuples.
	*/
	TupleMembershipCheck findRelvar(NameIdentifier name, Transaction trans);

	/**
	Create the attribute comparison.
	*/
	CompiledExpression buildComparison(NameIdentifier name, Set attributes, ConditionMap suppliedConditions, boolean useSuppliedConditionsOnly, Transaction transaction, CollectionFactory collectionFactory)
		throws ServerException;

	/**
	Render the text found in an attribute.
	@param name The name of the attribute to get the text from.
	@param trans The transaction in which this text is retrieved.
	@return The text found in the attribute.
	*/
	String getAttributeText(NameIdentifier name, Transaction trans);

	/**
	Return a set of all identifier in this context.
	@return The set with attribute names.
	*/
	Set getNames();

	/**
	Return the type found in the context by the identifier.
	@param name The name of the attribute.
	@return The type corresponding to the name.
	*/
	TypeDeclaration getTypeOf(NameIdentifier name, Transaction trans);

	/**
	Find the attribute in this context with the given name.
	@param name The name of the attribute to return.
	@param trans The transaction for which to return the tuple.
	@return The sample for the attribute.
	@throws NotFoundException If the attribute is not found.
	*/
	FrequencySample findAttribute(NameIdentifier name, Transaction trans)
		throws NotFoundException;

	/**
	Get the estimated size of the named expression.
	@param name The name of the expression to get the estimated size of.
	@return The estimated size of the expression.
	*/
	long getEstimatedSize(String name, Transaction trans);

	/**
	Return the key specifications (KeyDef) of the specified relation-valued attribute (for the
	relvar registry, of the named relvar).
	@param attribute The name of the attribute to return the key specifications for.
	@param trans The transaction to return the key specifications for.
	@return The collection of key specifications, empty where the name has none.
	*/
	Collection getKeySpecifications(NameIdentifier attribute, Transaction trans);

	/**
	Check whether an expression matching the specified name exists.
	@param name The name of the expression to match.
	*/
	boolean hasExpression(String name, Transaction trans);
}
