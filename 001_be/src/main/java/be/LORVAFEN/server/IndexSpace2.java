/*
 * Header page of an index space. The buffer layout is an int at offset 0, a long link at 4, and
 * ints at 12, 16 and 20; offset 20 holds the root page number. The new-page constructor writes a
 * root page number at 0 and -1 everywhere else. The load path checks the int at 0 against the
 * index space type and reads the link and the root page number. Every root page change is mirrored
 * into the owning ExtentSpace through setRootIndex. setRootPage marks the page dirty before
 * writing.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.FixedLengthFormatter;
import be.LORVAFEN.util.IntersectableMap;

import java.io.PrintStream;
import java.nio.ByteBuffer;

final class IndexSpace2 extends Page2 {
    /**
     * Both fields stay -1 until load, or a root page update, sets them.
     */
    private long rootPageLink = -1;
    private int rootPageNumber = -1;

    IndexSpace2(int indexSpaceId, int rootPageNr) {
        super(indexSpaceId);
        ByteBuffer bb = getBuffer();
        bb.rewind();
        bb.putInt(rootPageNr);
        bb.putLong(-1);
        bb.putInt(-1);
        bb.putInt(-1);
        bb.putInt(-1);
    }

    IndexSpace2(ExtentSpace spc, ByteBuffer bb, PageId id) {
        super(spc, bb, id);
        // Loads without a transaction so the root page number is available right after
        // construction.
        load(null);
    }

    private void setRootPageLink(long rootPageLink2) {
        this.rootPageLink = rootPageLink2;
    }

    private void setRootPageNumberValue(int rootPageNumber2) {
        this.rootPageNumber = rootPageNumber2;
        ((ExtentSpace) getSpace()).setRootIndex(rootPageNumber2);
    }

    /**
     * Builds a fresh page under the new id, then copies the link and the ints at offsets 12, 16
     * and 20 into it. The link comes from the in-memory field, not from the buffer bytes.
     */
    IndexSpace2 copyWithSpaceId(int newId) {
        ByteBuffer bb = getBuffer();
        bb.rewind();
        int oldRootPageNr = bb.getInt();
        bb.getLong();
        int oldRecordCount = bb.getInt();
        int oldIndexNodeCount = bb.getInt();
        int oldFreeSpace = bb.getInt();
        IndexSpace2 result = new IndexSpace2(newId, oldRootPageNr);
        ((ByteBuffer) result.getBuffer().position(4)).putLong(this.rootPageLink).putInt(oldRecordCount).putInt(oldIndexNodeCount).putInt(oldFreeSpace);
        return result;
    }

    @Override
    void dump(boolean verbose, PrintStream out, Transaction trans, IntersectableMap indexMap) {
        if (verbose) {
            long relvarId = -1;
            // An empty index map leaves the relvar id at -1. Ids are zero-padded to 19 digits and
            // page numbers to 5 digits.
            if (indexMap.size() > 0) {
                relvarId = ((Index) indexMap.values().iterator().next()).getRelvarId();
            }
            out.println(new StringBuilder().append("IndexSpace for index on Relvar ").append(FixedLengthFormatter.prependZeroes(19, Long.toString(relvarId))).toString());
            out.println(new StringBuilder().append("           Root page number ").append(FixedLengthFormatter.prependZeroes(5, Integer.toString(this.rootPageNumber))).toString());
        }
    }

    int getRootPageNumber() {
        return this.rootPageNumber;
    }

    @Override
    void load(Transaction trans) {
        ByteBuffer bb = getBuffer();
        bb.rewind();
        if (checkSpaceId(bb.getInt(), ServerEngine.indexSpaceType)) {
            setRootPageLink(bb.getLong());
            bb.getInt();
            bb.getInt();
            setRootPageNumberValue(bb.getInt());
            return;
        }
        throw new DbmsRuntimeException(175l, new String[]{toString()});
    }

    /**
     * Compare-and-set: the root moves only if it currently equals onCondition; otherwise a
     * DbmsRuntimeException names the expected page, the space id and the storage file.
     */
    void setRootPageIfMatch(int onCondition, int newRootPageNumber, Transaction trans) {
        if (this.rootPageNumber == onCondition) {
            setRootPage(newRootPageNumber, trans);
            return;
        }
        throw new DbmsRuntimeException(176l, new String[]{Integer.toString(onCondition), Integer.toString(getSpace().getStorageSpaceID()), getSpace().getStorageDefinition().getFileNameString()});
    }

    void setRootPage(int newRootPageNumber, Transaction trans) {
        markDirty(trans);
        ByteBuffer bb = getBuffer();
        bb.position(20);
        bb.putInt(newRootPageNumber);
        setRootPageNumberValue(newRootPageNumber);
    }
}
