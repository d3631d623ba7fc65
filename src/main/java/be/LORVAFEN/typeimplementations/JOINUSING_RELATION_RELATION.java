package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.NotFoundException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Dyadic aggregate operator JOIN_USING([RELATION], [RELATION]).
 * When no USING interval-attributes are given, a plain JOIN_RELATION_RELATION is used instead,
 * and the USING interval-attributes list is not stored.
 */
public final class JOINUSING_RELATION_RELATION implements AggregationOperatorImplementation
{
  /**
   * Both arguments are relations; the first is the left and the last is the right operand.
   */
  private final static String[] argumentTypeNames = {"RELATION", "RELATION"};
  /**
   * These maps are derived from the result heading and the USING list. They are never serialized
   * and are rebuilt in readExternal.
   */
  private MyReadOnlyLinkedHashMap intervalOperatorImplementations;
  private Set joinAttributes;
  private NonScalarTypeDeclaration returnTypeDeclaration;
  /**
   * Keeps the USING order. It is written out so the interval maps can be rebuilt after
   * deserialization.
   */
  private LinkedList usingAttributeList;
  private Map intervalTypeImplementations;

  /**
   * Create and return a new JOINUSING_RELATION_RELATION instance,
   * or a plain JOIN_RELATION_RELATION when no USING interval-attributes are given.
   * 
   * @param leftHeading Heading of the left relation
   * @param rightHeading Heading of the right relation
   * @param usingAttributes Given list of USING interval-attributes
   */
  @SuppressWarnings("boxing")
  public static AggregationOperatorImplementation getInstance(Heading leftHeading, 
      Heading rightHeading, LinkedList usingAttributes)
  {
    try 
    {
      // Only the chosen branch is built. With an empty USING list the result is a plain JOIN over
      // all common attributes.
      return (usingAttributes.size() > 0 ? 
          new JOINUSING_RELATION_RELATION(
              joinHeading(leftHeading, rightHeading), 
              usingAttributes,
              commonAttributeNameIdentifiers(leftHeading, rightHeading, usingAttributes)) : 
          JOIN_RELATION_RELATION.createJoinOperator(
            joinHeading(leftHeading, rightHeading), 
            commonAttributeNameIdentifiers(leftHeading, rightHeading, usingAttributes)));
    } catch(NotFoundException notFound)
    {
      // A type clash on a common attribute is reported to the caller as an illegal argument.
      throw new IllegalArgumentException(notFound);
    }
  }

  /**
   * Common attributes minus the USING attributes. For example, left {A,B,D}, right {A,D,E} and
   * USING [D] give {A}.
   */
  private static Set commonAttributeNameIdentifiers(Heading leftHeading, Heading rightHeading, LinkedList usingAttributes)
  {
    Set result = new HashSet(leftHeading.getAttributeNameIdentifiers());
    result.retainAll(rightHeading.getAttributeNameIdentifiers());
    result.removeAll(usingAttributes);
    return result;
  }

  private static Heading joinHeading(Heading leftHeading, Heading rightHeading) throws NotFoundException
  {
    // Maps each common attribute to its type, once as seen from the left and once from the right.
    Map commonLeftIdentifierNames = MyMap.intersect(leftHeading.getAttributeIdentifiersMapping(), rightHeading.getAttributeNameIdentifiers());
    Map commonRightIdentifierNames = MyMap.intersect(rightHeading.getAttributeIdentifiersMapping(), leftHeading.getAttributeNameIdentifiers());
    // Every common attribute must have the same type on both sides. Otherwise both mappings are
    // reported.
    if (!commonLeftIdentifierNames.equals(commonRightIdentifierNames))
      throw new NotFoundException(commonLeftIdentifierNames.toString() + '/' + commonRightIdentifierNames.toString());
    // The left attributes, plus the right attributes that are not common. Common attributes keep
    // their left type, which the check above shows equals the right one.
    Map newTypeMapping = new HashMap(leftHeading.getAttributeIdentifiersMapping());
    newTypeMapping.putAll(MyMap.minus(rightHeading.getAttributeIdentifiersMapping(), commonLeftIdentifierNames.keySet()));
    return new Heading(newTypeMapping, false);
  }

  /**
   * Compute the range join of the given collections of tuples.
   * For each circuit the expected operator implementations and type implementations maps must be passed.
   * 
   * @param leftTupleBuffers Non-null collection of non-null tuples
   * @param rightTupleBuffers Non-null collection of non-null tuples
   * @param joinAttributes Non-null set of name-identifiers of the plain attributes to compare
   * @param intervalOperatorImplementations Non-null map of operator implementations of the type of each interval-attribute
   * @param intervalTypeImplementations Non-null map of type implementations for each interval-attribute 
   */
  public static Set computeRangeJoinAndPack(Collection leftTupleBuffers, Collection rightTupleBuffers,
      Set joinAttributes, MyReadOnlyLinkedHashMap intervalOperatorImplementations, Map intervalTypeImplementations)
  {
    // With no range types and no USING list, the call is delegated to the full overload.
    return computeRangeJoinAndPack(leftTupleBuffers, rightTupleBuffers, joinAttributes,
        intervalOperatorImplementations, new HashMap(), new LinkedList(), intervalTypeImplementations);
  }

