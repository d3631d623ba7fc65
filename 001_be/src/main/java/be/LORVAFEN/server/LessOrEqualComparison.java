/*
 * Represents the condition that an attribute relates, through its type's order function, to a
 * right-hand expression, and supports the use of that condition in planning. evaluateAgainst
 * decides statically how this comparison stands against another comparison. matches tests a tuple
 * at run time. negate and withAttribute build related comparisons over the same operands.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableMap;

import java.util.LinkedList;

/**
 * Comparison expressed as $attrib <=.
 * @see GreaterOrEqualComparison
 */
final class LessOrEqualComparison
   implements Comparison
{
   private Attribute2  attribute;
   private Expression2 value;
   
   LessOrEqualComparison(Attribute2 attribute, Expression2 value)
   {
      this.attribute = attribute;
      this.value     = value;
   } // constructor

   @Override
   public boolean isNegated()
   {
      return false;
   } // isNegated

   @Override
   public String getAttributeName()
   {
      return attribute.getReference().getDomainName();
   } // getAttributeName

   @Override
   public Result evaluateAgainst(Comparison rhs, Transaction txn)
         throws ComparisonFailedException, ConstraintViolationException2
   {
     // For these four kinds, the other comparison holds the pairwise rule. It is asked about this
     // one through checkPredicate or evaluateAgainst, and its result is inverted, so each pairing
     // is coded in one class only.
     if (rhs instanceof AttributeComparison)
     {
       return ((AttributeComparison)rhs).
               checkPredicate(this,txn).
               inverse();
     }
     else
     if (rhs instanceof NotEqualComparison)
     {
       return ((NotEqualComparison)rhs).
               evaluateAgainst(this,txn).
               inverse();
     }
     else
     if (rhs instanceof GreaterThanComparison)
     {
       return ((GreaterThanComparison)rhs).
               evaluateAgainst(this,txn).
               inverse();
     }
     else
     if (rhs instanceof GreaterOrEqualComparison)
     {
       return ((GreaterOrEqualComparison)rhs).
               evaluateAgainst(this,txn).
               inverse();
     }
     else
     if (rhs instanceof LessOrEqualComparison)
      {
        LessOrEqualComparison that = (LessOrEqualComparison)rhs;
        if (this.value.isAvailable()     &&
            that.getRightOperand().isAvailable())
         {
           //both sides are constant. Compare them now.
           TypedValue                lv    = this.value.resolveValue(null, null);
           // Constant operands are resolved with a null transaction and null parameters, since no
           // tuple or parameter is involved.
           TypedValue                rv    = that.getRightOperand().resolveValue(null, null);
           AbstractDataType possReplv = lv.getPossRep();
           try
           {
             // The order function comes from this value's possible representation. It is called
             // with the other operand first and this value second, and a ServerAbortException2 is
             // rethrown unchecked as an ExecutionException.
             Function         comparison = possReplv.getOrderSpec();
             LinkedList        arguments  = new LinkedList();
             arguments.addLast(rv);
             arguments.addLast(lv);
             // Worked case: if the order function returns true for (rv, lv), the answer is
             // IMPLIES_TRIVIALLY, and it is the same if it returns false but lv equals rv. Only a
             // false result with unequal values gives IMPLIED_TRIVIALLY.
             if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer)comparison.evaluate(arguments, txn).getValue()))
             {
               return Result.IMPLIES_TRIVIALLY;
             }
             else
             if (lv.equals(rv))
             {
               return Result.IMPLIES_TRIVIALLY;
             }
             else
             {
               return Result.IMPLIED_TRIVIALLY;
             }
           }
           catch (ServerAbortException2 ex)
           {
             throw new ExecutionException(ex);
           }
         }
         else
         {
           //Only one side (or none) itself is constant: can't determine implication statically.
           throw new ComparisonFailedException();
         }
     }
     else
     if (rhs instanceof AttributeEquality)
      {
        // Equality against a constant is judged by the same steps as the branch above.
        AttributeEquality that = (AttributeEquality)rhs;
        if (this.value.isAvailable()     &&
            that.getRightOperand().isAvailable())
         {
           //both sides are constant. Compare them now.
           TypedValue                lv    = this.value.resolveValue(null, null);
           TypedValue                rv    = that.getRightOperand().resolveValue(null, null);
           AbstractDataType possReplv = lv.getPossRep();
           try
           {
             Function         comparison = possReplv.getOrderSpec();
             LinkedList        arguments  = new LinkedList();
             arguments.addLast(rv);
             arguments.addLast(lv);
             if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer)comparison.evaluate(arguments, txn).getValue()))
             {
               return Result.IMPLIES_TRIVIALLY;
             }
             else
             if (lv.equals(rv))
             {
               return Result.IMPLIES_TRIVIALLY;
             }
             else
             {
               return Result.IMPLIED_TRIVIALLY;
             }
           }
           catch (ServerAbortException2 ex)
           {
             throw new ExecutionException(ex);
           }
         }
         else
         {
           //Only one side (or none) itself is constant: can't determine implication statically.
           throw new ComparisonFailedException();
         }
     }
     else
     {
       // Any comparison kind not handled above is rejected with an unchecked exception naming its
       // class.
       throw new UnsupportedOperationException("Unexpected attributecomparison type " +
                                               rhs.getClass().getName());
     }
   } // evaluateAgainst

   @Override
   public Comparison negate()
   {
      // Keeps the same attribute and operand; only the comparison kind changes.
      return new GreaterThanComparison(attribute, value);
   } // negate

   @Override
   public Expression2 getRightOperand()
   {
      return value;
   } // getRightOperand

   @Override
   public void applyToBuffer(ScalarValueBuffer buffer, Row result)
   {
      result.setLowerBound(buffer, false);
   } // applyToBuffer
   
   @Override
   public boolean isSatisfiedBy(Row row)
   {
      return value.matchRow(row, false);
   } // isSatisfiedBy
   
   @Override
   public Comparison withAttribute(Attribute2 attribute)
   {
      return new LessOrEqualComparison(attribute, value);
   } // withAttribute

   @Override
   public boolean matches(
      Tuple2  tuple,
      Transaction  serverState,
      IntersectableMap leftAttributes,
      IntersectableMap rightAttributes)
   {
      // The tuple is read by the attribute reference's domain name, the same name that
      // getAttributeName reports. The operand is resolved with the left-side attributes as its
      // parameters.
      TypedValue  tupleValue       = tuple.attributeValue(attribute.getReference().getDomainName());
      TypedValue  rightTypedValue  = value.resolveValue(serverState, leftAttributes);
      Function comparison      = null;
      try
      {
         // Unlike evaluateAgainst, this takes the order function from the attribute's declared
         // type. The function gets the operand first and the tuple value second, and its boolean
         // buffer is converted to a Java boolean.
         comparison = attribute.getReference().getType().getOrderSpec();
      }
      catch (ServerAbortException2 ex)
      {
         throw new ExecutionException(ex);
      }
      LinkedList       argument   = new LinkedList();
      argument.addLast(rightTypedValue);
      argument.addLast(tupleValue);
      return DbmsBooleanImplementation.getJavaBoolean(
        (ScalarValueBuffer)comparison.evaluate(
                   argument,
                   serverState).getValue());
   } // matches
   
} // LessOrEqualComparison
