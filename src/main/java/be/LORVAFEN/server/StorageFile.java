package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.messages.DumpFileOption;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.FileNameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.MyUniqueID;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.swing.JProgressBar;

/**
 * A database file made of fixed-size pages. Page 0 holds the file header;
 * from page 1 on, a chain of PageFileBuffer instances lists the storage
 * spaces in the file. Page buffers are only added at the end.
 * <br><br>
 * Modified page buffers are written straight back to the file.
 */
class StorageFile {
	/**
	 * 16 bytes at the beginning of the file:
	 *    4-byte int: signature
	 *    8-byte long: file id
	 *    4-byte int: page size
	 */
	private static final int HEADER_SIZE = 16;
	
	/**
	 * 64 * 1024 = 65536 bytes, which is 16 pages of the default size.
	 */
	static final int PAGE_CHUNK_SIZE = 64 * 1024;
	
	/** Page sizes for newly created files */
	static final int DEFAULT_PAGE_SIZE = 4 * 1024;
	
	/* Compiled system-defined queries, shared by all instances. */
	static CompiledExpression storageSpaceRelvar, hashedRecordSpaceRelvar,
	        clusteredRecordSpaceRelvar;
	
	/**
	 * Compiled on first use with the first caller's context, then shared by all files. The lock
	 * keeps a single compiled expression.
	 */
	private static synchronized
	        CompiledExpression getStorageSpaceRelvar(Transaction cx) {
		if (storageSpaceRelvar != null) {
			return storageSpaceRelvar; 
		} else {
			storageSpaceRelvar = BaseExpression.fromText(
				DbmsFileSystemDefinedQueriesProperties.getInstance().getProperty("R_STORAGESPACE_FILENAME"), null,
				new ContextChain(null, RelvarNameRegistry.forContext(null)),
				new HashMap(),false, null, true).compileValue(cx);
	    }
		return storageSpaceRelvar;
	}
	
	private static synchronized
    CompiledExpression getClusteredRecordSpaceRelvar(Transaction cx) {
	    if (clusteredRecordSpaceRelvar != null) {
		    return clusteredRecordSpaceRelvar; 
	    } else {
		    clusteredRecordSpaceRelvar = BaseExpression.fromText(
		    		DbmsFileSystemDefinedQueriesProperties.getInstance()
                         .getProperty("R_CLUSTEREDRECORDSPACE_FILENAME"), null,
                         new ContextChain(null, RelvarNameRegistry.forContext(null)),
                         new HashMap(),false, null, true).compileValue(cx);
	    }
	    return clusteredRecordSpaceRelvar;
    }
	
	private static synchronized
    CompiledExpression getHashedRecordSpaceRelvar(Transaction cx) {
	    if (hashedRecordSpaceRelvar != null) {
		    return hashedRecordSpaceRelvar; 
	    } else {
		    hashedRecordSpaceRelvar = BaseExpression.fromText(
		    		DbmsFileSystemDefinedQueriesProperties.getInstance()
                         .getProperty("R_HASHEDRECORDSPACE_FILENAME"), null,
				    new ContextChain(null, RelvarNameRegistry.forContext(null)),
				    new HashMap(),false, null, true).compileValue(cx);
	    }
	    return hashedRecordSpaceRelvar;
    }
		
	/**
	 * File name extension for temporary files. 
	 */
	static final String TEMP_FILE_EXTENSION = ".TTT";
	
	/**
	 * The file, opened in read-write mode, and its channel.
	 */
	private RandomAccessFile randomAccessFile;
	private FileChannel fileChannel;
	private long fileId;
	private FileNameIdentifier fileName;
	/**
	 * The signature stays 0 until an existing file's header is read; the create constructor never
	 * sets it.
	 */
	private int pageSize, fileSignature = 0;
	
	/** Ordered */
	private PageBufferList storageSpaces;
	 
