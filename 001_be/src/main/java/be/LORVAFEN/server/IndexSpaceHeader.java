/*
 * Reads and writes the header page of a hash index space with a fixed layout: page type and hash
 * seed as ints at bytes 0 and 4, relvar ID as a long at 8, entry count at 16, a reserved int at 20
 * and the first record as a long at 24. Loading a header from a buffer calls readHeader, which
 * checks the page type and pushes the seed to the owning space through ExtentCache.setLimit.
 * resizedCopy carries these fields to a new page size.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.FixedLengthFormatter;
import be.LORVAFEN.util.IntersectableMap;

import java.io.PrintStream;
import java.nio.ByteBuffer;

final class IndexSpaceHeader extends ConcreteSpaceContext
{
	private int	hashSeed, cnt;
	private	long	record;
	private long	relid;
	
	
	IndexSpaceHeader(int pageSize, int mode, int seed)
	{
		super(pageSize);
		
		ByteBuffer	buf= getBuffer();
		
		// A new header has -1 in every field after the type and seed, which marks them as not yet
		// set.
		buf.rewind();
		buf.putInt( mode );			// page type
		buf.putInt( seed );			// hash limit value
		buf.putLong( -1 );			// relvarid
		buf.putInt( -1 );			// number of entries
		buf.putInt(-1);			// reserved
		buf.putLong(-1);			// first record
	}
	
	
	IndexSpaceHeader(HashIndexSpace ss, ByteBuffer buf, PageId pId)
	{
		super(ss, buf, pId);
		
		// txn is null because readHeader only parses the buffer and never uses it.
		readHeader(null);
	}


	IndexSpaceHeader resizedCopy(int newPageSize)
	{
		ByteBuffer	buf= getBuffer();
		
		buf.rewind();
		
		int	mode= buf.getInt();
		// The new header's constructor already writes the page type and seed, so the rest is
		// written from byte 8 onwards.
		IndexSpaceHeader	rv= new IndexSpaceHeader(newPageSize, mode, hashSeed);
		
		buf= rv.getBuffer();
		buf.position( 8 );	// keep page type and hash limit value
		buf.putLong( relid );		// relvarid
		buf.putInt( cnt );			// number of entries
		buf.putInt(-1);				// reserved
		buf.putLong(record);			// first record
		
		return rv;
	}
	
	
	@Override
	void dump(boolean fullDump, PrintStream targetStream,
		Transaction txn, IntersectableMap idxDefs)
	{
		// Only a full dump prints anything; numbers are zero-padded to fixed widths, and an entry
		// length of -1 means there are no indexes.
		if (fullDump) {
			int	elementSize= -1;
			
			if (idxDefs.size()>0)
				elementSize= ((Index) idxDefs.values().iterator().next()).getRecordSize();
			
			StringBuilder	sb= new StringBuilder( "IndexSpace using hashmod " );
			sb.append( FixedLengthFormatter.prependZeroes(8, Integer.toString(hashSeed)) )
				.append( " for Record " )
				.append( FixedLengthFormatter.prependZeroes(19, Long.toString(record)) )
				.append( " of Relvar " )
				.append( FixedLengthFormatter.prependZeroes(19, Long.toString(relid)) );
			
			targetStream.println( sb.toString() );
			
			sb= new StringBuilder( "           entry Length " );
			sb.append( FixedLengthFormatter.prependZeroes(5, Integer.toString(elementSize)) );
			
			targetStream.println( sb.toString() );
			
			if (relid >= 0) {
				try {
					// The result is discarded; the call only turns a missing relvar for a
					// nonnegative relid into a runtime error.
					ServerEngine.lookupRelvar(relid, txn);
				} catch (IndexSpaceNotFoundException e) {
					throw new DbmsRuntimeException(
						417L,
						new Object[] { new Long(relid), this });
				}
			}
		}
	}

	
	@Override
	void readHeader(Transaction txn)
	{
		ByteBuffer	buf= getBuffer();

		buf.rewind();
		int	mode= buf.getInt();
	
		// A buffer that is not a header page is rejected before any field is read.
		if (!isTypeValid(mode, ServerEngine.indexSpaceHeaderPageType))
			throw new DbmsRuntimeException(
				169L, new String[] { toString() } );

		hashSeed= buf.getInt();
		((ExtentCache) getOwner()).setLimit( hashSeed );
		relid= buf.getLong();
		cnt= buf.getInt();
		// skip the reserved area
		buf.getInt();
		record= buf.getLong();
	}	
}
