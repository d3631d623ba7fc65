/*
 * Pair of ids locating a tuple within a relvar, set only by the constructor. It is ordered by
 * relvar id and then by tuple id, and works as a hash key.
 */
package be.LORVAFEN.server;

final class RelvarTupleId implements Comparable {
    private long relvarId;
    private long tupleId;

    RelvarTupleId(long relvarId2, long tupleId2) {
        this.relvarId = relvarId2;
        this.tupleId = tupleId2;
    }

    long getRelvarId() {
        return this.relvarId;
    }

    long getTupleId() {
        return this.tupleId;
    }

    /**
     * Compares with explicit tests rather than subtraction, so large long ids cannot overflow the
     * int result.
     */
    public int compareKeys(RelvarTupleId relvarTupleId) {
        RelvarTupleId otherKey = relvarTupleId;
        if (this.relvarId < otherKey.relvarId) {
            return -1;
        }
        if (this.relvarId > otherKey.relvarId) {
            return 1;
        }
        if (this.tupleId < otherKey.tupleId) {
            return -1;
        }
        if (this.tupleId > otherKey.tupleId) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RelvarTupleId) {
            RelvarTupleId relvarTupleId = (RelvarTupleId) obj;
            if (this.tupleId == relvarTupleId.tupleId && this.relvarId == relvarTupleId.relvarId) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Adds the low 30 bits of each id, so the sum stays below 2^31 and is never negative; e.g.
        // relvar 1 and tuple 2^30 + 5 give 1 + 5 = 6. Equal ids always give equal hashes.
        return (int) ((this.tupleId & 1073741823) + (this.relvarId & 1073741823));
    }

    @Override
    public String toString() {
        return "Relvar " + this.relvarId + " tuple " + this.tupleId;
    }

    @Override
    public int compareTo(Object o) {
        return compareKeys((RelvarTupleId) o);
    }
}
