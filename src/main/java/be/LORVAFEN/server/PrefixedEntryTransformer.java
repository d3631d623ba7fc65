/*
 * Wraps map entries so that each key gains a prefix built from a number, keeping the value, and
 * returns the result as a MyReadOnlyEntry.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.Transformer;

import java.util.Map;

final class PrefixedEntryTransformer extends Transformer {
  private final static String PREFIX_DELIMITER = "__";

  private final String prefix;

  PrefixedEntryTransformer(int num) {
    StringBuilder b = new StringBuilder();
    b.append(PREFIX_DELIMITER);
    b.append(num);
    b.append(PREFIX_DELIMITER);
    prefix = b.toString();
  }

  public Map.Entry transform(Map.Entry entry) {
    // With num 7 a key A becomes __7__A; keys must be NameIdentifier and values ValueBuffer, or
    // the casts throw ClassCastException.
    return new MyReadOnlyEntry(
      NameIdentifier.get(
        new StringBuilder(prefix)
          .append(((NameIdentifier)entry.getKey()).getString())
          .toString()
      )
      , (ValueBuffer)entry.getValue()
    );
  }

  @Override
  public Object transform(Object o) {
    return transform((Map.Entry)o);
  }
}