	/** 
	 * Opens an existing file.
	 * @param fn The file name
	 * @param ec The evaluation context
	 */
	StorageFile(FileNameIdentifier fn, Transaction ec) {
		String fns = fn.getString();
		
		try {
			File f = new File(ServerEngine.databaseDirectory + File.separatorChar + fns);
			
			if (!f.exists()) {
				throw new DbmsRuntimeException(122L, new String[] {fns});
			}
			
			fileName = fn; 
			// "rws" makes every write of content and metadata synchronous.
			randomAccessFile = new RandomAccessFile(f, "rws");
			
			fileChannel = randomAccessFile.getChannel();
			
			ByteBuffer bb = ByteBuffer.allocate(HEADER_SIZE);
			
			// A single read fills the 16-byte header, which is then read back as signature, id and
			// page size, in that order.
			fileChannel.read(bb);
			bb.rewind();
			
			fileSignature = bb.getInt();
			fileId = bb.getLong();
			pageSize = bb.getInt();
			
			/* Does the signature have compatible address use? */
			if (!CachedBufferPage.isCompatible(
				     fileSignature,
				     2893310)) {
				// The file is closed before throwing, since no caller will ever receive this
				// instance.
				try { randomAccessFile.close(); }
				catch(IOException e) {}
				
				throw new DbmsRuntimeException(
					180L, new String[] {
					"-", "-", fns,
					CachedBufferPage.formatAddress(fileSignature),
					CachedBufferPage.formatAddress(
						2893310)
				});
			}
			
			// The filter limits each catalog query to the storage spaces of this file.
			Map storageSpaceFilterMap = new HashMap();
			storageSpaceFilterMap.put("FILENAME", fn.getValueBuffer());
			
			// Keyed by storage space id in a TreeMap, so entries are ordered by id; if an id
			// repeats, the last tuple wins.
			Map storageSpaceCatalog = new TreeMap();
			for (Iterator i=((RelationBuffer) getStorageSpaceRelvar(ec).evaluate(ec,storageSpaceFilterMap)).getTupleBufferCollection().iterator();i.hasNext();) {
				TupleBuffer tb = (TupleBuffer) i.next();
				storageSpaceCatalog.put(
		            new Integer(DbmsIntImplementation.getJavaInt(tb.valueBuffer(NAMES$ATTRIBUTENAMES.STORAGESPACEID_I))),
		            tb);
			}
			
			Map hashedRecordSpaceCatalog = new TreeMap();
			for (Iterator i=((RelationBuffer) getHashedRecordSpaceRelvar(ec).evaluate(ec,storageSpaceFilterMap)).getTupleBufferCollection().iterator();i.hasNext();) {
				TupleBuffer tb = (TupleBuffer) i.next();
				hashedRecordSpaceCatalog.put(
		            new Integer(DbmsIntImplementation.getJavaInt(tb.valueBuffer(NAMES$ATTRIBUTENAMES.STORAGESPACEID_I))),
		            tb);
			}

			Map clusteredRecordSpaceCatalog = new TreeMap();
			for (Iterator i=((RelationBuffer) getClusteredRecordSpaceRelvar(ec).evaluate(ec,storageSpaceFilterMap)).getTupleBufferCollection().iterator();i.hasNext();) {
				TupleBuffer tb = (TupleBuffer) i.next();
				clusteredRecordSpaceCatalog.put(
		            new Integer(DbmsIntImplementation.getJavaInt(tb.valueBuffer(NAMES$ATTRIBUTENAMES.STORAGESPACEID_I))),
		            tb);
			}
			
			/* Read the page buffers, starting at page 1 and following
			 * the chain until no next page is given.
			 */
			storageSpaces = new PageBufferList();
			// Page 1 always holds the first page buffer. A next page of 0 or less ends the chain.
			int nextPageNumber = 1;
			while (nextPageNumber > 0) {
				ByteBuffer bb1 = readPage(nextPageNumber);
				PageFileBuffer pfb = new PageFileBuffer(
					this, bb1,
					storageSpaceCatalog, hashedRecordSpaceCatalog,
					clusteredRecordSpaceCatalog, ec);
				
				storageSpaces.addLast(pfb);
				nextPageNumber = ((PageFileBuffer) storageSpaces.getLast()).getHeader().firstPage;
			}
		}
		catch (IOException e) {
			// The file may not be open yet when the failure happens, hence the null check.
			if (randomAccessFile != null) {
				try { randomAccessFile.close(); }
				catch (IOException e1) { }
			}
			
			throw new DbmsRuntimeException(
				124L, new String[] { fns }, e);
		}
	}
	
