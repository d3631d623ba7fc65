/*
 * Answers membership for a renamed relation by translating a tuple back to the primary relation's
 * names and asking the delegate; the cost is the delegate's.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class RenamingTupleFilter implements SimpleMembershipCheck {

  private TupleMembershipCheck delegate;
  private NameIdentifier[] newNames;
  private NameIdentifier[] oldNames;
  private NameIdentifier[] unchangedNames;

  RenamingTupleFilter(
    HashMap p_renameMap
    , TupleMembershipCheck p_delegate
    , Heading p_primaryHeading
  ) {
    oldNames = new NameIdentifier[p_renameMap.size()];
    newNames = new NameIdentifier[p_renameMap.size()];
    // Assumes every key of p_renameMap is an attribute of the primary heading, so the attributes
    // that are not renamed number exactly the degree minus the map size.
    unchangedNames = new NameIdentifier[p_primaryHeading.getDegree() - p_renameMap.size()];
    int ctr = 0;
    Iterator iter = p_renameMap.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry e = (Map.Entry)iter.next();
      oldNames[ctr] = (NameIdentifier)e.getKey();
      newNames[ctr++] = (NameIdentifier)e.getValue();
    }

    delegate = p_delegate;

    ctr = 0;
    Iterator attrItr = p_primaryHeading.getAttributeNameIdentifiers().iterator();
    NameIdentifier a;
    while (attrItr.hasNext()) {
      a = (NameIdentifier)attrItr.next();
      if (!p_renameMap.containsKey(a))
        unchangedNames[ctr++] = a;
    }
  }

  @Override
  public boolean contains2(
    TupleBuffer p_tuple,
    Transaction p_ec,
    Map p_parameters) {
    Map oldValues = new HashMap();
    Map tupleValues = p_tuple.getAttributeIdentifierValueMap();

    int ctr = 0;
    // With map A to X, heading {A, B} and tuple {X:1, B:2}, the delegate is asked about {A:1,
    // B:2}.
    for (ctr = 0; ctr < oldNames.length; ctr++) {
      oldValues.put(
        oldNames[ctr],
        (ValueBuffer)tupleValues.get(newNames[ctr]));
    }
    for (ctr = 0; ctr < unchangedNames.length; ctr++) {
      // Attributes that are not renamed keep their names; a name missing from the tuple yields
      // null from get.
      oldValues.put(unchangedNames[ctr], (ValueBuffer)tupleValues.get(unchangedNames[ctr]));
    }

    return delegate.contains2(new TupleBuffer(oldValues, 0), p_ec, p_parameters);
  }

  @Override
  public long getCost(Transaction p_ec) {
    return delegate.getCost(p_ec);
  }
}
