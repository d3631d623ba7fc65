/*
 * Wraps a value transformer so that a Map.Entry becomes a new MyReadOnlyEntry with the same key
 * and the transformed value. The Object overload casts its input, so passing anything that is not
 * an entry throws ClassCastException.
 */
package be.LORVAFEN.util;

import java.util.Map;

public class MapEntryValueTransformer extends Transformer {
   private Transformer valueTransformer;

   public MapEntryValueTransformer(Transformer valueTransformer) {
      this.valueTransformer = valueTransformer;
   }

   public Map.Entry transform(Map.Entry entry) {
      return new MyReadOnlyEntry(entry.getKey(), this.valueTransformer.transform(entry.getValue()));
   }

   @Override
   public Object transform(Object input) {
      return this.transform((Map.Entry)input);
   }
}
