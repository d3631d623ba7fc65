package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Computes the part of the first INTERVAL that is not covered by the second one.
 */
/* package */final class IntervalMinusOperatorImplementation implements OperatorImplementation_V0104 {

   /** Expects two INTERVAL symbols only */
   private String[] argumentTypes;

   /** Operator which tests whether the first INTERVAL lies within the second one */
   private IntervalWithinOperator containsCheck;

   /** Test operator intervals overlap... */
   private IntervalOverlapsOperator firstOperator;

   /** Operator which compares end points */
   private OperatorImplementation comparatorOperator;
   
   /** Operator which tests whether the difference would split the first INTERVAL in two */
   private SplitCheckRef splitCheck;

   /** Size of the INTERVAL's bounds */
   private int valueSize;
   
   /* package */ IntervalMinusOperatorImplementation(final AbstractDataType firstAndResultType, final IntervalOverlapsOperator firstOperator, final IntervalWithinOperator containsCheck, final String intervalType, final SplitCheckRef splitCheck, final OperatorImplementation comparatorOperator) {
      // The comparator is called as (second start, first start) and must answer whether the second
      // begins after the first.
      this.comparatorOperator = comparatorOperator;
      this.splitCheck = splitCheck;
      // End point size comes from the first argument's type, which is also the result type.
      this.valueSize = firstAndResultType.getPhysicalSize(firstAndResultType.getMaxSize());
      this.firstOperator = firstOperator;
      this.containsCheck = containsCheck;
      this.argumentTypes = new String[]{ intervalType, intervalType };
   }   

   @Override
   public String[] getArgumentTypeNames() { return this.argumentTypes; }

   @Override
   public String getReturnTypeName() { return this.argumentTypes[0]; }

   @Override
   public boolean isDeterministic() { return true; }

   @Override
   public ValueBuffer executeOperator(final LinkedList arguments) {
      // Extract left hand side argument
      final ValueBuffer firstBufferClass = (ValueBuffer) arguments.getFirst();
      final ByteBuffer firstBuffer = ((ScalarValueBuffer) firstBufferClass).getByteBuffer();

      // Extract right hand side argument
      final ByteBuffer secondBuffer = ((ScalarValueBuffer) arguments.getLast()).getByteBuffer();
      
      // Extract components for first argument (LHS)
      final ByteBuffer firstIntervalStart = (ByteBuffer) ((ByteBuffer) firstBuffer.position(0)).slice().limit(this.valueSize);
      final short firstIntervalFlags = ((ByteBuffer) firstBuffer.position(this.valueSize)).getShort();
      final ByteBuffer firstIntervalEnd = (ByteBuffer) ((ByteBuffer) firstBuffer.position(this.valueSize + Short.SIZE / Byte.SIZE)).slice().limit(this.valueSize);
      
      // Extract components for second argument (RHS)
      final ByteBuffer secondIntervalStart = (ByteBuffer) ((ByteBuffer) secondBuffer.position(0)).slice().limit(this.valueSize);
      final short secondIntervalFlags = ((ByteBuffer) secondBuffer.position(this.valueSize)).getShort();
      final ByteBuffer secondIntervalEnd = (ByteBuffer) ((ByteBuffer) secondBuffer.position(this.valueSize + Short.SIZE / Byte.SIZE)).slice().limit(this.valueSize);

      // Create references to the start of both
      final ScalarValueBuffer minusStart = new ScalarValueBuffer(firstIntervalStart);
      final ScalarValueBuffer plusStart = new ScalarValueBuffer(secondIntervalStart);

      // If the second one does not overlap the first one, the first one is returned unchanged
      if (!DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) this.firstOperator.getImplementation().executeOperator(arguments))) return firstBufferClass;
            
      // If the first INTERVAL lies within the second one, the result is empty
      if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) this.containsCheck.getImplementation().executeOperator(arguments))) return IntervalTypeImplementation.emptyInterval(minusStart, this.valueSize);

      // If the result would be split in two, it cannot be represented as a single INTERVAL
      if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) this.splitCheck.getImplementation().executeOperator(arguments))) throw new IllegalArgumentException(Messages.getString("IntervalMinusOperatorImplementation.Split")); //$NON-NLS-1$
      
      // Check if the second INTERVAL has a finite begin
      if (IntervalTypeImplementation.hasFiniteBegin(secondIntervalFlags)) {
         // If the first one starts at -\infty, then the result is
         // INTERVAL(-\infty, secondStart)
         if (IntervalTypeImplementation.isNegativeInfinite(firstIntervalFlags)) return IntervalTypeImplementation.intervalUpTo(plusStart, this.valueSize);

         // Compare where the right hand side begins with respect to the left hand side's begin
         final LinkedList comparisonArgsMinus = new LinkedList();
         comparisonArgsMinus.addLast(plusStart);
         comparisonArgsMinus.addLast(minusStart);

         // If the second one begins after the first one, the result runs from the first begin to the second begin
         if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) this.comparatorOperator.executeOperator(comparisonArgsMinus))) return IntervalTypeImplementation.boundedInterval(minusStart, plusStart, this.valueSize);
      }

      // Otherwise the result runs from the second one's end to the first one's end
      final ScalarValueBuffer plusEnd = new ScalarValueBuffer(secondIntervalEnd);
      final ScalarValueBuffer minusEnd = new ScalarValueBuffer(firstIntervalEnd);
      
      // If the left hand side is positive infinite, the result runs up to +\infty
      if (IntervalTypeImplementation.isPositiveInfinite(firstIntervalFlags)) return IntervalTypeImplementation.intervalFrom(plusEnd, this.valueSize);
         
      // Both end points are finite
      return IntervalTypeImplementation.boundedInterval(plusEnd, minusEnd, this.valueSize);
   }

}
