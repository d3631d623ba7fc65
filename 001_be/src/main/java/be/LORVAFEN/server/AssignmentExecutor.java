/*
 * Runs an assignment command and then keeps running the assignments it triggers until they stop
 * producing pending changes. execute checks that assignment is allowed and lets the subclass's
 * executeAssignments fill two accumulating maps, one for CE and one for CD changes. Both maps are
 * keyed by relvar and hold a pair of relations per entry, and execute then calls
 * iterateToFixpoint. Each fixpoint round hands the previous round's changes to the transaction,
 * runs the CD-triggered and then the CE-triggered assignments through runAssignments, which
 * filters each result in applyTuples, and merges the round's output into the accumulators. After
 * the fixpoint, the full maps are set on the transaction, BEFORE-phase commands run, the changes
 * are applied, AFTER-phase commands run, and the maps are reset to null.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.AbstractRelation;
import be.LORVAFEN.client.ServerAssignmentCommand;
import be.LORVAFEN.client.ServerCommand;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Executes an assignment command together with the assignments that it triggers. <br>
 * The triggered assignments are executed as long as they produce new pending insert or delete tuples,
 * for at most MAX_ITERATIONS rounds.
 */

abstract class AssignmentExecutor extends CommandExecutor {

	/**
	 * The counter is raised only after a round that found new tuples, so the 256th such round
	 * throws error 539 and a 257th round never starts. A successful run therefore has at most 255
	 * productive rounds followed by one empty round.
	 */
	private static final int MAX_ITERATIONS = 256;

	/** 
	 *  The assignment command that will start the chain of assignments
	 */
	abstract void executeAssignments(ServerAssignmentCommand assignment, IntersectableHashMap CE, IntersectableHashMap CD, ActionContext transaction);


