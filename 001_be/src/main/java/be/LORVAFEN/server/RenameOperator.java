/*
 * Shared RENAME comparison operator, created eagerly and reported as symmetric, whose
 * createOperator builds a RenameExpression.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

final class RenameOperator extends ComparisonOperator
{
	private static RenameOperator instance = new RenameOperator();
	
	
	static RenameOperator getInstance()
	{
		return instance;
	}
	
	
	private RenameOperator()
	{
	}

	
	boolean isSymmetric()
	{
		return true;
	}

	
	String getName()
	{
		return "RENAME";
	}
	
	
	/**
	 * Passes all arguments, in order, to RenameExpression; the shared instance holds no state.
	 */
	Expression createOperator (String call, String attributes, SessionState session, Scope scope, IntersectableHashMap parameters, StringInterner all_tables, boolean s_engine_functions)
	{
		return new RenameExpression (call, attributes, session, scope, parameters, all_tables, s_engine_functions);
	}
}
