package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.TypeImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMessageFormat;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Determines the gap between two INTERVALs, running from the smallest of
 * their ends to the largest of their begins. If the condition operator holds
 * for both arguments, an empty INTERVAL is returned.
 */
/* package */final class IntervalGapBetweenOperatorImplementation implements OperatorImplementation_V0104 {

   /** Expects two INTERVAL symbols */
   private String[] argumentTypes;

   /** Operator which compares end points */
   private OperatorImplementation comparatorOperator;
   
   /** Condition operator under which the gap is empty */
   private OperatorImplementation conditionOperator;
   
   /** Size of the INTERVAL end points */
   private int valueSize;
   
   /* package */IntervalGapBetweenOperatorImplementation(final TypeImplementation intervalTypeImplementation, final OperatorImplementation conditionOperatorImplementation, final String intervalType, final OperatorImplementation comparatorOperatorImplementation) {
      this.comparatorOperator = comparatorOperatorImplementation;
      // The end point size is derived from the type's maximum logical size, so every argument is
      // read with the same fixed layout.
      this.valueSize = intervalTypeImplementation.getPhysicalSizeFor(intervalTypeImplementation.getMaxLogicalSize());
      this.argumentTypes = new String[]{intervalType, intervalType};
      this.conditionOperator = conditionOperatorImplementation;
   }   

   @Override
   public String[] getArgumentTypeNames() { return this.argumentTypes; }

   /**
    * The gap has the same INTERVAL type as its arguments.
    */
   @Override
   public String getReturnTypeName() { return this.argumentTypes[0]; }

   @Override
   public boolean isDeterministic() { return true; }

   @Override
   public ValueBuffer executeOperator(final LinkedList arguments) {
      // Extract arguments
      final ByteBuffer firstBuffer = ((ScalarValueBuffer) arguments.getFirst()).getByteBuffer();
      final ByteBuffer secondBuffer = ((ScalarValueBuffer) arguments.getLast()).getByteBuffer();

      // Extract components for first argument
      final ByteBuffer firstIntervalStart = (ByteBuffer) ((ByteBuffer) firstBuffer.position(0)).slice().limit(this.valueSize);
      // Flags sit right after the start end point, and the end end point follows two bytes later.
      final short firstIntervalFlags = ((ByteBuffer) firstBuffer.position(this.valueSize)).getShort();
      final ByteBuffer firstIntervalEnd = (ByteBuffer) ((ByteBuffer) firstBuffer.position(this.valueSize + Short.SIZE / Byte.SIZE)).slice().limit(this.valueSize);

      // Extract components for second argument
      final ByteBuffer secondIntervalStart = (ByteBuffer) ((ByteBuffer) secondBuffer.position(0)).slice().limit(this.valueSize);
      final short secondIntervalFlags = ((ByteBuffer) secondBuffer.position(this.valueSize)).getShort();
      final ByteBuffer secondIntervalEnd = (ByteBuffer) ((ByteBuffer) secondBuffer.position(this.valueSize + Short.SIZE / Byte.SIZE)).slice().limit(this.valueSize);

      // Throw an exception in case one of the arguments is an empty INTERVAL
      if (IntervalTypeImplementation.isBounded(firstIntervalFlags) && firstIntervalStart.rewind().equals(firstIntervalEnd.rewind())) throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalGapBetweenOperator.EmptyInterval"), new String[]{})); //$NON-NLS-1$
      // An empty argument has no meaningful end or begin to build a gap from, so it is rejected
      // instead of yielding a result.
      if (IntervalTypeImplementation.isBounded(secondIntervalFlags) && secondIntervalStart.rewind().equals(secondIntervalEnd.rewind())) throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalGapBetweenOperator.EmptyInterval"), new String[]{})); //$NON-NLS-1$ 
      
      // If the condition holds, there is no gap: return an empty INTERVAL at the start of the first argument
      if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) this.conditionOperator.executeOperator(arguments))) return IntervalTypeImplementation.emptyInterval(new ScalarValueBuffer(firstIntervalStart), this.valueSize);
      
      // Start and end of the gap
      ByteBuffer newIntervalStart = null;
      ByteBuffer newIntervalEnd = null;
      
      // The gap starts at the smallest of both ends
      final boolean r1Infinite = IntervalTypeImplementation.isPositiveInfinite(firstIntervalFlags);
      final boolean r2Infinite = IntervalTypeImplementation.isPositiveInfinite(secondIntervalFlags);
      // If both run to +infinity the first branch picks the second end, whose bytes carry no
      // finite value; that case is expected to be excluded by the condition.
      if (r1Infinite) {
         // The first INTERVAL runs to +\infty, so the gap starts at the end of the second one
         newIntervalStart = secondIntervalEnd;
      } else if (r2Infinite) {
         // The second INTERVAL runs to +\infty, so the gap starts at the end of the first one
         newIntervalStart = firstIntervalEnd;
      } else {
         // We now have to compare both the ends of the INTERVALs
         final LinkedList firstArguments = new LinkedList();
         firstArguments.addLast(new ScalarValueBuffer(secondIntervalEnd));
         firstArguments.addLast(new ScalarValueBuffer(firstIntervalEnd));
      
         // The comparator is called as (second end, first end); TRUE selects the first end, so it
         // must answer whether the second end exceeds the first, giving the smaller end as gap
         // start.
         newIntervalStart = DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) this.comparatorOperator.executeOperator(firstArguments)) ? firstIntervalEnd : secondIntervalEnd;
      }

      // The gap ends at the largest of both begins
      if (IntervalTypeImplementation.isNegativeInfinite(firstIntervalFlags)) {
         // The first INTERVAL starts at -\infty, so the gap ends at the begin of the second one
         newIntervalEnd = secondIntervalStart;
      } else if (IntervalTypeImplementation.isNegativeInfinite(secondIntervalFlags)) {
         // The second INTERVAL starts at -\infty, so the gap ends at the begin of the first one
         newIntervalEnd = firstIntervalStart;
      } else {
         // We now have to compare both the beginnings of the INTERVALs
         final LinkedList firstArguments = new LinkedList();
         firstArguments.addLast(new ScalarValueBuffer(secondIntervalStart));
         // Called as (second start, first start); TRUE selects the second start, giving the larger
         // begin as gap end.
         firstArguments.addLast(new ScalarValueBuffer(firstIntervalStart));
      
         newIntervalEnd = DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) this.comparatorOperator.executeOperator(firstArguments)) ? secondIntervalStart : firstIntervalStart;         
      }
      
      // Create the resulting INTERVAL
      return IntervalTypeImplementation.boundedInterval(new ScalarValueBuffer(newIntervalStart), new ScalarValueBuffer(newIntervalEnd), this.valueSize);
   }

}
