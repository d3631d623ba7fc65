/*
 * Base for index spaces that scan every bucket page in shared lock mode. The three scans share one
 * walk: level 0 from page 1 to skip the header, then each overflow level from page 0, stopping at
 * the first level whose file does not exist. They differ only in whether each page gives rows,
 * filtered rows or keys.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

import java.util.LinkedList;

abstract class IndexSpaceBase extends IndexedStorageSpace
{
	IndexSpaceBase(StorageFile fd,
		int id, SpaceType t, int pos, int min, int page, int page3)
	{
		super(fd, id, t, pos, min, page, page3);
	}
	
	
	abstract void insert(Transaction txn, IndexEntry idxEntry);
	
	
	final LinkedList scan(Transaction txn, Index d)
	{
		LinkedList	rv= new LinkedList();
		int	len= getPageCount();
		int	max= getMaxLevel();
		
		for (int l= 0; l <= max; l++) {
			// Setting l to max in the else branch ends the walk at the first missing level file.
			if (l == 0 || getIndexPage(levelOf(l)).exists()) {
				int	i= (l == 0)? 1 : 0;
				
				while (i < len)
					rv.addAll( ((TupleSelector) requirePage( new SlotKey(i++), l, txn, LockMode.SHARED ) ).fetchRows(d));
			} else
				l= max;
		}
		
		return rv;
	}
	
	
	final LinkedList scanFiltered(Transaction txn, IntersectableMap en, Index d)
	{
		LinkedList	rv= new LinkedList();
		int	len= getPageCount();
		int	max= getMaxLevel();
		
		for (int l= 0; l <= max; l++) {
			if (l == 0 || getIndexPage(levelOf(l)).exists()) {
				int	i= (l == 0)? 1 : 0;
				
				while (i < len)
					rv.addAll( ((TupleSelector) requirePage( new SlotKey(i++), l, txn, LockMode.SHARED )).fetchRowsMatching(d, en) );
			} else
				l= max;
		}
		
		return rv;
	}


	final LinkedList scanByKey(Index d, Transaction txn)
	{
		LinkedList	rv= new LinkedList();
		int	len= getPageCount();
		int	max= getMaxLevel();
		
		for (int l= 0; l <= max; l++) {
			if (l == 0 || getIndexPage( levelOf(l) ).exists()) {
				int	i= (l == 0)? 1 : 0;
				
				while (i < len)
					rv.addAll( ((TupleSelector) requirePage( new SlotKey(i++), l, txn, LockMode.SHARED )).fetchKeys(d) );
			} else
				l= max;
		}
		
		return rv;		
	}
	
	
	abstract void save(Session session, long recordNo);
	abstract void loadHeader(Transaction txn);
	abstract void update(Session session, IndexEntry idxEntry);
}
