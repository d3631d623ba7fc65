package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holder class for result details from validation of relational <code>JOIN</code> operator arguments.
 */
public class JOINInvocationResultDetails extends RelationalOperatorInvocationResultDetails {

  private LinkedHashSet usingAttributes;
  private Set partitioningKeys;
  /**
   * The operator map is a read-only map type, while the type map is a plain Map.
   */
  private MyReadOnlyLinkedHashMap intervalOperatorImplementationsMap;
  private Map intervalTypeImplementationsMap;

  /**
   * The collections are stored as passed, with no copies, so later changes by the caller show
   * through the getters.
   */
  public JOINInvocationResultDetails(Heading h, String str, Collection keyDefs, LinkedHashSet aUsingAttributes, Set aPartitioningKeys, MyReadOnlyLinkedHashMap anIntervalOperatorImplementationsMap, Map anIntervalTypeImplementationsMap) {
    super(h, str, keyDefs);
    usingAttributes = aUsingAttributes;
    partitioningKeys = aPartitioningKeys;
    intervalOperatorImplementationsMap = anIntervalOperatorImplementationsMap;
    intervalTypeImplementationsMap = anIntervalTypeImplementationsMap;
  }

  /**
   * The interval operator implementations for the interval-typed using attributes.
   */
  public final MyReadOnlyLinkedHashMap getIntervalOperatorImplementationsMap() {
    return this.intervalOperatorImplementationsMap;
  }

  /**
   * The interval type implementations of the interval-typed using attributes.
   */
  public final Map getIntervalTypeImplementationsMap() {
    return this.intervalTypeImplementationsMap;
  }

  /**
   * The common attributes that are not using attributes, on which the tuples are partitioned.
   */
  public final Set getPartitioningKeys() {
    return this.partitioningKeys;
  }

  /**
   * The using attributes, in the order given.
   */
  public final LinkedHashSet getUsingAttributes() {
    return this.usingAttributes;
  }

}
