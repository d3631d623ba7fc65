/*
 * Expands a type constraint expression for the type named by the first argument. It then compiles
 * the expanded text as a relational expression in the caller's transaction and returns the
 * compiled operator's source name as a STRING. Only the session path works.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedList;

final class __ACVFROMTC_NAME_STRING implements OperatorImplementationServerInternal {

	static final String[] argumentTypeNames = {"NAME", "STRING"};

	@Override
	public ValueBuffer executeOperator(LinkedList args) {
		throw new ExecutionException();
	}

	@Override
	public ValueBuffer executeWithSession(LinkedList args, Transaction trans) {
		// The expression is the second argument, and the type name is read separately as the
		// first.
		String expression = 
			DbmsStringImplementation.getJavaString((ScalarValueBuffer)args.get(1));
		try {
			ScalarValueBuffer otName = (ScalarValueBuffer)args.get(0);
			String expandedExpression = ServerEngine.expandTypeConstraint(otName, expression);
			RelationOperator ro =
				(RelationOperator)ExpressionCompiler.compile(expandedExpression,	trans, null, null, 
					new StringInterner(), true);
			return DbmsStringImplementation.getValueBuffer(ro.getSourceName());
		}
		catch(InvalidValueException ive) {
			// Errors carry the unexpanded expression, not the expanded text that was compiled.
			throw new IllegalArgumentException(expression, ive);
		}
		catch(ViolationException ve) {
			throw new IllegalArgumentException(expression, ve);
		}
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public String getReturnTypeName() {
		return "STRING";
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

}
