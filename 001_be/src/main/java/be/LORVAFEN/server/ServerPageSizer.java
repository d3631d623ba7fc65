/*
 * Tuple builder that creates hash-indexed storage spaces and sizes their index in pages.
 */
package be.LORVAFEN.server;

final class ServerPageSizer extends TupleBuilder {
    @Override
    IndexedStorageSpace createTuple(StorageFile file, int header, int pageSize, int size, int maxRowSize, int min, Transaction t) {
        return new HashIndexSpace(file, header, pageSize, size, maxRowSize, min);
    }

    @Override
    IndexedStorageSpace createTuple(StorageFile file, int header, int pageSize, int size, int maxRowSize, int min) {
        return new HashIndexSpace(file, header, pageSize, size);
    }

    @Override
    IndexSpaceInserter getRowLayout() {
        return HashingIndexCreator.getInstance();
    }

	@Override
	int computeIndex(long rows, int keySize, int pageSize, int rowsize) {
		// number of entries that fit in one page after its header
		int EK_BUFFER_SIZE = 72;
		int rc = (pageSize - EK_BUFFER_SIZE)/(keySize + HashIndexPage.ENTRY_HEADER_SIZE);
		if (rc < 1) return Integer.MAX_VALUE;

		// With a 4096-byte page and 100 bytes per key plus entry header, rc is 40, so 1000 rows
		// give 2 + 999/40 = 26; zero rows give 2.
		return (int) Math.min(Integer.MAX_VALUE, 2 + (rows - 1) / rc);
	}
}
