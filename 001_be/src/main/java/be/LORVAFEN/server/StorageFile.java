/*
 * Manages one page-structured database file. Page 0 holds a 16-byte header of signature, file id
 * and page size, and page 1 starts a chain of page directories that record the storage spaces in
 * the file. One constructor creates a fresh file and writes both pages; the other opens an
 * existing file, checks the signature and loads the directory chain. Spaces are appended through
 * addPage and found through findPage, both under the pageList lock. Every page is read or written
 * at byte offset pageNumber times pageSize, and gap and extent settings come from engine system
 * relations keyed by file name and space id.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Iterator;

class StorageFile
{
    /**
     * Bytes of page 0 in use: a 4-byte signature, an 8-byte file id and a 4-byte page size, in
     * that order.
     */
    private static final int HEADER_LENGTH = 16;
    private RandomAccessFile raf;
    private long fileId;
    private TypedValue fileName;
    private int pageSize;
    private int fileSignature;
    /**
     * Page directories in chain order, starting with the one at page 1; the same object is the
     * lock for adding spaces, finding them and flushing on close.
     */
    private ValueList pageList;
    private FileChannel channel;
    static final int MAX_PAGE_SIZE = 65536;
    static final int DEFAULT_PAGE_SIZE = 4096;
    /**
     * The creating constructor appends the file id in decimal after this suffix for temporary
     * files.
     */
    static final String TEMP_EXTENSION = ".TTT";

    StorageFile(TypedValue name, int pageSize, boolean temporary)
    {
        String fileNameString = name.getEscapedExternalRepresentation();
        fileName = name;
        String fileAbsoluteName;
        // The id is a hash of the escaped name's bytes in the platform default charset, so on one
        // platform the same name always gives the same id.
        fileId = ServerEngine.hash(ByteBuffer.wrap(fileNameString.getBytes()));
        this.pageSize = pageSize;
        // For a temporary file named T the path is the database directory, a separator, T, then
        // .TTT and the decimal file id; a permanent file uses just the escaped name.
        fileAbsoluteName = new StringBuilder(String.valueOf(ServerEngine.databaseDirectory)).append(File.separatorChar).append(
            fileNameString).append(temporary ? new StringBuilder(".TTT").append(Long.toString(fileId)).toString() :
                                   "").toString();
        try
        {
            File file = new File(fileAbsoluteName);
            // createNewFile returns false when the file already exists, so creation never reuses
            // an existing file and reports error 125 instead.
            if (!file.createNewFile())
                throw new DbmsRuntimeException(125L, new String[] {
                    fileNameString
                });
            // Mode rwd makes each write of file content reach the device before the call returns.
            raf = new RandomAccessFile(file, "rwd");
            channel = raf.getChannel();
            // The header is written as a whole zero-filled page, so page 1 starts exactly at
            // offset pageSize.
            ByteBuffer byteBuffer = ByteBuffer.allocate(pageSize);
            byteBuffer.putInt(ServerEngine.fileSignature);
            byteBuffer.putLong(fileId);
            byteBuffer.putInt(pageSize);
            writePage(byteBuffer, 0);
            // The list built from the page size already holds a first directory, which is forced
            // out to page 1 at once.
            pageList = new ValueList(pageSize);
            writePageForced(((PageDirectory)pageList.getFirst()).getByteBuffer(), 1);
        }
        catch (IOException ioe)
        {
            // Any I/O failure during creation becomes error 126 with the exception's message and
            // class name.
            throw new DbmsRuntimeException(126L, new String[] {
                ioe.getMessage(), ioe.getClass().getName()
            });
        }
    }

    StorageFile(TypedValue name, Transaction transaction)
    {
        try
        {
            File file = new File(new StringBuilder(String.valueOf(ServerEngine.databaseDirectory)).append(File.separatorChar).append(
                name.getEscapedExternalRepresentation()).toString());
            if (!file.exists())
                throw new DbmsRuntimeException(122L, new String[] {
                    name.getEscapedExternalRepresentation()
                });
            fileName = name;
            // Mode rws syncs both content and metadata on every write.
            raf = new RandomAccessFile(file, "rws");
            channel = raf.getChannel();
            // Only the header is read here, and pageSize must be set from it before readPage can
            // address any later page.
            ByteBuffer headerBuffer = ByteBuffer.allocate(HEADER_LENGTH);
            channel.read(headerBuffer);
            headerBuffer.rewind();
            fileSignature = headerBuffer.getInt();
            fileId = headerBuffer.getLong();
            pageSize = headerBuffer.getInt();
            // On an incompatible signature the handle is closed before error 123 is thrown; a
            // failure while closing is ignored there.
            if (!ConcreteSpaceContext.isCompatibleSignature(fileSignature, ServerEngine.fileSignature))
            {
                try
                {
                    raf.close();
                }
                catch (IOException e) { }
                throw new DbmsRuntimeException(123L, new String[] {
                    name.getEscapedExternalRepresentation()
                });
            }
            pageList = new ValueList();
            // the page directories form a chain starting at page 1
            for (int n = 1; n > 0; n = ((PageDirectory)pageList.getLast()).getHeader().nextPageNumber)
            {
                ByteBuffer pageBuffer = readPage(n);
                pageList.addLast(new PageDirectory(this, pageBuffer, transaction));
            }
        }
        catch (IOException e)
        {
            // raf is still null when opening the file itself failed; otherwise it is closed before
            // error 124 is thrown.
            if (raf != null)
                try
                {
                    raf.close();
                }
                catch (IOException ignored) { }
            throw new DbmsRuntimeException(124L, new String[] {
                name.getEscapedExternalRepresentation(), e.getMessage(), e.getClass().getName()
            });
        }
    }

    /**
     * Places a new storage space after the highest page the last directory knows of. It sets the
     * space's low and high page numbers (the values dumpToFile prints as low and high), records
     * the space in a directory and forces that directory to disk, all under the pageList lock.
     */
    void addPage(IndexedStorageSpace space)
    {
        synchronized (pageList)
        {
            PageDirectory pageDir = (PageDirectory)pageList.getLast();
            int pageNum = pageDir.getMaxLastId();
            int rootNum = pageDir.getMinFirstId();
            // When the last directory is full, page pageNum+1 becomes a new directory and the
            // space starts right after it; with pageNum 9 and a page count of 5, the directory
            // goes to page 10 and the space covers pages 11 to 15.
            if (pageDir.isFull())
            {
                pageDir.setRootPageNumber(1 + pageNum);
                // The full directory is rewritten in place, holding the new directory's page
                // number, before the new directory is created and written.
                writePageForced(pageDir.getByteBuffer(), rootNum - 1);
                space.setPageCountValue(2 + pageNum);
                space.setRecordCount(1 + space.getPageCount() + pageNum);
                PageDirectory rootDir = new PageDirectory(pageSize);
                pageList.addLast(rootDir);
                rootDir.addPage(space);
                writePageForced(rootDir.getByteBuffer(), 1 + pageNum);
            } else
            {
                int id = 1 + pageNum;
                // A single directory with a negative highest id holds no space yet, so the first
                // space starts at page 2, after the header and the first directory; with 5 pages
                // it covers pages 2 to 6.
                if (pageList.size() == 1 && pageNum < 0)
                {
                    space.setPageCountValue(2);
                    space.setRecordCount(space.getPageCount() + 1);
                } else
                {
                    // Otherwise the space covers pageNum+1 through pageNum plus its page count,
                    // for example pages 12 to 14 for pageNum 11 and three pages.
                    space.setPageCountValue(id);
                    space.setRecordCount(space.getPageCount() + pageNum);
                }
                pageDir.addPage(space);
                writePageForced(pageDir.getByteBuffer(), pageDir.getMinFirstId() - 1);
            }
            // The space is initialized only after its directory entry has been forced to disk, and
            // still inside the lock.
            space.initialize();
        }
    }

    /**
     * Closes the file handle, then flushes each directory under the pageList lock; if the close
     * fails, error 127 is thrown before any directory is flushed.
     */
    void close()
    {
        try
        {
            raf.close();
        }
        catch (IOException e)
        {
            throw new DbmsRuntimeException(127L, new String[] {
                fileName.getEscapedExternalRepresentation(), e.getClass().getName(), e.getMessage()
            });
        }
        synchronized (pageList)
        {
            for (Iterator i = pageList.iterator(); i.hasNext(); )
            {
                PageDirectory pageDir = (PageDirectory)i.next();
                pageDir.flushPages();
            }

        }
    }

    /**
     * Writes a text dump of every storage space to a new file in the database directory and
     * returns that file's bare name, such as NAME.TS.DUMP.TXT for FULL detail or NAME.TS.PRINT.TXT
     * otherwise, where TS is the engine timestamp.
     */
    String dumpToFile(LocalTransaction transaction, DetailLevel level)
    {
        boolean detailed = level == DetailLevel.FULL;
        String extension = detailed ? ".DUMP.TXT" : ".PRINT.TXT";
        String outputFileName = getFileNameString() + '.' + ServerEngine.getTimestamp() + extension;
        try
        {
            PrintStream ps = new PrintStream(new FileOutputStream(new StringBuilder(String.valueOf(ServerEngine.databaseDirectory)).append(
                File.separatorChar).append(outputFileName).toString()));
            // Only FULL detail adds the header line and, for each space, a line with its id, page
            // count and low and high pages.
            if (detailed)
                ps.println(new StringBuilder("File signature ").append(fileSignature).append(" id ").append(fileId).append(
                    " pagesize ").append(pageSize).toString());
            Iterator storageSpaceIter;
            for (Iterator i = pageList.iterator(); i.hasNext();)
            {
                PageDirectory pageDir = (PageDirectory)i.next();
                for (storageSpaceIter = pageDir.iterator(); storageSpaceIter.hasNext();)
                {
                    IndexedStorageSpace theStorage = (IndexedStorageSpace)storageSpaceIter.next();
                    if (detailed)
                        ps.println(new StringBuilder("\r\nDump of Storage Space ").append(theStorage.getStorageSpaceID()).append(
                            " pagecount ").append(theStorage.getPageCount()).append(" low ").append(
                            theStorage.getPageCountValue()).append(" high ").append(theStorage.getRecordCount()).toString());
                    theStorage.dump(transaction, detailed, ps);
                    // The transaction is committed after each space rather than once at the end of
                    // the dump.
                    transaction.commit();
                }

            }

            ps.close();
        }
        catch (RuntimeException ex)
        {
            ServerEngine.log(ex, java.util.logging.Level.SEVERE);
            throw ex;
        }
        catch (FileNotFoundException fe)
        {
            ServerEngine.log(fe, java.util.logging.Level.SEVERE);
            throw new DbmsRuntimeException(105L, new String[] {
                new StringBuilder(String.valueOf(ServerEngine.databaseDirectory)).append(File.separatorChar).append(getFileNameString()).append(
                    extension).toString(), fe.getMessage()
            });
        }
        return outputFileName;
    }

    /**
     * Forces all written content of the channel to the device; ServerEngine.forceMetadata decides
     * whether file metadata is forced as well, and failure becomes error 129.
     */
    void forceToDisk()
    {
        try
        {
            channel.force(ServerEngine.forceMetadata);
        }
        catch (IOException ioe)
        {
            throw new DbmsRuntimeException(129L, new String[] {
                "force-out operation", fileName.getEscapedExternalRepresentation()
            }, ioe);
        }
    }

    /**
     * Evaluates the storageSpaceGaps relation filtered by this file's name and the space id as an
     * INT, and returns MAXIMUMGAPS and GAPCOMPRESSIONTHRESHOLD. No matching row gives error 504;
     * with several rows, the first one the iterator yields is used.
     */
    GapSettings getGapInfo(int spaceId, Transaction transaction)
    {
        IntersectableMap map = new IntersectableHashMap();
        map.put("FILENAME", fileName);
        map.put("STORAGESPACEID", new TypedValue(ServerEngine.getType("INT", null),
                                                                         DbmsIntImplementation.getValueBuffer(spaceId)));
        Table t = ServerEngine.storageSpaceGaps.evaluate(transaction, map, null);
        if (t.size() < 1)
            throw new DbmsRuntimeException(504L, new String[] {
                Integer.toString(spaceId), fileName.getEscapedExternalRepresentation()
            });
        Tuple2 tup = (Tuple2)t.iterator().next();
        int maximumGaps = DbmsIntImplementation.getJavaInt(
            (ScalarValueBuffer)tup.attributeValue("MAXIMUMGAPS").getValue());
        int gapCompressionThreshold = DbmsIntImplementation.getJavaInt(
            (ScalarValueBuffer)tup.attributeValue("GAPCOMPRESSIONTHRESHOLD").getValue());
        return new GapSettings(maximumGaps, gapCompressionThreshold);
    }

    /**
     * Same filter against storageSpaceExtents, returning EXTENTSCOUNT from the first tuple the
     * iterator yields.
     */
    int getExtentsCount(int spaceId, Transaction transaction)
    {
        IntersectableMap map = new IntersectableHashMap();
        map.put("FILENAME", fileName);
        map.put("STORAGESPACEID", new TypedValue(ServerEngine.getType("INT", null),
                                                                         DbmsIntImplementation.getValueBuffer(spaceId)));
        Relation r = (Relation)ServerEngine.storageSpaceExtents.evaluate(transaction, map, null);
        Iterator i = r.iterator();
        Tuple2 tup = (Tuple2)i.next();
        return DbmsIntImplementation.getJavaInt(
            (ScalarValueBuffer)tup.attributeValue("EXTENTSCOUNT").getValue());
    }

    long getFileId()
    {
        return fileId;
    }

    TypedValue getFileName()
    {
        return fileName;
    }

    String getFileNameString()
    {
        return fileName.getEscapedExternalRepresentation();
    }

    /**
     * Same lookup as getGapInfo but against secondaryStorageSpaceGaps, with the two numbers
     * wrapped in a BlockShape.
     */
    BlockShape getGapInfoSecondary(int spaceId, Transaction transaction)
    {
        IntersectableMap map = new IntersectableHashMap();
        map.put("FILENAME", fileName);
        map.put("STORAGESPACEID", new TypedValue(ServerEngine.getType("INT", null),
                                                                         DbmsIntImplementation.getValueBuffer(spaceId)));
        Table t = ServerEngine.secondaryStorageSpaceGaps.evaluate(transaction, map, null);
        if (t.size() < 1)
            throw new DbmsRuntimeException(504L, new String[] {
                Integer.toString(spaceId), fileName.getEscapedExternalRepresentation()
            });
        Tuple2 tup = (Tuple2)t.iterator().next();
        int maximumGaps = DbmsIntImplementation.getJavaInt(
            (ScalarValueBuffer)tup.attributeValue("MAXIMUMGAPS").getValue());
        int gapCompressionThreshold = DbmsIntImplementation.getJavaInt(
            (ScalarValueBuffer)tup.attributeValue("GAPCOMPRESSIONTHRESHOLD").getValue());
        BlockShape gapSettings = new BlockShape(maximumGaps,
                                                                        gapCompressionThreshold);
        return gapSettings;
    }

    int getPageSize()
    {
        return pageSize;
    }

    /**
     * Asks each directory in chain order for the space; the loop's update step stores the answer,
     * so the test ends the scan at the first non-null result, and no match gives error 326 with
     * the id and this file.
     */
    IndexedStorageSpace findPage(int spaceId)
    {
        IndexedStorageSpace theStorage = null;
        synchronized (pageList)
        {
            PageDirectory pageDir;
            for (Iterator i = pageList.iterator(); i.hasNext() && theStorage == null; theStorage =
                     pageDir.getPage(spaceId))
                pageDir = (PageDirectory)i.next();

        }
        if (theStorage == null)
            throw new DbmsRuntimeException(326L, new Object[] {
                new Integer(spaceId), this
            });
        else
            return theStorage;
    }

    /**
     * Builds the escaped name followed by .F and the decimal file id.
     */
    String getDiskFileName()
    {
        return new StringBuilder(String.valueOf(fileName.getEscapedExternalRepresentation())).append(".F").append(
            fileId).toString();
    }

    ValueList getPageList()
    {
        return pageList;
    }

    /**
     * Synchronized because setting the channel position and reading are two separate steps on a
     * shared channel. The long cast keeps large offsets exact: page 40000 at 65536 bytes is
     * 2621440000, past the int range. The buffer comes back neither flipped nor rewound.
     */
    synchronized ByteBuffer readPage(int pageNumber)
    {
        ByteBuffer buffer = ByteBuffer.allocate(pageSize);
        try
        {
            channel.position((long)pageNumber * pageSize);
            channel.read(buffer);
        }
        catch (IOException ioe)
        {
            throw new DbmsRuntimeException(128L, new String[] {
                Integer.toString(pageNumber), fileName.getEscapedExternalRepresentation(), ioe.getClass().getName(),
                ioe.getMessage()
            });
        }
        return buffer;
    }

    /**
     * Rewinds and writes the whole buffer at the page's offset without moving the channel position
     * or forcing it to disk.
     */
    void writePage(ByteBuffer buffer, int pageNumber)
    {
        buffer.rewind();
        try
        {
            channel.write(buffer, (long)pageNumber * pageSize);
        }
        catch (IOException ioe)
        {
            throw new DbmsRuntimeException(129L, new String[] {
                Integer.toString(pageNumber), fileName.getEscapedExternalRepresentation()
            }, ioe);
        }
    }

    /**
     * Same write, but the channel is handed to the context through addForceChannel instead of
     * being forced here.
     */
    void writePageWithCallback(ByteBuffer buffer, int pageNumber, ActionContext context)
    {
        buffer.rewind();
        try
        {
            channel.write(buffer, (long)pageNumber * pageSize);
            context.addForceChannel(channel);
        }
        catch (IOException ioe)
        {
            throw new DbmsRuntimeException(129L, new String[] {
                Integer.toString(pageNumber), fileName.getEscapedExternalRepresentation()
            }, ioe);
        }
    }

    /**
     * Writes and then forces the channel, so the page is on the device when the method returns;
     * this file uses it for directory pages.
     */
    void writePageForced(ByteBuffer buffer, int pageNumber)
    {
        buffer.rewind();
        try
        {
            channel.write(buffer, (long)pageNumber * pageSize);
            channel.force(ServerEngine.forceMetadata);
        }
        catch (IOException ioe)
        {
            throw new DbmsRuntimeException(129L, new String[] {
                Integer.toString(pageNumber), fileName.getEscapedExternalRepresentation()
            }, ioe);
        }
    }

    @Override
    public String toString()
    {
        return new StringBuilder("File ").append(fileName.getEscapedExternalRepresentation()).toString();
    }
}
