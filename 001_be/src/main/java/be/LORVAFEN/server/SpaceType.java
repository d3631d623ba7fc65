/*
 * Registry of four space kinds, each pairing a numeric id with a TupleBuilder that creates spaces,
 * supplies index inserters and computes hash positions. Kinds are found by id through ofId or by
 * tag through forName, and compare equal by id alone.
 */
package be.LORVAFEN.server;

import java.util.HashMap;
import java.util.Map;

final class SpaceType {

    /**
     * Indexed by id minus one, so the order must follow the ids: DATA 1, HASH 2, TREE 3, MHASH 4.
     */
    private static final String[] SPACE_NAMES = { "DataSpace", "HashingIndexSpace", "TreeIndexSpace",
            "MultiHashingIndexSpace" };

    static final int DATA_ID = 1;

    static final int HASH_ID = 2;

    static final int MHASH_ID = 4;

    static final int TREE_ID = 3;

    static final String DATA_TAG = "DATA";

    static final String HASH_TAG = "HASH";

    static final String MHASH_TAG = "MHASH";

    static final String TREE_TAG = "TREE";

    static final SpaceType DATA_TYPE = new SpaceType(DATA_ID, new DataSpaceBuilder());

    static final SpaceType HASH_TYPE = new SpaceType(HASH_ID, new HashSpaceBuilder());

    static final SpaceType MHASH_TYPE = new SpaceType(MHASH_ID, new MultiHashSpaceBuilder());

    static final SpaceType TREE_TYPE = new SpaceType(TREE_ID, new TreeSpaceBuilder());

    /**
     * Ordered by id, not by declaration: ofId reads index id minus one, so TREE (3) sits before
     * MHASH (4).
     */
    static final SpaceType[] ALL_TYPES = { DATA_TYPE, HASH_TYPE, TREE_TYPE, MHASH_TYPE };

    /**
     * Initialised after the four type constants because static fields initialise in textual order;
     * placed above them, the map would store nulls.
     */
    static final Map typesByName = createNameMap();

    private static Map createNameMap() {
        Map m = new HashMap();
        m.put(DATA_TAG, DATA_TYPE);
        m.put(HASH_TAG, HASH_TYPE);
        m.put(MHASH_TAG, MHASH_TYPE);
        m.put(TREE_TAG, TREE_TYPE);
        return m;
    }

    /**
     * Accepts ids 1 to 4 and raises error 268 otherwise, e.g. id 3 returns ALL_TYPES[2], the TREE
     * type.
     */
    static SpaceType ofId(int id) {
        if (id < DATA_ID || id > MHASH_ID) {
            throw new DbmsRuntimeException(268l, new String[] { Integer.toString(id) });
        }
        return ALL_TYPES[id - 1];
    }

    /**
     * Tag matching is exact and case-sensitive, and an unknown tag returns null.
     */
    static SpaceType forName(String s) {
        return (SpaceType) typesByName.get(s);
    }

    private TupleBuilder impl;

    private int type;

    private SpaceType(int i, TupleBuilder impl) {
        type = i;
        this.impl = impl;
    }

    Space createSpace(SpaceContext sc, int recordLen, int rowLen, int lastPage, int freePage, int dirPage,
            Transaction t) {
        return impl.createTuple(sc, recordLen, rowLen, lastPage, freePage, dirPage, t);
    }

    Space createSpaceNoContext(SpaceContext sc, int recordLen, int rowLen, int lastPage, int freePage,
            int dirPage) {
        return impl.createTuple(sc, recordLen, rowLen, lastPage, freePage, dirPage);
    }

    IndexSpaceInserter createSpaceBuilder() {
        return impl.getRowLayout();
    }

    int getType() {
        return type;
    }

    final int computeHash(long entrysize, int keysize, int maxkeysize, int capacity) {
        return impl.computeIndex(entrysize, keysize, maxkeysize, capacity);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SpaceType && type == ((SpaceType) o).type) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return type;
    }

    @Override
    public String toString() {
        // Maps the id to its display name, e.g. id 4 gives MultiHashingIndexSpace.
        return SPACE_NAMES[type - 1];
    }

}
