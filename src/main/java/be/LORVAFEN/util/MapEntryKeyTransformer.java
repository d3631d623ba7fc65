/*
 * Wraps a key transformer so that a Map.Entry becomes a new MyReadOnlyEntry with the transformed
 * key and the same value. The Object overload casts its input, so passing anything that is not an
 * entry throws ClassCastException.
 */
package be.LORVAFEN.util;

import java.util.Map;

public final class MapEntryKeyTransformer extends Transformer {
   private Transformer keyTransformer;

   public MapEntryKeyTransformer(Transformer keyTransformer) {
      this.keyTransformer = keyTransformer;
   }

   public Map.Entry transform(Map.Entry entry) {
      return new MyReadOnlyEntry(this.keyTransformer.transform(entry.getKey()), entry.getValue());
   }

   @Override
   public Object transform(Object input) {
      return this.transform((Map.Entry)input);
   }
}
