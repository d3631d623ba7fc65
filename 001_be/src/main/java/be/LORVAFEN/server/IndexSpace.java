/*
 * Stores a relvar's tuples across record types, each holding some of the attributes, and keeps
 * every attribute that no record type holds in its own file per tuple. The constructor builds the
 * record types from the result state's definitions, then picks a primary path over the key and a
 * fallback path over the whole heading. Writes find the current matching tuples through the
 * primary path, then go to every record type and to the per-attribute files, registering commit or
 * rollback actions on the context. Reads use the fallback path, or a path built per request that
 * picks the cheapest index and adds record types until all needed attributes are supplied.
 * Cardinality and per-attribute value statistics are read from catalog relvars and feed the
 * estimates.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ServerAssertCommand;
import be.LORVAFEN.client.ServerMultipleAssignmentCommand;
import be.LORVAFEN.client.ServerSingleAssignmentCommand;
import be.LORVAFEN.client.ServerUpdateCommand;
import be.LORVAFEN.client.TypeDeclaration;
import be.LORVAFEN.typeimplementations.DbmsFloatImplementation;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.NotFoundException;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * A stored relvar whose tuples are kept in record types, with per-attribute value statistics.
 */
final class IndexSpace
extends Relvar
{
  /**
   * Used when the catalog has no cardinality row for this relvar or reading it fails.
   */
  private static final long DEFAULT_CARDINALITY = 16777216L;

  /**
   * Taken from the result state's count; its decimal text is the first directory in every
   * per-tuple file path.
   */
  private long      relvarId;

  /**
   * Boxed once here, so getBoxedRelvarId returns the same Long instance on every call.
   */
  private Long      boxedRelvarId;

  // This Hashmap contains Relation2s.
  private Map       attributeStatistics  = new HashMap();

  /**
   * Replaced through setCardinality when statistics are loaded; getCount returns it and
   * estimateCardinality divides it down.
   */
  private long      cardinality          = DEFAULT_CARDINALITY;
  /**
   * Heading attributes not stored by any record type; their values live in files under tuplePath,
   * one file per attribute.
   */
  private HashSet   uncoveredAttributes  = new HashSet();
  /**
   * Filled only by indexDependencies.
   */
  private HashSet   matchingDependencies = new HashSet();

  /**
   * Path over the key set that findTuples uses; stays null if none could be built, and then every
   * lookup finds nothing.
   */
  private RecordAccessStrategy       primaryPath;
  /**
   * Covers the whole heading and feeds fillTuples; when null, selectAll returns an empty relation.
   */
  private RecordAccessStrategy       fallbackPath;
  /**
   * Set equal to primaryPath in the constructor; containsTuple and both cardinality getters read
   * it.
   */
  private RecordAccessStrategy       preferredPath;
  /**
   * Found by relvar name; when null, checkConstraints reports no violations.
   */
  private OperatorSet                violationChecker;

  /**
   * Record types in the order of the result state's definitions; each write visits them in that
   * order.
   */
  private LinkedList   segments                        = new LinkedList();
  private IsolationLevel database;

  IndexSpace(
    TypedValue         relvarName,
    CachedResultState  resultState,
    Transaction        tx,
    boolean            doThrow,
    IsolationLevel database
    )
  {
    super(
        relvarName,
        resultState.getResultValue().getEscapedExternalRepresentation(),
        buildHeading(resultState.getKeySet(),tx,doThrow), 
        resultState.getSortKeys(),
        null
    );

    this.database = database;
    // A null result here is allowed; checkConstraints tests for it.
    violationChecker = SystemTypeRegistry.getInstance().getType(getRelvarName());
    relvarId      = resultState.getCount();
    boxedRelvarId = new Long(relvarId);

    // Initially all attributes are uncovered.
    uncoveredAttributes.addAll(getRelationHeading().keySet());

    // One record type per definition; the attributes it stores are no longer uncovered.
    Iterator iGroupKeyArguments = resultState.getGroupKeys().iterator();

    while (iGroupKeyArguments.hasNext())
    {
      RecordTypeDefinition groupKeyArguments = (RecordTypeDefinition)iGroupKeyArguments.next();

      // Names stored as name-typed values are turned into Java strings before the record type is
      // built.
      RecordType g = new RecordType
        (
          this                   ,
          groupKeyArguments.getRecordTypeId()      ,
          DbmsNameImplementation.getJavaString(
          (ScalarValueBuffer)groupKeyArguments.getRecordTypeName().getValue()),
          groupKeyArguments.getAttributeNames()   ,
          groupKeyArguments.getStorageSpaceId()   ,
          groupKeyArguments.getPageSize() ,
          groupKeyArguments.getInitialSize()                        ,
          groupKeyArguments.getGrowthSize()                 ,
          DbmsNameImplementation.getJavaString((ScalarValueBuffer)groupKeyArguments.getFileName().getValue()) ,
          groupKeyArguments.getClusterKey()      ,
          groupKeyArguments.getFreeSpacePercentage()     ,
          tx                               ,
          doThrow                        ,
          groupKeyArguments.getIndexes(),
          groupKeyArguments.getPartitionKey()
        );

      segments.addLast(g);

      // An attribute counts as covered once any record type stores it, even if several do.
      uncoveredAttributes.removeAll(groupKeyArguments.getAttributeNames());
    }

    // Must run after the loop: both paths search the record types and the uncovered set, so
    // building them earlier would find nothing.
    try
    {
      // Key attributes are required, no optional ones, and all heading attributes must be
      // supplied; on NotFoundException both primary and preferred paths stay null.
      primaryPath   = getOrCreatePath(
                                               getKeySet(),
                                               new HashSet(),
                                               getHeading().keySet()
                                              );

      preferredPath = primaryPath;
    }
    catch (NotFoundException t1)
    {

    }

    try
    {
      fallbackPath  = createFallbackPath(getHeading().keySet());
    }
    catch (NotFoundException t2)
    {

    }
  }

  /**
   * Insert for headings with period attributes: merges the new tuple with the stored tuples it
   * matches, rewrites the stored state and returns the coalesced result.
   */
  private Relation insertTuple (ActionContext c,
                                         Tuple2 newTup,
                                         boolean        onException
    )
  {
    Relation curState = findTuples((Transaction)c,newTup);

    Relation insert = new Relation(getHeading());

    insert.addTupleWithoutHeadingCheck(newTup);

    Relation Union = UnionOperation3.combineGroups(
                       insert,
                       curState,
                       getHeading()
                      );

    Relation pc = PeriodCoalesceOperator.coalescePeriods(insert,curState,getHeading());

    // A coalesced result that differs from the lone new tuple means it overlapped stored tuples;
    // with onException that is error 421.
    if (onException && !pc.equals(insert))
    throw new DbmsRuntimeException(
            421L,
            new Object[]{newTup, getRelvarNameValue()}
    );

    // An empty coalesced result writes nothing.
    if (pc.size() > 0)
    {
      Iterator actionIter = curState.iterator();

      while (actionIter.hasNext())
      {
        Tuple2 tup = (Tuple2)actionIter.next();

        // A stored tuple that reappears in the union is kept and dropped from the union, so the
        // second loop stores only tuples not already present; for example, stored {A} and union
        // {A,B} keeps A and stores B.
        if (Union.containsTuple(tup))
          Union.removeTuple(tup);
        else
          eraseTuple(c,tup);
      }

      actionIter = Union.iterator();

      while (actionIter.hasNext())
      {
        Tuple2 tup = (Tuple2)actionIter.next();

        storeTuple(c,tup);
      }
    }

    return pc;
  }

  /**
   * Insert without period handling: any stored tuple found through the primary path is a conflict,
   * which throws 421 or, without onException, returns an empty relation and writes nothing.
   */
  private Relation insertDistinct(
          ActionContext c ,
          Tuple2        tup ,
          boolean        onException
  )
  {
    Relation curState = findTuples((Transaction)c,tup);

    if (curState.size() > 0)
    {
      if (onException)
      throw new DbmsRuntimeException(
            421L,
            new Object[]{tup, getRelvarNameValue()}
              );
      else
      return new Relation(getHeading());
    }

    storeTuple(c,tup);

    Relation ins = new Relation(getHeading());

    ins.addTupleWithoutHeadingCheck(tup);

    return ins;
  }

  /**
   * Each uncovered attribute goes to the file at attributeFilePath(name, cached key), and each
   * file is registered as a commit action on the context.
   */
  private void storeTuple(ActionContext c,Tuple2 tup)
  {
    Iterator itr = segments.iterator();

    while(itr.hasNext())
    {
      RecordType r = (RecordType)itr.next();

      r.addTuple(tup,c);
    }

    itr = uncoveredAttributes.iterator();

    while (itr.hasNext())
    {
      String name = (String)itr.next();

      FileBackedValue q =

      ServerEngine.getFileBackedValue(attributeFilePath(name,tup.getCachedKey()),c);

      q.storeValue(tup.attributeValue(name),c);

      c.addCommitAction(q);
    }
  }

  /**
   * Greedy cover: each round adds the record type not yet in the path that shares the most
   * remaining attributes and removes its columns, stopping when nothing remains or no record type
   * shares any; for example, remaining {A,B,C} with R1 {A,B} and R2 {C} takes R1, then R2.
   */
  private void coverAttributes(RecordAccessStrategy p, Set remaining)
  {
    boolean canCover = true;

    while(remaining.size() > 0 && canCover)
    {
      RecordType next = null;
      int common = 0;

      Iterator itr = segments.iterator();

      while(itr.hasNext())
      {
        RecordType r = (RecordType)itr.next();

        if (!p.includesRecordType(r))
        {
          HashSet inter = new HashSet(remaining);

          inter.retainAll(r.getColumns().keySet());

          // The strict comparison against a start of zero means a record type sharing no attribute
          // is never chosen, which ends the loop.
          if (inter.size() > common)
          {
            common = inter.size();
            next = r;
          }
        }
      }

      canCover = (next != null);

      if (next != null)
      {
        p.addRecordType(next);

        remaining.removeAll(next.getColumns().keySet());
      }
    }

    // Attributes not stored in any record type are added by name.
    Iterator itr2 = remaining.iterator();

    while (itr2.hasNext())
    {
      String ia = (String) itr2.next();

      if (uncoveredAttributes.contains(ia))
        {
          p.addName(ia);
          // Removing from the caller's set is how verifyAttributesCovered learns what is still
          // unsupplied.
          itr2.remove();
        }
    }

  }

  private void eraseTuple(ActionContext c,Tuple2 tup)
  {
    Iterator itr = segments.iterator();

    while(itr.hasNext())
    {
      RecordType r = (RecordType)itr.next();

      r.deleteTuple(tup,c);
    }

    // The per-attribute files and the tuple's directory are touched only when some attribute is
    // uncovered.
    if (uncoveredAttributes.size() > 0)
    {
      itr = uncoveredAttributes.iterator();

      while (itr.hasNext())
      {
        String name = (String)itr.next();

        FileBackedValue q =

          ServerEngine.getFileBackedValue(attributeFilePath(name,tup.getCachedKey()),c);

        q.drop(c);

        // Each dropped file is registered for rollback so it can be restored if the transaction
        // fails.
        c.addRollbackAction((Rollbackable)q);
      }

      String path = tuplePath(tup.getCachedKey());

      // The directory is removed last, after its attribute files have been dropped.
      File temp = new File(ServerEngine.dataDirectory + File.separatorChar + path);
      temp.delete();
    }
  }

  /**
   * Callers pass a tuple's cached key despite the parameter name; relvar 7 and key 42 give "7/42"
   * with a '/' separator.
   */
  private String tuplePath(long relvarId)
  {
    return (getRelvarIdString() + File.separatorChar + Long.toString(relvarId));
  }

  private void updateTuple(
          ActionContext c ,
          Tuple2        oldTup ,
          Tuple2        newTup
  )
  {
    Iterator itr = segments.iterator();

    while(itr.hasNext())
    {
      RecordType r = (RecordType)itr.next();

      r.updateTuple(oldTup, newTup, c);
    }

    if (uncoveredAttributes.size() > 0)
    {
      itr = uncoveredAttributes.iterator();

      while (itr.hasNext())
      {
        String name = (String)itr.next();

        TypedValue oTv =

        oldTup.attributeValue(name);

        TypedValue nTv =
        newTup.attributeValue(name);

        // Only attributes whose value changed are rewritten, in the file named by the old tuple's
        // key.
        if (!oTv.equals(nTv))
        {
          FileBackedValue q =

            ServerEngine.getFileBackedValue(
              attributeFilePath(name,oldTup.getCachedKey()),
            c
            );

          q.replaceValue(c,nTv);

          c.addRollbackAction((Rollbackable)q);
        }
      }
    }
  }

  /**
   * Dispatches like tryInsertTuple, but with onException true, so a conflict throws instead of
   * returning an empty result.
   */
  final Relation removeTuple(Tuple2 tup,ActionContext c)
  {
    if (getHeading().hasPeriodAttributes())
    {
      return insertTuple(c,tup,true);
    }
    else
    {
      return insertDistinct(c,tup,true);
    }
  }

  final Relation selectAll(Transaction tx)
  {
    Relation selectAll = new Relation(getHeading());

    // Without record types there is nothing to read.
    if (segments.size() > 0)
    {
      fillTuples(tx,selectAll);
    }

    return selectAll;
  }

  final void fillTuples(
        Transaction tx ,
        Table         table
  )
  {
    if (fallbackPath != null)
    {
      // Null bounds ask the path for every row; each entry's TupleId and attribute map become a
      // tuple that keeps that id.
      Iterator itr = fallbackPath.computeRows(tx,null,null).entrySet().iterator();

      while(itr.hasNext())
      {
        Map.Entry e = (Map.Entry)itr.next();

        TupleId id = (TupleId)e.getKey();
        
        IntersectableMap m = (IntersectableMap)e.getValue();

        table.addTupleWithoutHeadingCheck(new Tuple2(m,getHeading(),id.getTupleId()));
      }
    }
  }

  final Relation tryInsertTuple(Tuple2 tup,ActionContext c)
  {
    if (getHeading().hasPeriodAttributes())
    {
      return insertTuple(c,tup,false);
    }
    else
    {
      return insertDistinct(c,tup,false);
    }
  }

  final void excludeAttribute(String attributeName)
  {
    uncoveredAttributes.remove(attributeName);
  }

  /**
   * Writes this relvar's computed cardinality to RELVARCARDINALITY and returns it as a one-tuple
   * relation, whether or not the catalog write succeeded.
   */
  final Relation recordCardinality(ReadTransaction tx)
  {
    String rln                     = getRelvarNameValue();
    ActionContext c                = new DdlLogger("STATISTICS_CARDINALITY_"+rln,false);
    // Used to parse the count into a typed value stored under the attribute's domain name.
    Attribute cardinality          = ServerEngine.getAttribute("CARDINALITY",(Transaction)null);
    Relvar    rc                   = ServerEngine.getRelvar(
                                      ServerEngine.relvarNameType.parseValueOrFail("RELVARCARDINALITY"),
                                      null
                                    );

    long cardinalityValue = 0;

    try
    {
      Iterator itr = segments.iterator();

      // Each record type overwrites the value, so the last one in the list decides; with no record
      // types it stays 0.
      while(itr.hasNext())
      {
        RecordType r = (RecordType)itr.next();

        cardinalityValue = r.computeStatistics(tx);
      }

      // One multiple assignment both updates the relvar's row and asserts that row, run on a DDL
      // logger context.
      CommandDispatcher.getInstance().execute(new ServerMultipleAssignmentCommand(
        new ServerSingleAssignmentCommand[]{
          new ServerUpdateCommand(
            "RELVARCARDINALITY", // Context (relvar name).
            "RESTRICT(RELVARCARDINALITY,EQ(RELVARNAME,NAME("+rln+")))", // Restriction condition.
            "CARDINALITY(" + cardinalityValue + ")" // Attribute value update.
          ),
          new ServerAssertCommand(
            "RELVARCARDINALITY", // Context (relvar name).
                    "RELVARCARDINALITY("
                    + "TUPLE("
                    + "RELVARNAME(" + rln + ")"
                    + "CARDINALITY"          + "("  + cardinalityValue         + ")"
                    + ")"
                   + ")"
          )
                }),c);
    }
    catch (Throwable t)
    {
      ServerEngine.log(t,Level.SEVERE);

      // Any failure is logged and the context marked rollback-only; the finally block still calls
      // commit.
      c.setRollbackOnly();
    }
    finally
    {
      c.commit();
    }

    IntersectableHashMap image =  new IntersectableHashMap();

    image.put("RELVARNAME",getRelvarName());
    image.put(cardinality.getDomainName(),cardinality.parseValueOrFail(Long.toString(cardinalityValue)));
    
    Relation r = new Relation(rc.getHeading());

    r.addTupleWithoutHeadingCheck(new Tuple2(image,rc.getHeading()));
    
    return r;
  }

  /**
   * Throws 357 naming every attribute that neither the path, any record type nor the uncovered set
   * supplies; aSet itself is copied, not changed.
   */
  final void verifyAttributesCovered(Set aSet,RecordAccessStrategy p)
  {
    Set remaining = new HashSet(aSet);

    // Remove the attributes the path already provides...
    remaining.removeAll(p.getAttributeNames());

    coverAttributes(p,remaining);

    if (remaining.size() > 0)
      throw new DbmsRuntimeException(
              357L,
              new Object[]{remaining, getRelvarNameValue()}
      );
  }

  final boolean containsTuple(
                  Tuple2                  tup,
                  Transaction     tx
                 )
  {
    // Without a preferred path no tuple is ever reported present.
    if (preferredPath == null || preferredPath.fetch(tup,tx).size() == 0)
      return false;
    else
      return true;
  }

  final long getPreferredCardinality()
  {
    return (preferredPath == null ? 0 : preferredPath.getCost());
  }

  /**
   * With period attributes, returns the join of the stored state with the tuple and rewrites
   * storage to the coalesced state; otherwise erases the first stored match and returns the
   * matched state.
   */
  final Relation swapTuple(
          Tuple2        tup ,
          ActionContext c
  )
  {
    Relation curState = findTuples((Transaction)c,tup);
    Relation _return;

    if (getHeading().hasPeriodAttributes())
    {
      Relation combine = new Relation(getHeading());

      combine.addTupleWithoutHeadingCheck(tup);

      _return = NaturalJoinOperator
               .joinWithHeading(
                   getHeading(),
                   curState,
                   combine
                 );

      Relation pc = PeriodCoalesceOperator.coalescePeriods(curState, combine, getHeading());

      Iterator actionIter = curState.iterator();

      while (actionIter.hasNext())
      {
        Tuple2 tup2 = (Tuple2)actionIter.next();

        // Stored tuples that are also in the coalesced result stay and leave pc, so only new
        // tuples are stored afterwards.
        if (pc.containsTuple(tup2))
          pc.removeTuple(tup2);
        else
          eraseTuple(c,tup2);
      }

      actionIter = pc.iterator();

      while (actionIter.hasNext())
      {
        Tuple2 tup2 = (Tuple2)actionIter.next();

        storeTuple(c,tup2);
      }
    }
    else
    {
      // Only the first tuple the iterator yields is erased.
      if (curState.size() > 0)
        eraseTuple(c,(Tuple2)curState.iterator().next());

      _return = curState;
    }

    return _return;
  }

  final Relation findTuples(
                  Transaction     tx    ,
                  Tuple2                  tup
                 )
  {
    return (primaryPath == null ? new Relation(getHeading()) : primaryPath.fetch(tup,tx));
  }

  @Override
  final void collectTuples(HashMap actions)
  {
    // Kinds are collected per relvar in a set, so repeated calls add nothing new.
    HashSet s = (HashSet)actions.get(this);

    if (s == null)
    {
      s = new HashSet();

      actions.put(this,s);
    }

    s.add(AssignmentKind.DELETE);
  }

  @Override
  final void addTuples(HashMap actions)
  {
    HashSet s = (HashSet)actions.get(this);

    if (s == null)
    {
      s = new HashSet();

      actions.put(this,s);
    }

    s.add(AssignmentKind.INSERT);
  }

  @Override
  final void addTuplesFromMap(Map hashAttributeNamesToTypedValues)
  {
  }

  @Override
  final void removeTuples(HashMap attributeNamesToHash)
  {
  }

  @Override
  final Relation2 getAttribute(String attributeName) throws NotFoundException
  {
    // Only attributes for which onDrop found a catalog row have statistics.
    if (attributeStatistics.containsKey(attributeName))
    {
      return (Relation2)attributeStatistics.get(attributeName);
    }
    else
    {
      throw new NotFoundException();
    }
  }

  @Override
  final long getCount()
  {
    return cardinality;
  }

  @Override
  final String getKindName()
  {
    return "DELETES("+getRelvarNameValue()+")";
  }

  @Override
  final String getDescription()
  {
    return "INSERTS("+getRelvarNameValue()+")";
  }

  final Set checkConstraints(Relation tup,AssignmentKind verb,ActionContext c)
  {
    Set violatingTuples = (violationChecker == null ? new HashSet() : violationChecker.selectActions(tup,verb,c));

    return violatingTuples;
  }

  final long getCardinality()
  {
    return (preferredPath == null ? 0 : preferredPath.getCost());
  }

  final long getFallbackCardinality()
  {
    return (fallbackPath != null ? fallbackPath.estimatePages() : 0);
  }

  /**
   * Divides the cardinality by getLongValue for each attribute, never below 1, and stops once it
   * reaches 1; attributes with NotFoundException are skipped. Example: 1000 with values 10 and 20
   * gives 100, then 5.
   */
  final long estimateCardinality(Set aSet)
  {
    long estimate = cardinality;

    Iterator itr = aSet.iterator();

    while(itr.hasNext() && estimate > 1)
    {
      String s =(String)itr.next();

      try
      {
        estimate = Math.max(estimate / getLongValue(s),1);
      }
      catch (NotFoundException t)
      {

      }
    }

    return estimate ;
  }

  final Index findAttribute(String attributeName)
  {
    Index q = null;

    Iterator itr = segments.iterator();

    // Returns the first record type in list order that has an access method for the attribute, or
    // null.
    while (itr.hasNext() && q == null)
    {
      RecordType s = (RecordType)itr.next();

      q = s.findAccessMethod(attributeName);
    }

    return q;
  }

  final Set getUncoveredAttributes()
  {
    // Returns the field itself, so callers see later changes to it.
    return uncoveredAttributes;
  }

  final String attributeFilePath(String attributeName, long arbTupKey)
  {
    // Example: relvar 7, key 42 and attribute NAME give "7/42/NAME".
    return tuplePath(arbTupKey) + File.separatorChar + attributeName;
  }

  @Override
  final TupleVisitor createCursor(Transaction tx)
  {
    return new RestrictionPredicate(this);
  }

  @Override
  final Operator2 search(
    Set                                     projectOut,
    AttributeSet    attributeSet,
    boolean                                 remainingBound,
    Transaction                     tx,
    RelationFactory indexPages
  ) throws ConstraintViolationException2
  {
    Operator2 c            = null;

    try
    {
      // NotFoundException while building the path is reported as a constraint violation carrying
      // the relvar name.
      RecordAccessStrategy p       = buildPath(attributeSet,projectOut);

      c       = new EvaluatedRelation(indexPages,p,attributeSet);
    }
    catch (NotFoundException nfe)
    {
      throw new ConstraintViolationException2(getRelvarNameValue());
    }

    return c;
  }

  final HashSet getMatchingDependencies()
  {
    return matchingDependencies;
  }

  final RecordAccessStrategy getFallbackPath()
  {
    return fallbackPath;
  }

  final RecordType getSegmentById(long recordTypeId) throws IndexLookupException
  {
    Iterator itr = segments.iterator();

    while(itr.hasNext())
    {
      RecordType s = (RecordType)itr.next();

      if (s.getTableId() == recordTypeId)
      {
        return s;
      }
    }

    throw new IndexLookupException();
  }

  final RecordType getSegmentByName(String recordTypeName) throws IndexLookupException
  {
    Iterator itr = segments.iterator();

    while(itr.hasNext())
    {
      RecordType s = (RecordType)itr.next();

          // Names match without regard to case.
          if (s.getRecordTypeName().equalsIgnoreCase(recordTypeName))
          {
            return s;
          }
    }

    throw new IndexLookupException();
  }

  final RecordType getSegmentFor(TypedValue id) throws IndexLookupException
  {
    return getSegmentByName(
      id.getEscapedExternalRepresentation()
    );
  }

  final List getSegments()
  {
    return segments;
  }

  final RecordType requireSegment(long segmentId)
  {
    try
    {
      return getSegmentById(segmentId);
    }
    catch (IndexLookupException ile)
    {
      // Turns a missing record type into error 353 with the relvar name and the id as text.
      throw new DbmsRuntimeException(
              353L,
              new Object[]{getRelvarNameValue(), Long.toString(segmentId)}
      );
    }
  }

  final long getRelvarId()
  {
    return relvarId;
  }

  final Long getBoxedRelvarId()
  {
    return boxedRelvarId;
  }

  final String getRelvarIdString()
  {
    return Long.toString(relvarId);
  }

  final String getValueFor(Record rec)
  {
    // The record's type id picks the record type that fills the template.
    RecordType s = requireSegment(rec.getRecordId().getRecordTypeId());

    return s.fillTemplate(rec,getPredicate());
  }

  final IsolationLevel getDatabase()
  {
    return database;
  }

  // Loads the cardinality and the attribute value statistics of this relvar from the catalog.
  @Override
  final void onDrop(Transaction tx)
  {
    try
    {
      IndexAccessPath d1;

      try
      {
        IndexSpace attributeToValueDistribution = (IndexSpace)ServerEngine.lookupRelvar(ServerEngine.relvarNameType.parseValueOrFail("ATTRIBUTEVALUEDISTRIBUTION"),tx);
        // Index path on ATTRIBUTEVALUEDISTRIBUTION keyed by relvar and attribute name; lookup
        // failures are wrapped in ExecutionException.
        d1             = (IndexAccessPath)attributeToValueDistribution.getOrCreatePath(
                                     new HashSet(Arrays.asList(new String[]{"RELVARNAME","ATTRIBUTENAME"})),
                                     new HashSet()                         ,
                                     attributeToValueDistribution.getHeading().keySet()
                                   );
      }
      catch (NotFoundException nfe)
      {
        throw new ExecutionException(nfe);
      }
      catch (RelvarLookupException rle)
      {
        throw new ExecutionException(rle);
      }
      catch (CatalogAccessException cae)
      {
        throw new ExecutionException(cae);
      }

      IndexAccessPath gS2;

      try
      {
        IndexSpace d2          = (IndexSpace)ServerEngine.lookupRelvar(ServerEngine.relvarNameType.parseValueOrFail("RELVARCARDINALITY"),tx);
        // Index path on RELVARCARDINALITY keyed by relvar name alone.
        gS2        = (IndexAccessPath)d2.getOrCreatePath(
                                     new HashSet(Arrays.asList(new String[]{"RELVARNAME"})),
                                     new HashSet()                ,
                                     d2.getHeading().keySet()
                                  );
      }
      catch (NotFoundException nfe)
      {
        throw new ExecutionException(nfe);
      }
      catch (RelvarLookupException rle)
      {
        throw new ExecutionException(rle);
      }
      catch (CatalogAccessException cae)
      {
        throw new ExecutionException(cae);
      }

      Relvar rc        = ServerEngine.getRelvar(ServerEngine.relvarNameType.parseValueOrFail("RELVARCARDINALITY"),null);

      IntersectableHashMap template = new IntersectableHashMap();

      // The same template is reused below for each attribute by overwriting ATTRIBUTENAME.
      template.put("RELVARNAME",ServerEngine.relvarNameType.toNameValue(getRelvarNameValue()));

      Relation gS2v;

      try
      {
        gS2v   = gS2.lookupByStrategy(tx, gS2.buildKeyPredicate(template),null,null);
      }
      catch (ConstraintViolationException3 na2)
      {
        // A lookup that fails is treated as finding no row.
        gS2v   = new Relation(rc.getHeading());
      }

      // The first row's CARDINALITY is used; with no row the default applies.
      if (gS2v.size() > 0)
        setCardinality(DbmsLongImplementation.getJavaLong((ScalarValueBuffer)((Tuple2)gS2v.iterator().next()).attributeValue("CARDINALITY").getValue()));
      else
        setCardinality(DEFAULT_CARDINALITY);

      Relvar ad = ServerEngine.getRelvar(ServerEngine.relvarNameType.parseValueOrFail("ATTRIBUTEVALUEDISTRIBUTION"),null);

      Iterator attributesIterator = getHeading().keySet().iterator();

      while (attributesIterator.hasNext())
      {
        String s =
            (String)attributesIterator.next();

        template.put("ATTRIBUTENAME",ServerEngine.attributeNameType.parseValueOrFail(s));

        Relation vc;

        try
        {
          vc    = d1.lookupByStrategy(tx,d1.buildKeyPredicate(template),
                    null,null);
        }
        catch (ConstraintViolationException3 na3)
        {
          vc = new Relation(ad.getHeading());
        }

        // Attributes without a distribution row get no statistics entry, so getAttribute throws
        // for them.
        if (vc.size() > 0)
        {
          Tuple2 t =
                (Tuple2)vc.iterator().next();

          TypedValue valueCount =
                  t.attributeValue("VALUECOUNT");

          TypedValue freq =
                  t.attributeValue("FREQUENCY");

          TypedValue stdDev =
                  t.attributeValue("STDDEV");

          long valueCount2 = DbmsLongImplementation.getJavaLong((ScalarValueBuffer)valueCount.getValue());

          double freq2 =  DbmsFloatImplementation.getJavaDouble(freq.getValue());
          double stdDev2 =  DbmsFloatImplementation.getJavaDouble(stdDev.getValue());

          attributeStatistics.put(s, new Relation2(valueCount2, freq2,
          stdDev2));
        }
      }
    }
    catch (InvalidValueException me)
    {
      // A value that cannot be read resets the cardinality to the default; statistics already
      // stored stay.
      ServerEngine.log(me,Level.SEVERE);

      setCardinality(DEFAULT_CARDINALITY);
    }

  }

  @Override
  final boolean isUpdatable()
  {
    return true;
  }

  final void indexDependencies(Set keyAttributes)
  {
    if (!getHeading().hasPeriodAttributes())
    {
      Iterator itr = getErrorsByCode().values().iterator();

      while(itr.hasNext())
      {
        Argument a =
            (Argument)itr.next();

        // An empty key set matches every argument, since containsAll of an empty set is true.
        if (a.getAttributeNames().containsAll(keyAttributes))
        {
          matchingDependencies.add(a);
        }
      }
    }
  }

  final void replaceExisting(
                                Tuple2              oldTuple,
                                Tuple2              newTuple,
                                ActionContext c
                               )
  {
     // Updates the first stored match of oldTuple to newTuple; with no match throws
     // ExecutionException carrying the old tuple's text.
     Relation findOut = findTuples((Transaction)c,oldTuple);

        if (findOut.size() > 0)
      {
        Tuple2   t    = (Tuple2)findOut.iterator().next();

        updateTuple(c,t,newTuple);
      }
      else
        throw new ExecutionException(oldTuple.toString());
  }

  final IndexAccessPath findBestPath(
                    Set keyAttributes  ,
                    Set payloadAttributes,
                    Set relvarAttributeNames
                   ) throws NotFoundException
  {
    IndexAccessPath p = null;

    // An empty key set skips the search and ends in NotFoundException.
    if (keyAttributes.size() > 0)
    {
      Iterator itr = segments.iterator();

      while(itr.hasNext())
      {
          try
          { 
            // Record types without a suitable access are skipped; among the rest the lowest stat
            // count wins, and ties keep the earlier one.
            IndexAccessPath p2 =
               ((RecordType)itr.next()).findBestAccess(keyAttributes, payloadAttributes, relvarAttributeNames);

            // Found a path using this index entry.
            if (p == null || p2.getStatCount() < p.getStatCount())
              p = p2;
          }
          catch (NotFoundException nfe)
          {

          }
      }
    }

    if (p != null)
      return p;
    else
      throw new NotFoundException();
  }

  final RecordAccessStrategy buildPath(
                   AttributeSet aSet,
                   Set                  projectOut
                  ) throws ConstraintViolationException2,NotFoundException
  {
    RecordAccessStrategy p =
      getOrCreatePath(aSet.getRequiredNames(),aSet.getOptionalNames(), projectOut);

    p.bind(aSet);

    return p;
  }

  final RecordAccessStrategy getOrCreatePath(
                    Set keyAttributes,
                    Set payloadAttributes,
                    Set relvarAttributeNames
                   )
    throws NotFoundException
  {
    RecordAccessStrategy    p = null;

    try
    {
      // verifyAttributesCovered may add record types to the found path; its coverage error is not
      // a NotFoundException, so it propagates instead of falling back.
      verifyAttributesCovered(
                              relvarAttributeNames,
                              p =
                              findBestPath(
                                                  keyAttributes,
                              payloadAttributes,
                              relvarAttributeNames
                                                 )
                             );
    }
    catch (NotFoundException nfe)
    {
      p = createFallbackPath(relvarAttributeNames);
    }

    return p;
  }

  final RecordType findBestSegment(Set    relvarAttributeNames)
    throws NotFoundException
  {
    RecordType r      = null;
    // Starting at -1 lets the first record type win even with no shared attribute, so
    // NotFoundException happens only when there are no record types.
    int        maxInt =  -1;

    Iterator   itr    = segments.iterator();

    while(itr.hasNext())
    {
      RecordType      s        = (RecordType)itr.next();

      Set intersect = s.getColumns().intersect(relvarAttributeNames);

      if (intersect.size() > maxInt)
      {
        maxInt = intersect.size();

        r      = s;
      }
    }

    if (r == null)
    {
      throw new NotFoundException();
    }

    return r;
  }

  final OwnedIndexOperator findCoveringPath(Set   relvarAttributeNames)
    throws NotFoundException
  {
    OwnedIndexOperator p = null;

    Iterator itr = segments.iterator();

    while(itr.hasNext())
    {
      RecordType s        = (RecordType)itr.next();

      OwnedIndexOperator p2 = s.findBestAccessFor(relvarAttributeNames);

      // The lowest row estimate wins; with no record types p stays null and NotFoundException is
      // thrown.
      if (p == null || p2.estimateRows() < p.estimateRows())
        p = p2;
    }

    if (p == null)
    {
      throw new NotFoundException();
    }

    return p;
  }

  final RecordAccessStrategy createFallbackPath(Set   relvarAttributeNames)
    throws NotFoundException
  {
    RecordAccessStrategy p = null;

    try
    {
      p = findCoveringPath(relvarAttributeNames);
    }
    catch (NotFoundException nfe)
    {
      // With no covering index, a plain evaluator over the record type sharing the most attributes
      // is used.
      RecordType r = findBestSegment(relvarAttributeNames);

      p = new RelationEvaluator(r, relvarAttributeNames);
    }

    // Either kind of path is then extended with more record types and uncovered names, or fails
    // with error 357.
    verifyAttributesCovered(relvarAttributeNames,p);

    return p;
  }

  final void setCardinality(final long cardinality)
  {
    this.cardinality = cardinality;
  }

  @Override
  boolean isReadOnly() {
          return false;
  }

  @Override
  void setKeys(java.util.Set attributes) {
        // Removes the type name of each heading declaration from the caller's set in place.
        Collection ca = getRelationHeading().values();
          Iterator i = ca.iterator();
      while (i.hasNext()) {
          TypeDeclaration t = (TypeDeclaration) i.next();
          attributes.remove(t.getTypeName());
      }
  }
  
}
