/*
 * Builds an unparsed in-memory page of the given capacity with the standard magic, keeps the page
 * that created it, takes the parent's page number or -1, turns RED, and is never cached.
 */
package be.LORVAFEN.server;

final class ClusteredRecordPageLink extends ClusteredRecordPage {
    final ClusteredRecordPage creatingPage;

    public ClusteredRecordPageLink(ClusteredRecordPage creatingPage, CachedBufferPage parentPage, Transaction transaction, int capacity) {
        super(capacity, MAGIC);
        this.creatingPage = creatingPage;
        makeWritable(transaction);
        if (parentPage != null) {
            setParent(parentPage.getRelativePageNumber(), transaction);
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
