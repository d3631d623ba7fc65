package be.LORVAFEN.server;

/**
 * Class to encapsulate an identifier for a tuple
 * inside a relvar.
 */
final class RelvarTupleId
        implements Comparable {
    private long relvarId;
    private long tupleId;

    /**
     *  Constructor.
     * @param relvarId the relvar id
     * @param tupleId the tuple id
     */
    RelvarTupleId(long relvarId, long tupleId) {
        this.relvarId = relvarId;
        this.tupleId = tupleId;
    }

    /**
     * @param other the RelvarTupleId
     * @return true if we have the same tuple ID and relvar ID
     */
    boolean hasSameIds(RelvarTupleId other) {

        if (tupleId == other.tupleId && relvarId == other.relvarId ) {
            return true;
        }
        return false;

    }

    /**
     * @return the relvarId
     */
    long getRelvarId() {
        return relvarId;
    }

    /**
     * @return the tupleId
     */
    long getTupleId() {
        return tupleId;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The low 30 bits of each id are summed. Each part is at most 0x3FFFFFFF, so the sum fits
        // in an int and is never negative. Equal ids always hash equally.
        return (int) ((tupleId & 0x3FFFFFFF) + (relvarId & 0x3FFFFFFF));
    }

    /**
     * @param other the other ID
     * @return standard ordering based on relvar id and then tuple id
     */
    public int compareIds(RelvarTupleId other) {
        // Relvar id decides first, so all tuples of one relvar sort together, e.g. (1, 9) before
        // (2, 0).
        if (relvarId < other.relvarId) {
            return -1;
        } else if (relvarId > other.relvarId) {
            return 1;
        } else if (tupleId < other.tupleId) {
            return -1;
        } else if (tupleId > other.tupleId) {
            return 1;
        }
        return 0;
    }

    /**
     * Check object equality.
     * @see java.lang.Object#equals(java.lang.Object)
     * @param o the other object
     * @return if this equals o
     */
    @Override
    public boolean equals(Object o) {
        // Equality agrees with compareIds returning 0 and with hashCode.
        if (o instanceof RelvarTupleId && hasSameIds((RelvarTupleId) o)) {
            return true;
        }
        return false;
    }

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The prefix is Object.toString, which includes the identity hash, so equal ids can print
		// differently.
		return new StringBuilder(String.valueOf(super.toString())).append("(Relvar ").append(relvarId).append(" tuple ").append(tupleId).append(')').toString();
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object other) {
		// Any argument that is not a RelvarTupleId throws ClassCastException.
		return compareIds((RelvarTupleId) other);
	}
}
