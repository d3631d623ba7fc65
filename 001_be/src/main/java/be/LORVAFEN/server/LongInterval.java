/*
 * Holds a named range of 64-bit keys built from pairs of int halves. It lazily wraps the range as
 * a LONG value with FROM and TO components.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsLongImplementation;

import java.util.HashMap;

final class LongInterval {
   private long fromKey;
   private long toKey;
   private TypedValue fromToValue;
   private String name;

   LongInterval(String name, int fromHigh, int toHigh, int fromLow, int toLow) {
      // Each half must be non-negative, and the to half may not be below the from half; otherwise
      // all four numbers go into the exception message.
      if(fromHigh >= 0 && toHigh >= fromHigh && fromLow >= 0 && toLow >= fromLow) {
         this.name = name;
         // The high int fills the upper 32 bits and the low int the lower; fromHigh 1 and fromLow
         // 5 give 4294967301.
         this.fromKey = ((long)fromHigh << 32) + (long)fromLow;
         this.toKey = ((long)toHigh << 32) + (long)toLow;
      } else {
         throw new IllegalArgumentException(Integer.toString(fromHigh) + '-' + Integer.toString(toHigh) + '-' + Integer.toString(fromLow) + '-' + Integer.toString(toLow));
      }
   }

   final long getFromKey() {
      return this.fromKey;
   }

   final long getToKey() {
      return this.toKey;
   }

   TypedValue getFromToValue() {
      // Built on first call and cached, so later calls return the same value.
      if(this.fromToValue == null) {
         OperatorDescriptor type = ServerEngine.lookupType("LONG", null).getDescriptor();
         HashMap components = new HashMap();
         components.put("FROM", DbmsLongImplementation.getValueBuffer(this.fromKey));
         components.put("TO", DbmsLongImplementation.getValueBuffer(this.toKey));
         this.fromToValue = new TypedValue(type, type.getTypeImplementation().getPossrepImplementation("FROM").valueFromComponentValues(components, type.getTypeDefinition()));
      }

      return this.fromToValue;
   }

   final String getName() {
      return this.name;
   }

   @Override
   public String toString() {
      return this.name + '.' + Long.toString(this.fromKey) + '-' + Long.toString(this.toKey);
   }
}