	/**
	 * Opens an existing file, using the given storage space catalogs
	 * instead of querying them.
	 * @param fn A non null file name
	 * @param spaceCatalogs The storage space, hashed record space and clustered
	 *                record space catalogs, in that order.
	 */
	StorageFile(FileNameIdentifier fn, LinkedList spaceCatalogs) {
		String fns = fn.getString();
		
		try {
			File f = new File(ServerEngine.databaseDirectory + File.separatorChar + fns);
			
			if (!f.exists()) {
				throw new DbmsRuntimeException(122L, new String[] {fns});
			}
			
			fileName = fn;
			randomAccessFile = new RandomAccessFile(f, "rws");
			
			fileChannel = randomAccessFile.getChannel();
			
			ByteBuffer bb = ByteBuffer.allocate(HEADER_SIZE);
			
			fileChannel.read(bb);
			bb.rewind();
			
			fileSignature = bb.getInt();
			fileId = bb.getLong();
			pageSize = bb.getInt();
			
			/* Does the signature have compatible address use? */
			if (!CachedBufferPage.isCompatible(
				     fileSignature,
				     2893310)) {
				try { randomAccessFile.close(); }
				catch(IOException e) {}
				
				/* This message is reused from the other constructor */
				throw new DbmsRuntimeException(180L, new String[] {
					"-", "-", fns,
					CachedBufferPage.formatAddress(fileSignature),
					CachedBufferPage.formatAddress(
						2893310)
				});
			}

			storageSpaces = new PageBufferList();
			int nextPageNumber = 1;
			while (nextPageNumber > 0) {
				ByteBuffer bb1 = readPage(nextPageNumber);
				// The catalogs are taken by position (0 storage, 1 hashed, 2 clustered), and the
				// buffers get no evaluation context.
				PageFileBuffer pfb = new PageFileBuffer(
					this, bb1, (Map) spaceCatalogs.get(0),
					   (Map) spaceCatalogs.get(1), (Map)spaceCatalogs.get(2), null);
				
				storageSpaces.addLast(pfb);
				nextPageNumber = ((PageFileBuffer) storageSpaces.getLast()).getHeader().firstPage;
			}
		}
		catch (IOException e) {
			if (randomAccessFile != null) {
				try { randomAccessFile.close(); }
				catch (IOException e1) { }
			}
			
			throw new DbmsRuntimeException(
				124L, new String[] { fns }, e);
		}
	}
	
	/** 
	 * Creates a new database file.
	 * @param fn The file name
	 * @param pz The page size
	 * @param temporary Whether the file is temporary; its name then
	 *        gets the temporary extension and the file id.
	 */
	StorageFile(FileNameIdentifier fn,
		        int pz, boolean temporary) {
		
		String fns = fn.getString();
			
		this.fileName = fn;
			
		// The file id is derived from the name's bytes in the platform default charset.
		fileId = MyUniqueID.getUniqueID(ByteBuffer.wrap(fns.getBytes()));
		pageSize = pz;

		try {
			// A temporary file "X" with id 42 becomes "X.TTT42"; any other file keeps its plain
			// name.
			File f = new File(ServerEngine.databaseDirectory + File.separatorChar +
			    	fns + (temporary ? "" + TEMP_FILE_EXTENSION + 
			    			Long.toString(fileId) : ""));
			
			// createNewFile fails when the file exists, so an existing file is never overwritten.
			if (!f.createNewFile()) {
				throw new DbmsRuntimeException(125L,
						new String[] { fns });				
			}
			
			// "rwd" syncs content writes only, unlike the "rws" used when opening an existing
			// file.
			randomAccessFile = new RandomAccessFile(f, "rwd");
			fileChannel = randomAccessFile.getChannel();
			
			// Page 0 is a whole page. The header fills its first 16 bytes and the rest stays zero;
			// writePage rewinds, so the full page is written.
			ByteBuffer bb = ByteBuffer.allocate(pageSize);
			bb.putInt(2893310);
			bb.putLong(fileId);
			bb.putInt(pageSize);
			
			writePage(bb, 0);
			
			storageSpaces = new PageBufferList(pageSize);
			
			// The list's first page buffer becomes page 1, which opening a file reads first.
			bb = ((PageFileBuffer)
					storageSpaces.getFirst()).getByteBuffer();
			
			/* Force to disk */
			writePageAndForce(bb, 1);
		}
		catch (IOException e) {
			throw new DbmsRuntimeException(126L,
			     new String[] { e.getMessage(), e.getClass().getName() });
		}
	}
	
