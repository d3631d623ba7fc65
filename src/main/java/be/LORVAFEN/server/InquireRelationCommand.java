/*
 * Runs an inquiry by parsing the command's expression text against the relvar names of the
 * evaluation context. It rejects anything that is not a relvar expression, evaluates it in the
 * same transaction, and returns its tuples as a sorted relation. The order follows the requested
 * attribute names when there are any, and otherwise follows TupleHashOrderer.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ByAttributesTupleBufferOrderer;
import be.LORVAFEN.client.ServerCommand;
import be.LORVAFEN.client.ServerInquireCommand;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.StringToNameIdentifierTransformer;
import be.LORVAFEN.util.MyReadOnlySet;

import java.util.List;
import java.util.TreeSet;

final class InquireRelationCommand extends AbstractRelationHolder {

	private static InquireRelationCommand instance = new InquireRelationCommand();

	static InquireRelationCommand getInstance() {
		return instance;
	}

	private InquireRelationCommand() {
	}

	// ///////////////////////////////////////////////////////////////////////////////

	Relation execute(ServerCommand commandDescription, Transaction evaluationContext) {

		String queryString = ((ServerInquireCommand) commandDescription).getExpressionText();
		List orderByAttributes = ((ServerInquireCommand) commandDescription).getOrderByAttributeNames();

		BaseExpression expressionToReevaluate = BaseExpression.fromText(queryString, null, new ContextChain(null, RelvarNameRegistry.forContext(evaluationContext)), null, false, evaluationContext, true);

		// Any text that parses to something other than a RelvarExpression raises error 342, with
		// the query text as its only argument.
		if (!(expressionToReevaluate instanceof RelvarExpression)) {
			throw new DbmsRuntimeException(342L, new String[] { queryString });
		}


		// Compiling and evaluating both use the caller's transaction, and the cast expects a
		// RelationBuffer whose tuple buffer set is copied into the sorted set below.
		MyReadOnlySet resultBuffers = ((RelationBuffer) expressionToReevaluate.compileValue(evaluationContext).evaluate(evaluationContext,
				null)).getTupleBufferSet();
		Heading returnHeading = ((NonScalarTypeDeclaration) expressionToReevaluate.getReturnTypeDeclaration()).getHeading();

		// With a non-empty list, such as ["NAME"], the tuples are ordered by those attributes of
		// returnHeading, and the names are turned into identifiers by the string transformer. With
		// an empty list, TupleHashOrderer decides the order.
		TreeSet resultBufferSet = new TreeSet(
				orderByAttributes.size() > 0 ? new ByAttributesTupleBufferOrderer(orderByAttributes, returnHeading,
						StringToNameIdentifierTransformer.getInstance())
						: TupleHashOrderer.getInstance());
		resultBufferSet.addAll(resultBuffers);
		return new Relation(returnHeading, new RelationBuffer(resultBufferSet, true));

	} // Relation execute(ServerCommand commandDescription, Transaction
	// evaluationContext)

}
