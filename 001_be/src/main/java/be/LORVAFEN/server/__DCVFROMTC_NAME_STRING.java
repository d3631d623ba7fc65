/*
 * Expands a type constraint expression for the type named by the first argument and returns the
 * expanded text as a STRING without compiling it. The session path does not read its transaction,
 * and the session-less path throws.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedList;

final class __DCVFROMTC_NAME_STRING implements OperatorImplementationServerInternal {

	static final String[] argumentTypeNames = {"NAME", "STRING"};

	@Override
	public ValueBuffer executeOperator(LinkedList args) {
		throw new ExecutionException();
	}

	@Override
	public ValueBuffer executeWithSession(LinkedList args, Transaction trans) {
		String expression = 
			DbmsStringImplementation.getJavaString((ScalarValueBuffer)args.get(1));
		try {
			ScalarValueBuffer otName = (ScalarValueBuffer)args.get(0);
			String expandedExpression = ServerEngine.expandTypeConstraint(otName, expression);
			// Returned as is; unlike the two compiling operators above, nothing here checks that
			// the text compiles.
			return DbmsStringImplementation.getValueBuffer(expandedExpression);
		}
		catch(InvalidValueException ive) {
			throw new IllegalArgumentException(expression, ive);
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
