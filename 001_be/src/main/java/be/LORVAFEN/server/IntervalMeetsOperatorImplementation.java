/*
 * Decides whether two INTERVALs meet: TRUE when either one is empty, or when one has a finite end
 * whose bytes equal the other's finite begin, tested in both orders; FALSE otherwise. Both
 * arguments share the layout of start, two flag bytes and end, and every test is plain byte
 * equality, so no ordering operator is needed.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/* package */final class IntervalMeetsOperatorImplementation implements OperatorImplementation_V0104 {

   /** Expects two INTERVAL symbols */
   private String[] argumentTypes;

   /** Size of the INTERVAL end points */
   private int valueSize;
   
   /* package */IntervalMeetsOperatorImplementation(final int endPointSize, final String intervalType) {
      // Start and end slices are cut to valueSize bytes, so each equality test compares exactly
      // one end point.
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
      // The second INTERVAL is the list's last element, so with two arguments it is the right-hand
      // operand.
      final ByteBuffer secondBuffer = ((ScalarValueBuffer) arguments.getLast()).getByteBuffer();

      // Extract components for first argument
      final ByteBuffer firstIntervalStart = (ByteBuffer) ((ByteBuffer) firstBuffer.position(0)).slice().limit(this.valueSize);
      // Each read uses an absolute offset, so the order of the flag read and the slice calls does
      // not change the values read.
      final short firstIntervalFlags = ((ByteBuffer) firstBuffer.position(this.valueSize)).getShort();
      final ByteBuffer firstIntervalEnd = (ByteBuffer) ((ByteBuffer) firstBuffer.position(this.valueSize + Short.SIZE / Byte.SIZE)).slice().limit(this.valueSize);

      // Extract components for second argument
      final ByteBuffer secondIntervalStart = (ByteBuffer) ((ByteBuffer) secondBuffer.position(0)).slice().limit(this.valueSize);
      final short secondIntervalFlags = ((ByteBuffer) secondBuffer.position(this.valueSize)).getShort();
      // With valueSize 8 the end starts at offset 10, after eight start bytes and the two flag
      // bytes.
      final ByteBuffer secondIntervalEnd = (ByteBuffer) ((ByteBuffer) secondBuffer.position(this.valueSize + Short.SIZE / Byte.SIZE)).slice().limit(this.valueSize);

      // An empty INTERVAL meets any other INTERVAL
      if (IntervalTypeImplementation.isBounded(firstIntervalFlags) && firstIntervalStart.rewind().equals(firstIntervalEnd.rewind())) return DbmsBooleanImplementation.trueValue;
      // The empty checks run before the touch tests, so an empty argument yields TRUE even when
      // its bytes match nothing in the other INTERVAL.
      if (IntervalTypeImplementation.isBounded(secondIntervalFlags) && secondIntervalStart.rewind().equals(secondIntervalEnd.rewind())) return DbmsBooleanImplementation.trueValue;
      
      // Determine if this INTERVAL ends where the other one starts, or reverse...
      if (IntervalTypeImplementation.hasFiniteEnd(secondIntervalFlags) && IntervalTypeImplementation.hasFiniteBegin(firstIntervalFlags) && (secondIntervalEnd.rewind().equals(firstIntervalStart.rewind()))) return DbmsBooleanImplementation.trueValue;
      else
      if (IntervalTypeImplementation.hasFiniteEnd(firstIntervalFlags) && IntervalTypeImplementation.hasFiniteBegin(secondIntervalFlags) && (firstIntervalEnd.rewind().equals(secondIntervalStart.rewind()))) return DbmsBooleanImplementation.trueValue;
      
      // Return false
      return DbmsBooleanImplementation.falseValue;
   }

}