	/**
	 * Adds a storage space to the last page buffer, starting a new
	 * page buffer when the last one is full.
	 */
	void appendRecord(PagedStorageSpace dss, JProgressBar jp) {
		synchronized (storageSpaces) {
			PageFileBuffer last_pfb = (PageFileBuffer) storageSpaces.getLast();
			
			// Each page buffer sits on the page just before the first page it lists. A buffer that
			// lists nothing yet reports a negative last page.
			int last_page_number = last_pfb.getMaxLastPage();
			int first_page_number = last_pfb.getMinFirstPage();
			
			if (last_pfb.isFull()) {
				/* Close the full buffer and start a new one
				 * after its last page.
				 */
				last_pfb.setFreeIndex(1 + last_page_number);
				writePageAndForce(last_pfb.getByteBuffer(), first_page_number - 1);
				
				// Last page 40 and 5 pages: the new buffer goes to page 41 and the space gets
				// pages 42 to 46.
				dss.setPageRange(2 + last_page_number,
					             1 + dss.getPageCount() + last_page_number);
				
				PageFileBuffer pfb = new PageFileBuffer(pageSize);
				storageSpaces.addLast(pfb);
				pfb.addEntry(dss);
				
				writePageAndForce(pfb.getByteBuffer(),
						          1 + last_page_number);
			}
			else {
				if (storageSpaces.size() == 1 && last_page_number < 0) {
					// The first space of a new file starts right after the buffer at page 1; for 3
					// pages it gets pages 2 to 4.
					dss.setPageRange(2,
				                     1 + dss.getPageCount());
				}
				else {
					// Last page 40 and 5 pages: the space gets pages 41 to 45.
					dss.setPageRange(1 + last_page_number,
				                     dss.getPageCount() + last_page_number);
				}
				 
				last_pfb.addEntry(dss);
				
				writePageAndForce(last_pfb.getByteBuffer(), last_pfb.getMinFirstPage() - 1);
			}
			
			dss.reportProgress(jp);
		}
	}
	
	/**
	 * Closes the file, then flushes the entries of all page buffers.
	 */ 
	void close() {
		try {
			// If closing fails, the exception is thrown before any entries are flushed.
			randomAccessFile.close();
		} catch (IOException e) {
			throw new DbmsRuntimeException(127L,
					new String[] {fileName.getString()}, e);
		}
		
		synchronized (storageSpaces) {
			Iterator i = storageSpaces.iterator();
			
			while (i.hasNext()) {
				PageFileBuffer pfb = (PageFileBuffer) i.next();
				
				pfb.flushEntries();
			}
		}
	}
	
	/**
	 * Writes the contents of the file to a text file in the
	 * database directory.
	 * @return The name of the text file
	 */
	final String dumpToFile(SessionImpl session, DumpFileOption dfo) {
		boolean full = dfo == DumpFileOption.full;
		String ext = full? ".DUMP.TXT" : ".PRINT.TXT";
		String dumpf = fileName.getString() + '.' +
					   ServerEngine.getTimestamp() + ext;
			
		// The name looks like NAME.<timestamp>.DUMP.TXT, or .PRINT.TXT for a print; the stream is
		// closed on every exit.
		try (PrintStream ds = new PrintStream(new FileOutputStream(ServerEngine.databaseDirectory + File.separatorChar + dumpf))) {

			if (full)
				ds.println("File signature " + fileSignature +
				           " id " + fileId + " pagesize " + pageSize);
				
			for (Iterator i=storageSpaces.iterator(); i.hasNext();) {
				PageFileBuffer pfb = (PageFileBuffer) i.next();
				
				for (PagedStorageSpace dss : (Iterable<PagedStorageSpace>) pfb) {
					if (full) ds.println("\r\nDump of Storage Space " + dss.getStorageSpaceID() + 
						                 " pagecount " + dss.getPageCount() + " low " + dss.getMinPageNumber() +
						                 " high " + dss.getMaxPageNumber());

					dss.dumpPages(session, full, ds);

					session.commit((JProgressBar) null);
				}
			}
		} catch (RuntimeException rte) {
			// Runtime failures are logged, then rethrown unchanged.
			ServerEngine.log(rte, Level.SEVERE);
			throw rte;
		} catch (FileNotFoundException e) {
			throw new DbmsRuntimeException(124L,
					new String[] {ServerEngine.databaseDirectory + File.separatorChar +
								  getFileName().getString() + ext}, e);
		}
		
		return dumpf;
	}
	
