package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Result object for storing the validation results of an INTERSECT_RELATION_RELATION.
 * 
 */
public class INTERSECTInvocationResultDetails
	extends
		RelationalOperatorInvocationResultDetails {

	/**
	 * @param heading
	 * @param innerviewPredicate
	 * @param keys
	 * @param usingAttributes
	 * @param partitioningKeys
	 * @param intervalOperatorImplementationsMap
	 */
	public INTERSECTInvocationResultDetails(
			Heading heading, 
			String innerviewPredicate,
			Collection keys, 
			LinkedHashSet usingAttributes,
			Set partitioningKeys,
			MyReadOnlyLinkedHashMap intervalOperatorImplementationsMap
	) {
		// The superclass keeps the heading, the innerview predicate and the keys. This class adds
		// only the three fields below.
		super(heading, innerviewPredicate, keys);
		
		// The collections are stored by reference. Later changes made by the caller are visible
		// through the getters.
		this.usingAttributes = usingAttributes;
		this.partitioningKeys = partitioningKeys;
		// The keys of this map are expected to be the interval-typed using attributes.
		this.intervalOperatorImplementationsMap =
			intervalOperatorImplementationsMap;
	}

	/**
	 * The interval operator implementations for the
	 * interval-typed <code>using_attribute(s)</code>.
	 */
	private MyReadOnlyLinkedHashMap
		intervalOperatorImplementationsMap;

	/**
	 * Linked hash set of the <code>using attribute</code>s.
	 * 
	 * <p> The linked hash set maintains the order in which the
	 * <code>using_attributes</code> have been provided.
	 */
	private LinkedHashSet
		usingAttributes;

	/**
	 * Unordered set of the partitioning keys.
	 *  
	 */
	private Set
		partitioningKeys;

	/**
	 * Returns the implementations of the interval operators.
	 * 
	 * @return
	 *         The map of interval operator implementations.
	 */
	public MyReadOnlyLinkedHashMap getIntervalOperatorImplementationsMap(
			
	) {
		// Returned as stored, without copying.
		return intervalOperatorImplementationsMap;
	}
	
	
	/**
	 *  Returns the unordered set of partitioning keys.
	 *  
	 */
	public Set getPartitioningKeys() {
		// Returned as stored. No order is promised for this set.
		return partitioningKeys;
	}
	
	/**
	 * Returns the set of using attributes.
	 * 
	 * @return the set of using attributes.
	 */
	public final LinkedHashSet getUsingAttributes() {
		// Returned as stored, in the order the using attributes were supplied. Changes made
		// through this set change this object's state.
		return usingAttributes;
	}
	

}