  /**
   * Compute the range join of the given collections of tuples.
   * If no USING interval-attributes are required, then the invoke without the USING intervals can be performed.
   * <p>
   * For each circuit the expected operator implementations and type implementations maps must be passed.
   * <br>The invoke with the USING interval-attributes requires additional parameters:
   *  a map of range types, and the name-identifier list of USING interval attributes 
   * 
   * @param leftTupleBuffers Non-null collection of non-null tuples
   * @param rightTupleBuffers Non-null collection of non-null tuples
   * @param joinAttributes Non-null set of name-identifiers of the plain attributes to compare
   * @param intervalOperatorImplementations Non-null map of operator implementations of the type of each interval-attribute
   * @param rangeTypes Non-null map of range types
   * @param usingAttributes Non-null list of USING interval name-identifiers
   * @param packTypes Non-null map of interval types
   */
  public static Set computeRangeJoinAndPack(Collection leftTupleBuffers, Collection rightTupleBuffers,
      Set joinAttributes, MyReadOnlyLinkedHashMap intervalOperatorImplementations, Map rangeTypes, 
      LinkedList usingAttributes, Map packTypes)
  {
    Set result = new HashSet();
    // Tuples are grouped by their values on the plain join attributes. Only keys present on both
    // sides can produce output.
    Map leftPartitions = DbmsRelationImplementation.partitionByIdentifier(leftTupleBuffers, joinAttributes);
    // Right partitions whose key has no left counterpart are dropped. An empty side therefore
    // gives an empty result.
    for (Map.Entry entry : (Set<Map.Entry>)MyMap.intersect(
        DbmsRelationImplementation.partitionByIdentifier(rightTupleBuffers, joinAttributes),
        leftPartitions.keySet()).entrySet())
    { // Compute the range-join for each of the corresponding partitions
      result.addAll(
          computeRangeJoinForSamePartitionRelationsAndPack(
              (Collection)leftPartitions.get(entry.getKey()), 
              (Collection)entry.getValue(), intervalOperatorImplementations, rangeTypes, usingAttributes, packTypes));
    }
    return result;
  }

  /**
   * Compute the range join of the given collections of tuples of the same partition.
   * For each circuit the expected operator implementations and type implementations maps must be passed.
   * 
   * @param leftTupleBuffers Non-null collection of non-null tuples
   * @param rightTupleBuffers Non-null collection of non-null tuples
   * @param intervalOperatorImplementations Non-null operator implementations that accepts arguments of the type of each interval in the tuples
   * @param intervalTypeImplementations Non-null type implementations for each interval-attribute  
   * @return Range-join of the given collections
   */
  public static Collection computeRangeJoinForSamePartitionRelationsAndPack(Collection leftTupleBuffers,
      Collection rightTupleBuffers, MyReadOnlyLinkedHashMap intervalOperatorImplementations, Map intervalTypeImplementations)
  {
    // As above, this delegates with an empty range-type map and an empty USING list.
    return computeRangeJoinForSamePartitionRelationsAndPack(leftTupleBuffers,
        rightTupleBuffers, intervalOperatorImplementations, 
        new HashMap(), new LinkedList(), intervalTypeImplementations);
  }

