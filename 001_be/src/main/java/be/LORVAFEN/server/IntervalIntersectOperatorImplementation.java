package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AggregationOperatorImplementation;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMessageFormat;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Computes the intersection of two INTERVALs. If the condition operator
 * does not hold for them, an empty INTERVAL is returned.
 */
/* package */final class IntervalIntersectOperatorImplementation implements AggregationOperatorImplementation {

   /** Expects two INTERVAL symbols */
   private String[] argumentTypes;

   /** Operator which compares */
   private OperatorImplementation comparatorOperator;
   
   /** Condition operator determining whether the two INTERVALs intersect */
   private OperatorImplementation conditionOperator;
   
   /** Type descriptor */
   private AbstractDataType typeDescriptor;
   
   /** Size of the INTERVAL end points */
   private int valueSize;
   
   /* package */IntervalIntersectOperatorImplementation(final OperatorImplementation conditionOperatorImplementation, OperatorDescriptor thisOperator) {
      this.conditionOperator = conditionOperatorImplementation;
      this.typeDescriptor = thisOperator.getOperandType();
      try {
      // If the order spec cannot supply an implementation the exception is swallowed and
      // comparatorOperator stays null, so any later comparison of two finite bounds would fail.
      this.comparatorOperator = this.typeDescriptor.getOrderSpec().getOperatorImplementation();
      } catch (final ServerAbortException e) {
      }
      // End point size comes from the operand type's maximum size, fixing the byte layout read
      // below.
      this.valueSize = this.typeDescriptor.getPhysicalSize(this.typeDescriptor.getMaxSize());
      this.argumentTypes = new String[]{thisOperator.getOperandTypeName(), thisOperator.getOperandTypeName()};
   }   

   // An intersection of INTERVALs has no identity element
   @Override
   public ScalarValueBuffer getIdentityElement() {
      // Having no identity element, this aggregation cannot be applied to an empty set of
      // INTERVALs.
      throw new DbmsRuntimeException(312L, new String[0]);
   }

   @Override
   public String[] getArgumentTypeNames() { return this.argumentTypes; }

   @Override
   public String getReturnTypeName() { return this.argumentTypes[0]; }

   @Override
   public boolean isDeterministic() { return true; }

   @Override
   public ValueBuffer executeOperator(final LinkedList arguments) {
      // Check if only two arguments are provided
      if (arguments.size() != 2) throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalIntersectOperatorImplementation.TwoArguments"), new String[]{Integer.toString(arguments.size())})); //$NON-NLS-1$

      // Extract arguments
      final ByteBuffer firstBuffer = ((ScalarValueBuffer) arguments.getFirst()).getByteBuffer();
      final ByteBuffer secondBuffer = ((ScalarValueBuffer) arguments.getLast()).getByteBuffer();

      // Extract components for first argument
      final ByteBuffer firstIntervalStart = (ByteBuffer) ((ByteBuffer) firstBuffer.position(0)).slice().limit(this.valueSize);
      final short firstIntervalFlags = ((ByteBuffer) firstBuffer.position(this.valueSize)).getShort();
      final ByteBuffer firstIntervalEnd = (ByteBuffer) ((ByteBuffer) firstBuffer.position(this.valueSize + Short.SIZE / Byte.SIZE)).slice().limit(this.valueSize);

      // Extract components for second argument
      final ByteBuffer secondIntervalStart = (ByteBuffer) ((ByteBuffer) secondBuffer.position(0)).slice().limit(this.valueSize);
      final short secondIntervalFlags = ((ByteBuffer) secondBuffer.position(this.valueSize)).getShort();
      final ByteBuffer secondIntervalEnd = (ByteBuffer) ((ByteBuffer) secondBuffer.position(this.valueSize + Short.SIZE / Byte.SIZE)).slice().limit(this.valueSize);
            
      // See if these arguments intersect at all
      if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) this.conditionOperator.executeOperator(arguments))) {
         // Handle the case of INTERVALs with an infinite begin point
         final boolean l_first = IntervalTypeImplementation.isNegativeInfinite(firstIntervalFlags);
         final boolean l_second = IntervalTypeImplementation.isNegativeInfinite(secondIntervalFlags);
         
         // Determine the left bound
         ByteBuffer left = null;
         // If both start at -infinity, left stays null and only the intervalUpTo or unbounded
         // results below are reached.
         if (!(l_first && l_second)) {
            // If the first one starts at -\infty, then the left bound is the second's left one...
            if (l_first) left = secondIntervalStart;
            else
            // If the second one starts at -\infty, then the left bound is the first's left one...
            if (l_second) left = firstIntervalStart;
            else {
               // Compare the starting points of both, the largest one is the left bound
               final LinkedList comparisonArgs = new LinkedList();
               comparisonArgs.addLast(new ScalarValueBuffer(firstIntervalStart));
               comparisonArgs.addLast(new ScalarValueBuffer(secondIntervalStart));
      
               // Called as (first start, second start); TRUE picks the first start, so the
               // comparator must answer "first > second" to yield the larger begin.
               left = DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) this.comparatorOperator.executeOperator(comparisonArgs)) ? firstIntervalStart : secondIntervalStart;
            }
         }

         final boolean r_first = IntervalTypeImplementation.isPositiveInfinite(firstIntervalFlags);
         final boolean r_second = IntervalTypeImplementation.isPositiveInfinite(secondIntervalFlags);
         
         // Determine the right bound
         ByteBuffer right = null;
         // If both end at +infinity, right stays null and only intervalFrom or the unbounded
         // result is reached.
         if (!(r_first && r_second)) {
            // If the first one ends at +\infty, then the right bound is the second's right one...
            if (r_first) right = secondIntervalEnd;
            else
            // If the second one ends at +\infty, then the right bound is the first's right one...
            if (r_second) right = firstIntervalEnd;
            else {
               // Compare the end points of both, the smallest one is the right bound
               final LinkedList comparisonArgs = new LinkedList();
               comparisonArgs.addLast(new ScalarValueBuffer(secondIntervalEnd));
               comparisonArgs.addLast(new ScalarValueBuffer(firstIntervalEnd));
      
               // Called as (second end, first end); TRUE picks the first end, yielding the smaller
               // end as right bound.
               right = DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) this.comparatorOperator.executeOperator(comparisonArgs)) ? firstIntervalEnd : secondIntervalEnd;
            }
         }
         
         // Check the four cases, and return the appropriate result
         if (l_first && l_second && r_first && r_second) return IntervalTypeImplementation.unboundedInterval(this.valueSize);
         if (r_first && r_second) return IntervalTypeImplementation.intervalFrom(new ScalarValueBuffer(left), this.valueSize);
         if (l_first && l_second) return IntervalTypeImplementation.intervalUpTo(new ScalarValueBuffer(right), this.valueSize);
         else return IntervalTypeImplementation.boundedInterval(new ScalarValueBuffer(left), new ScalarValueBuffer(right), this.valueSize);
      }
      
      // They do not intersect: return an empty INTERVAL at the start of the first argument
      else {
         // Disjoint inputs give an empty INTERVAL anchored at the first argument's start, e.g.
         // [1,2) and [5,6) give an empty INTERVAL at 1.
         return IntervalTypeImplementation.emptyInterval(new ScalarValueBuffer(firstIntervalStart), this.valueSize);
      }
   }

}
