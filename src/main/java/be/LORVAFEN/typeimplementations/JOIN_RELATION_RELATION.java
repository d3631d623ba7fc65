/*
 * Implements the relational JOIN of two relations, along with static helpers that other operators
 * call. getInstance hands the decision to JOINUSING_RELATION_RELATION, which comes back through
 * createJoinOperator when the two headings share no interval-typed attribute. computePlainJoin
 * groups each side's tuples by their join-attribute values and merges every left/right pair whose
 * values match. validateExpressionDetails checks a JOIN invocation ahead of time and works out the
 * result heading, predicate, merged keys and interval maps. Serialization stores only the heading
 * and the join-attribute set, in that order.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NotFoundException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Dyadic aggregate operator JOIN([RELATION], [RELATION]).
 */
public final class JOIN_RELATION_RELATION implements AggregationOperatorImplementation
{
  /**
   * Shared array handed out by getArgumentTypeNames; there are two RELATION operands, read by
   * executeOperator as the first and last argument.
   */
  private final static String[] argumentTypeNames = {"RELATION", "RELATION"};
  /**
   * Name-identifiers compared for equality when joining; the deprecated no-arg constructor leaves
   * this null until readExternal fills it.
   */
  private Set joinAttributes;
  private NonScalarTypeDeclaration returnTypeDeclaration;

  /**
   * Keeps the left heading's interval-typed attributes, in the left list's order, that are also
   * interval-typed on the right; an empty result makes getInstance produce a plain join.
   */
  private static LinkedList commonIntervalTypedAttributes(Heading leftHeading, Heading rightHeading)
  {
    LinkedList result = new LinkedList(leftHeading.getAllIntervalTypedAttributeNameIdentifiersList());
    result.retainAll(rightHeading.getAllIntervalTypedAttributeNameIdentifiers());
    return result;
  }

  /**
   * Create a JOIN_RELATION_RELATION operator
   * 
   * @param heading Heading of the result relation of the join
   * @param joinAttributes Set of name-identifiers of equi-join attributes
   */
  static AggregationOperatorImplementation createJoinOperator(Heading heading, Set joinAttributes)
  {
    // Package-level factory that the USING join calls when its USING list is empty.
    return new JOIN_RELATION_RELATION(heading, joinAttributes);
  }

  /**
   * Create a new JOIN_RELATION_RELATION instance
   * 
   * @param heading Heading of the newly created implementation.
   */
  @SuppressWarnings("boxing")
  private JOIN_RELATION_RELATION(Heading heading, Set joinAttributes)
  {
    returnTypeDeclaration = new NonScalarTypeDeclaration(heading, TYPENAMES.RELATION_I);
    this.joinAttributes = joinAttributes;
  }

  /**
   * Compute the plain join of the tuples of two partitions.
   * @param leftTuples Tuples of the left partition
   * @param rightTuples Tuples of the right partition
   * @param joinAttributes Set of name-identifiers of equi-join attributes
   */
  public static Set computePlainJoin(MyReadOnlySet leftTuples, MyReadOnlySet rightTuples, Set joinAttributes)
  {
    Set result = new HashSet();
    // Tuples are grouped by their join-attribute values. Right partitions whose key has no left
    // partition are dropped by the intersect, so tuples without a match contribute nothing.
    Map leftPartitions = DbmsRelationImplementation.partitionByIdentifier(leftTuples, joinAttributes);
    for (Map.Entry entry : (Set<Map.Entry>)MyMap.intersect(
        DbmsRelationImplementation.partitionByIdentifier(rightTuples, joinAttributes),
        leftPartitions.keySet()).entrySet())
    { // Compute the plain join for each of the corresponding partitions
      for (TupleBuffer leftTupleBuffer : (Collection<TupleBuffer>)leftPartitions.get(entry.getKey()))
      {
        for (TupleBuffer tupleBuffer : (Collection<TupleBuffer>)entry.getValue())
        {
          // Merges a matching pair by copying the left values and then adding the right ones. When
          // an attribute appears on both sides the right value overwrites the left, and within one
          // partition the join-attribute values are equal anyway.
          Map attributeIdentifierValueMap = new HashMap(leftTupleBuffer.getAttributeIdentifierValueMap());
          attributeIdentifierValueMap.putAll(tupleBuffer.getAttributeIdentifierValueMap());
          result.add(new TupleBuffer(attributeIdentifierValueMap, 0));
        }
      }
    }
    return result;
  }
  
