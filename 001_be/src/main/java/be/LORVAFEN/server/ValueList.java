package be.LORVAFEN.server;

import java.util.LinkedList;

/**
 * A list of values.
 */
final class ValueList extends LinkedList
{
	private static final long serialVersionUID = -2752626283864953126L;

	
	/**
	 * Creates a new, empty value list.
	 */
	ValueList ()
	{
	}

	/**
	 * Creates a list that contains one entry for the given number.
	 */
	ValueList (int cardinality)
	{
		super();
		// The single entry holds the given count as an IntEntry.
		this.add (new IntEntry (cardinality));
	}

}
