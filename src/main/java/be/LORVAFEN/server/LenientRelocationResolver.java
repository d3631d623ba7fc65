/*
 * Turns each tuple's relvar name and record type name into a RelocateRecordsAction, looking the
 * relvar up in the session and the record type among its access paths. Results go into a HashSet,
 * so actions equal under their equals method are kept once.
 */
package be.LORVAFEN.server;

import static be.LORVAFEN.client.NAMES.ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Produces <code>RelocateRecordsAction</code> objects for each
 * <code>(relvarName, recordTypeName)</code> tuple, skipping relvars or record
 * types that cannot be found.
 */
final class LenientRelocationResolver extends SetProducer {
    LenientRelocationResolver() {
    }
    @Override
    Set select(final Collection aTable, final ClientSession session) {
        final HashSet result = new HashSet();
        final Iterator tupleIterator = aTable.iterator();
        while (tupleIterator.hasNext()) {
            final TupleBuffer aTuple = (TupleBuffer) tupleIterator.next();
            final NameIdentifier relvarName = NameIdentifier.get(aTuple.valueBuffer(ATTRIBUTENAMES.RELVARNAME_I));
            final StoredRelvar relvar = session.getStoredRelvar(relvarName); 
            // A relvar unknown to the session skips the tuple.
            if (relvar == null) continue;
            try {
                result.add(new RelocateRecordsAction(relvarName, relvar.findAccessPathByName(DbmsNameImplementation.getJavaString(aTuple.valueBuffer(ATTRIBUTENAMES.RECORDTYPENAME_I)))));
            } catch (ShutdownException e) {
                continue;
            }
        }
        return result;
    }
}
