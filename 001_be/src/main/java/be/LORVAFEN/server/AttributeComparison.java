package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableMap;

import java.util.LinkedList;

// Comparison testing the attribute for equality with the expression.
final class AttributeComparison implements Comparison {

	private Attribute2 attribute;
	private Expression2 expression;
	
	/**
	Create a new AttributeComparison of the given attribute with the given expression.
	 */
	AttributeComparison(final Attribute2 aAttribute, final Expression2 aExpr) {
		expression = aExpr;
		attribute = aAttribute;
	}
	
	/**
	Return the tested attribute of this attribute comparison.
	 */
	Attribute2 getAttribute() {
		return attribute;
	}


	 /*
   * @see be.LORVAFEN.server.Comparison#isComparison()
	 */
  @Override
  public boolean isComparison() {
		return true;
	}

  
   /*
   * Return the name of the tested attribute.
    *
    * @see be.LORVAFEN.server.Comparison#getAttributeName()
    */
  @Override
  public String getAttributeName() {
    return attribute.getDefinition().getName();
  }	
	
  /**
   * Given a Comparison comparison and a transaction's currently applicable session
   * state, check whether the predicate represented by this Comparison
   * implies the predicate represented by comparison.
   * 
   * @ensures 
   * If this comparison implies <code>comparison</code> then <code>result == </code>Result.IMPLIED<br>
   * else if it contradicts <code>comparison</code> then ConstraintViolationException2 is thrown<br>
   * else ComparisonFailedException is thrown
   * 
   * @see be.LORVAFEN.server.Comparison#checkPredicate(be.LORVAFEN.server.Comparison, be.LORVAFEN.server.SessionState)
   */
  @Override
  public Result checkPredicate(final Comparison comparison, SessionState sp) throws ComparisonFailedException, ConstraintViolationException2 {
		// The comparison kinds are tried in order; an unlisted kind ends in
		// UnsupportedOperationException rather than a ComparisonFailedException.
		if (comparison instanceof AttributeComparison) {
			final AttributeComparison atc = (AttributeComparison) comparison;
			//if this.expr and atc.expr are ground terms return IMPLIED if they are equal, or throw a constraint violation if they differ.
			if (expression.isConstant() && atc.getExpression().isConstant()) {
				// Both expressions are ground terms here, so no session state or cursors are
				// needed to compute them.
				final Value v1 = expression.computeValue(null, null);
				final Value v2 = atc.getExpression().computeValue(null, null);
				if (v1.equals(v2)) return Result.IMPLIED;
				else throw new ConstraintViolationException2(v1.toText()+'='+v2.toText());
			}
			//else if this.expr and atc.expr are both column references to the same column return IMPLIED else this is no constraint that can be used.
			else if ((expression instanceof ColumnReference) && (atc.expression instanceof ColumnReference) && (((ColumnReference)expression).getColumn().equals(((ColumnReference)atc.expression).getColumn()))) return Result.IMPLIED;
			else throw new ComparisonFailedException();
		} 
		else if (comparison instanceof NotEqualComparison) {
			final Expression2 expr = ((NotEqualComparison)comparison).getExpression();
			if (expression.isConstant() && expr.isConstant()) {
				final Value v1 = expression.computeValue(null, null); //the argument session states are not important as this.expr and expr are ground terms
				final Value v2 = expr.computeValue(null,null);
				if (v1.equals(v2)) throw new ConstraintViolationException2(v1.toText()+"!="+v2.toText());
				else return Result.IMPLIED;
			} else if (expression instanceof ColumnReference && expr instanceof ColumnReference && ((ColumnReference)expression).getColumn().equals(((ColumnReference)expr).getColumn()))
				throw new ConstraintViolationException2(expression.getExpressionText()+"!="+expr.getExpressionText());
			else throw new ComparisonFailedException();
		}
		else if (comparison instanceof GreaterThanComparison) {
			final Expression2 expr = ((GreaterThanComparison)comparison).getExpression();
			if (expression.isConstant() && expr.isConstant()) {
				final Value v1 = expression.computeValue(null, null);
				final Value v2 = expr.computeValue(null,null);
				final AbstractDataType adt = v1.getType();
				try {
					// The order function is called with (v1, v2); when it yields false, v1 = v2
					// cannot satisfy the greater-than test and the predicate is contradicted.
					final Function f = adt.getOrderSpec();
					final LinkedList arg = new LinkedList();
					arg.addLast(v1);
					arg.addLast(v2);
					if (!DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer)f.invoke(arg, sp).getBuffer())) {
						throw new ConstraintViolationException2(v1.toText()+">"+v2.toText());
					} else return Result.IMPLIED;
				} catch (ServerAbortException e) {
					throw new ExecutionException(e);
				}
			} else if (expression instanceof ColumnReference && expr instanceof ColumnReference && ((ColumnReference)expression).getColumn().equals(((ColumnReference)expr).getColumn()))
				throw new ConstraintViolationException2(expression.getExpressionText()+">"+expr.getExpressionText());
			else throw new ComparisonFailedException();
		}
		else if (comparison instanceof GreaterOrEqualComparison) {
			final Expression2 expr = ((GreaterOrEqualComparison)comparison).getExpression();
			if (expression.isConstant() && expr.isConstant()) {
				final Value v1 = expression.computeValue(null, null);
				final Value v2 = expr.computeValue(null,null);
				final AbstractDataType adt = v1.getType();
				try {
					final Function f = adt.getOrderSpec();
					final LinkedList arg = new LinkedList();
					arg.addLast(v1);
					arg.addLast(v2);
					// Greater-or-equal also holds when the values are equal, so a false order
					// result is only a contradiction when v1 and v2 differ.
					if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer)f.invoke(arg, sp).getBuffer())) return Result.IMPLIED;
					else if (!v1.equals(v2)) {
							throw new ConstraintViolationException2(v1.toText()+">"+v2.toText());
					} else return Result.IMPLIED;
				} catch (ServerAbortException e) {
					throw new ExecutionException(e);
				}
			} else if (expression instanceof ColumnReference && expr instanceof ColumnReference && ((ColumnReference)expression).getColumn().equals(((ColumnReference)expr).getColumn()))
				return Result.IMPLIED;
			else throw new ComparisonFailedException();
		}
		else if (comparison instanceof LessOrEqualComparison) {
			final Expression2 expr = ((LessOrEqualComparison)comparison).getExpression();
			if (expression.isConstant() && expr.isConstant()) {
				final Value v1 = expression.computeValue(null, null);
				final Value v2 = expr.computeValue(null,null);
				final AbstractDataType adt = v1.getType();
				try {
					final Function f = adt.getOrderSpec();
					final LinkedList arg = new LinkedList();
					// The arguments are passed reversed (v2, v1) so that the same order function
					// answers the less-or-equal test.
					arg.addLast(v2);
					arg.addLast(v1);
					if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer)f.invoke(arg, sp).getBuffer())) return Result.IMPLIED;
					else if (!v1.equals(v2)) {
							throw new ConstraintViolationException2(v1.toText()+"<="+v2.toText());
					} else return Result.IMPLIED;
				} catch (ServerAbortException e) {
					throw new ExecutionException(e);
				}
			} else if (expression instanceof ColumnReference && expr instanceof ColumnReference && ((ColumnReference)expression).getColumn().equals(((ColumnReference)expr).getColumn()))
				return Result.IMPLIED;
			else throw new ComparisonFailedException();
		}
		else if (comparison instanceof AttributeEquality) {
			final Expression2 expr = ((AttributeEquality)comparison).getExpression();
			if (expression.isConstant() && expr.isConstant()) {
				final Value v1 = expression.computeValue(null, null);
				final Value v2 = expr.computeValue(null,null);
				final AbstractDataType adt = v1.getType();
				try {
					final Function f = adt.getOrderSpec();
					final LinkedList arg = new LinkedList();
					// Arguments reversed as in the less-or-equal branch; an equal pair is still
					// IMPLIED through the equals test below.
					arg.addLast(v2);
					arg.addLast(v1);
					if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer)f.invoke(arg, sp).getBuffer())) return Result.IMPLIED;
					else if (!v1.equals(v2)) {
							throw new ConstraintViolationException2(v1.toText()+"<"+v2.toText());
					} else return Result.IMPLIED;
				} catch (ServerAbortException e) {
					throw new ExecutionException(e);
				}
			} else if (expression instanceof ColumnReference && expr instanceof ColumnReference && ((ColumnReference)expression).getColumn().equals(((ColumnReference)expr).getColumn()))
				return Result.IMPLIED;
			else throw new ComparisonFailedException();
		}
		else throw new UnsupportedOperationException("Unexpected attributecomparison type "+comparison.getClass().getName());
	}

  
  /* (non-Javadoc)
   * @see be.LORVAFEN.server.Comparison#negate()
   */
  @Override
  public Comparison negate() {
    // The negation of an equality test is the not-equal test on the same attribute and expression.
    return new NotEqualComparison(attribute, expression);
  }

  @Override
  public Expression2 getExpression() {
    return expression;
  }

  
  /* (non-Javadoc)
   * @see be.LORVAFEN.server.Comparison#collectBoundTuple(be.LORVAFEN.typeimplementations.ScalarValueBuffer, be.LORVAFEN.server.Row)
   */
  @Override
  public void collectBoundTuple(ScalarValueBuffer sorter, Row b) {
    // Equality pins the attribute from both sides, so the value is added as an inclusive lower
    // bound and an inclusive upper bound.
    b.addLowerBound(sorter,true);
    b.addUpperBound(sorter,true);
  }
  

  //tests the validity of the expression in comparison with the given row
  @Override
  public boolean isValidFor(Row b) {
    // The non-short-circuit & means both bound checks are always evaluated.
    return (expression.isLowerBoundFor(b, true)) & (expression.isUpperBoundFor(b, true));
  }
    
  @Override
  public Comparison withAttribute(Attribute2 anAttribute) {
    return new AttributeComparison(anAttribute,expression);
  }

  //tests if the tuple has the same value for this comparison's attribute as the expression value
  @Override
  public boolean matchesTuple(Restriction t, SessionState session, IntersectableMap cursors, IntersectableMap resultBuffers) {    
    // The expression is computed against the current cursors, so it may refer to columns of outer
    // rows.
    return expression.computeValue(session, cursors).equals(t.getAttributeValue(attribute.getDefinition().getName()));    
  }

	@Override
	public String toString() {
	  return AttributeComparison.class.getSimpleName() + ":" + expression.getExpressionText();
  }

}
