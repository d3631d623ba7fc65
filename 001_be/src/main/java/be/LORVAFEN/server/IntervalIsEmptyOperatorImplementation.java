/*
 * Answers whether one INTERVAL is empty: TRUE only when its flags mark it bounded and its start
 * and end hold the same bytes, FALSE otherwise. The value is read as a start of valueSize bytes,
 * two flag bytes, then an end of valueSize bytes; start and end are slice views into the
 * argument's buffer, so they are compared without copying.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/* package */final class IntervalIsEmptyOperatorImplementation implements OperatorImplementation_V0104 {

   /** Expects an INTERVAL symbol */
   private String[] argumentTypes;

   /** Size of the INTERVAL end points */
   private int valueSize;
   
   /* package */IntervalIsEmptyOperatorImplementation(final int endPointSize, final String intervalType) {
      // valueSize fixes every offset used in executeOperator, so it must match the end-point size
      // the INTERVAL value was stored with.
      this.valueSize = endPointSize;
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

      // Extract components for first argument
      final ByteBuffer firstIntervalStart = (ByteBuffer) ((ByteBuffer) firstBuffer.position(0)).slice().limit(this.valueSize);
      // The flags sit right after the start value; the absolute position call moves the buffer to
      // that offset before getShort reads two bytes.
      final short firstIntervalFlags = ((ByteBuffer) firstBuffer.position(this.valueSize)).getShort();
      // The end follows the two flag bytes (Short.SIZE / Byte.SIZE = 2): with valueSize 4 the
      // start is bytes 0-3, the flags 4-5 and the end 6-9.
      final ByteBuffer firstIntervalEnd = (ByteBuffer) ((ByteBuffer) firstBuffer.position(this.valueSize + Short.SIZE / Byte.SIZE)).slice().limit(this.valueSize);

      // Verify that the given INTERVAL has finite bounds
      // and that it has an empty length
      if (IntervalTypeImplementation.isBounded(firstIntervalFlags) && firstIntervalStart.rewind().equals(firstIntervalEnd.rewind())) return DbmsBooleanImplementation.trueValue;
      
      // Return false
      return DbmsBooleanImplementation.falseValue;
   }

}
