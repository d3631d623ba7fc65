package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * For every unfitting tuple this yields two actions: a record restructure of kind KIND_ONE and a
 * deletion of the tuple's resource directory.
 */
final class DeleteRecordActionFactory extends SetProducer {
  @Override
  Set select(final Collection unfittingTuples, final ClientSession transaction) {
    HashSet result = new HashSet();
    for (Iterator tupleBufferIter = unfittingTuples.iterator(); tupleBufferIter.hasNext();) {
      TupleBuffer nextTupleBuffer = (TupleBuffer) tupleBufferIter.next();
      result.add(new RestructureRecordAction(nextTupleBuffer, RestructureRecordAction.KIND_ONE));
      result.add(new DeleteTupleResourceDirectoryAction(nextTupleBuffer));
    }
    return result;
  }
}
