/*
 * Turns a column specification name(type) into a descriptor: a RelvarReference with a parsed
 * heading for RELATION(HEADING(...)), a ColumnReference for a scalar type, or a RelvarReference
 * using the heading of the relvar the type names. The columnReference flag selects lookup through
 * the transaction rather than through ServerEngine, both for types and for relvars. Bracket,
 * escape and lookup failures become DbmsRuntimeException with codes 316, 426, 495, 496 or 497.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NameValuePair;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Map;

abstract class ColumnSpecParser
{
	static Identifiable createDescriptor(String text, String expression, Transaction transaction, boolean columnReference, StringInterner nameInterner)
	{
		Identifiable result = null;
		try
		{
			NameValuePair nvpair = BracketParser.getNameAndMandatoryValueFromNonEscaped(text, 0).getNameValuePair();
			String columnName = nameInterner.getName(nvpair.getName());
			// The type name is uppercased and interned, so "qty(integer)" yields column QTY and
			// type INTEGER.
			String typeName = nameInterner.getName(nvpair.getValue().toUpperCase());
			try
			{
				// A type name without brackets throws NoOpeningBracketException here, which sends
				// control to the scalar and relvar lookup below.
				nvpair = BracketParser.getNameAndMandatoryValueFromNonEscaped(typeName, 0).getNameValuePair();
				if (nvpair.getName().equalsIgnoreCase("RELATION"))
				{
					String argument = nvpair.getValue();
					Map props;
					try
					{
						props = BracketParser.createMapFromEscapedString(argument, false);
					}
					catch (InvalidEscapedCharacterException e)
					{
						throw new DbmsRuntimeException(426L, new String[] { argument });
					}
					catch (MissingEscapedCharacterException e)
					{
						throw new DbmsRuntimeException(426L, new String[] { argument });
					}
					catch (DuplicateNameException e)
					{
						throw new DbmsRuntimeException(426L, new String[] { argument });
					}
					catch (NoOpeningBracketException e)
					{
						throw new DbmsRuntimeException(426L, new String[] { argument });
					}
					catch (NoClosingBracketException e)
					{
						throw new DbmsRuntimeException(426L, new String[] { argument });
					}
					// The RELATION argument must hold exactly one key, HEADING; any other key set
					// is reported with code 497.
					if (props.size() == 1 && props.containsKey("HEADING"))
						result = new RelvarReference(columnName, expression, Heading2.parse((String) props.get("HEADING"), transaction, columnReference));
					else
						throw new DbmsRuntimeException(497L, new Object[] { expression, props.keySet() });
				}
				else
					throw new DbmsRuntimeException(316L, new String[] { expression });
			}
			catch (NoOpeningBracketException e)
			{
				// try scalar type
				try
				{
					// For INTEGER, a scalar type is found here; a type that is found but is not
					// scalar gives code 495.
					AttributeType scalarType = columnReference ? transaction.findType(typeName) : ServerEngine.lookupType(typeName, transaction);
					if (scalarType.isScalar())
						result = new ColumnReference(columnName, scalarType, expression);
					else
						throw new DbmsRuntimeException(495L, new String[] { columnName });
				}
				catch (NotFoundException e1)
				{
					try
					{
						// When no type has that name, the name is taken as a relvar name, and any
						// failure to read that relvar gives code 496.
						Value relvarName = ServerEngine.relvarNameType.createValue(typeName);
						try
						{
							result = new RelvarReference(columnName, expression, (columnReference ? transaction.evaluateRelation(relvarName) : ServerEngine.lookupRelvar(relvarName, transaction)).getRelvarHeading());
						}
						catch (IndexSpaceNotFoundException e2)
						{
							throw new DbmsRuntimeException(496L, new String[] { typeName, expression }, e2);
						}
						catch (IndexSpaceException e2)
						{
							throw new DbmsRuntimeException(496L, new String[] { typeName, expression }, e2);
						}
					}
					catch (InvalidValueException e2)
					{
						throw new DbmsRuntimeException(496L, new String[] { typeName, expression }, e2);
					}
				}
			}
			catch (NoClosingBracketException e)
			{
				throw new DbmsRuntimeException(316L, new String[] { expression }, e);
			}
		}
		catch (NoOpeningBracketException e)
		{
			throw new DbmsRuntimeException(316L, new String[] { expression }, e);
		}
		catch (NoClosingBracketException e)
		{
			throw new DbmsRuntimeException(316L, new String[] { expression }, e);
		}
		return result;
	}

	/**
	 * Private constructor; only the static method is used.
	 */
	private ColumnSpecParser()
	{
	}

}
