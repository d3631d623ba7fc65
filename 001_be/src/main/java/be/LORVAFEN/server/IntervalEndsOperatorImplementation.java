package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/* package */final class IntervalEndsOperatorImplementation implements OperatorImplementation_V0104 {

   /** Expects two INTERVAL symbols */
   private String[] argumentTypes;

   /** Operator which compares: the greater-than of the end point type */
   private OperatorImplementation greaterThanOperator;
   
   /** Size of the INTERVAL end points */
   private int valueSize;
   
   /* package */IntervalEndsOperatorImplementation(final OperatorImplementation greaterThanOperatorImplementation, final int endPointSize, final String intervalType) {
      // The greater-than operator is called with the second start first and the first start second,
      // so it must accept two end-point values in that order.
      this.greaterThanOperator = greaterThanOperatorImplementation;
      this.valueSize = endPointSize;
      this.argumentTypes = new String[]{intervalType, intervalType};
   }   

   @Override
   public String[] getArgumentTypeNames() { return this.argumentTypes; }

   @Override
   public String getReturnTypeName() { return "BOOLEAN"; }

   @Override
   public boolean isDeterministic() { return true; }

   @Override
   public ValueBuffer executeOperator(final LinkedList arguments) {
      // Extract arguments
      final ByteBuffer firstBuffer = ((ScalarValueBuffer) arguments.getFirst()).getByteBuffer();
      final ByteBuffer secondBuffer = ((ScalarValueBuffer) arguments.getLast()).getByteBuffer();

      // Extract components for first argument
      final ByteBuffer firstIntervalStart = (ByteBuffer) ((ByteBuffer) firstBuffer.position(0)).slice().limit(this.valueSize);
      // The encoded INTERVAL is laid out as start end point, a two-byte flag short, then end end
      // point; with valueSize 8 the flags sit at bytes 8-9 and the end at byte 10.
      final short firstIntervalFlags = ((ByteBuffer) firstBuffer.position(this.valueSize)).getShort();
      // Short.SIZE / Byte.SIZE is 16 / 8 = 2, the width of the flag field between the two end
      // points.
      final ByteBuffer firstIntervalEnd = (ByteBuffer) ((ByteBuffer) firstBuffer.position(this.valueSize + Short.SIZE / Byte.SIZE)).slice().limit(this.valueSize);

      // Extract components for second argument
      final ByteBuffer secondIntervalStart = (ByteBuffer) ((ByteBuffer) secondBuffer.position(0)).slice().limit(this.valueSize);
      final short secondIntervalFlags = ((ByteBuffer) secondBuffer.position(this.valueSize)).getShort();
      final ByteBuffer secondIntervalEnd = (ByteBuffer) ((ByteBuffer) secondBuffer.position(this.valueSize + Short.SIZE / Byte.SIZE)).slice().limit(this.valueSize);

      // If either argument is an empty INTERVAL, the result is FALSE
      if (IntervalTypeImplementation.isBounded(firstIntervalFlags) && firstIntervalStart.rewind().equals(firstIntervalEnd.rewind())) return DbmsBooleanImplementation.falseValue;
      // An INTERVAL counts as empty only when it is bounded on both sides and its two end point
      // slices hold equal bytes; each slice is rewound because equals compares only the remaining
      // bytes.
      if (IntervalTypeImplementation.isBounded(secondIntervalFlags) && secondIntervalStart.rewind().equals(secondIntervalEnd.rewind())) return DbmsBooleanImplementation.falseValue;
      
      // Handle the case of INTERVALs with an infinite end point
      final boolean r_first = IntervalTypeImplementation.isPositiveInfinite(firstIntervalFlags);
      // When an end is +infinity its end point bytes are not compared, so only the flag decides
      // whether the two ends agree.
      final boolean r_second = IntervalTypeImplementation.isPositiveInfinite(secondIntervalFlags);
      
      // If both of them have infinite end points, or none of them has an infinite end point
      // and they have the same end points, then they end the same
      if ((r_first && r_second) || (!r_first && !r_second && (firstIntervalEnd.rewind().equals(secondIntervalEnd.rewind())))) {
         // If the second one starts at negative infinity, the first one always ends it
         if (IntervalTypeImplementation.isNegativeInfinite(secondIntervalFlags)) return DbmsBooleanImplementation.trueValue;
         // If only the first one starts at negative infinity, it cannot end the second one
         if (IntervalTypeImplementation.isNegativeInfinite(firstIntervalFlags)) return DbmsBooleanImplementation.falseValue;

         // Compare the starting points of both INTERVALs
         final LinkedList comparisonArgs = new LinkedList();
         comparisonArgs.addLast(new ScalarValueBuffer(secondIntervalStart));
         // The arguments mean "second start > first start"; negating it yields first start >=
         // second start, so equal starts still count as ENDS.
         comparisonArgs.addLast(new ScalarValueBuffer(firstIntervalStart));

         // The result is TRUE only when both INTERVALs end at the same point and the first begins
         // no earlier than the second.
         return DbmsBooleanImplementation.getNegatedJavaBooleanBuffer((ScalarValueBuffer) this.greaterThanOperator.executeOperator(comparisonArgs));
      } else {
         // Different ends, or only one end at +infinity, can never satisfy ENDS.
         return DbmsBooleanImplementation.falseValue;
      }
   }

}
