/*
 * Turns each inserted constraint tuple into an action that adds the constraint, but only once its
 * SP_EXPRESSION text parses, resolves and type-checks. A wrong return type fails the whole call
 * with error 465, so no actions are returned.
 */
package be.LORVAFEN.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Creates the actions that add the given database constraints, after checking their expressions.
 *
 */
final class ConstraintCreator extends ActionFactory
{
	@Override
	Set createActions(Relation insert_constraint_stmts, ActionContext transaction) 
	{
		HashSet actions = new HashSet();
    	Iterator iter = insert_constraint_stmts.iterator();
    	while (iter.hasNext())
    	{
    		Tuple2 tuple2 = (Tuple2) iter.next();
    		String expression = tuple2.getAttribute(
    			"SP_EXPRESSION").getStringValue();
    		try
    		{
    			// A fresh StringInterner is used for each expression, and the type check runs
    			// against an empty map.
    			ServerEngine.resolve(
    				Expression3.parse(
    					expression,
    					transaction,
    					null,
    					null,
    					new StringInterner(),
    					true)).typeCheck(
    					new HashMap());
    			actions.add(new AddDatabaseConstraintAction(tuple2));
    		}
			catch (ReturnTypeException e)
    		{
				throw new DbmsRuntimeException(465, new Object[] {expression, e.getReturnTypeName()});
    		}
		}
        return actions;
	}

}