	    /**
	     * Updates stopCe and stopCd in place until a round finds nothing, so on return they hold
	     * every change, the initial ones and all triggered ones. Each round reads only the
	     * previous round's output. The transaction's delete and change maps are left pointing at
	     * the last round's input, which is why execute sets them again afterwards.
	     */
	    private final void iterateToFixpoint(IntersectableHashMap stopCe, IntersectableHashMap stopCd, ActionContext transaction)
	    {
	        // repeat until the assignments find no new pending changes

	        int counter = 0;
	        // In the first round the input is the accumulators themselves, so the first triggered
	        // assignments see everything executeAssignments recorded.
	        IntersectableMap newly_found_tuples_Ce = stopCe;
	        IntersectableMap newly_found_tuples_Cd = stopCd;
	
	        while (true) { 
	          // These are fresh maps each round: applyTuples writes into them through the deltas
	          // map, keyed by AssignmentKind, so a round's output is kept apart from its input.
	          IntersectableMap next_Ce = new IntersectableHashMap();	
	          IntersectableMap next_Cd = new IntersectableHashMap();
	        
	          IntersectableMap deltas = new IntersectableHashMap();
	          deltas.put(AssignmentKind.CE, next_Ce);
	          deltas.put(AssignmentKind.CD, next_Cd);
	        
	          // Expressions evaluated in this round read the previous round's changes through
	          // these two transaction maps, which are set before either runAssignments call.
	          transaction.setDeleteMap(newly_found_tuples_Cd);
	          
	          transaction.setChangeMap(newly_found_tuples_Ce);
	          
	          // CD-triggered assignments run before CE-triggered ones, and both write into the
	          // same deltas. Results recorded later in the round are therefore cancelled in
	          // applyTuples against opposite-kind results recorded earlier in the same round.
	          runAssignments(transaction, AssignmentKind.CD, newly_found_tuples_Cd, deltas);
	          runAssignments(transaction, AssignmentKind.CE, newly_found_tuples_Ce, deltas);
	          
	          // merge the newly found tuples into the accumulated Ce and Cd sets
	          Iterator iter = next_Ce.entrySet().iterator();
	          // Merges each relvar's pair from this round into stopCe, one side at a time. A null
	          // accumulated side takes the new side as it is. Two non-null sides are unioned,
	          // using the indexed union when the relvar heading is indexed. A null new side leaves
	          // the accumulated side unchanged. Example: accumulated first side {a} and new first
	          // side {b} give {a, b}.
	          while (iter.hasNext()) {
	        	  Map.Entry entry = (Map.Entry) iter.next();
	        	  IndexSpace relvar = (IndexSpace) entry.getKey();
	        	  AccessControlResult pair = (AccessControlResult) entry.getValue();
	        	  Relation bypassRelation = pair.getFirst();
	        	  Relation subjectRelation = pair.getSecond();
	        	  if (stopCe.containsKey(relvar)) {
	        		  AccessControlResult returnedPair = (AccessControlResult) stopCe.get(relvar);
	        		  Relation actualBypassRelvar = returnedPair.getFirst();
	        		  Relation actualSubjectRelvar = returnedPair.getSecond();
	        		  if (actualBypassRelvar == null) {
	        			  returnedPair.setFirst(bypassRelation);
	        		  }
	        		  else if (bypassRelation != null) { // both relations are not null
	        			  Relation resultRelation;
	        			  Heading2 relvarHeading = relvar.getHeading();
							  if (relvarHeading.isIndexed())
								  resultRelation = IndexedUnionOperation.union(actualBypassRelvar, bypassRelation, relvarHeading);
							  else
								  resultRelation = UnionOperation.union(actualBypassRelvar, bypassRelation, relvarHeading);
							  
	        			  returnedPair.setFirst(resultRelation);
	        		  }
	        		  if (actualSubjectRelvar == null) {
	        			  returnedPair.setSecond(subjectRelation);
	        		  }
	        		  else if (subjectRelation != null) { // both relations are not null
	        			  Relation resultRelation;
	        			  Heading2 relvarHeading = relvar.getHeading();
							  if (relvarHeading.isIndexed())
								  resultRelation = IndexedUnionOperation.union(actualSubjectRelvar, subjectRelation, relvarHeading);
							  else
								  resultRelation = UnionOperation.union(actualSubjectRelvar, subjectRelation, relvarHeading);
	        			  returnedPair.setSecond(resultRelation);
	        		  }
	        	  }
	        	  else {
	        		  // For a relvar seen for the first time, this round's pair object itself is
	        		  // stored, so stopCe and next_Ce share it and any later setFirst or setSecond
	        		  // on it is visible through both maps.
	        		  stopCe.put(relvar, pair);
	        	  }	        		  
	          }
	          // The same merge, applied to the CD pairs and stopCd.
	          iter = next_Cd.entrySet().iterator();
	          while (iter.hasNext()) {
	        	  Map.Entry entry = (Map.Entry) iter.next();
	        	  IndexSpace relvar = (IndexSpace) entry.getKey();
	        	  AccessControlResult pair = (AccessControlResult) entry.getValue();
	        	  Relation bypassRelation = pair.getFirst();
	        	  Relation subjectRelation = pair.getSecond();
	        	  if (stopCd.containsKey(relvar)) {
	        		  AccessControlResult returnedPair = (AccessControlResult) stopCd.get(relvar);
	        		  Relation actualBypassRelvar = returnedPair.getFirst();
	        		  Relation actualSubjectRelvar = returnedPair.getSecond();
	        		  if (actualBypassRelvar == null) {
	        			  returnedPair.setFirst(bypassRelation);
	        		  }
	        		  else if (bypassRelation != null) { // both relations are not null
	        			  Relation resultRelation;
	        			  Heading2 relvarHeading = relvar.getHeading();
							  if (relvarHeading.isIndexed())
								  resultRelation = IndexedUnionOperation.union(actualBypassRelvar, bypassRelation, relvarHeading);
							  else
								  resultRelation = UnionOperation.union(actualBypassRelvar, bypassRelation, relvarHeading);
	        			  returnedPair.setFirst(resultRelation);
	        		  }
	        		  if (actualSubjectRelvar == null) {
	        			  returnedPair.setSecond(subjectRelation);
	        		  }
	        		  else if (subjectRelation != null) { // both relations are not null
	        			  Relation resultRelation;
	        			  Heading2 relvarHeading = relvar.getHeading();
							  if (relvarHeading.isIndexed())
								  resultRelation = IndexedUnionOperation.union(actualSubjectRelvar, subjectRelation, relvarHeading);
							  else
								  resultRelation = UnionOperation.union(actualSubjectRelvar, subjectRelation, relvarHeading);
	        			  returnedPair.setSecond(resultRelation);
	        		  }
	        	  }
	        	  else {
	        		  stopCd.put(relvar, pair);
	        	  }	        		  
	          }

	          
	          // This round's output becomes the next round's input and, at the start of that
	          // round, the transaction's maps.
	          newly_found_tuples_Cd = next_Cd;
	          newly_found_tuples_Ce = next_Ce;
	            
	          // A round that finds nothing for either kind ends the loop before the counter is
	          // raised.
	          if (newly_found_tuples_Cd.size() == 0 &&
	              newly_found_tuples_Ce.size() == 0) {
	            break;
	          }
	            counter++;
	            if (counter >= MAX_ITERATIONS)
	              throw new DbmsRuntimeException(539, new String[] {});
	          }
	        }
	    /**
			 * Runs the assignments of the given kind that apply to the relvars in the given map
			 * and collects their results in CEandCD.
			 */
			private void runAssignments(ActionContext transaction, AssignmentKind assignmentKind, IntersectableMap newly_found_tuples_ChangedRelvars, IntersectableMap CEandCD) {
	        	
	        	// Each key of the input map is cast to Relvar, and its assignments are looked up
	        	// by relvar name. The returned map groups the assignment lists by AssignmentKind,
	        	// and a relvar without a list for the requested kind is skipped.
	        	Iterator iter = newly_found_tuples_ChangedRelvars.entrySet().iterator();
	        	while (iter.hasNext()) {
	        		Map.Entry pair = (Map.Entry)iter.next();
	        		Relvar relvar = (Relvar) pair.getKey();
	        		HashMap applicablesCeAndCd = ServerEngine.getAssignments(relvar.getRelvarName());
	        		if (applicablesCeAndCd.containsKey(assignmentKind)) {
	        			// The list is walked twice: every assignment in it is prepared first, and
	        			// only then is each one evaluated, in list order.
	        			LinkedList applicables = (LinkedList) applicablesCeAndCd.get(assignmentKind);
		        		// prepare all the assignments first
				  for (Iterator outer = applicables.iterator(); outer.hasNext(); )
				  {
					  Assignment assignment = (Assignment) outer.next();
					  assignment.prepare(transaction);
				  }
				  for (Iterator outer = applicables.iterator(); outer.hasNext(); )
				  {
					  Assignment assignment = (Assignment) outer.next();
				        // A ConstraintViolationException2 from the lookup, the evaluation or
				        // applyTuples is caught and dropped, so that assignment adds nothing and
				        // the remaining ones still run. Index space exceptions are wrapped in
				        // ExecutionException, and a DbmsRuntimeException from applyTuples is not
				        // caught, so either one ends the whole command.
				        try {
				        	IndexSpace assignmentRange = (IndexSpace) ServerEngine.getIndexSpace(
				        		assignment.getTarget(), transaction);
				        	// The expression is evaluated with null for its other two arguments,
				        	// and its value must be a Relation. The assignment's own kind, not the
				        	// loop's assignmentKind, selects where the result is recorded, and the
				        	// value applyTuples returns is not used here.
				        	Relation updatesFromAssignment = (Relation) assignment.getExpression().evaluate(transaction, null, null);
					  // the outcome of the assignment is added to CE or CD
				        	applyTuples(assignment, assignmentRange, assignment.getKind(), updatesFromAssignment, CEandCD, transaction);
				        }
				        catch (IndexSpaceNotFoundException e) {
					  throw new ExecutionException(e);
	        		}
					  catch (IndexSpaceException e)
					  {
				  	  throw new ExecutionException(e);
	        		} 
					  catch (ConstraintViolationException2 e)
				        {
				        	// ignored
	        		  }
				  }
	        	}
	        }
	        }

	 
	 
