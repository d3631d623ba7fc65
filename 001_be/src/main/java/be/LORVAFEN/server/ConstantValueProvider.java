/*
 * Resolves to the value given at construction, whatever transaction or parameters are passed.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

final class ConstantValueProvider implements ValueResolver {
   private TypedValue value;

   ConstantValueProvider(TypedValue value) {
      this.value = value;
   }

   @Override
   public TypedValue resolveValue(Transaction transaction, IntersectableMap parameters) {
      return this.value;
   }
}
