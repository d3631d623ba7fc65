/*
 * A two-value setting for whether DDL capture is on. Only the shared OFF and ON instances are
 * created, and getDDLCapture maps a boolean to one of them. captureState also indexes
 * DESCRIPTIONS: 0 gives "No DDL capture" and 1 gives "With DDL capture".
 */
package be.LORVAFEN.client;

public final class DDLCapture
{


	private static final String[] DESCRIPTIONS =


		new String[]


		{


			"No DDL capture",


			"With DDL capture",


		};





	private static final int OFF_VALUE = 0;


	private static final int ON_VALUE = 1;


	public static final DDLCapture OFF = new DDLCapture(OFF_VALUE);


	public static final DDLCapture ON = new DDLCapture(ON_VALUE);





	public static DDLCapture getDDLCapture(final boolean CAPTURE)


	{


		return(CAPTURE ? ON : OFF);


	}





	private DDLCapture(final int CAPTURESTATE)


	{


		captureState = CAPTURESTATE;


	}


	

	/**
	 * Holds either OFF_VALUE or ON_VALUE, so toString's array lookup always stays within bounds.
	 */
	private int captureState;


	public boolean isCapturingDDL()


	{


		if (captureState == ON_VALUE)


			return(true);


		return(false);


	}


	@Override
	public String toString()


	{


		return(DESCRIPTIONS[captureState]);


	}





}
