package be.LORVAFEN.server;

import be.LORVAFEN.client.ServerAssignmentCommand;
import be.LORVAFEN.client.ServerUpdateCommand;
import be.LORVAFEN.typeimplementations.DbmsTupleImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.INTERSECTUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.MINUSUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.UNIONUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.UNION_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Handles an update-style assignment. It selects the tuples to replace, builds one replacement per
 * tuple, and records the removed tuples in the relvar's pre-condition and the added tuples in its
 * post-condition.
 */
final class RelvarAssignmentHandler extends RelationChangeResolver
{
	private static CommandHandler instance = new RelvarAssignmentHandler();
	
	static CommandHandler getInstance() { return instance; }
	
	private RelvarAssignmentHandler() { super(); }

	@Override
	Map buildAssignmentMap(ServerAssignmentCommand aCommand, RelvarDefinition aCurPrespectiveOfRelations, ClientSession aSession)
	{
		// Only a ServerUpdateCommand is accepted here; any other ServerAssignmentCommand fails
		// this cast.
		ServerUpdateCommand lCommand = (ServerUpdateCommand) aCommand;
		// The expression to "select" the tuples that have to be updated.
		final String lDeleteRelationExpressionText = lCommand.getDeleteRelationExpressionText();
		// The relvar to be updated.
		NameIdentifier lNameOfRelvarBeingUpdated = NameIdentifier.get(lCommand.getTargetRelvarName());
		Object lRetrievalResult = ServerEngine.getRelvar(lNameOfRelvarBeingUpdated, aSession);
		// The looked-up relvar is assumed to be a StoredRelvar; anything else fails this cast.
		StoredRelvar lRelVarFoundInSelectRelationPhase = (StoredRelvar)lRetrievalResult;
		Heading lHeading = lRelVarFoundInSelectRelationPhase.getHeading();
		
        boolean lHeadingHasIntervals = lHeading.hasIntervals();
        MyReadOnlySet lAllNonIntervalTypedAttributeNameIdentifiers = lHeading.getAllNonIntervalTypedAttributeNameIdentifiers();
        MyReadOnlyLinkedHashMap lAttributeIntervalOperatorImplementationsMap = IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(lHeading, lHeading.getAllIntervalTypedAttributeNameIdentifiersList());
        MyReadOnlyMap lAttributeIntervalTypeImplementationsMap = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(lHeading, lHeading.getAllIntervalTypedAttributeNameIdentifiersList());
        
		/* Compute a relation containing the tuples to be updated.
		 */
		TypeDeclaration lRequiredAttributeSetExpression = TypeDeclaration.getTypeDeclaration(lHeading, TYPENAMES.RELATION_I);
		ContextChain lExpressionContext = new ContextChain(null, RelvarNameRegistry.forContext(aSession));
		
		BaseExpression lRelationExpression = BaseExpression.fromTextTyped(lDeleteRelationExpressionText, lRequiredAttributeSetExpression, lNameOfRelvarBeingUpdated, lExpressionContext, /*variables*/null, /*allowNameEvaluation*/false, aSession, true);
		// The selection must parse to a plain relvar expression; any other form is rejected with
		// error 342 and the expression text.
		if (lRelationExpression instanceof RelvarExpression == false)
		{
			throw new DbmsRuntimeException(342L, new String[]{lDeleteRelationExpressionText});
		}
		
		// The map of assignment expressions, indexed by attribute name of the changed attributes.
		ParsedValueMap lAssignments_AttributeNameIdentifier_Expression = new ParsedValueMap(lCommand.getChanges(), lRelVarFoundInSelectRelationPhase, aSession);
		
		// With no attribute changes nothing is evaluated, and the empty map at the end is
		// returned.
		if (lAssignments_AttributeNameIdentifier_Expression.size() > 0)
		{
			if (aCurPrespectiveOfRelations != null)
			{
				// During the selection, the relvar name resolves to the current perspective, so
				// the selection sees the relvar as changed by earlier assignments.
				aSession.setBindings(MyHashMap.createMap(new MyReadOnlyEntry(lNameOfRelvarBeingUpdated, aCurPrespectiveOfRelations)));
			}
			
			// The tuples to be replaced.
			Collection lTupleSetTemp;
			try
			{
				// Get the relation to be updated expression result value.
				RelationBuffer lRelationBuffer = (RelationBuffer)lRelationExpression.compileValue(aSession).evaluate(aSession, /*valueMap*/null);
				lTupleSetTemp = lRelationBuffer.getTupleBufferSet();
			}
			finally
			{
				// Cleared before the per-tuple update expressions are evaluated, so those run without
				// the perspective map.
				aSession.setBindings((Map)null);
			}
			// The tuples replacing them.
			Collection lTupleSet = new HashSet();
			TupleBuffer lTupleBuffer;
			ValueBuffer lValueBuffer;
			Map lAttributeIdentifierValueMap;
			NameIdentifier lAttributeName;
			for(Iterator lIterator = lTupleSetTemp.iterator(); lIterator.hasNext();)
			{
				lTupleBuffer = (TupleBuffer)lIterator.next();
				// Get the map of attribute identifiers to values in the tuple.
				lAttributeIdentifierValueMap = lTupleBuffer.getAttributeIdentifierValueMap();
				// Construct a new map for the current tuple, in which we will write the "updated" values.
				Map lNewAttributeValueMap = new HashMap();
				
				// These are the new values for the changed attributes of the current tuple.
				Object lUpdateExpressionCompilationResult;
	            // We loop through the complete attribute set and check in the update map to see
	            // the new value for that attribute (or just use the old one if the attribute name
	            // is not in the update map).
				for(Iterator lAttIt = lHeading.getAttributeNameIdentifiers().iterator(); lAttIt.hasNext(); )
				{
					lAttributeName = (NameIdentifier)lAttIt.next();
					if (lAssignments_AttributeNameIdentifier_Expression.containsKey(lAttributeName))
					{
						// Set again before each changed attribute, so every update expression
						// reads the old tuple, never the partly built new map.
						aSession.putTupleBuffer(lRelVarFoundInSelectRelationPhase, lTupleBuffer);
						
						lUpdateExpressionCompilationResult = ((BaseExpression)lAssignments_AttributeNameIdentifier_Expression.get(lAttributeName)).evaluate(aSession, null);
						lNewAttributeValueMap.put(lAttributeName, lUpdateExpressionCompilationResult);
					}
					else
					{
						lValueBuffer = (ValueBuffer)lAttributeIdentifierValueMap.get(lAttributeName);
						lNewAttributeValueMap.put(lAttributeName, lValueBuffer);
					}
				}
				/* Initialize a new TupleBuffer for the new tuple in order to check
				 * for consistency.
				 */
				TupleBuffer lNewTuple = new TupleBuffer(lNewAttributeValueMap, 0);
				/* If we were already adding a tuple, check now if there is any overlap
				 * between the newly formed tuple and the ones we were already having.
				 */
    			// See if this tuple is also present in the list of tuples to be added.
				if (lTupleSet.size() > 0)
				{
					// With interval attributes, two replacement tuples clash when their ranges
					// overlap, not only when they are equal. For example, two old tuples updated
					// to the same value raise error 421 instead of merging.
					if (lHeadingHasIntervals)
					{
						Set lTemp = new HashSet();
						lTemp.add(lNewTuple);
						Set lAccessGrantSubjectRange = INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionAndPack(lTemp, lTupleSet, lAllNonIntervalTypedAttributeNameIdentifiers, lAttributeIntervalOperatorImplementationsMap, lAttributeIntervalTypeImplementationsMap);
						
						if (lAccessGrantSubjectRange.size() > 0)
						{
							throw new DbmsRuntimeException(421L, new Object[]{DbmsTupleImplementation.getInstance().valueToExternalRepresentation((ValueBuffer)lAccessGrantSubjectRange.iterator().next(), lHeading), lRelVarFoundInSelectRelationPhase.getName()});
						}
					}
					else if (lTupleSet.contains(lNewTuple))
					{
						throw new DbmsRuntimeException(421L, new Object[]{DbmsTupleImplementation.getInstance().valueToExternalRepresentation(lNewTuple, lHeading), lRelVarFoundInSelectRelationPhase.getName()});
					}
				}
				// Remember that we already saw the newly formed tuple.
				lTupleSet.add(lNewTuple);
			} // end for
			
			// Check that the tuples to be replaced can be removed from the relvar.
			if (lTupleSetTemp.size() > 0)
			{
				// With DELETE, tuples found in the post-condition cancel out on both sides, so
				// deleting a tuple inserted earlier in the statement leaves no trace.
				lTupleSetTemp = removeOverlaps(aCurPrespectiveOfRelations, lTupleSetTemp, ChangeKind.DELETE, lHeading);
			}

			if (lTupleSetTemp.size() > 0)
			{
				try
				{
					// With DELETE, tuples already in the pre-condition were deleted earlier, so
					// deleting them again raises error 291.
					lTupleSetTemp = removeOverlapsOrFail(aCurPrespectiveOfRelations, lTupleSetTemp, /*aThrowExceptionOnOverlap*/true, ChangeKind.DELETE, lHeading);
				}
				catch (TupleConversionException e)
				{
					throw new DbmsRuntimeException(291L, new Object[] { e.getMessage() }, e);
				}
			}
			
			if (lTupleSetTemp.size() > 0)
			{
				HashSet lIntersectionCandidateSetSetMultiset = new HashSet();
				LinkedList lExistingTupleList = new LinkedList();
				// Every tuple to be removed must currently be present in the relvar.
				for(Iterator lIterator = lTupleSetTemp.iterator(); lIterator.hasNext();)
				{
					lTupleBuffer = (TupleBuffer)lIterator.next();
					// The returned set holds the stored tuples matching this one. With intervals,
					// any part of its range not covered by them raises 291; without intervals, an
					// empty set raises 291.
					Set lTupleCommittable = lRelVarFoundInSelectRelationPhase.findMatchingEntries(aSession, lTupleBuffer);
					if (lHeadingHasIntervals)
					{
						lIntersectionCandidateSetSetMultiset.clear();
						lIntersectionCandidateSetSetMultiset.add(lTupleBuffer);
						Set lTempDelete = INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionForSamePartitionRelationsAndPack(lIntersectionCandidateSetSetMultiset, lTupleCommittable, lAttributeIntervalOperatorImplementationsMap, lExistingTupleList, lAttributeIntervalTypeImplementationsMap);
						Collection lTempDelete2 = MINUSUSING_RELATION_RELATION.computeRangeDifferenceOnSamePartitionRelationsAndPack(lIntersectionCandidateSetSetMultiset, lTempDelete, lAttributeIntervalOperatorImplementationsMap, lAttributeIntervalTypeImplementationsMap);
						if (lTempDelete2.size() > 0)
						{
							throw new DbmsRuntimeException(291L, new Object[]{DbmsTupleImplementation.getInstance().valueToExternalRepresentation((ValueBuffer)lTempDelete2.iterator().next(), lHeading)});
						}
					}
					else
					{
						if (lTupleCommittable.size() == 0)
						{
							throw new DbmsRuntimeException(291L, new Object[]{DbmsTupleImplementation.getInstance().valueToExternalRepresentation(lTupleBuffer, lHeading)});
						}
					}
				}
			}
			
			// Record the removed tuples in the pre-condition of the relvar's perspective.
			RelvarDefinition lConsistencyCheckedFreshRelvarDefinition = null;
			// Without a perspective, a fresh pre-condition holds just the removed tuples.
			// Otherwise they are unioned into the existing pre-condition, which is changed in
			// place.
			if (aCurPrespectiveOfRelations == null)
			{
				lConsistencyCheckedFreshRelvarDefinition = new RelvarDefinition(lNameOfRelvarBeingUpdated, lHeading, new AccessGrant(lHeading, lTupleSetTemp, /*bypassing*/null), /*postCondition*/null);
			}
			else
			{
				AccessGrant lAccessGrant = aCurPrespectiveOfRelations.getPreCondition();
				if (lAccessGrant == null)
					lAccessGrant = new AccessGrant(lHeading, lTupleSetTemp, /*bypassing*/null);
				else
				{
					Collection lAccessGrantSubjectRange;
					if (lHeadingHasIntervals)
					{
						lAccessGrantSubjectRange = UNIONUSING_RELATION_RELATION.computeRangeUnionAndPack(lTupleSetTemp, lAccessGrant.getSubject(), lAttributeIntervalOperatorImplementationsMap, lAttributeIntervalTypeImplementationsMap, lAllNonIntervalTypedAttributeNameIdentifiers);
					}
					else
					{
						lAccessGrantSubjectRange = UNION_RELATION_RELATION.computePlainUnion(lTupleSetTemp, lAccessGrant.getSubject());
					}
					lAccessGrant.setSubject(lAccessGrantSubjectRange);
				}
				lConsistencyCheckedFreshRelvarDefinition = new RelvarDefinition(lNameOfRelvarBeingUpdated, lHeading, lAccessGrant, aCurPrespectiveOfRelations.getPostCondition());
			}

			// Check that the new tuples can be added to the relvar.
			if (lTupleSet.size() > 0)
			{
				// Uses the definition just built, whose pre-condition already holds the removed
				// tuples. An attribute assigned its own value thus yields the same tuple deleted
				// and inserted, and both sides cancel to no change.
				lTupleSet = removeOverlaps(lConsistencyCheckedFreshRelvarDefinition, lTupleSet, ChangeKind.INSERT, lHeading);
			}
			if (lTupleSet.size() > 0)
			{
				try
				{
					// With INSERT, tuples already in the post-condition were inserted earlier, so
					// inserting them again raises error 421.
					lTupleSet = removeOverlapsOrFail(lConsistencyCheckedFreshRelvarDefinition, lTupleSet, /*aThrowExceptionOnOverlap*/ true, ChangeKind.INSERT, lHeading);
				}
				catch(TupleConversionException e)
				{
					throw new DbmsRuntimeException(421L, new Object[]{ e.getMessage(), lRelVarFoundInSelectRelationPhase.getName() });
				}
			}

			if (lTupleSet.size() > 0)
			{
				HashSet lIntersectionCandidateSetMultiset = new HashSet();
				LinkedList lExistingTupleList = new LinkedList();
				// A new tuple must not already be present in the relvar.
				for(Iterator lIterator = lTupleSet.iterator(); lIterator.hasNext();)
				{
					lTupleBuffer = (TupleBuffer)lIterator.next();
					// A non-empty result means the tuple, or with intervals an overlapping range,
					// is already stored, which raises 421.
					Set lResultSet = lRelVarFoundInSelectRelationPhase.findMatchingEntries(aSession, lTupleBuffer);
					if (lHeadingHasIntervals)
					{
						lIntersectionCandidateSetMultiset.clear();
						lIntersectionCandidateSetMultiset.add(lTupleBuffer);
						Set lTupleSetNowThatFailed = INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionForSamePartitionRelationsAndPack(lIntersectionCandidateSetMultiset, lResultSet, lAttributeIntervalOperatorImplementationsMap, lExistingTupleList, lAttributeIntervalTypeImplementationsMap);
						if (lTupleSetNowThatFailed.size() > 0)
						{
							throw new DbmsRuntimeException(421L, new Object[]{DbmsTupleImplementation.getInstance().valueToExternalRepresentation((ValueBuffer)lTupleSetNowThatFailed.iterator().next(), lHeading), lRelVarFoundInSelectRelationPhase.getName()});
						}
					}
					else
					{
						if (lResultSet.size() > 0)
						{
							throw new DbmsRuntimeException(421L, new Object[]{DbmsTupleImplementation.getInstance().valueToExternalRepresentation(lTupleBuffer, lHeading), lRelVarFoundInSelectRelationPhase.getName()});
						}
					}
				}
			}
			
			// Record the added tuples in the post-condition of the relvar's perspective.
			AccessGrant lMyAccessGrant = lConsistencyCheckedFreshRelvarDefinition.getPostCondition();
			// The added tuples are unioned into an existing post-condition subject, or become a
			// new post-condition when there is none.
			if (lMyAccessGrant != null)
			{
				Collection lSavedSubjectSet = lMyAccessGrant.getSubject();
				if (lSavedSubjectSet != null)
				{
					Collection lAccessGrantSubjectRange;
					if (lHeadingHasIntervals)
					{
						lAccessGrantSubjectRange = UNIONUSING_RELATION_RELATION.computeRangeUnionAndPack(lTupleSet, lSavedSubjectSet, lAttributeIntervalOperatorImplementationsMap, lAttributeIntervalTypeImplementationsMap, lAllNonIntervalTypedAttributeNameIdentifiers);
					}
					else
					{
						lAccessGrantSubjectRange = UNION_RELATION_RELATION.computePlainUnion(lTupleSet, lSavedSubjectSet);
					}
					lMyAccessGrant.setSubject(lAccessGrantSubjectRange);
				}
				else
				{
					lMyAccessGrant = new AccessGrant(lHeading, lTupleSet, /*bypassing*/null);
				}
			}
			else
			{
				lMyAccessGrant = new AccessGrant(lHeading, lTupleSet, /*bypassing*/null);
			}
			
			// Construct a relvar definition for this new perspective of the relvar.
			RelvarDefinition lFinishedRelvarDefinition = new RelvarDefinition(lRelVarFoundInSelectRelationPhase.getNameIdentifier(), lHeading, lConsistencyCheckedFreshRelvarDefinition.getPreCondition(), lMyAccessGrant);
			
			// When the finished definition reports itself consistent, an empty map is returned;
			// otherwise the map holds just this relvar's definition.
			if (lFinishedRelvarDefinition.isConsistent())
				return new HashMap();

			return MyHashMap.createMap(new MyReadOnlyEntry(lRelVarFoundInSelectRelationPhase.getNameIdentifier(), lFinishedRelvarDefinition));
		}
		return new HashMap();
	}
	
} // end class
