/*
 * Reads and writes fixed-size pages in one extent file of a paged storage space. The file is
 * opened by the constructor only if it already exists; otherwise it stays closed until ensureOpen
 * creates it and fills it with blank pages. A page's position is its extent mask less this file's
 * base page, times the owner's page count, plus its relative page number, all times the page size.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.NotFoundException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * One extent file of a paged storage space.
 */
final class StorageFile2 {
	
	private FileChannel channel;
	
	private RandomAccessFile file;
	
	private String fileName;
	
	private int extentBasePage;
	
	private PagedStorageSpace owner;
	
	StorageFile2(PagedStorageSpace owner, int extentIndex) {
		this.owner = owner;
		// Extent n holds 2^(n-1) blocks of the owner's page count, so extent 1 has base 1 and
		// extent 3 has base 4.
		extentBasePage = 1 << (extentIndex-1);
		fileName = new StringBuilder().append(ServerEngine.databaseDirectory).append(File.separatorChar).append(owner.extentFileName(extentIndex)).toString();
		File originalFile = new File(fileName);
		// A missing file is not created here; file and channel stay null, so exists() reports
		// false.
		if (originalFile.exists()) {
			try {
				// Mode rwd writes every change to the file's content synchronously to the storage
				// device.
				file = new RandomAccessFile(originalFile, "rwd");
				channel = file.getChannel();
			}
			catch (FileNotFoundException exception) {
				throw(new InternalErrorException());
			}
		}
	}
	
	/**
	 * Creates the file and fills it with blank pages.
	 */
	private void initializeFile() {
        try {
            file = new RandomAccessFile(new File(fileName), "rwd");
            channel = file.getChannel();
        }
        catch (FileNotFoundException exception) {
            throw (new DbmsRuntimeException(129L, new String[] {"0", fileName }, exception));
        }
		java.nio.ByteBuffer buffer = owner.createBlankBuffer();
		int pageSize = buffer.capacity();
		long i = 0;
		// Extent size in pages, e.g. base page 4 and a page count of 100 give 400 blank pages.
		long pageCount = extentBasePage * owner.getPageCount();
		long position = 0;
        while (i < pageCount) {
            try {
                // Rewinding resets the blank buffer's position so the same bytes are written again
                // at each page offset.
                channel.write(buffer.rewind(), position);
                i++;
                position += (long)pageSize;
            }
            catch (IOException exception) {
                 throw (new DbmsRuntimeException(129L, new String[] {Long.toString(i), fileName }, exception));
            }
        }
        // The blanks are forced to disk once, after all of them are written.
        forceWrite();
	}
	
	void close() {
		if (file != null) {
			try {
				file.close();
			}
			catch (IOException exception) {
				throw(new DbmsRuntimeException(127L, new String[] { fileName }, exception));
			}
		}
	}
	
	boolean exists() {
		if (file != null)
			return(true);
		else
			return(false);
	}
	
	void forceWrite() {
        try {
            channel.force(ServerEngine.forceMetadata);
        }
        catch (IOException exception) {
            throw (new DbmsRuntimeException(129L, new String[] { Long.toString(Long.MAX_VALUE), fileName }, exception));
        }
	}
	
	ByteBuffer readPage(PageId pageId) {
		int pageSize = owner.getStorageFile().getPageSize();
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(pageSize);
		// Mask 5 in an extent with base 4 gives block 1, so relative page 7 with a page count of
		// 100 lands at index 107.
		int workspaceId = pageId.getExtentMask() - extentBasePage;
		int j = pageId.getRelativePageNumber() + (workspaceId * owner.getPageCount());
        try {
            // The index is widened to long before multiplying by the page size so large offsets do
            // not overflow int.
            channel.position((long)j * pageSize);
            channel.read(buffer);
        }
        catch (IOException exception) {
            throw (new DbmsRuntimeException(128L, new String[] { Integer.toString(j), fileName, exception.getClass().getName(), exception.getMessage() }));
        }
		return(buffer);
	}
	
	/** Creates the file if it does not exist yet. */
    synchronized void ensureOpen(Transaction transaction) {
		// Synchronized so two callers cannot both find the file missing and initialize it twice.
		if (file == null)
			initializeFile();
	}
    
    /**
     * Returns a page if the file exists.
	 *
	 * @return a non-null instance
	 * @throws NotFoundException if the file is not open
     */
    synchronized ByteBuffer readExistingPage(PageId pageId) throws NotFoundException {
        // Unlike ensureOpen, this never creates the file; a caller must handle the
        // NotFoundException for an extent that was never written.
        if(file == null) {
            throw(new NotFoundException());
        }
        return(readPage(pageId));
    }
	
	/**
	 * Write a page without forcing an update to the disk.
	 */
	void writePage(ByteBuffer buffer, PageId pageId) {
		int workspaceId = pageId.getExtentMask() - extentBasePage;
		int j = pageId.getRelativePageNumber() + (workspaceId * owner.getPageCount());
		int blockSize = owner.getStorageFile().getPageSize();
		// Rewinds the caller's buffer so the whole page is written from position zero.
		buffer.rewind();
		try {
			channel.write(buffer, (long)j * blockSize);
		}
		catch (IOException exception) {
			 throw (new DbmsRuntimeException(129L, new String[] { Integer.toString(j), fileName }, exception));
		}
	}
	
	void writePageWithNotify(ByteBuffer buffer, PageId pageId, ClientSession transaction) {
		writePage(buffer, pageId);
		// The write itself is not forced; the channel is handed to the session through
		// registerChannel.
		transaction.registerChannel(channel);
	}
}
