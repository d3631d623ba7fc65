package be.LORVAFEN.server;

/**
 * Builder for keys from row buffers.
 */
abstract class TupleBuilder {

	/**
	 * Construct a key from the given row buffer.
	 * 
	 * @return the key
	 */
	abstract KeyBuffer createTuple(RowBuffer rowBuffer,
		int tupleStartOffset, int tupleHashCodes, int tupleOffsets, int keyIndex,
		int rowSize);

	/**
	 * Construct a key from the given row buffer, for use in the given
	 * transaction.
	 * 
	 * @return the key
	 */
	abstract KeyBuffer createTuple(RowBuffer rowBuffer,
		int tupleStartOffset, int tupleHashCodes,
		int tupleOffsets, int rawKeyIndex, int rowSize,
		Transaction context);

	/**
	 * Compute an index from the given hash code.
	 * 
	 * @return the computed index
	 */
	abstract int computeIndex(long hashCode, int mask, int offset, int rawTupleRef);

	/**
	 * Returns the inserter that defines the row layout.
	 */
	abstract IndexSpaceInserter getRowLayout();
}
