package be.LORVAFEN.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class MyReadOnlySet<E> extends MyReadOnlyCollection<E> implements Set<E> {
	
	 /**
     * Takes an underlying instance of {@link Set} and constructs a read only interface to that instance.
     * @param aSet The Set instance for which the read only interface should be constructed.
     */
    public MyReadOnlySet (Set aSet) {
        super (aSet);
    } 
    
    /**
     * Copies into a new HashSet, so duplicates collapse and later changes to the source are not
     * seen.
     */
    public MyReadOnlySet (Collection aCollection) {
    	super (new HashSet (aCollection));
    }
	

}
