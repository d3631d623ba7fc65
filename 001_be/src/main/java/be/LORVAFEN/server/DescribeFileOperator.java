/*
 * A single shared instance parses escaped argument text into a FILENAME and an optional OPTION. It
 * asks the named file for a description at the chosen detail level inside a short local
 * transaction, and returns a one-tuple relation holding that description under the FILENAME
 * attribute.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

final class DescribeFileOperator extends AbstractValueLookup
{
	private static DescribeFileOperator instance = new DescribeFileOperator();
	
	static DescribeFileOperator getInstance()
	{
		return instance;
	}
	
	private DescribeFileOperator()
	{
	}
	
	Relation lookupValue(String text, Session session)
	{
		Map arguments;
		try
		{
			// Every parse failure, and a missing FILENAME below, is reported with code 106 and no
			// message arguments.
			arguments = BracketParser.createMapFromEscapedString(text, true);
		}
		catch (NoClosingBracketException e)
		{
			throw new DbmsRuntimeException(106L, new String[0]);
		}
		catch (InvalidEscapedCharacterException e)
		{
			throw new DbmsRuntimeException(106L, new String[0]);
		}
		catch (MissingEscapedCharacterException e)
		{
			throw new DbmsRuntimeException(106L, new String[0]);
		}
		catch (NoOpeningBracketException e)
		{
			throw new DbmsRuntimeException(106L, new String[0]);
		}
		catch (DuplicateNameException e)
		{
			throw new DbmsRuntimeException(106L, new String[0]);
		}
		String filename = (String) arguments.get("FILENAME");
		if (filename == null)
			throw new DbmsRuntimeException(106L, new String[0]);
		Attribute filenameAttr = ServerEngine.getAttribute("FILENAME", (Transaction) null);
		String option = (String) arguments.get("OPTION");
		// OPTION defaults to BRIEF, and an option name that DetailLevel does not know also falls
		// back to BRIEF rather than failing.
		if (option == null)
			option = "BRIEF";
		DetailLevel level;
		try
		{
			level = DetailLevel.fromName(option);
		}
		catch (NotFoundException e2)
		{
			level = DetailLevel.BRIEF;
		}
		String description;
		LocalTransaction transaction = new LocalTransaction(this.getClass().getName(), false);
		try
		{
			description = ServerEngine.lookupFile(filenameAttr.parseValueOrFail(filename), transaction).describe(transaction, level);
		}
		finally
		{
			// The commit runs in finally, so the local transaction ends even when the lookup or
			// describe throws.
			transaction.commit();
		}
		IntersectableHashMap tupleAttributes = new IntersectableHashMap();
		// The description is parsed by the FILENAME attribute and stored under its domain name, so
		// the result heading has that single attribute.
		tupleAttributes.put(filenameAttr.getDomainName(), filenameAttr.parseValueOrFail(description));
		Heading2 heading = new Heading2(new HashSet(Arrays.asList(new Attribute[] { filenameAttr })));
		Relation relation = new Relation(heading);
		// The tuple is built with this same heading, so the heading check is skipped.
		relation.addTupleWithoutHeadingCheck(new Tuple2(tupleAttributes, heading));
		return relation;
	}

}
