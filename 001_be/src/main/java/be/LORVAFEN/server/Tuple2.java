/*
 * Server-side tuple holding attribute values by name with their heading. Its hash is computed once
 * at construction, and equality checks compare that hash before the values. It validates values
 * against a heading, looks up values by name with errors for unknown names, and gets a key from
 * the engine on first request.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.AbstractRelation;
import be.LORVAFEN.client.AbstractTuple;
import be.LORVAFEN.client.Heading;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.nio.ByteBuffer;
import java.util.Iterator;

final class Tuple2 extends AbstractTuple {
   private IntersectableMap values;
   private int hash;
   private long cachedKey;

   Tuple2(IntersectableMap values, Heading2 heading) {
      // A key of -1 marks that none has been assigned yet.
      this(values, heading, -1L);
   }

   Tuple2(IntersectableMap values, Heading2 heading, long cachedKey) {
      super(heading);
      this.values = new IntersectableHashMap(values);
      this.cachedKey = cachedKey;
      // The hash is taken once here, so the value map must not be changed afterwards or hashCode
      // and equals would no longer agree with the contents.
      this.hash = this.values.hashCode();
   }

   void checkHeading(Heading2 heading) {
      // Names must match exactly before types are checked, so a missing or extra attribute fails
      // with error 221 rather than with a type error.
      if(!this.values.keySet().equals(heading.keySet())) {
         throw new DbmsRuntimeException(221L, new Object[]{this.values.keySet(), heading.keySet()});
      } else {
         Iterator iterator = heading.values().iterator();

         while(iterator.hasNext()) {
            Attribute attribute = (Attribute)iterator.next();
            String attributeName = attribute.getDomainName();
            TypedValue value = (TypedValue)this.values.get(attributeName);
            if(!value.getPossRep().isOfType(attribute.getType().getName())) {
               throw new DbmsRuntimeException(368L, new Object[]{value.getPossRep(), value, attribute.getType(), attribute});
            }

            if(attribute.getType().hasLengthLimit() && attribute.isScalar()) {
               ScalarValueBuffer buffer = (ScalarValueBuffer)value.getValue();
               ByteBuffer bytes = buffer.getByteBuffer();
               // For length-limited scalar types, the int at the buffer's current position is read
               // as the length and compared with the attribute's getIndex() value.
               int length = bytes.getInt();
               if(length > attribute.getIndex()) {
                  throw new DbmsRuntimeException(456L, new Object[]{value, attributeName, Integer.toString(length), Integer.toString(attribute.getIndex())});
               }
            }
         }

      }
   }

   TypedValue attributeValue(String attributeName) {
      Heading heading = this.getHeading();
      // Names are checked against the heading, not against the value map.
      if(heading.getAttributeNames().contains(attributeName)) {
         return (TypedValue)this.values.get(attributeName);
      } else {
         throw new DbmsRuntimeException(278L, new Object[]{attributeName, heading});
      }
   }

   TypedValue attributeValueOf(TypedValue attributeName) {
      return this.attributeValue(attributeName.getEscapedExternalRepresentation());
   }

   String stringValue(String attributeName) {
      Heading heading = this.getHeading();
      if(heading.getAttributeNames().contains(attributeName)) {
         // A name can be in the heading yet absent from the values, which raises its own error.
         if(this.values.containsKey(attributeName)) {
            TypedValue value = (TypedValue)this.values.get(attributeName);
            return value.getEscapedExternalRepresentation();
         } else {
            throw new DbmsRuntimeException(528L, new Object[]{attributeName, this.values});
         }
      } else {
         throw new DbmsRuntimeException(278L, new Object[]{attributeName, heading});
      }
   }

   long getCachedKey() {
      long key;
      // A negative key means none is assigned, so the first call asks the engine for one and
      // stores it; later calls return the same key.
      if(this.cachedKey < 0L) {
         key = this.cachedKey = ServerEngine.generateKey((ByteBuffer)null);
      } else {
         key = this.cachedKey;
      }

      return key;
   }

   IntersectableMap getValues() {
      return this.values;
   }

   @Override
   public final boolean equals(Object other) {
      if(!(other instanceof Tuple2)) {
         return false;
      } else {
         Tuple2 tuple = (Tuple2)other;
         // Unequal hashes settle inequality cheaply, and the full value comparison runs only when
         // hashes match; headings are not compared.
         return this.hash != tuple.hash?false:this.values.equals(tuple.values);
      }
   }

   @Override
   public String escapedValue(String attributeName) {
      TypedValue value = (TypedValue)this.values.get(attributeName);
      // Reads the value map directly, without the heading check that value() performs.
      return value.getExternalRepresentation();
   }

   @Override
   public final int hashCode() {
      return this.hash;
   }

   @Override
   public AbstractRelation rvaValue(String attributeName) {
      RelationBuffer buffer = (RelationBuffer)this.attributeValue(attributeName).getValue();
      return buffer.getRelation();
   }

   @Override
   public String toString() {
      return this.printValueWithoutTypeNames();
   }

   @Override
   public String value(String attributeName) {
      return this.stringValue(attributeName);
   }

   @Override
   public IntersectableMap values() {
      return this.values;
   }
}
