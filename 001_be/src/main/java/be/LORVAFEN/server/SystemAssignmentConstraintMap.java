/*
 * Builds a map from numeric id to SystemAssignmentConstraint by parsing every entry of
 * SystemDefinedAssignmentConstraintsProperties. Each value holds three fields, each either quoted
 * or running up to a comma, followed by a braced group. That group's name-to-kind-list bindings
 * become a map from catalog Value to a set of AssignmentKind. Ids above 99999 and bracket errors
 * end construction with ExecutionException.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.NoClosingBracketException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * The system-defined assignment constraints, keyed by their number.
 *
 */
final class SystemAssignmentConstraintMap extends HashMap
{
	private static final long serialVersionUID = -4543288363409981932L;

	SystemAssignmentConstraintMap()
	{
		SystemDefinedAssignmentConstraintsProperties properties = new SystemDefinedAssignmentConstraintsProperties();
		for (Iterator i=properties.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry entry = (Map.Entry)i.next();
			// Keys must parse as longs, otherwise NumberFormatException ends construction; ids
			// above 99999 are refused with the id as the message.
			long id = Long.parseLong((String)entry.getKey());
			if (id > 99999)
				throw new ExecutionException(Long.toString(id));
			String value = (String)entry.getValue();
			String relvarExpression;
			String selectCommand;
			String constraintName;
			// A quoted field runs to the next quote and cannot contain one. The step after it
			// drops the closing quote and the one character following it, which must be the
			// separating comma. Example: "R, S" , x gives R, S and leaves x.
			if (value.charAt(0) == '"')
			{
				int offset = value.indexOf('"', 1);
				relvarExpression = value.substring(1, offset).trim();
				value = value.substring(offset + 1).trim().substring(1).trim();
			}
			else
			{
				int offset = value.indexOf(',');
				// In the unquoted case the field runs up to the first comma.
				relvarExpression = value.substring(0, offset).trim();
				value = value.substring(offset + 1).trim();
			}
			// The second and third fields are read the same way, so each remaining value must be
			// non-empty where its first character is read.
			if (value.charAt(0) == '"')
			{
				int offset = value.indexOf('"', 1);
				selectCommand = value.substring(1, offset).trim();
				value = value.substring(offset + 1).trim().substring(1).trim();
			}
			else
			{
				int offset = value.indexOf(',');
				selectCommand = value.substring(0, offset).trim();
				value = value.substring(offset + 1).trim();
			}
			if (value.charAt(0) == '"')
			{
				int offset = value.indexOf('"', 1);
				constraintName = value.substring(1, offset).trim();
				value = value.substring(offset + 1).trim().substring(1).trim();
			}
			else
			{
				int offset = value.indexOf(',');
				constraintName = value.substring(0, offset).trim();
				value = value.substring(offset + 1).trim();
			}
			// What remains must start with an opening brace, and the text between it and the first
			// closing brace holds the bindings handed to BracketParser.
			int offset = value.indexOf('}');
			String valueBindingsAssignmentTypes = value.substring(1, offset).trim();
			value = value.substring(offset + 1).trim();
			HashMap reusableMap = new HashMap();
			try
			{
	            for (Iterator j = BracketParser.createMapFromNonEscaped(valueBindingsAssignmentTypes).entrySet().iterator(); j.hasNext(); )
	            {
	            	Map.Entry entry2 = (Map.Entry)j.next();
	            	Value reusableValue = ServerEngine.catalog.lookup((String)entry2.getKey());
	                HashSet reusableSet = new HashSet();
	            	String remainingString = ((String)entry2.getValue()).trim();
	            	// The kind list is split on commas and each trimmed piece is parsed. For x, y
	            	// the first pass takes x, the second finds no comma and takes y, and the empty
	            	// remainder ends the loop.
	            	while (remainingString.length() > 0)
	            	{
	            		offset = remainingString.indexOf(',');
	            		String assignmentTypeString;
	            		if (offset < 0)
	            		{
	            			assignmentTypeString = remainingString;
	            			remainingString = "";
	            		}
	            		else
	            		{
	            			assignmentTypeString = remainingString.substring(0, offset).trim();
	            			remainingString = remainingString.substring(offset + 1).trim();
	            		}
	                    reusableSet.add(AssignmentKind.parse(assignmentTypeString));
	            	}
		            // Names with an empty kind list are left out, and a kind repeated in one list
		            // appears once in the set.
		            if (reusableSet.size() > 0)
		            {
		            	reusableMap.put(reusableValue, reusableSet);
		            }
	            }
			}
			catch (NoClosingBracketException e1)
			{
				throw new ExecutionException(e1);
			}
			catch (DuplicateNameException e1)
			{
				throw new ExecutionException(e1);
			}
			// Ids that parse to the same number replace each other, so only the last one read
			// stays.
			put(
				new Long(id),
				new SystemAssignmentConstraint(relvarExpression, selectCommand, constraintName, reusableMap));
		}
	}
}