	   /** 
	     * Adds the changed tuples of an assignment to the pending changes of its kind,
	     * after cancelling them against the pending changes of the opposite kind.
	     * @return the changed tuples that remain after cancelling and filtering
	     */
	    private Relation applyTuples(Assignment assignment, IndexSpace originalRelvar, AssignmentKind assignmentKind, Relation changed_tuples, IntersectableMap CEandCD, Transaction transaction) 
	    {	
	    	// An empty result skips all the work and is returned unchanged.
	    	Relation changedTuplesFiltered = changed_tuples; 
	    	if (changedTuplesFiltered.size() > 0) {
		    		
		    		// The opposite kind's pending pair for this relvar is checked first, so tuples
		    		// that appear on both sides cancel out before anything is recorded.
		    		IntersectableMap Ce_and_Cd_of_one_assignment_kind = (IntersectableMap) CEandCD.get(assignmentKind.opposite());
		    		Heading2 targetHeading = originalRelvar.getRangeHeading();
		    		if (Ce_and_Cd_of_one_assignment_kind.containsKey(originalRelvar)) {
		    			AccessControlResult pair = (AccessControlResult) Ce_and_Cd_of_one_assignment_kind.get(originalRelvar);
		    			// first cancel the new tuples against the pending changes of the opposite kind
		    			Relation Cr = pair.getFirst();
		    			Relation Ce = pair.getSecond();
	
		    			// Cancelling removes the common tuples from both sides. Example: a pending
		    			// first side {a, b} and new tuples {b, c} leave the pending side {a} and
		    			// the new tuples {c}. The indexed difference is used when the range
		    			// heading is indexed.
		    			if (Cr != null && Cr.size() > 0) {
						  Relation r;
						  Relation newDeleteSet;
						  if (targetHeading.isIndexed()) {
							  r = IndexedDifference.difference(Cr, changedTuplesFiltered, targetHeading);
							  newDeleteSet = IndexedDifference.difference(changedTuplesFiltered, Cr, targetHeading);
						  } else {
							  r = RelationUnion.difference(Cr, changedTuplesFiltered, targetHeading);
							  newDeleteSet = RelationUnion.difference(changedTuplesFiltered, Cr, targetHeading);
						  }
	    					pair.setFirst(r); 
						  changedTuplesFiltered = newDeleteSet;
		    			}
		    			// The second side is cancelled only against what survived the first side,
		    			// and it is skipped when nothing survived.
		    			if (changedTuplesFiltered.size() > 0 && Ce != null && Ce.size() > 0) {
		    				Relation r;
		    				Relation newDeleteSet;
		    				if (targetHeading.isIndexed()) {
		    					r = IndexedDifference.difference(Ce, changedTuplesFiltered, targetHeading);
		    					newDeleteSet = IndexedDifference.difference(changedTuplesFiltered, Ce, targetHeading);
		    				}
		    				else {
		    					r = RelationUnion.difference(Ce, changedTuplesFiltered, targetHeading);
		    					newDeleteSet = RelationUnion.difference(changedTuplesFiltered, Ce, targetHeading);
		    				}
		    				pair.setSecond(r);
		    				changedTuplesFiltered = newDeleteSet;
		    			}
		    			// When the pair reports empty after cancelling, its entry is dropped from
		    			// the opposite map.
		    			if (pair.isEmpty()) {
		    				Ce_and_Cd_of_one_assignment_kind.remove(originalRelvar);
		    			}
		    		}
		    		// Fully cancelled tuples are never recorded; what remains goes to the map of
		    		// the assignment's own kind.
		    		if (changedTuplesFiltered.size() > 0) {
		    			Ce_and_Cd_of_one_assignment_kind = (IntersectableMap) CEandCD.get(assignmentKind);
			    		if (Ce_and_Cd_of_one_assignment_kind.containsKey(originalRelvar)) {
			    			AccessControlResult pair = (AccessControlResult) Ce_and_Cd_of_one_assignment_kind.get(originalRelvar);
			    			// A distinct assignment throws error 544 instead of dropping tuples.
			    			// It fails first if any new tuple is already pending for this relvar,
			    			// and then, tuple by tuple, if the relvar's stored contents clash with
			    			// it.
			    			if (assignment.isDistinct()) {
			    				// the new tuples must not already be pending
			    				Relation Ce_or_Cd = pair.getAll();
			    				Relation newTupleIntersectingWithDeltas;
			    				if (targetHeading.isIndexed())
			    					newTupleIntersectingWithDeltas = 
			    						IndexedIntersection.intersect(
			    								changedTuplesFiltered, 
			    								Ce_or_Cd, 
			    								targetHeading);
			    				else
							  newTupleIntersectingWithDeltas = 
			    						Intersection.intersect(
			    								changedTuplesFiltered, 
			    								Ce_or_Cd, 
			    								targetHeading);
	
			    				// The message parameters are the first overlapping tuple, the
			    				// relvar name, the assignment name and the kind.
			    				if (newTupleIntersectingWithDeltas.size() > 0) {
			        		  		throw new DbmsRuntimeException (544,new Object[] {newTupleIntersectingWithDeltas.iterator().next(), originalRelvar.getName(), assignment.getName(), assignmentKind.toString()});
			        		  	}
	
							  // test every new tuple against the tuples already in the relvar
			    				Tuple2 changed_tuple;
			    				// copier is one single-tuple relation cleared and refilled for
			    				// each tuple, and the queue and map are scratch space passed to
			    				// every indexed intersection in the loop.
			    				Relation copier = new Relation(targetHeading);
								  IntersectableHashMap reusableMap = new IntersectableHashMap();
								  LinkedList reusableQueue = new LinkedList();
			    				Iterator I = changedTuplesFiltered.iterator();
								  for (; I.hasNext(); ) {
			    					changed_tuple = (Tuple2) I.next();
			    					// findMatches gives the stored tuples that match this one. For
			    					// CE, any non-empty result of the check fails. For CD with an
			    					// indexed heading, a non-empty semi-difference of the copy
			    					// against the matches fails, while a non-indexed heading needs
			    					// exactly one match.
			    					Relation clash = originalRelvar.findMatches(transaction, changed_tuple);
								  if (targetHeading.isIndexed())
								  {
									  copier.clear();
									  copier.addTupleWithoutHeadingCheck(changed_tuple);
									  if (assignmentKind.equals(AssignmentKind.CE))
									  {
								  		clash = IndexedIntersection.intersect(copier, clash, targetHeading, reusableQueue, reusableMap);
								  	}
								  	else
				                                         {
				                                            clash = IndexedDifference.semiDifference(copier, clash, targetHeading);
							  }
									  
									  if (clash.size() > 0)
									  	throw new DbmsRuntimeException (544,new Object[] {clash.iterator().next(), originalRelvar.getName(), assignment.getName(), assignmentKind.toString()});
								  }
								  else
								  {
									  if (assignmentKind.equals(AssignmentKind.CE))
									  {
									  	if (clash.size() > 0)
									  		throw new DbmsRuntimeException (544,new Object[] {clash.iterator().next(), originalRelvar.getName(), assignment.getName(), assignmentKind.toString()});
									}
									else
									{
									  // For CD, both zero matches and several matches fail, and
									  // the message names the changed tuple itself because there
									  // may be no matching tuple to show.
									  if (clash.size() != 1)
									  	throw new DbmsRuntimeException (544,new Object[] {changed_tuple, originalRelvar.getName(), assignment.getName(), assignmentKind.toString()});
									}
			    				}
								  }
							  }
			    			else
			    			{
			    				// A non-distinct assignment filters silently instead: each tuple
			    				// is tested alone through copier, and whatever survives is
			    				// collected into a new relation that replaces the input.
			    				Tuple2 changed_tuple;
			    				Relation newChangedTuplesFiltered = new Relation(targetHeading);
			    				Relation copier = new Relation(targetHeading);
			    				Iterator I = changedTuplesFiltered.iterator();
							  for (; I.hasNext(); ) {
			    					changed_tuple = (Tuple2) I.next();
								Relation clash = originalRelvar.findMatches(transaction, changed_tuple);
								  copier.clear();
								  copier.addTupleWithoutHeadingCheck(changed_tuple);
								  if (targetHeading.isIndexed())
								  {
									  // With an indexed heading, a CE keeps the semi-difference of
									  // the copy against the stored matches and a CD keeps their
									  // intersection.
									  if (assignmentKind.equals(AssignmentKind.CE)) {
									  	Relation intersect = IndexedDifference.semiDifference(copier, clash, targetHeading);
								  		newChangedTuplesFiltered.addTuplesWithoutHeadingCheck(intersect);
									  }
									  else {
			                                                                  Relation intersect = IndexedIntersection.intersect(copier, clash, targetHeading);
			                                                                  newChangedTuplesFiltered.addTuplesWithoutHeadingCheck(intersect);
	                        					  }
	
								  }
								  else
								  {
									  // Without an index, a CE keeps the tuple only if it is not
									  // among the matches, and a CD keeps it only if it is.
									  // Example: a CE tuple that is already stored contributes
									  // nothing.
									  if (assignmentKind.equals(AssignmentKind.CE))
										  newChangedTuplesFiltered.addTuplesWithoutHeadingCheck(
								  			RelationUnion.difference(copier, clash, targetHeading));
										else
											newChangedTuplesFiltered.addTuplesWithoutHeadingCheck(
		                                                                                  Intersection.intersect(copier, clash, targetHeading));
								  }
		    				}
		    				changedTuplesFiltered = newChangedTuplesFiltered;
		    			}
			    		// merge with the tuples that are already pending
		    				Relation previousCr_or_Cd;
					  // targetsFirst picks which side of the existing pending pair receives the
					  // tuples. A null or empty side is replaced rather than unioned.
					  if (assignment.targetsFirst())
		    					previousCr_or_Cd = pair.getFirst();
		    				else
		    					previousCr_or_Cd = pair.getSecond();
		    				
					  Relation mergedTuples;
					  if (previousCr_or_Cd != null && previousCr_or_Cd.size() > 0) 
		    				{
					    		if (targetHeading.isIndexed())
					    			mergedTuples = IndexedUnionOperation.union(previousCr_or_Cd, changedTuplesFiltered, targetHeading);
		    				else
							  mergedTuples = UnionOperation.union(previousCr_or_Cd, changedTuplesFiltered, targetHeading);
					  }
					  else
						  mergedTuples = changedTuplesFiltered;
					  if (assignment.targetsFirst())
					  	pair.setFirst(mergedTuples);
					  else
					  	pair.setSecond(mergedTuples);
		    			}
			    		else {
			    			// With no pending entry of this kind for the relvar, the same
			    			// per-tuple distinct checks and non-distinct filtering run, without
			    			// the pending-overlap check because nothing is pending.
			    			if (assignment.isDistinct())
			    			{
			    				Tuple2 changed_tuple;
			    				Relation copier = new Relation(targetHeading);
			    				Iterator I = changedTuplesFiltered.iterator();
							IntersectableHashMap reusableMap = new IntersectableHashMap();
							  LinkedList reusableQueue = new LinkedList();
							  for (; I.hasNext(); ) {
			    					changed_tuple = (Tuple2) I.next();
								Relation clash = originalRelvar.findMatches(transaction, changed_tuple);
								  if (targetHeading.isIndexed())
								  {
									  copier.clear();
									  copier.addTupleWithoutHeadingCheck(changed_tuple);
									  if (assignmentKind.equals(AssignmentKind.CE))
									  {
								  		clash = IndexedIntersection.intersect(copier, clash, targetHeading, reusableQueue, reusableMap);
								  	}
								  	else
				                                         {
				                                            clash = IndexedDifference.semiDifference(copier, clash, targetHeading);
							  }
									  
									  if (clash.size() > 0)
									  	throw new DbmsRuntimeException (544,new Object[] {clash.iterator().next(), originalRelvar.getName(), assignment.getName(), assignmentKind.toString()});
								  }
								  else
								  {
									  if (assignmentKind.equals(AssignmentKind.CE))
									  {
		                                                                  if (clash.size() > 0)
		                                                                          throw new DbmsRuntimeException (544,new Object[] {clash.iterator().next(), originalRelvar.getName(), assignment.getName(), assignmentKind.toString()});
									      }
									      else
									      {
									          if (clash.size() != 1)
									              throw new DbmsRuntimeException (544,new Object[] {changed_tuple, originalRelvar.getName(), assignment.getName(), assignmentKind.toString()});
									      }
			    				}
			    				}
			    			}
			    			else
			    			{
			    				Tuple2 changed_tuple;
			    				Relation newChangedTuplesFiltered = new Relation(targetHeading);
			    				Relation copier = new Relation(targetHeading);
			    				Iterator I = changedTuplesFiltered.iterator();
							  for (; I.hasNext(); ) {
			    					changed_tuple = (Tuple2) I.next();
								Relation clash = originalRelvar.findMatches(transaction, changed_tuple);
								  copier.clear();
								  copier.addTupleWithoutHeadingCheck(changed_tuple);
								  if (assignmentKind.equals(AssignmentKind.CE))
								  {
									  if (targetHeading.isIndexed())
										  newChangedTuplesFiltered.addTuplesWithoutHeadingCheck(IndexedDifference.semiDifference(copier, clash, targetHeading));
									  else
										  newChangedTuplesFiltered.addTuplesWithoutHeadingCheck(RelationUnion.difference(copier, clash, targetHeading));
								  }
								  else
								  {
									  if (targetHeading.isIndexed())
										  newChangedTuplesFiltered.addTuplesWithoutHeadingCheck(IndexedIntersection.intersect(copier, clash, targetHeading));
									  else
										  newChangedTuplesFiltered.addTuplesWithoutHeadingCheck(Intersection.intersect(copier, clash, targetHeading));
								  }
		    				}
		    				changedTuplesFiltered = newChangedTuplesFiltered;
		    			}
						  // A new pair is stored with the filtered tuples as its only non-null
						  // side, and targetsFirst decides which side that is.
						  if (assignment.targetsFirst())
							  Ce_and_Cd_of_one_assignment_kind.put(originalRelvar, new AccessControlResult(null, changedTuplesFiltered));
						  else
							  Ce_and_Cd_of_one_assignment_kind.put(originalRelvar, new AccessControlResult(changedTuplesFiltered, null));
			    		}
		    		}
		    		
	    	}
		    	// Returns what is left after cancelling and filtering. When everything cancelled,
		    	// this is an empty relation and nothing was added to the map of the assignment's
		    	// own kind.
		    	return changedTuplesFiltered;
		    }

		    

