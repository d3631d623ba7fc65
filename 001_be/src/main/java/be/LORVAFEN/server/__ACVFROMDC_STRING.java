/*
 * Compiles a relational expression given as a STRING and returns the source name of the compiled
 * relation operator as a STRING. Only the session path works, because compiling needs the
 * transaction.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedList;

final class __ACVFROMDC_STRING implements OperatorImplementationServerInternal {

	static final String[] argumentTypeNames = {"STRING"};

	@Override
	public ValueBuffer executeOperator(LinkedList args) {
		// Always throws, since without a transaction there is nothing to compile against.
		throw new ExecutionException();
	}

	@Override
	public ValueBuffer executeWithSession(LinkedList args, Transaction trans) {
		String expression = 
			DbmsStringImplementation.getJavaString((ScalarValueBuffer)args.get(0));
		try {
			RelationOperator ro =
				(RelationOperator)ExpressionCompiler.compile(expression,	trans, null, null, 
					new StringInterner(), true);
			return DbmsStringImplementation.getValueBuffer(ro.getSourceName());
		}
		catch(InvalidValueException ive) {
			// A compile failure becomes an IllegalArgumentException whose message is the
			// expression text as passed in.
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
