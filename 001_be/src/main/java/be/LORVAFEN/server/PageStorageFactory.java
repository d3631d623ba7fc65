/*
 * Creates ExtentPageSpace storage spaces and estimates their size. One creation path looks up the
 * space's gap settings through the file and passes the maximum gaps and compression threshold on;
 * the other omits them.
 */
package be.LORVAFEN.server;

final class PageStorageFactory extends TupleBuilder
{
    @Override
    final IndexedStorageSpace createTuple(StorageFile file, int spaceId, int pageCount, int lowPage, int highPage,
                                          int extents, Transaction transaction)
    {
        GapSettings gapSettings = file.getGapInfo(spaceId, transaction);
        return new ExtentPageSpace(file, spaceId, pageCount, lowPage, highPage, extents, gapSettings.getMaximumGaps(),
                                                          gapSettings.getGapCompressionThreshold());
    }

    @Override
    final IndexedStorageSpace createTuple(StorageFile file, int spaceId, int pageCount, int lowPage, int highPage,
                                          int extents)
    {
        return new ExtentPageSpace(file, spaceId, pageCount, lowPage, highPage, extents);
    }

    @Override
    final IndexSpaceInserter getRowLayout()
    {
        return StorageSpaceCreator.getDefault();
    }

    @Override
    final int computeIndex(long entryCount, int entrySize, int pageSize, int gapCount)
    {
        // Worked example with 4000 usable bytes and an entry size of 60: usedSpace 100,
        // fillThreshold 666, entriesPerExtent 40, requiredCapacity 6, so 100 entries need (99 /
        // 34) + 1 = 3. The divisor is at least 1 whenever a page holds one entry, a count of 0
        // yields 1, and a page too small for one entry yields Integer.MAX_VALUE.
        int pageData = DataPage.usableSpace(pageSize, gapCount);
        int usedSpace = (entrySize + 40);
        int fillThreshold = pageData / 6;
        if (pageData < usedSpace)
            return 0x7fffffff;
        int pageCount = usedSpace;
        int entriesPerExtent = pageData / pageCount;
        int requiredCapacity = fillThreshold / pageCount;
        return (int)Math.min((entryCount - 1L) / (entriesPerExtent - requiredCapacity) + 1L, 0x7fffffffL);
    }
}
