package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * For every fitting tuple this yields two actions: a record restructure of kind KIND_TWO and a
 * move of the attribute value into a resource file.
 */
final class MoveRecordActionFactory extends SetProducer {
  @Override
  Set select(final Collection fittingTuples, final ClientSession transaction) {
    HashSet result = new HashSet();
    for (Iterator tupleBufferIter = fittingTuples.iterator(); tupleBufferIter.hasNext();) {
      TupleBuffer nextTupleBuffer = (TupleBuffer) tupleBufferIter.next();
      result.add(new RestructureRecordAction(nextTupleBuffer, RestructureRecordAction.KIND_TWO));
      result.add(new MoveAttributeValueIntoResourceFileAction(nextTupleBuffer));
    }
    return result;
  }
}
