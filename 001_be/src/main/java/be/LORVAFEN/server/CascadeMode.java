/*
 * Three fixed modes, SKIP, APPLY and BOTH, each holding a code from 1 to 3 that also indexes its
 * display name.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;

import java.util.Arrays;

final class CascadeMode {
	
	private static final int APPLY_CODE = 2;

	private static final int BOTH_CODE = 3;
	
	private static final int SKIP_CODE = 1; 	

	private static final String[] NAMES = new String[] { "SKIP", "APPLY", "BOTH" };

	static final CascadeMode APPLY = new CascadeMode(APPLY_CODE);
	
	static final CascadeMode BOTH = new CascadeMode(BOTH_CODE);

	static final CascadeMode SKIP = new CascadeMode(SKIP_CODE);
	
	/**
	 * true maps to SKIP and false to APPLY; fromScalar feeds this with a DBMS boolean unwrapped
	 * from a TypedValue.
	 */
	static CascadeMode fromBoolean(final boolean value)
	{
		return value ? SKIP : APPLY;
	}

	static CascadeMode fromName(final String code)
	{
		
		// Matching ignores case, so "apply" finds index 1 and returns APPLY. Only SKIP and APPLY
		// are accepted; every other name, BOTH included, gets IllegalArgumentException.
		switch (Arrays.asList(NAMES).indexOf(code.toUpperCase()))
		{
			case 0:
				return SKIP;
			case 1:
				return APPLY;
		}
		throw new IllegalArgumentException(code);
	}
	
	static CascadeMode fromScalar(final TypedValue param)
	{
		return fromBoolean(DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) param.getValue()));
	}
	
	private int value;

	private CascadeMode(
			final int aValue)
	{
		value = aValue;
	}	
	
	int getValue()
	{
		return value;
	}
	
	@Override
	public String toString()
	{
		// Codes start at 1 while the array starts at 0, so BOTH, code 3, reads NAMES[2].
		return NAMES[value - 1];
	}	
				
}
