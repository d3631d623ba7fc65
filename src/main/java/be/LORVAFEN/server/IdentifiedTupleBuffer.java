package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.MyUniqueID;

import java.util.Map;

/**
 * A TupleBuffer that carries a long identifier alongside its attribute map. The identifier is
 * fixed at construction.
 */
class IdentifiedTupleBuffer extends TupleBuffer {
    private long uniqueId;

    /**
     * Constructor.
     * @param avm the map
     * @param id the identifier
     */
    IdentifiedTupleBuffer(Map avm, long id) {
        super(avm, 0);
        uniqueId = id;
    }

    /**
     * Constructor. 
     * @param noDups the flag passed to the tuple buffer
     * @param avm the map
     * @param id the identifier
     */
    IdentifiedTupleBuffer(Map avm, boolean noDups, long id) {
        super(noDups, avm);
        uniqueId = id;
    }

    /**
     * Constructor with a newly generated identifier. 
     * @param t the tuple to copy the map from
     */
    IdentifiedTupleBuffer(TupleBuffer t) {
        // Each call draws a fresh identifier from MyUniqueID. The map passed on is the one t
        // returns.
        this(t.getAttributeIdentifierValueMap(), MyUniqueID.getUniqueID(null));
    }

    final long getUniqueId() {
        return uniqueId;
    }
}
