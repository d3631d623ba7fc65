/*
 * Lazily builds one shared EQ(BOOLEAN;BOOLEAN) operator around the EQ_BOOLEAN_BOOLEAN
 * implementation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.EQ_BOOLEAN_BOOLEAN;

final class BooleanEqualsOperator extends SystemOperator
{
	private static BooleanEqualsOperator instance = null; 
	

	private BooleanEqualsOperator (AbstractDataType boolean_type)
	{
		super ("EQ(BOOLEAN;BOOLEAN)", EQ_BOOLEAN_BOOLEAN.getInstance (), boolean_type);
	}
	
	
	/**
	 * Synchronized so only one instance is built; later calls ignore their boolean_type argument.
	 */
	static synchronized BooleanEqualsOperator getInstance (AbstractDataType boolean_type)
	{
		if (instance == null)
			instance = new BooleanEqualsOperator (boolean_type);
		
		return instance;
	}
}
