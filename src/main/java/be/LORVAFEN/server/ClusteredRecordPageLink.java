package be.LORVAFEN.server;

/**
 * Page built in memory, giving rebalanceAfterDeletion a RED node with a parent link where a child
 * is absent.
 */
final class ClusteredRecordPageLink extends ClusteredRecordPage {
    final ClusteredRecordPage parentPage;

    public ClusteredRecordPageLink(ClusteredRecordPage clusteredRecordPage, CachedBufferPage linkedPage, Transaction transaction, int capacity) {
        super(capacity, MAGIC);
        this.parentPage = clusteredRecordPage;
        makeWritable(transaction);
        if (linkedPage != null) {
            setParent(linkedPage.getRelativePageNumber(), transaction);
        } else {
            setParent(-1, transaction);
        }
        setColour(NodeColor.RED, transaction);
    }

    @Override
    boolean isCacheable() {
        return false;
    }
}
