/*
 * Picks the extractor that turns predicate tuples into actions: firstRules for DELETE, secondRules
 * for INSERT.
 */
package be.LORVAFEN.server;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

abstract class OperatorSet {

    private TupleSetExtractor firstRules;
    private TupleSetExtractor secondRules;

    OperatorSet(TupleSetExtractor firstRules, TupleSetExtractor secondRules) {
    		this.firstRules = firstRules;
    		this.secondRules = secondRules;
    	}
    
    final Set selectActions(Relation predicateTuples, AssignmentKind assignmentType, ActionContext context) {
    		if (assignmentType == AssignmentKind.DELETE && firstRules != null) {
				return firstRules.createActions(predicateTuples, context);
    		}
    		
    		else if (assignmentType == AssignmentKind.INSERT && secondRules != null) {
    			return secondRules.createActions(predicateTuples, context);
    		}
    		
    		else {
    			// Any other kind, or a null extractor for the given kind, yields a new empty set.
    			return new HashSet(Arrays.asList(new Action[]{}));
    		}
    	}
    
}
