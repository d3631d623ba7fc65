/*
 * Builds a RelocateRecordsAction from each tuple's relvar name and the access path found under its
 * record type name, collecting them in a HashSet so actions equal under their equals method are
 * kept once.
 */
package be.LORVAFEN.server;

import static be.LORVAFEN.client.NAMES.ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.InternalErrorException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Produces a RelocateRecordsAction for each (relvarName, recordTypeName) tuple.
 * Assumes each named relvar exists; a failing lookup of the record type is an internal error.
 */
final class StrictRelocationResolver extends SetProducer {
    @Override
    Set select(final Collection aTable, final ClientSession session) {
        final HashSet result = new HashSet();
        final Iterator tupleIterator = aTable.iterator();
        while (tupleIterator.hasNext()) {
            final TupleBuffer aTuple = (TupleBuffer) tupleIterator.next();
            final NameIdentifier relvarName = NameIdentifier.get(aTuple.valueBuffer(ATTRIBUTENAMES.RELVARNAME_I));
            try {
                // The relvar comes straight from the session, and its access path is looked up by
                // the record type name converted to a Java string.
                result.add(new RelocateRecordsAction(relvarName,
                        session.getStoredRelvar(relvarName).findAccessPathByName(
                                DbmsNameImplementation.getJavaString(aTuple.valueBuffer(ATTRIBUTENAMES.RECORDTYPENAME_I)))));
            } catch (ShutdownException e) {
                // A ShutdownException is rethrown as InternalErrorException, so the actions built
                // so far are discarded along with the set.
                throw new InternalErrorException(e);
            }
        }
        return result;
    }
}
