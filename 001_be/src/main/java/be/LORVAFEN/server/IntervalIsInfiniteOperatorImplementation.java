package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/* package */final class IntervalIsInfiniteOperatorImplementation implements OperatorImplementation_V0104 {

   /** Expects an INTERVAL symbol */
   private String[] argumentTypes;

   /** Size of the INTERVAL's bounds */
   private int valueSize;
   
   /* package */IntervalIsInfiniteOperatorImplementation(final int rangeSize, final String intervalType) {
      // rangeSize is the end point width and therefore the byte offset of the flag short.
      this.valueSize = rangeSize;
      this.argumentTypes = new String[]{intervalType};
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

      // Extract components of the argument
      final short firstIntervalFlags = ((ByteBuffer) firstBuffer.position(this.valueSize)).getShort();

      // If the given INTERVAL is positive infinite, we return TRUE,
      // otherwise we return FALSE
      if (IntervalTypeImplementation.isPositiveInfinite(firstIntervalFlags)) return DbmsBooleanImplementation.trueValue;
      
      // Return false
      return DbmsBooleanImplementation.falseValue;
   }

}
