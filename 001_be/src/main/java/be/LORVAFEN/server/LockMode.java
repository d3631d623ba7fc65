/*
 * Defines four lock modes, each a numeric level paired with a PageAccessStrategy to which acquire,
 * request, releaseLock and convert delegate. Equality and hash code depend on the level alone, and
 * toString maps the level to a display name.
 */
package be.LORVAFEN.server;

final class LockMode {

    private static final int EXCLUSIVE_LEVEL = 2;

    static final LockMode EXCLUSIVE = new LockMode(EXCLUSIVE_LEVEL, new DefaultPageLoaderFactory());

    private static final int EXCLUSIVE_INTENT_LEVEL = 4;
    static final LockMode EXCLUSIVE_INTENT = new LockMode(EXCLUSIVE_INTENT_LEVEL, new UnsupportedOperator());

    // Display names, indexed by level - 1
    private static final String[] MODE_NAMES =
    {
    	"Shared", "Exclusive", "SharedIntent", "ExclusiveIntent"
    };

    private static final int SHARED_LEVEL = 1;
    static final LockMode SHARED = new LockMode(SHARED_LEVEL, new LockActionType());

    private static final int SHARED_INTENT_LEVEL = 3;
    static final LockMode SHARED_INTENT = new LockMode(SHARED_INTENT_LEVEL, new ReadOnlyAccessMode());

    private PageAccessStrategy strategy;

    private int level;

    private LockMode(int level, PageAccessStrategy strategy)
    {
    	this.level = level;
    	this.strategy = strategy;
    }

    @Override
    public boolean equals(Object referenceObject)
    {
    	// Two modes are equal exactly when their levels match; the strategy is not compared.
    	if (referenceObject instanceof LockMode)
	    {
				if (level == ((LockMode) referenceObject).level)
				{
				    return true;
	    	}
	    	else
	    	{
	    		return false;
	    	}
	    }
		else
		{
			return false;
		}
    }

    /**
     * acquire goes to openPage and request to openPageForUpdate; the lockMode argument is passed
     * through, not this mode.
     */
    ConcreteSpaceContext acquire(IndexedStorageSpace record, int dbfile, int pageNr, 
    		Transaction concurrencyControlTransaction, LockMode lockMode)
    {
    	return strategy.openPage(record, dbfile, pageNr, concurrencyControlTransaction, lockMode);
    }

    ConcreteSpaceContext request(IndexedStorageSpace record, int dbfile, int pageNr, 
    		Transaction concurrencyControlTransaction, LockMode lockMode)
    {
        return strategy.openPageForUpdate(record, dbfile, pageNr, concurrencyControlTransaction, lockMode);
    }

    @Override
    public int hashCode()
    {
    	return this.level;
    }

    void releaseLock(ConcreteSpaceContext anchor, Transaction concurrencyControlTransaction)
    {
        strategy.releasePage(anchor, concurrencyControlTransaction);
    }

    /**
     * The result is whatever the strategy's checkAccess returns for the lock table, transaction
     * and hint.
     */
    LockMode convert(Transaction concurrencyControlTransaction, LockTable locktable, ScanHint hint)
	{
        return strategy.checkAccess(locktable, concurrencyControlTransaction, hint);
    }

    @Override
    public String toString()
    {
        // Levels 1 to 4 line up with the array order; SHARED_INTENT, level 3, reads index 2,
        // "SharedIntent".
        return MODE_NAMES[level - 1];
    }
}
