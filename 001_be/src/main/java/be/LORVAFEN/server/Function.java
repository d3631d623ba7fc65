/*
 * Builds the GT(T;T) ordering operator for a type and, in evaluate, turns a comparison between an
 * attribute and a column reference or constant into a binding on the analysis context. Two
 * constructors look the operator up by that signature or take a given implementation, then check
 * its shape; the third takes name and implementation as given, without checks.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.util.LinkedList;

class Function extends Operator {
    
    /**
     * For a type named MONEY this gives "GT(MONEY;MONEY)".
     */
    private static String gtSignature(String typeName) {
    	return "GT(" + typeName + ";" + typeName + ")";
    }

    Function(String theName) throws NotFoundException {
	super(gtSignature(theName), OperatorLookup.fromSignature(gtSignature(theName)), ServerEngine.lookupType("BOOLEAN", null));
	// An operator whose return type is not BOOLEAN, ignoring case, is rejected with
	// NotFoundException.
	String returnTypeName = getReturnTypeName();
	if ( !returnTypeName.equalsIgnoreCase("BOOLEAN") ) {
	    throw new NotFoundException(MyMessageFormat.format(Messages.getString("ScalarOrderingOperator.ReturnTypeBoolean"),
	    		new String[] {
			getName(), returnTypeName
		}));
	}
	// The implementation must take exactly two arguments, both of the named type, ignoring case.
	String[] typeNames = getOperatorImplementation().getArgumentTypeNames();
	if ( typeNames.length != 2 ||
	     !typeNames[0].equalsIgnoreCase(theName) ||
	     !typeNames[1].equalsIgnoreCase(theName) ) {
	    throw new NotFoundException(MyMessageFormat.format(Messages.getString("ScalarOrderingOperator.MismatchWithClassName"),
	    		new String[] { getName() }));
	}
    }

    Function(String theName, OperatorImplementation impl) throws NotFoundException {
	super(gtSignature(theName), impl, ServerEngine.lookupType("BOOLEAN", null));
	String returnTypeName = getReturnTypeName();
	if ( !returnTypeName.equalsIgnoreCase("BOOLEAN") ) {
	    throw new NotFoundException(MyMessageFormat.format(Messages.getString("ScalarOrderingOperator.ReturnTypeBoolean"),
	    		new String[] {
			getName(), returnTypeName
		}));
	}
    }

    Function(String theName, OperatorImplementation_V0104 impl, Transaction tx) {
	super(theName, impl, tx);
    }

    @Override
    final void evaluate(AnalysisContext context, LinkedList operands, Transaction tx)
	    throws ConstraintViolationException2 {
	// Needs at least two operands. With the attribute on the left a GreaterThanComparison is
	// built; with it on the right the operands swap and a LessOrEqualComparison is built. If both
	// tests pass the second replaces the first, and if neither does nothing is bound.
	Expression3 operand0 = (Expression3) operands.get(0);
	Expression3 operand1 = (Expression3) operands.get(1);
	Comparison comparison = null;
	if ( operand0 instanceof Attribute2 &&
		 (operand1 instanceof ColumnReference || operand1.isConstant()) ) {
	    Attribute2 leftOperand = (Attribute2) operand0;
	    Expression2 rightOperand = (Expression2) operand1;
	    comparison = new GreaterThanComparison(leftOperand, rightOperand);
	}
	if ( operand1 instanceof Attribute2 &&
		 (operand0 instanceof ColumnReference || operand0.isConstant()) ) {
	    Attribute2 leftOperand = (Attribute2) operand1;
	    Expression2 rightOperand = (Expression2) operand0;
	    comparison = new LessOrEqualComparison(leftOperand, rightOperand);
	}
	if ( comparison != null ) {
	    context.addBinding(comparison, tx);
	}
    }
    
}