  /**
   * Compute the plain join of a set of left and right relation tuples
   */
  public static Set computePlainJoin(MyReadOnlySet leftTuples, MyReadOnlySet rightTuples)
  {
    // Either side empty gives an empty join; this check also makes it safe to read the first tuple
    // of each side below.
    if (leftTuples.size() == 0 || rightTuples.size() == 0)
      return new HashSet();
    // The join attributes are taken from the attribute names the first tuples share, for example
    // left {A, B} and right {B, C} give {B}; this relies on every tuple of a set having the same
    // attributes.
    return computePlainJoin(leftTuples, rightTuples, MyMap.intersect(
        ((TupleBuffer)leftTuples.iterator().next()).getAttributeIdentifierValueMap(),
        ((TupleBuffer)rightTuples.iterator().next()).getAttributeIdentifierValueMap().keySet()).keySet());
  }

  /**
   * Returns the JOIN operator for the given headings, using their common interval-typed attributes
   */
  public static AggregationOperatorImplementation getInstance(Heading leftHeading, Heading rightHeading)
  {
    // Passes the common interval-typed attributes on as the USING list; with none, the call ends
    // in a plain JOIN_RELATION_RELATION.
    return JOINUSING_RELATION_RELATION.getInstance(leftHeading, rightHeading, commonIntervalTypedAttributes(leftHeading, rightHeading));
  }

  /**
   * Used only for externalization; the fields stay null until readExternal runs.
   */
  @Deprecated
  public JOIN_RELATION_RELATION()
  {
  }

  @Override
  public ValueBuffer executeOperator(LinkedList arguments)
  {
    // Uses the join attributes stored at creation time rather than working them out from the
    // tuples.
    return new RelationBuffer(computePlainJoin(
      ((RelationBuffer)arguments.getFirst()).getTupleBufferSet(),
      ((RelationBuffer)arguments.getLast()).getTupleBufferSet(), joinAttributes)); 
  }

  @Override
  public String[] getArgumentTypeNames()
  {
    return argumentTypeNames;
  }  
  
  @Override
  public ValueBuffer getIdentityElement() throws NoIdentityElementException
  {
    // JOIN has no identity element, so this always throws.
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
    // The heading and the join attributes are restored.
    returnTypeDeclaration = new NonScalarTypeDeclaration((Heading)input.readObject(), TYPENAMES.RELATION_I);
    joinAttributes = (Set)input.readObject();
  }

  @Override
  public void writeExternal(ObjectOutput output) throws IOException
  {
    output.writeObject(returnTypeDeclaration.getHeading());
    // Writes the heading before the join set, matching the read order in readExternal.
    output.writeObject(new HashSet(joinAttributes));
  }

  /**
   * Checks each USING attribute in iteration order and stops at the first failure. A name missing
   * from the heading raises the not-common exception, and a name that is present but not
   * interval-typed raises AttributeNotIntervalTypedException.
   */
  static void validateIntervalTypedAttributes(LinkedHashSet attributes, Heading heading)
      throws AttributeNotIntervalTypedException, JoinUsingAttributeNotCommonBetweenArgumentsException
  {
    for (NameIdentifier nameIdentifier : (LinkedHashSet<NameIdentifier>)attributes)
    {
      try 
      {
        if (!heading.getTypeDeclaration(nameIdentifier).isIntervalTyped())
          throw new AttributeNotIntervalTypedException(nameIdentifier.getString());
      } catch(NotFoundException notFound)
      {
        throw new JoinUsingAttributeNotCommonBetweenArgumentsException(nameIdentifier.getString());
      }
    }
  }

  /**
   * Compute the plain join of two relations
   */
  public static RelationBuffer computePlainJoin(RelationBuffer leftBuffer, RelationBuffer rightBuffer)
  {
    // Plain join of two relation values, with the join attributes inferred from their first
    // tuples.
    return new RelationBuffer(computePlainJoin(leftBuffer.getTupleBufferSet(), rightBuffer.getTupleBufferSet()));
  }

  /**
   * Compute the USING join of two relations 
   */
  public static RelationBuffer computeUsingJoin(RelationBuffer leftBuffer, RelationBuffer rightBuffer,
      Set joinAttributes, MyReadOnlyLinkedHashMap intervalOperatorImplementations, Map intervalTypeImplementations)
  {
    // Range join with packing, using operator and type maps supplied by the caller rather than
    // ones cached on an instance.
    return new RelationBuffer(
        JOINUSING_RELATION_RELATION.computeRangeJoinAndPack(leftBuffer.getTupleBufferSet(),
            rightBuffer.getTupleBufferSet(), joinAttributes, intervalOperatorImplementations, intervalTypeImplementations));
  }

