package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBagBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyLinkedListBackedByHash;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Factory for the tuple collections used while evaluating,
 * either set based or list based.
 */
final class CollectionFactory {

	/**
	 * useHash only matters when useSets is false, so SET_BASED always yields HashSets and
	 * LIST_BASED always yields plain LinkedLists.
	 */
	static final CollectionFactory SET_BASED = new CollectionFactory(true, true); 
	static final CollectionFactory LIST_BASED = new CollectionFactory(false, false); 

    private boolean useSets;
    private boolean useHashList;

    /**
     * Private Constructor.
     * @param useSets if true, set based implementation is generated
     * @param useHash if true, a hash backed linked list is generated when not set based
     */
    private CollectionFactory(boolean useSets, boolean useHash) {
        this.useSets = useSets;
        this.useHashList = useHash;
    }

    /**
     * @return a collection
     */
    Collection newCollection() {
        if(useSets) {
            return new HashSet();
        } else if(useHashList) {
            return new MyLinkedListBackedByHash();
        } else {
            return new LinkedList();
        }
    }

    /**
     * @param data the data
     * @return a Relation
     */
    TupleCollectionBuffer toTupleCollection(Collection data) {
        if(useSets) {
            
            Set set;
            // A Set is reused as is. Any other collection is copied into a HashSet, which drops
            // duplicates.
            if(data instanceof Set) {
                set = (Set) data;
            } else {
                set = new HashSet(data);
            }
            
            return new RelationBuffer(set, true);
        }
        // Non-set factories keep duplicates and iteration order by wrapping the data in a bag.
        return new TupleBagBuffer(data, true);
    }
}
