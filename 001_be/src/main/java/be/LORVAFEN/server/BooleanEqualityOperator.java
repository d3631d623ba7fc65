/*
 * An equality operator whose result type is BOOLEAN. While a cursor is being prepared, it checks
 * whether one argument is an Attribute2 and the other is a column reference or a constant. When
 * that holds, it records the pair as an AttributeComparison binding on the attribute set.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.EQ_BOOLEAN_BOOLEAN;
import be.LORVAFEN.typeimplementations.OperatorImplementation;

import java.util.LinkedList;

class BooleanEqualityOperator extends Operator {
	BooleanEqualityOperator(String name, EQ_BOOLEAN_BOOLEAN implementation, AbstractDataType type) {
		super(name, implementation, type);
	}

	BooleanEqualityOperator(String name, OperatorImplementation implementation) {
		// This form looks up the BOOLEAN result type itself, passing a null transaction.
		super(name, implementation, ServerEngine.lookupType("BOOLEAN", null));
	}

	@Override
	final void evaluate(AttributeSet attributes, LinkedList args, Transaction transaction) throws ConstraintViolationException2 {
		// Only the first two arguments are read; both must be Expression3 instances or the casts
		// fail.
		Expression3 leftExpr = (Expression3) args.get(0);
		Expression3 rightExpr = (Expression3) args.get(1);
		Attribute2 attribute = null;
		Expression2 constant = null;
		if (leftExpr instanceof Attribute2 && (rightExpr instanceof ColumnReference || rightExpr.isConstant())) {
			attribute = (Attribute2) leftExpr;
			constant = (Expression2) rightExpr;
		}
		// If both patterns match, this later check wins, so the right-hand Attribute2 is the one
		// that gets bound.
		if (rightExpr instanceof Attribute2 && (leftExpr instanceof ColumnReference || leftExpr.isConstant())) {
			attribute = (Attribute2) rightExpr;
			constant = (Expression2) leftExpr;
		}
		// When neither pattern matches, no binding is added and evaluate has no effect.
		if (attribute != null) {
			attributes.addBinding(new AttributeComparison(attribute, constant), transaction);
		}
	}
}
