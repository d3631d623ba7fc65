/*
 * Relabels the tuples of a compiled expression. For each map entry, the value read under the
 * entry's value name is stored under its key name, and the other needed attributes are copied
 * under their own names. The new tuples go into a collection from the CollectionFactory. Counting
 * is passed to the source without relabelling.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class RenameResultOperator extends TupleCollectionExpression {
  private CompiledExpression source;
  private CollectionFactory collector;
  private NameIdentifier[] oldNames;
  private NameIdentifier[] newNames;
  private NameIdentifier[] unchangedNames;

  RenameResultOperator(
    CompiledExpression p_source
    , Map p_renameMap
    , Set p_realAttrs
    , CollectionFactory p_collector
  ) {
    source = p_source;

    newNames = new NameIdentifier[p_renameMap.size()];
    oldNames = new NameIdentifier[p_renameMap.size()];
    // Sized on the assumption that every key of p_renameMap is one of p_realAttrs, which leaves
    // exactly this many names that are not renamed.
    unchangedNames = new NameIdentifier[p_realAttrs.size() - p_renameMap.size()];
    
    int ctr = 0;
    Iterator iter = p_renameMap.entrySet().iterator();
    Map.Entry e;
    while (iter.hasNext()) {
      e = (Map.Entry)iter.next();
      oldNames[ctr] = (NameIdentifier)e.getKey();
      // oldNames and newNames share an index, so position ctr in both arrays comes from the same
      // entry.
      newNames[ctr++] = (NameIdentifier)e.getValue();
    }
    
    collector = p_collector;

    ctr = 0;
    NameIdentifier a;
    iter = p_realAttrs.iterator();
    while (iter.hasNext()) {
      a = (NameIdentifier)iter.next();
      if (!p_renameMap.containsKey(a))
        unchangedNames[ctr++] = a;
    }
  }

  @Override
  public TupleCollectionBuffer evaluateToTuples(
    Transaction p_ec
    , Map p_parameters
  ) {
    Collection tuples = collector.newCollection();

    Iterator iter 
      = ((TupleCollectionBuffer)source.evaluate(p_ec, p_parameters))
        .getTupleBufferCollection()
        .iterator();
    Map sourceValues;
    Map resultValues;
    int ctr;
    TupleBuffer t;
    NameIdentifier i;
    while (iter.hasNext()) {
      t = (TupleBuffer)iter.next();
      sourceValues = t.getAttributeIdentifierValueMap();
      resultValues = new HashMap();
      for (ctr = 0; ctr < newNames.length; ctr++) {
        i = newNames[ctr];
        // With entry X to A and source tuple {A:1, B:2}, this stores 1 under X; the loop below
        // then copies B:2.
        resultValues.put(oldNames[ctr], (ValueBuffer)sourceValues.get(i));
      }
      for (ctr = 0; ctr < unchangedNames.length; ctr++) {
        i = unchangedNames[ctr];
        resultValues.put(i, (ValueBuffer)sourceValues.get(i));
      }
      tuples.add(new TupleBuffer(resultValues, 0));
    }

    return collector.toTupleCollection(tuples);
  }

  @Override
  public long count(Transaction p_ec) {
    // The loop in evaluateToTuples adds one tuple per source tuple, and this count is taken from
    // the source without evaluating it.
    return source.count(p_ec);
  }
}