  /**
   * Compute the range join of the given collections of tuples of the same partition with optional USING intervals.
   * If there are no USING interval-attributes, then the call without these parameters can be performed.
   * <p>
   * For each circuit the expected operator implementations and type implementations maps must be passed.
   * 
   * @param leftTupleBuffers Non-null collection of non-null tuples
   * @param rightTupleBuffers Non-null collection of non-null tuples
   * @param intervalOperatorImplementations Non-null maps of operator implementations for each interval attribute
   * @param rangeTypes Non-null map of range types
   * @param usingAttributes Non-null list of USING interval name-identifiers
   * @param packTypes Non-null map of interval types            
   * @return Range-join of the given collections
   */
  public static Collection computeRangeJoinForSamePartitionRelationsAndPack(Collection leftTupleBuffers,
      Collection rightTupleBuffers, MyReadOnlyLinkedHashMap intervalOperatorImplementations,
      Map rangeTypes, LinkedList usingAttributes, Map packTypes)
  {
    // A set, so tuple pairs that range-join to the same tuple are kept only once.
    Collection rangeJoinedTuples = new HashSet();
    for (TupleBuffer leftTuple : (Collection<TupleBuffer>)leftTupleBuffers)
    {
      for (TupleBuffer rightTuple : (Collection<TupleBuffer>)rightTupleBuffers)
      { // Perform a double loop over tuples in the two given partitions
        // Every pair is compared, so the cost grows as left size times right size within a
        // partition.
        rangeJoinedTuples.addAll(RANGEJOIN_TUPLE_TUPLE_STRING.computeRangeJoinForSamePartitionTuples(leftTuple, rightTuple, intervalOperatorImplementations, rangeTypes, usingAttributes));
      }
    }
    Collection result = new LinkedList();
    // Nothing is packed when no pair matched, and an empty list is returned.
    if (rangeJoinedTuples.size() > 0)
    { // Partition on the set difference between the attributes of a join result tuple and the interval attributes
      // The attribute names come from the first tuple only, so all joined tuples are expected to
      // share one heading.
      Set nonIntervalAttributeNames = new HashSet(((TupleBuffer)rangeJoinedTuples.iterator().next()).getAttributeIdentifierValueMap().keySet());
      // Removing the interval attributes leaves the grouping key. Tuples that differ only in their
      // intervals fall in the same group and are packed together.
      nonIntervalAttributeNames.removeAll(intervalOperatorImplementations.keySet());
      for (Collection partition : (Collection<Collection>)DbmsRelationImplementation.partitionByIdentifier(rangeJoinedTuples, nonIntervalAttributeNames).values())
      {
        result.addAll(PACK_RELATION_STRING.packPartition(partition, intervalOperatorImplementations, packTypes));
      }
    }
    return result;
  }

  /**
   * Create a new JOINUSING_RELATION_RELATION with caching of USING operator- and type-maps
   */
  @SuppressWarnings("boxing")
  private JOINUSING_RELATION_RELATION(Heading heading, LinkedList usingAttributes, Set joinAttributes)
  {
    // The interval maps below are computed once here, so executeOperator does not rebuild them on
    // each call.
    returnTypeDeclaration = new NonScalarTypeDeclaration(heading, TYPENAMES.RELATION_I);
    usingAttributeList = usingAttributes;
    this.joinAttributes = joinAttributes;
    intervalOperatorImplementations = IntervalMapsForHeading.
        getAttributeIntervalOperatorImplementationsMap(
            returnTypeDeclaration.getHeading(), usingAttributes);
    intervalTypeImplementations = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(
        returnTypeDeclaration.getHeading(), usingAttributes);
  }

  /**
   * Leaves every field null until readExternal fills it.
   */
  @Deprecated
  public JOINUSING_RELATION_RELATION()
  {
  }

  @Override
  public ValueBuffer executeOperator(LinkedList arguments)
  {
    return new RelationBuffer(
        computeRangeJoinAndPack(
            ((RelationBuffer)arguments.getFirst()).getTupleBufferSet(),
            ((RelationBuffer)arguments.getLast()).getTupleBufferSet(),
            joinAttributes, 
            intervalOperatorImplementations,
            intervalTypeImplementations));
  }

  @Override
  public String[] getArgumentTypeNames()
  {
    return argumentTypeNames;
  }

  @Override
  public ValueBuffer getIdentityElement() throws NoIdentityElementException
  {
    // This operator never offers an identity element.
    throw new NoIdentityElementException();
  }
  
  @Override
  public TypeDeclaration getReturnTypeDeclaration()
  {
    return returnTypeDeclaration;
  }
  
  @Override
  public String getReturnTypeName()
  {
    return "RELATION";
  }

  @Override
  public String getSignature()
  {
    return getClass().getSimpleName();
  }
  
  @Override
  public boolean isDeterministic()
  {
    return true;
  }
  
  @Override
  public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
  {
    // Fields are read in the order writeExternal wrote them: heading, USING list, then join
    // attributes.
    returnTypeDeclaration = new NonScalarTypeDeclaration((Heading)input.readObject(), TYPENAMES.RELATION_I);
    usingAttributeList = (LinkedList)input.readObject();
    joinAttributes = (Set)input.readObject();
    // The interval maps are recomputed from the restored heading and USING list rather than read.
    intervalOperatorImplementations = IntervalMapsForHeading.
        getAttributeIntervalOperatorImplementationsMap(
            returnTypeDeclaration.getHeading(), usingAttributeList);
    intervalTypeImplementations = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(
        returnTypeDeclaration.getHeading(), usingAttributeList);
  }

  @Override
  public void writeExternal(ObjectOutput output) throws IOException
  {
    // Any change here must keep the order readExternal expects.
    output.writeObject(returnTypeDeclaration.getHeading());
    output.writeObject(usingAttributeList);
    output.writeObject(joinAttributes);
  }
}
