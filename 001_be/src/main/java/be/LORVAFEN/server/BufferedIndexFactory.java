/*
 * Builds hash-index storage spaces and estimates how many pages a number of entries needs, with
 * row layout supplied by the multi-hashing inserter.
 */
package be.LORVAFEN.server;

final class BufferedIndexFactory extends TupleBuilder {
   @Override
   IndexedStorageSpace createTuple(StorageFile file, int space, int first, int second, int third, int fourth, Transaction transaction) {
      // Reads this space's gap settings from the file under the transaction, so the index gets the
      // same maximum gap count and compression threshold.
      BlockShape shape = file.getGapInfoSecondary(space, transaction);
      return new HashIndex(file, space, first, second, third, fourth, shape.getMaximumGaps(), shape.getGapCompressionThreshold());
   }

   @Override
   IndexedStorageSpace createTuple(StorageFile file, int space, int first, int second, int third, int fourth) {
      return new HashIndex(file, space, first, third, fourth, second);
   }

   @Override
   IndexSpaceInserter getRowLayout() {
      return MultiHashingIndexInserter.getInstance();
   }

   @Override
   int computeIndex(long entryCount, int entryLength, int pageSize, int pageFormat) {
      int freeBytes = MultiHashingIndexPage.freeBytes(pageSize, pageFormat);
      // each entry takes 44 bytes of overhead besides its own length
      if(freeBytes < entryLength + 44) {
         // An entry too large for one page gets the largest possible page count.
         return Integer.MAX_VALUE;
      } else {
         // Ceiling division: with 4000 free bytes and 56-byte entries, 4000/100 = 40 fit per page,
         // so 100 entries need 99/40 + 1 = 3 pages. A count of 0 also gives 1 page.
         long pages = (entryCount - 1L) / (long)(freeBytes / (entryLength + 44)) + 1L;
         // Caps the count so the cast to int cannot wrap.
         return (int)Math.min(pages, 2147483647L);
      }
   }
}
