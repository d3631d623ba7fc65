/*
 * Carries out an UPDATE on a stored relvar. executeAssignments parses the expression that chooses
 * the tuples to change, builds each replacement tuple from the UpdateValueMap of assignments, and
 * refuses replacements that collide with each other. The chosen tuples and their replacements then
 * go, set by set, through applyTuples, a check against the relvar's pending entry, one-by-one
 * storing with a collision check, and a merge into the pending maps. The handler keeps no per-call
 * state, so one shared instance serves every call.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ServerAssignmentCommand;
import be.LORVAFEN.client.ServerUpdateCommand;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.LinkedList;
import java.util.Set;

/**
 * <pre>
 * Performs UPDATE semantics.
 * 
 * If an update produces the same tuple twice, an exception is raised.
</pre>
 */
final class UpdateCommandHandler
   extends be.LORVAFEN.server.ConstraintChecker
{
   private static CommandHandler instance = new UpdateCommandHandler();
   
   static CommandHandler getInstance()
   {
      return instance;
   } // getInstance

   /**
    * Class can't be instantiated from outside class
    */
   private UpdateCommandHandler()
   {
   } // constructor

   @Override
   void executeAssignments(ServerAssignmentCommand command,
                           IntersectableHashMap  deletions,
                           IntersectableHashMap  insertions,
                           ActionContext         context)
   {
      ServerUpdateCommand cmd                 = (ServerUpdateCommand)command;
      String                     commandText         = command.getCommandParametersText();
      Relvar                     relvar              = ServerEngine.findRelvar(ServerEngine.catalog.getRelvarReference(
                                                                                     cmd.getTargetRelvarName()), context);
      Heading2                heading             = relvar.getHeading();
      // Collisions are detected by a natural join on the heading when the relvar has keys, and by
      // whole-tuple membership otherwise.
      boolean                    checkDuplicates     = heading.hasKeys();
      // Parsed with no parameters, a fresh interner and not session-specific. A non-relational
      // result is error 342, and an incompatible heading is error 290.
      Expression3 updatedTuplesExpression = Expression3.parseExpression(
                                                                           cmd.getDeleteRelationExpressionText(),
                                                                           context,
                                                                           null,
                                                                           null,
                                                                           new StringInterner(),
                                                                           false);
      if (!(updatedTuplesExpression instanceof RelationOperator))
      {
         throw new DbmsRuntimeException(342L, new String[]{commandText});
      }
      RelationOperator updatedTuples = (RelationOperator)updatedTuplesExpression;
      Heading2 updateHeading = updatedTuples.getHeading();
      if (!heading.isCompatibleWith(updateHeading))
      {
         throw new DbmsRuntimeException(290L, new Object[]{updateHeading,
                                                 heading,
                                                 relvar});
      }
      IntersectableHashMap updatedAttributes = new UpdateValueMap(cmd.getChanges(), relvar, context);
      // With no assignments the command changes nothing, and neither map is touched.
      if (updatedAttributes.size() > 0)
      {
         // The selected tuples are fully materialised before any replacement is built.
         TupleSet updatedTupleSet = (TupleSet)updatedTuples.buildOperator(context).buildRelation(context, null, null);
         TupleSet newSet          = new TupleSet(heading);
         for (Tuple2 updatedTuple : (Iterable<Tuple2>)updatedTupleSet)
         {
            IntersectableMap    updatedAttribute = updatedTuple.getValues();
            IntersectableHashMap newValue         = new IntersectableHashMap();
            // Every attribute of the target heading is filled: an assigned one from its
            // expression, and the rest copied from the old tuple.
            for (String oldAttributeName : (Set<String>)heading.keySet())
            {
               if (updatedAttributes.containsKey(oldAttributeName))
               {
                  Expression2 expression = (Expression2)updatedAttributes.get(oldAttributeName);
                  // The old tuple is recorded in the context before evaluation, so the expression
                  // can refer to its attribute values.
                  context.recordTuple(relvar, updatedTuple);
                  newValue.put(oldAttributeName, expression.resolveValue(context, null));
               }
               else
               {
                  newValue.put(oldAttributeName, (TypedValue)updatedAttribute.get(oldAttributeName));
               }
            }
            // checkHeading makes the replacement conform to the relvar heading before it enters
            // newSet.
            Tuple2 newTuple = new Tuple2(newValue, heading);
            newTuple.checkHeading(heading);
            // The first replacement has nothing to collide with. Example with keys: when two old
            // tuples' assignments yield the same key value, the join is non-empty on the second
            // one, giving error 421.
            if (newSet.size() > 0)
            {
               if (checkDuplicates)
               {
                  //check for duplicate key constraints
                  TupleSet newOne = new TupleSet(heading);
                  newOne.addTupleWithoutHeadingCheck(newTuple);
                  TupleSet joinedResult = NaturalJoinOperator.naturalJoin(newOne, newSet, heading);
                  if (joinedResult.size() > 0)
                  {
                     throw new DbmsRuntimeException(421L, new Object[]{
                                                             joinedResult.iterator().next(), relvar.getRelvarNameValue()});
                  }
               }
               else
               {
                  if (newSet.containsTuple(newTuple))
                  {
                     throw new DbmsRuntimeException(421L, new Object[]{
                                                             newTuple, relvar.getRelvarNameValue()});
                  }
               }
            }
            newSet.addTupleWithoutHeadingCheck(newTuple);
         }
         // Empty sets skip applyTuples. Here it is given the deletions map for the old tuples;
         // below, it is given the insertions map for the replacements.
         if (updatedTupleSet.size() > 0)
         {
            updatedTupleSet = applyTuples(deletions, relvar, updatedTupleSet);
         }
         if (updatedTupleSet.size() > 0)
         {
            AccessControlResult d = (AccessControlResult)insertions.get(relvar);
            try
            {
               // A conflict with the pending entry is reported as error 291 with the offending
               // tuple.
               updatedTupleSet = applyPendingTuples(d, relvar, updatedTupleSet, true);
            }
            catch (TupleViolationException ex)
            {
               throw new DbmsRuntimeException(
                            291L,
                            new Object[]{ex.getTuple()});
            }
            
            TupleSet statementDeletedTuples = new TupleSet(heading);
            IntersectableHashMap licenceBuffer           = new IntersectableHashMap();
            LinkedList                  domainLicences   = new LinkedList();
            for (Tuple2 updatedTuple : (Iterable<Tuple2>)updatedTupleSet)
            {
               // storeTuple returns the stored tuples that match this one. With keys, they are
               // joined and period-coalesced with it and any remainder is error 291; without keys,
               // an empty match is error 291.
               TupleSet previousMatch = ((StoredRelvar)relvar).storeTuple(context, updatedTuple);
               //coalesce matches for join
               if (checkDuplicates)
               {
                  // Cleared for each tuple, so the set holds only the current tuple.
                  statementDeletedTuples.clear();
                  statementDeletedTuples.addTupleWithoutHeadingCheck(updatedTuple);
                  TupleSet coalesced = NaturalJoinOperator.joinGroups(statementDeletedTuples, previousMatch, heading, domainLicences, licenceBuffer);
                  coalesced = PeriodCoalesceOperator.coalescePeriods(statementDeletedTuples, coalesced, heading);
                  if (coalesced.size() > 0)
                  {
                     throw new DbmsRuntimeException(291L, new Object[]{coalesced.iterator().next()});
                  }
               }
               else
               {
                  if (previousMatch.size() == 0)
                  {
                     throw new DbmsRuntimeException(291L, new Object[]{updatedTuple});
                  }
               }
            }
            if (d != null)
            {
               // An existing pending entry is merged with the union of both sets, using
               // UnionOperation3 when the relvar is keyed; otherwise a new entry holding these
               // tuples is put in the map.
               TupleSet merged = checkDuplicates ? UnionOperation3.unionTuples(updatedTupleSet, d.getSubject(), heading) :
                                                   UnionOperation.union(updatedTupleSet, d.getSubject(), heading);
               d.merge(merged);
            }
            else
            {
               insertions.put((StoredRelvar)relvar, new AccessControlResult(updatedTupleSet, null));
            }
         }
         if (newSet.size() > 0)
         {
            newSet = applyTuples(insertions, relvar, newSet);
         }
         // Licence lists are fresh for the replacement phase and shared across its iterations.
         LinkedList   domainLicences = new LinkedList();
         IntersectableHashMap licenceBuffer = new IntersectableHashMap();
         if (newSet.size() > 0)
         {
            AccessControlResult d = (AccessControlResult)deletions.get(relvar);
            try
            {
               // The replacement phase mirrors the one above, but here a conflict with the pending
               // deletions entry, or any stored match left after joining, is error 421.
               newSet = applyPendingTuples(d, relvar, newSet, true);
            }
            catch (TupleViolationException ex)
            {
               throw new DbmsRuntimeException(421L, new Object[]{
                                                       ex.getTuple(), relvar.getRelvarNameValue()});
            }
            
            TupleSet statementDeletedTuples = new TupleSet(heading);
            for (Tuple2 newTuple : (Iterable<Tuple2>)newSet)
            {
               TupleSet previousMatch = ((StoredRelvar)relvar).storeTuple(context, newTuple);
               //equi-join
               if (checkDuplicates)
               {
                  statementDeletedTuples.clear();
                  statementDeletedTuples.addTupleWithoutHeadingCheck(newTuple);
                  previousMatch = NaturalJoinOperator.joinGroups(statementDeletedTuples, previousMatch, heading, domainLicences, licenceBuffer);
                  if (previousMatch.size() > 0)
                  {
                     throw new DbmsRuntimeException(421L, new Object[]{
                                                             previousMatch.iterator().next(), relvar.getRelvarNameValue()});
                  }
               }
               else
               {
                  if (previousMatch.size() > 0)
                  {
                     throw new DbmsRuntimeException(421L, new Object[]{
                                                             newTuple, relvar.getRelvarNameValue()});
                  }
               }
            }
            if (d != null)
            {
               TupleSet merged = checkDuplicates ? UnionOperation3.unionTuples(newSet, d.getSubject(), heading) :
                                                   UnionOperation.union(newSet, d.getSubject(), heading);
               d.merge(merged);
            }
            else
            {
               deletions.put((StoredRelvar)relvar, new AccessControlResult(newSet, null));
            }
         }
      }
   } // executeAssignments
   
} // UpdateCommandHandler