	/**
	 * Forces the changes of the file to disk.
	 */
	final void forceToDisk() {
		try {
			// ServerEngine.forceMetadata decides whether file metadata is forced as well as
			// content.
			fileChannel.force(ServerEngine.forceMetadata);
		} catch (IOException e) {
			throw new DbmsRuntimeException(129L, new String[]
			      {"force-out operation", fileName.getString()}, e);
		}
	}
	
	/**
	 * @return The file ID stored in the header of this file.
	 */
	final long getFileId() {
		return fileId;
	}
	
	final FileNameIdentifier getFileName() {
		return fileName;
	}
	
	final int getPageSize() {
		return pageSize;
	}
	
	/**
	 * Gets the storage space holding a given page number
	 * @param pn The page number
	 * @return The storage space
	 */
	final PagedStorageSpace findPage(int pn) {
		PagedStorageSpace p = null;
		 
		synchronized (storageSpaces) {
			// The first buffer that holds the page wins; if none holds it, a DbmsRuntimeException
			// is thrown.
			for (Iterator i = storageSpaces.iterator();
		         p == null && i.hasNext(); /**/) {
				PageFileBuffer pfb = (PageFileBuffer) i.next(); 
			
				p = pfb.getEntry(pn);
			}
		}
		
		if (p == null) {
		    throw new DbmsRuntimeException(326L, new Object[] { new Integer(pn),this });
		} else
			return p;
	}
	
	/**
	 * @return The name of the file, followed by ".F" and its unique ID.
	 */
	final String getInternalFileName() {
		return fileName.getString() + ".F" + fileId;
	}
	
	final PageBufferList getStorageSpaces() {
		return storageSpaces;
	}
	
	/**
	 * Reads one page from the file.
	 *    @param pn The page number
	 *    @return A newly allocated buffer of the page size holding the page
	 */
	final synchronized ByteBuffer readPage(int pn) {		
		// Synchronized because setting the position and then reading is not atomic on the shared
		// channel.
		ByteBuffer bb = ByteBuffer.allocate(pageSize);
		
		try {
			// The product is done in long: page 600000 times 4096 bytes is 2457600000, above
			// Integer.MAX_VALUE.
			fileChannel.position((long) pn * (long) pageSize);
			
			fileChannel.read(bb);
		} catch (IOException e) {
			throw new DbmsRuntimeException(128L,
					new String[] {Integer.toString(pn), getFileName().getString(),
								e.getClass().getName(), e.getMessage()});			
		}
		
		// The buffer comes back unflipped, positioned after the bytes read; bytes past the end of
		// the file stay zero.
		return bb;
	}
	
	final void writePage(ByteBuffer bb, int pn) {
		bb.rewind();
		
		try {
			// A positional write leaves the channel position, which readPage sets, untouched.
			fileChannel.write(bb, (long) pn * (long) pageSize);
		} catch (IOException e) {
			throw new DbmsRuntimeException(129L, new String[]
		          {Integer.toString(pn), getFileName().getString()}, e);
		}
	}
	
	final void writePageChecked(ByteBuffer bb, int pn, ClientSession cs) {
		/* Only buffers that carry the page signature may be written. */
		int sig = bb.rewind().getInt() & 0x7fffff00;
		if (sig != 2893056) {
			throw new InternalErrorException();
		}
		bb.rewind();
		
		try {
			fileChannel.write(bb, (long) pn * pageSize);
			// The channel is registered with the session only once the write succeeds.
			cs.registerChannel(fileChannel);
		} catch (IOException e) {
			throw new DbmsRuntimeException(129L, new String[]
	          {Integer.toString(pn), getFileName().getString()}, e);
		}
	}
	
	final void writePageAndForce(ByteBuffer bb, int pn) {
		bb.rewind();
		
		try {
			// pn is widened to long before the multiply, so large offsets don't overflow.
			fileChannel.write(bb, (long) pn * pageSize);
			fileChannel.force(ServerEngine.forceMetadata);
		} catch (IOException e) {
            throw new DbmsRuntimeException(129L, new String[]
                   {Integer.toString(pn), getFileName().getString()}, e);
        }
	}
	
	@Override
	public final String toString() {
		return super.toString() + ':' + getFileName().getString();
	}
}
