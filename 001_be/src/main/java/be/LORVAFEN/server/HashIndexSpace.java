/*
 * Stores index entries in a hash-addressed page space: page 0 holds an IndexSpaceHeader and pages
 * 1 to count-1 hold HashIndexPage buckets, with further levels kept in separate per-level page
 * files. Insert, update and lookup all use the same open-addressing probe, so the order in which
 * they visit pages must stay identical. The probe tries a bucket at each level before moving to
 * the next page and wraps back to page 1. The hashSeed field feeds every hash call;
 * IndexSpaceHeader sets it from disk through setLimit, and getCount reads it back.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.NotFoundException;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

final class HashIndexSpace extends IndexSpaceBase implements ExtentCache
{
	private int	hashSeed;

	
	HashIndexSpace(StorageFile storageFile,
		int spaceId, int pos, int minExtentSize)
	{
		// The two derived arguments are 5% and 25% of pos, at least 1: pos 100 gives 5 and 25, and
		// pos 10 gives 1 and 2.
		super(storageFile, spaceId, SpaceType.HASH_TYPE,
			pos, Math.max(1, pos*5/100), Math.max(1, pos*25/100), minExtentSize);
		
		// Seeds the hash with the same constant that initialize writes into a new header page.
		setLimit(58881877);
	}
	

	HashIndexSpace(StorageFile storageFile,
		int spaceId, int pos, int page, int max, int minExtentSize)
	{
		super(storageFile, spaceId, SpaceType.HASH_TYPE,
			pos, Math.max(1, pos*5/100), Math.max(1, pos*25/100), minExtentSize);
			
		setPageCountValue(page);
		setRecordCount(max);
		
		// Building the header from the page on disk calls readHeader, which sets hashSeed through
		// setLimit; the object itself is not kept.
		ByteBuffer buff= storageFile.readPage(page);
		
		new IndexSpaceHeader(this, buff, new PageId(this, 0, page));
	}


	@Override
	void insert(Transaction txn, IndexEntry idxEntry)
	{
		int	top= getMaxLevel();
		// A successful insert sets pageno to 0 as the end marker, which works because page 0 is
		// the header and is never a probe target.
		int	hashmod= ServerEngine.hash(idxEntry.getContents(), hashSeed);
		// page 0 holds the header, so entries hash into pages 1 .. count-1
		int	start= (hashmod % (getPageCount() - 1)) + 1;
		int	level= 0, pageno= start;
		boolean	retry;
		
		do {
			retry= false;
			SlotKey	pId= new SlotKey(pageno);
			HashIndexPage	p=
				(HashIndexPage) acquirePage(pId, level, txn, LockMode.EXCLUSIVE);
				
			try {
				p.insert(txn, hashmod, idxEntry);
				pageno= 0;
			} catch (FullPageException fpe) {
				// A full bucket first moves up one level on the same page, and only after the top
				// level moves on to level 0 of the next page, wrapping from count-1 to 1.
				if (level < top)
					level++;
				else {
					level= 0;
					pageno +=1;
					
					if (pageno > getPageCount()-1)
						pageno= 1;
				}
				
				retry= true;
			}
		} while (retry && (pageno != start || level != 0));
		
		// A nonzero pageno here means every bucket on the probe path was full.
		if (pageno > 0)
			throw new DbmsRuntimeException(
				264L,
				new String[] { Integer.toString(getStorageSpaceID()), getStorageDefinition().getFileNameString() });
	}


	@Override
	void reorganize(StorageFile stDef,
		int targetPageSize, int originalPageSize, Transaction txn)
	{
		int	newSp, sourceHeaderPageNo, targetHeaderPageNo;
		int	pos= getPageCount();
		int	elementSize= -1;

		
		// copy the indexpages from the source data file to the new data file,
		// while processing them 
		HashIndexSpace	spDef= new HashIndexSpace(stDef,
			getStorageSpaceID(),
			pos,
			getLevelCount());

		// The target header position is read only after addPage has registered the new space in
		// stDef.
		stDef.addPage(spDef);
		newSp= spDef.getPageCountValue();
		sourceHeaderPageNo= getPageCountValue();
		targetHeaderPageNo= newSp;
		
		PageId	sourceHeaderPageId= new PageId(this, 0, sourceHeaderPageNo);
		IndexSpaceHeader	header= (IndexSpaceHeader)
			getPage(sourceHeaderPageId);
			
		ByteBuffer 	targetBuffer;
		// At an unchanged page size the bytes are copied as they are; otherwise the header is
		// rebuilt at the new size.
		if (targetPageSize == originalPageSize)
			targetBuffer= header.getBuffer();
		else {
			IndexSpaceHeader	target= header.resizedCopy(stDef.getPageSize());
			
			targetBuffer= target.getBuffer();
		}
		
		stDef.writePage(targetBuffer, newSp);

		IntersectableMap	idxDefs= loadIndexNames(txn);
		// elementSize stays -1 when there are no indexes; otherwise it is the record size of the
		// first index, which compact uses.
		if (idxDefs.size() > 0)
			elementSize=
				((Index) idxDefs.values().iterator().next()).getRecordSize();
			
		// Level 0 data pages start at 1 because the header at offset 0 has already been copied.
		for (int j= 1; j < pos; j++) {
			HashIndexPage	sourcePage= (HashIndexPage)
				getPage(new PageId(this, 0, sourceHeaderPageNo + j));
			
			newSp= targetHeaderPageNo + j;
			
			try {
				if (targetPageSize == originalPageSize)
					targetBuffer= sourcePage.getBuffer();
				else {
					HashIndexPage	targetPage=
						sourcePage.compact(stDef.getPageSize(), elementSize);
						
					targetBuffer= targetPage.getBuffer();
				}
				
				stDef.writePage(targetBuffer, newSp);
			} catch (NoSuchTupleException nste) {
				throw new DbmsRuntimeException(
					494L,
					new Object[] { this },
					nste);
			}
		}

		int	max= getMaxLevel();
		
		for (int l= 1; l <= max; l++) {
			int	indexFile= levelOf(l);
			PageFile	source= getIndexPage(indexFile);
			PageFile	target= spDef.getIndexPage(indexFile);
			
			// Setting l to max ends the level loop at the first level whose page file does not
			// exist, so higher levels are not copied.
			if (!source.exists())
				l= max;
			else {
				// Overflow levels have no header page, so their copy starts at offset 0.
				for (int i= 0; i < pos; i++) {
					PageId	pId= new PageId(spDef, l, targetHeaderPageNo+i);
					
					sourceHeaderPageId= new PageId(this, l, sourceHeaderPageNo+i);
					
					HashIndexPage	sp=
						(HashIndexPage) getPage(sourceHeaderPageId);
					
					spDef.openPage(pId);
					
					try {
						if (targetPageSize == originalPageSize) {
							targetBuffer= sp.getBuffer();
						} else {
							HashIndexPage	targetPage=
								sp.compact(stDef.getPageSize(), elementSize);
								
							targetBuffer= targetPage.getBuffer();
						}
						
						target.writePage(targetBuffer, pId);
					} catch (NoSuchTupleException nste) {
						throw new DbmsRuntimeException(
							494L,
							new Object[] { this },
							nste);
					}
				}
				
				// Each level's target file is synced once all of its pages have been written.
				target.forceSync();
			}
		}		
	}


	@Override
	void extend(StorageFile storageFile, Tuple2 tuple)
	{
		// Both extend variants read the new page count and minimum extent size from the tuple and
		// register a new space with the same ID in the given storage file.
		int	pageCnt= DbmsIntImplementation.getJavaInt( (ScalarValueBuffer) tuple.attributeValue( "NEWPAGECOUNT" ).getValueBuffer() );
		int	minExtentSize= DbmsIntImplementation.getJavaInt( (ScalarValueBuffer) tuple.attributeValue( "NEWEXTENTSCOUNT" ).getValueBuffer() );
		
		HashIndexSpace	newSp=
			new HashIndexSpace(storageFile, getStorageSpaceID(), pageCnt, minExtentSize);
			
		storageFile.addPage(newSp);
	}


	@Override
	void extend(StorageFile storageFile,
		PreferenceContext preference, Tuple2 tuple)
	{
		int	pageCnt= DbmsIntImplementation.getJavaInt( (ScalarValueBuffer) tuple.attributeValue( "NEWPAGECOUNT" ).getValueBuffer() );
		int	minExtentSize= DbmsIntImplementation.getJavaInt( (ScalarValueBuffer) tuple.attributeValue( "NEWEXTENTSCOUNT" ).getValueBuffer() );
		
		HashIndexSpace	newSp=
			new HashIndexSpace(storageFile, getStorageSpaceID(), pageCnt, minExtentSize);
		
		storageFile.addPage(newSp);
	}


	@Override
	ConcreteSpaceContext getPage(PageId pId)
	{
		int	ei= pId.getExtentIndex();
		
		// Extent 0 lives in the storage file itself, where relative page 0 is the header; other
		// extents are read from the page file of their level.
		if (ei == 0) {
			ByteBuffer	buf= getStorageDefinition().readPage(pId.getPageNumber());
			
			if (pId.getRelativePage() > 0)
				return new HashIndexPage(this, buf, pId);
			else
				return new IndexSpaceHeader(this, buf, pId);
		} else {
			PageFile	pf= getIndexPage(levelOf(ei));
			
			try {
				ByteBuffer	rv= pf.readExistingPage(pId);
				
				return new HashIndexPage(this, rv, pId);
			} catch (NotFoundException e) {
				// A page that is missing from an overflow level file becomes a runtime error here,
				// unlike openPage, which calls loadPage with no not-found handling.
				throw new DbmsRuntimeException(
					502L,
					new Object[] { new Integer(ei), this });
			}
		}
	}
	
	
	@Override
	ConcreteSpaceContext openPage(PageId pId)
	{
		int	ei= pId.getExtentIndex();
		
		if (ei == 0) {
			ByteBuffer buff= getStorageDefinition().readPage(pId.getPageNumber());
			
			if (pId.getRelativePage() > 0)
				return new HashIndexPage(this, buff, pId);
			else
				return new IndexSpaceHeader(this, buff, pId);
		} else {
			PageFile	pf= getIndexPage(levelOf(ei));
			ByteBuffer	rv= pf.loadPage(pId);
			
			return new HashIndexPage(this, rv, pId);
		}
	}


	@Override
	void save(Session session, long recordNo)
	{
		int	top= getMaxLevel();
		
		for (int level= 0; level <= top; level++) {
			// Clears every bucket at level 0, starting from page 1 so the header is kept, and at
			// each following level until the first one whose file does not exist.
			if (level == 0 || getIndexPage(levelOf(level)).exists()) {
				int	i= (level == 0)? 1 : 0;
			
				while (i < getPageCount()) {
					SlotKey	pId= new SlotKey(i++);
					HashIndexPage	hip=
						(HashIndexPage) requirePage(pId, level, session, LockMode.EXCLUSIVE);
					
					hip.clear(session);
				}
			} else
				level= top;
		}
	}
	
	
	@Override
	void loadHeader(Transaction txn)
	{
		// simply put a slot lock on the header page
		SlotKey	headerId= new SlotKey(0);		
		// Taking the exclusive slot lock on page 0 is the whole effect.
		requirePage(headerId, 0, txn, LockMode.EXCLUSIVE);
	}


	@Override
	ByteBuffer	getBuffer()
	{
		HashIndexPage	hp=
			new HashIndexPage(getStorageDefinition().getPageSize(), ServerEngine.hashIndexPageType);
		
		return hp.getBuffer();
	}


	@Override
	void initialize()
	{
		StorageFile	storageFile= getStorageDefinition();
		
		IndexSpaceHeader	idxdef=
			new IndexSpaceHeader(storageFile.getPageSize(),
				ServerEngine.indexSpaceHeaderPageType,
				58881877);
				
		// Example: with page count value 50 and record count 60, the header goes to page 50 and
		// blank buckets go to pages 51 to 60 inclusive.
		storageFile.writePage(idxdef.getBuffer(), getPageCountValue());

		int	pId= getPageCountValue()+1;
    
		ByteBuffer	writeBuf= getBuffer();

		while (pId <= getRecordCount())
			storageFile.writePage(writeBuf, pId++);
	}


	@Override
	void update(Session session, IndexEntry idxEntry)
	{
		IndexKey	iKey= idxEntry.getIndexSpace();		
		int	hashmod= ServerEngine.hash(idxEntry.getContents(), hashSeed);
		int	len= getPageCount();
		int	start= (hashmod % (len - 1)) + 1;
		int	level= 0, pageno= start;
		boolean	retry= false;
		int	top= getMaxLevel();
		
		do {
			SlotKey	pId= new SlotKey(pageno);
			HashIndexPage	p=
				(HashIndexPage) requirePage(pId,
					level,
					session,
					LockMode.EXCLUSIVE);
					
			try {
				// The entry is removed from the first bucket on the same probe path that insert
				// uses; a FullPageException moves the search on in the same way.
				p.delete(hashmod,
					iKey,
					idxEntry.getIndex().getRecordSize(),
					session);

				pageno= 0;
				retry= false;
			} catch (FullPageException fpe) {
				if (level < top)
					level++;
				else {
					level= 0;
					pageno++;
					
					if (pageno > len-1)
						pageno= 1;
				}
				
				retry= true;
			}
		} while (retry && (pageno != start || level != 0));
		
		// Reaching the end of the loop without finding the entry throws, with the key and the
		// index name.
		if (pageno > 0)
			throw new DbmsRuntimeException(
				265L,
				new Object[] { iKey, idxEntry.getIndex().getName() });
	}


	@Override
	public int getCount()
	{
		// Returns the hash seed.
		return hashSeed;
	}

	
	/**
	 * A MapCarryingException returns partial matches and continues the probe in insert order. The
	 * loop ends when a page answers without that exception or the probe returns to the start.
	 */
	@Override
	public Map lookup(Transaction txn, IndexSearchEntry firstEntry)
	{
		ByteBuffer	searchBuffer= firstEntry.getBuffer();
		// Matches from several buckets are merged into one HashMap, so a key found again on a
		// later page replaces the earlier value.
		Map	rv= new HashMap();
		int	hashmod= ServerEngine.hash(searchBuffer, hashSeed);
		int	len= getPageCount();
		int	start= (hashmod % (len - 1)) + 1;
		int	level= 0, pageno= start;
		int	top= getMaxLevel();
		boolean	retry= false;
		
		do {
			SlotKey	key= new SlotKey(pageno);
			HashIndexPage	hip=
				(HashIndexPage) requirePage(key, level, txn, LockMode.SHARED);
				
			try {
				rv.putAll(hip.lookup(hashmod, firstEntry));
				retry= false;
			} catch (MapCarryingException e) {
				rv.putAll(e.getEntries());
				retry= true;
				
				if (level < top)
					level++;
				else {
					level= 0;
					pageno++;
					
					if (pageno > len-1)
						pageno= 1;
				}
			}
		} while (retry && (pageno != start || level != 0));
		
		return rv;
	}


	@Override
	public void setLimit(int value)
	{
		hashSeed= value;
	}
}