  /**
   * Validate the arguments of a JOIN invocation and compute the details of its result.
   */
  public static JOINInvocationResultDetails validateExpressionDetails(Heading leftHeading, Heading rightHeading,
      LinkedHashSet usingAttributes, String leftPredicate, String rightPredicate, Collection leftKeys, Collection rightKeys)
      throws AttributeNotIntervalTypedException, IncompatibleJoinHeadingsException, JoinUsingAttributeNotCommonBetweenArgumentsException
  {
    // Each side is cut down to the attributes it shares with the other one, so that their types
    // can be reconciled.
    Heading leftSubHeading = leftHeading.subHeadingIncluding(rightHeading.getAttributeNameIdentifiers(), false);
    Heading rightSubHeading = rightHeading.subHeadingIncluding(leftHeading.getAttributeNameIdentifiers(), false);
    Heading hHeading = null;
    try
    {
      // Common subtypes are tried first and common supertypes second; only when both fail are the
      // headings reported as incompatible.
      hHeading = Heading.getCommonSubTypesHHeading(leftSubHeading, rightSubHeading);
    } catch(NotFoundException notFound)
    {
      try
      {
        hHeading = Heading.getCommonSuperTypesHHeading(leftSubHeading, rightSubHeading);
      } catch(NotFoundException notFound2)
      {
        throw new IncompatibleJoinHeadingsException(notFound2);
      }
    }
    MyReadOnlySet commonAttributeNames = hHeading.getAttributeNameIdentifiers();
    // Checked against the reconciled common heading, so a USING attribute that only one side has
    // is reported as not common.
    validateIntervalTypedAttributes(usingAttributes, hHeading);
    // Common attributes outside the USING list; these decide which key attributes survive the
    // merge below.
    Set commonNonIntervalAttributes = hHeading.subHeadingExcluding(usingAttributes, false).getAttributeNameIdentifiers();
    Heading subHeadingLeft = leftHeading.subHeadingExcluding(commonAttributeNames, false);
    Heading subHeadingRight = rightHeading.subHeadingExcluding(commonAttributeNames, false);
    // Result heading: the attributes found only on the left or only on the right, then the shared
    // ones with the types reconciled in hHeading.
    Map heading = new HashMap(subHeadingLeft.getAttributeIdentifiersMapping());
    heading.putAll(subHeadingRight.getAttributeIdentifiersMapping());
    heading.putAll(hHeading.getAttributeIdentifiersMapping());
    Heading joinHeading = new Heading(heading, false);
    // Merged candidate keys, each keyed by its set of attribute names so that duplicates collapse.
    HashMap mergedKeyDefs = new HashMap();
    for (KeyDef leftKey : (Collection<KeyDef>)leftKeys)
    {
      Set leftKeyNames = leftKey.getAttributeNameIdentifiers();
      for (KeyDef rightKey : (Collection<KeyDef>)rightKeys)
      {
        Set rightKeyNames = rightKey.getAttributeNameIdentifiers();
        // Each left/right key pair is combined by taking the union of their names and then
        // dropping any common non-interval attribute that is not in both keys. For example, left
        // {A}, right {B} and common {A} give {B}, while left {ID}, right {ID, X} and common {ID}
        // give {ID, X}.
        Set keyNames = new HashSet();
        keyNames.addAll(leftKeyNames);
        keyNames.addAll(rightKeyNames);
        for (NameIdentifier nameIdentifier : (Set<NameIdentifier>)commonNonIntervalAttributes)
        { // Remove all common attributes that are not in both keys 
          if (!(leftKeyNames.contains(nameIdentifier) && rightKeyNames.contains(nameIdentifier)))
            keyNames.remove(nameIdentifier);
        }
        // Before the new key set is stored, stored key sets that contain it, including an equal
        // one, are removed.
        for (Iterator i = mergedKeyDefs.keySet().iterator(); i.hasNext(); )
        { // Remove keysets that are a superset of the new keyset
          if (((Set)i.next()).containsAll(keyNames))
            i.remove();
        }
        mergedKeyDefs.put(keyNames, new KeyDef(keyNames, false));
      }
    }
    // The predicate is the left predicate and the right predicate joined by a localized
    // conjunction string. The interval maps are built from hHeading with the USING attributes in
    // their given order.
    return new JOINInvocationResultDetails(
        joinHeading, leftPredicate + Messages.getString("JOIN.PredicateConjunctive") + rightPredicate, //$NON-NLS-1$
        new LinkedList(mergedKeyDefs.values()),
        usingAttributes,
        hHeading.subHeadingExcluding(usingAttributes, false).getAttributeNameIdentifiers(),
        IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(hHeading, new LinkedList(usingAttributes)),
        IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(hHeading, new LinkedList(usingAttributes)));
  }
}
