/*
 * Reconciles a batch of tuples with the changes already recorded in a relvar definition's
 * pre-condition and post-condition access grants. removeOverlaps cancels tuples that the opposite
 * change already recorded and edits that grant in place. removeOverlapsOrFail then rejects, or
 * drops, tuples that the same kind of change already recorded. Both test the grant's bypassing
 * collection first and its subject collection second. Both use range operators when the heading
 * has interval-typed attributes and plain operators otherwise.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.INTERSECTUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.INTERSECT_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.MINUSUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.MINUS_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;

import java.util.Collection;
import java.util.Set;

abstract class RelationChangeResolver extends AbstractAssignmentExecutor
{
	/**
	 * Returns aRelation without every tuple it shares with the chosen grant, and removes those
	 * tuples from that grant through its setters, so the caller's RelvarDefinition changes as a
	 * side effect. Example without intervals, with a non-empty union: aRelation {t1,t2}, bypassing
	 * {t2,t3} and subject {t1} give bypassing {t3}, subject {} and an empty result.
	 */
	static Collection removeOverlaps(RelvarDefinition aRelvar, Collection aRelation, ChangeKind aTaskIndicator, Heading heading)
	{
		// With no relvar definition there is nothing recorded to cancel against, so the input
		// comes back unchanged.
		if (aRelvar == null)
		{
			return aRelation;
		}
		
		// An insertion is matched against the pre-condition and any other change kind against the
		// post-condition. The assignment handler records removed tuples in the pre-condition and
		// added ones in the post-condition, so each change meets the opposite one.
		AccessGrant lAccessGrant = (aTaskIndicator == ChangeKind.INSERT) ? aRelvar.getPreCondition() : aRelvar.getPostCondition();
		
		// The same collection object is returned, not a copy, both here and whenever no overlap is
		// found.
		if (lAccessGrant == null || lAccessGrant.getUnion().size() == 0)
			return aRelation;
		// Tuples found both in the given relation and in the bypassing or the subject
		// are removed from both sides.
		Collection lOldBypassingTupleSet = lAccessGrant.getBypassing();
		Collection lOldSubjectTupleSet = lAccessGrant.getSubject();
		
		Collection lResultingTupleSet = aRelation;
		
        // The range operators need the heading's non-interval attribute identifiers and two
        // per-attribute interval maps. These are built once here and passed to every call.
        if (heading.hasIntervals())
        {
            MyReadOnlySet lAllNonIntervalTypedAttributeNameIdentifiers = heading.getAllNonIntervalTypedAttributeNameIdentifiers();
            MyReadOnlyLinkedHashMap lAttributeIntervalOperatorImplementationsMap = IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(heading, heading.getAllIntervalTypedAttributeNameIdentifiersList());
            MyReadOnlyMap lAttributeIntervalTypeImplementationsMap = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(heading, heading.getAllIntervalTypedAttributeNameIdentifiersList());
            if (lOldBypassingTupleSet != null && lOldBypassingTupleSet.size() > 0)
            {		
    			Set lTuplesInBoth = INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionAndPack(aRelation, lOldBypassingTupleSet, lAllNonIntervalTypedAttributeNameIdentifiers, lAttributeIntervalOperatorImplementationsMap, lAttributeIntervalTypeImplementationsMap);
    			if (lTuplesInBoth.size() > 0)
    			{
    				lOldBypassingTupleSet = MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(lOldBypassingTupleSet, lTuplesInBoth, lAllNonIntervalTypedAttributeNameIdentifiers, lAttributeIntervalOperatorImplementationsMap, lAttributeIntervalTypeImplementationsMap);
    				// Stores the reduced collection in the grant so that later checks against this
    				// relvar definition see the cancellation.
    				lAccessGrant.setBypassing(lOldBypassingTupleSet);
    				
    				lResultingTupleSet = MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(aRelation, lTuplesInBoth, lAllNonIntervalTypedAttributeNameIdentifiers, lAttributeIntervalOperatorImplementationsMap, lAttributeIntervalTypeImplementationsMap);
    			}
            }
            // This step runs on what survived the bypassing step and is skipped once nothing is
            // left, so a tuple taken from the bypassing collection cannot also be taken from the
            // subject.
            if (lResultingTupleSet.size() > 0 && lOldSubjectTupleSet != null && lOldSubjectTupleSet.size() > 0)
    		{
    			Set lTuplesInBoth = INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionAndPack(lResultingTupleSet, lOldSubjectTupleSet, lAllNonIntervalTypedAttributeNameIdentifiers, lAttributeIntervalOperatorImplementationsMap, lAttributeIntervalTypeImplementationsMap);
    
    			if (lTuplesInBoth.size() > 0)
    			{
    				lOldSubjectTupleSet = MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(lOldSubjectTupleSet, lTuplesInBoth, lAllNonIntervalTypedAttributeNameIdentifiers, lAttributeIntervalOperatorImplementationsMap, lAttributeIntervalTypeImplementationsMap);
    				lAccessGrant.setSubject(lOldSubjectTupleSet);
    				// Also remove the common tuples from the resulting tuples.
    				lResultingTupleSet = MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(lResultingTupleSet, lTuplesInBoth, lAllNonIntervalTypedAttributeNameIdentifiers, lAttributeIntervalOperatorImplementationsMap, lAttributeIntervalTypeImplementationsMap);
    			}
    		}
        }
        else
        {
	        if (lOldBypassingTupleSet != null && lOldBypassingTupleSet.size() > 0)
	        {		
				Set lTuplesInBoth = INTERSECT_RELATION_RELATION.computePlainIntersection(aRelation, lOldBypassingTupleSet);
				if (lTuplesInBoth.size() > 0)
				{
					lOldBypassingTupleSet = MINUS_RELATION_RELATION.computePlainDifference(lOldBypassingTupleSet, lTuplesInBoth);
					lAccessGrant.setBypassing(lOldBypassingTupleSet);
					
					lResultingTupleSet = MINUS_RELATION_RELATION.computePlainDifference(aRelation, lTuplesInBoth);
				}
	        }
        	
	        
	    	if (lResultingTupleSet.size() > 0 && lOldSubjectTupleSet != null && lOldSubjectTupleSet.size() > 0)
	    	{
	    		Set lTuplesInBoth = INTERSECT_RELATION_RELATION.computePlainIntersection(lResultingTupleSet, lOldSubjectTupleSet);
	
	    		if (lTuplesInBoth.size() > 0)
	    		{
	    			lOldSubjectTupleSet = MINUS_RELATION_RELATION.computePlainDifference(lOldSubjectTupleSet, lTuplesInBoth);
	    			lAccessGrant.setSubject(lOldSubjectTupleSet);
	    			// Also remove the common tuples from the resulting tuples.
	    			lResultingTupleSet = MINUS_RELATION_RELATION.computePlainDifference(lResultingTupleSet, lTuplesInBoth);
	    		}
	    	}
        }
        
    	return lResultingTupleSet;
	}

	/**
	 * Checks aRelation against the grant for the same change kind. When aThrowExceptionOnOverlap
	 * is set, a common tuple aborts the call with a TupleConversionException built from it and the
	 * heading. Otherwise common tuples are dropped from the result only.
	 */
	static Collection removeOverlapsOrFail(RelvarDefinition aRelvar, Collection aRelation, boolean aThrowExceptionOnOverlap, ChangeKind aTaskIdentifier, Heading heading) throws TupleConversionException
	{
		if (aRelvar == null)
		{
			return aRelation;
		}
		
		// This pairing is the opposite of removeOverlaps: an insertion is checked against the
		// post-condition and any other kind against the pre-condition.
		AccessGrant lAccessGrant = (aTaskIdentifier == ChangeKind.INSERT) ? aRelvar.getPostCondition() : aRelvar.getPreCondition();

		// Unlike removeOverlaps, an empty union does not return early here; empty collections are
		// skipped by the size checks below.
		if (lAccessGrant == null)
			return aRelation;
		
		Collection lBypassingTupleSet = lAccessGrant.getBypassing();
		Collection lSubjectTupleSet = lAccessGrant.getSubject();
		Collection lResult = aRelation;
		
        if (heading.hasIntervals())
        {
            MyReadOnlySet lAllNonIntervalTypedAttributeNameIdentifiers = heading.getAllNonIntervalTypedAttributeNameIdentifiers();
            MyReadOnlyLinkedHashMap lAttributeIntervalOperatorImplementationsMap = IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(heading, heading.getAllIntervalTypedAttributeNameIdentifiersList());
            MyReadOnlyMap lAttributeIntervalTypeImplementationsMap = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(heading, heading.getAllIntervalTypedAttributeNameIdentifiersList());
            if (lBypassingTupleSet != null && lBypassingTupleSet.size() > 0)
            {
    			Set lTuplesInBoth = INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionAndPack(lResult, lBypassingTupleSet, lAllNonIntervalTypedAttributeNameIdentifiers, lAttributeIntervalOperatorImplementationsMap, lAttributeIntervalTypeImplementationsMap);
    			if (lTuplesInBoth.size() > 0)
    			{
    				if (aThrowExceptionOnOverlap)
    				{
    					// Only one overlapping tuple is reported, the first one the intersection's
    					// iterator yields.
    					throw new TupleConversionException((TupleBuffer)lTuplesInBoth.iterator().next(), heading);
    				}
    				
    				// In non-throwing mode the grant is never updated, so only the returned
    				// collection shrinks.
    				lResult = MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(lResult, lTuplesInBoth, heading.getAllNonIntervalTypedAttributeNameIdentifiers(), lAttributeIntervalOperatorImplementationsMap, lAttributeIntervalTypeImplementationsMap);
    			}
            }
            if (lResult.size() > 0 && lSubjectTupleSet != null && lSubjectTupleSet.size() > 0)
    		{
    			Set lTuplesInBoth = INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionAndPack(lResult, lSubjectTupleSet, lAllNonIntervalTypedAttributeNameIdentifiers, lAttributeIntervalOperatorImplementationsMap, lAttributeIntervalTypeImplementationsMap);
    			if (lTuplesInBoth.size() > 0)
    			{
    				if (aThrowExceptionOnOverlap)
    				{
    					throw new TupleConversionException((TupleBuffer)lTuplesInBoth.iterator().next(), heading);
    				}
    				
    				lResult = MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(lResult, lTuplesInBoth, heading.getAllNonIntervalTypedAttributeNameIdentifiers(), lAttributeIntervalOperatorImplementationsMap, lAttributeIntervalTypeImplementationsMap);
    			}
            }
        }
        else
        {
	    	if (lBypassingTupleSet != null && lBypassingTupleSet.size() > 0)
	    	{
	    			Set lTuplesInBoth = INTERSECT_RELATION_RELATION.computePlainIntersection(lResult, lBypassingTupleSet);
	    			if (lTuplesInBoth.size() > 0)
	    			{
	    				if (aThrowExceptionOnOverlap)
	    				{
	    					throw new TupleConversionException((TupleBuffer)lTuplesInBoth.iterator().next(), heading);
	    				}
	    				
	    				lResult = MINUS_RELATION_RELATION.computePlainDifference(lResult, lTuplesInBoth);
	    			}
	    	}
	    	if (lResult.size() > 0 && lSubjectTupleSet != null && lSubjectTupleSet.size() > 0)
	    	{
	    			Set lTuplesInBoth = INTERSECT_RELATION_RELATION.computePlainIntersection(lResult, lSubjectTupleSet);
	    			if (lTuplesInBoth.size() > 0)
	    			{
	    				if (aThrowExceptionOnOverlap)
	    				{
	    					throw new TupleConversionException((TupleBuffer)lTuplesInBoth.iterator().next(), heading);
	    				}
	    				
	    				lResult = MINUS_RELATION_RELATION.computePlainDifference(lResult, lTuplesInBoth);
	    			}
	    	}
        }
        
		return lResult;
	}
	
}
