/*
 * Maps extent-relative page ids onto byte offsets within one file and performs the page I/O with
 * channel calls. The constructor only opens a file already on disk; missing files are created only
 * through loadPage, while readExistingPage throws NotFoundException instead and exists reports
 * which case applies. Writes come in three forms: plain, with the channel handed to the session
 * for later forcing, or forced at once.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.NotFoundException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/*
 * Reads and writes fixed-size pages in one file of an indexed storage space.
 * The file is created and filled with empty pages on first use.
 */

final class PageFile {

    private String filePath;

    private RandomAccessFile randomAccessFile;

    private FileChannel channel;

    private int pageRange;

    private IndexedStorageSpace owner;

    PageFile(IndexedStorageSpace owner, int index) {
        this.owner = owner;
        // compute page range in this file
        pageRange = (1 << (index - 1)); // 2^(index-1)
        filePath = new StringBuilder().append(ServerEngine.databaseDirectory).append(File.separatorChar).append(owner.indexFileName(index)).toString();
        File file = new File(filePath);
        if (file.exists()) {
            try {
                // Mode rwd makes content writes synchronous to the device; metadata is forced
                // separately through forceSync.
                randomAccessFile = new RandomAccessFile(file, "rwd");
                channel = randomAccessFile.getChannel();
            } catch (FileNotFoundException e) {
                throw new ExecutionException();
            }
        }
    }

    private void initializeFile() {
        try {
            randomAccessFile = new RandomAccessFile(new File(filePath), "rwd");
            channel = randomAccessFile.getChannel();
        } catch (FileNotFoundException e) {
            throw new DbmsRuntimeException(129L, new String[] {
                    "0", filePath}, e);
        }
        ByteBuffer buffer = owner.getBuffer();
        int size = buffer.capacity();
        long i = 0;
        long offset = 0;
        // The file receives pageRange times the owner's page count copies of the owner's buffer,
        // laid end to end at the buffer's capacity.
        long pages = pageRange * owner.getPageCount();
        while (i < pages) {
            try {
                // Rewinding before each write is needed because a channel write consumes the
                // buffer's remaining bytes.
                channel.write((ByteBuffer) buffer.rewind(), offset);
            } catch (IOException e) {
                throw new DbmsRuntimeException(129L, new String[] {
                        Long.toString(i), filePath}, e);
            }
            i = i + 1;
            offset = offset + size;
        }
        forceSync();
    }

    void close() {
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                throw new DbmsRuntimeException(127L, new String[] {
                        filePath, e.getClass().getName(),
                        e.getMessage()
                });
            }
        }
    }

    boolean exists() {
        return ((randomAccessFile != null));
    }

    void forceSync() {
        try {
            channel.force(ServerEngine.forceMetadata);
        } catch (IOException e) {
            throw new DbmsRuntimeException(129L, new String[] {
                    Long.toString(Long.MAX_VALUE), filePath}, e);
        }
    }

    ByteBuffer readPage(PageId pageId) {
        int pageSize = owner.getStorageDefinition().getPageSize();
        ByteBuffer buffer = ByteBuffer.allocate(pageSize);
        // Example: pageRange 4, extent index 6, relative page 3 and 10 pages per extent give
        // extent 2 and absolute page 23, read from byte 23 times the page size.
        int extentStart = pageId.getExtentIndex() - pageRange;
        int absolutePage = pageId.getRelativePage() + extentStart * owner.getPageCount();
        try {
            // absolutePage is widened to long before multiplying, so large offsets do not overflow
            // int.
            channel.position((long) absolutePage * pageSize);
            // This read moves the shared channel position, and readPage itself is not
            // synchronized; the returned buffer is not flipped, so its position sits after the
            // bytes read.
            channel.read(buffer);
            return buffer;
        } catch (IOException e) {
            throw new DbmsRuntimeException(128L, new String[] {
                    Integer.toString(absolutePage), filePath,
                    e.getClass().getName(),
                    e.getMessage()
            });
        }
    }

    synchronized ByteBuffer loadPage(PageId pageId) {
        if (randomAccessFile == null) {
            initializeFile();
        }
        return readPage(pageId);
    }

    synchronized ByteBuffer readExistingPage(PageId pageId) throws NotFoundException {
        if (randomAccessFile == null) {
            throw new NotFoundException();
        }
        return readPage(pageId);
    }

    /**
     * Requires an open channel, either from an existing file or from an earlier loadPage; the
     * positional write leaves the channel position unchanged.
     */
    void writePage(ByteBuffer buffer, PageId pageId) {
        int extentStart = pageId.getExtentIndex() - pageRange;
        int absolutePage = pageId.getRelativePage() + extentStart * owner.getPageCount();
        int pageSize = owner.getStorageDefinition().getPageSize();
        buffer.rewind();
        try {
            channel.write(buffer, (long) absolutePage * pageSize);
        } catch (IOException e) {
            throw new DbmsRuntimeException(129L, new String[] {
                    Integer.toString(absolutePage), filePath}, e);
        }
    }

    void writePageWithCallback(ByteBuffer buffer, PageId pageId, Session context) {
        writePage(buffer, pageId);
        // The channel is not forced here but handed to the session.
        context.addForceChannel(channel);
    }

    void writePageAndSync(ByteBuffer buffer, PageId pageId) {
        writePage(buffer, pageId);
        forceSync();
    }
}