	    /**
	     * Execute the entire assignment chain of a command.
	     *
		 * @param command The assignment command that must be executed
		 * @param transaction The transaction in which the command is executed
	     */
	    @Override
	    final AbstractRelation execute(ServerCommand command, Transaction transaction) 
	    {
	    	// Start of the duration recorded at the end. An exception anywhere skips the
	    	// recording, because the call to recordExecutionTime comes after the finally block.
	    	long startTime = System.currentTimeMillis();
	        // The command is refused with error 510 before anything is recorded if the transaction
	        // does not allow assignment.
	        if(!transaction.isAssignmentAllowed())
	        {
				throw new DbmsRuntimeException (510, new String[] {});
	        }
	        
	    	// The transaction must also be an ActionContext, otherwise this cast throws
	    	// ClassCastException.
	    	ActionContext actionContext = (ActionContext) transaction;
	       
	    	// these two store all changes during command execution
	    	IntersectableHashMap stopCd = new IntersectableHashMap();
	    	IntersectableHashMap stopCe = new IntersectableHashMap();
	    	        
	        // The subclass records the command's own changes into the two accumulators, and the
	        // fixpoint then adds the changes that they trigger.
	        executeAssignments((ServerAssignmentCommand) command, stopCe, stopCd, actionContext);
	        iterateToFixpoint(stopCe, stopCd, actionContext);

	        // The fixpoint leaves the transaction pointing at its last round's input, so the
	        // complete maps are set again before the phase commands and apply read them.
	        actionContext.setDeleteMap(stopCd);
	        actionContext.setChangeMap(stopCe);
	        
	        AbstractRelation result;
	        // The finally block clears both maps on the transaction even when a phase command or
	        // apply throws.
	        try
	        {
				// first run the commands of the phase before the changes are applied
		        applyPhase(stopCe, stopCd, actionContext, Phase.BEFORE);

		        // then apply the changes
				actionContext.apply(command);
		        
		        // then run the commands of the phase after the changes are applied
		        applyPhase(stopCe, stopCd, actionContext, Phase.AFTER);

				result = actionContext.getResult();
	        }
	        finally{
	        	// reset the maps
	           actionContext.setDeleteMap((IntersectableMap) null);
	           actionContext.setChangeMap((IntersectableMap) null);
	        }
	        ServerEngine.recordExecutionTime(System.currentTimeMillis() -  startTime, command);
	        return result;
	        
	    }

