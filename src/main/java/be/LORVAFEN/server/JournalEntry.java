package be.LORVAFEN.server;

import java.util.Map;

/**
Journal entry holding the relvar definitions of a statement in a transaction.
*/
final class JournalEntry
{
	private String transactionName;
	private Map relvars;

	/**
	Construct a journalentry using the map with relvardefinitions.
	*/
	JournalEntry(String transName, Map relvarMap)
	{
		// The map is kept as given, not copied. JournalFile keys it by relvar NameIdentifier.
		transactionName = transName;
		relvars = relvarMap;
	}

	/**
	Return the transaction name this relvarentry originated from.
	*/
	final String getTransactionName()
	{
		return transactionName;
	}

	/**
	Return the relvar definitions.
	*/
	final Map getRelvars()
	{
		return relvars;
	}
}