	    /**
	     * Runs the assignment commands registered for the changed relvars whose phase equals
	     * phaseMatch, CD relvars first and CE relvars second. The processed set spans both loops,
	     * so a command registered for several relvars or for both kinds runs once per call, with
	     * HashSet equality deciding what counts as the same command.
	     */
	    private final void applyPhase(IntersectableHashMap CRorCE, IntersectableHashMap CEorCD, ActionContext transaction, Phase phaseMatch)
	    {
	    	HashSet processed = new HashSet();
	    	Iterator iter = CEorCD.entrySet().iterator();
				// first the commands registered for the CD changes, each command runs at most once
	    	while (iter.hasNext()) {
	    		Map.Entry entry = (Map.Entry) iter.next();
				IndexSpace relvar = (IndexSpace) entry.getKey();
	    		Set relvarPrecommitCodeSet = ServerEngine.getAssignmentCommands(relvar, AssignmentKind.CD);
	    		// The monitor of each command set is held while it is iterated and while its
	    		// commands run.
	    		synchronized(relvarPrecommitCodeSet)
	    		{
	    			for (Iterator i=relvarPrecommitCodeSet.iterator(); i.hasNext(); )  
	    			{
						AssignmentCommand command = (AssignmentCommand)i.next();
						if (command.getPhase() == phaseMatch
							&& !processed.contains(command))
						{
				    		command.run(transaction);
							processed.add(command);
						}
	    			}
	    		}
	    	}

	    	iter = CRorCE.entrySet().iterator();
				// then the commands registered for the CE changes
	    	while (iter.hasNext()) {
	    		Map.Entry entry = (Map.Entry) iter.next();
	    		IndexSpace relvar = (IndexSpace) entry.getKey();
		    	// The partition check runs in both the BEFORE and the AFTER call, and it runs
		    	// before that relvar's CE commands; error 216 names the relvar.
		    	if (relvar.getPartitions().size() < 1) // at least one partition must remain
		        	throw new DbmsRuntimeException(216, new String[] {relvar.getName()});
				
	    		Set relvarPrecommitCodeSet = ServerEngine.getAssignmentCommands(relvar, AssignmentKind.CE);
	    		synchronized(relvarPrecommitCodeSet)
	    		{
	    	      	for (Iterator i=relvarPrecommitCodeSet.iterator(); i.hasNext(); )
			        {
			        	AssignmentCommand command = (AssignmentCommand)i.next();
						if (command.getPhase() == phaseMatch
							&& !processed.contains(command))
						{
			        		command.run(transaction);
							processed.add(command);
			        	}
			        }
				}
			}
	    }
}
