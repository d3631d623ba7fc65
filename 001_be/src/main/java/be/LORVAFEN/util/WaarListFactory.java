/*
 * Turns relation text in the bracketed, escaped notation read by BracketParser into
 * presentation-layer list values. fromLorvaFenRelationValue uses a PresentationField's columns to
 * type-encode each attribute, recursing for list-typed columns.
 * varColumnListFromLorvaFenQueryResponse takes its columns from a parsed relation's heading and
 * hands relation-valued attributes to createDynamicColumnListValue, which recurses through
 * sub-headings. The dynamic-column paths store plain values as GenericStringValue after unMeta.
 * Parse failures become InvalidAttributeValueException in the first path and RuntimeException in
 * the other two.
 */
package be.LORVAFEN.util;

import be.LORVAFEN.client.AbstractRelation;
import be.LORVAFEN.client.AbstractTuple;
import be.LORVAFEN.client.Heading;
import be.LORVAFEN.client.TypeIsScalarException;
import be.RENROVEX.PresentationLayer.DynamicColumnListValue;
import be.RENROVEX.PresentationLayer.GenericStringValue;
import be.RENROVEX.PresentationLayer.InvalidAttributeValueException;
import be.RENROVEX.PresentationLayer.List;
import be.RENROVEX.PresentationLayer.ListValue;
import be.RENROVEX.PresentationLayer.PresentationField;
import be.RENROVEX.PresentationLayer.UserData;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WaarListFactory {


	/**
	 * Accepts either a full RELATION selector or just its inner content. Each BODY tuple becomes
	 * one row map keyed by attribute name. Attributes without a matching column are dropped, and a
	 * row holds only the columns its tuple names.
	 */
	public static ListValue fromLorvaFenRelationValue(
					final PresentationField  presentationField,
					final String			 			 lorvaFenRelationValue,
					final UserData				 		 userData,
					final Locale		   		 		 locale)
	{
		ListValue listValue	 = new ListValue(presentationField.getName());
		try {
			String	lorvaFenBody
				=  lorvaFenRelationValue;
			// Requiring length()>7 keeps the 8-character substring for "RELATION" in range.
			// "RELATION(HEADING(...)BODY(...))" is unwrapped to its bracketed content; any other
			// text is used trimmed, as it stands.
			if ((lorvaFenRelationValue.length()>7) && 
					 lorvaFenRelationValue.substring(
							0, "RELATION".length()).equalsIgnoreCase("RELATION")) {
				// Reads the leading name and its bracketed value from position 0, and keeps only
				// the value, which is then parsed as a name-to-text map below.
				lorvaFenBody	=	BracketParser.getNameValueFromEscaped(
														 lorvaFenRelationValue, 0).getNameValuePair().getValue();
			}
			else {
				lorvaFenBody	=	lorvaFenRelationValue.trim();
			}
			// Splits the body into its top-level names and their bracketed text; a BODY entry is
			// required among them.
			HashMap		rel
				=  BracketParser.createMapFromEscaped(lorvaFenBody);
			if (!rel.containsKey("BODY"))
				throw new InvalidAttributeValueException(lorvaFenRelationValue,
						"List", "Relation value specification does not contain a BODY()", 
						locale);
			// Each list element is one tuple's text, which is parsed again into attribute
			// name/value pairs.
			for (Object tuple : BracketParser.createListFromEscaped((String) rel.get("BODY"))) {		
				Map<String, Object> tupleMap	=	new HashMap<String, Object>();
				for (Map.Entry pair: 
					   (Set<Map.Entry>) BracketParser.createMapFromEscaped((String) tuple).entrySet()) {
					String			attName	=	(String) pair.getKey();
					String			value		=	(String) pair.getValue();
					// A null column means the model has no such attribute, and its value is
					// skipped.
					PresentationField  subPresentationField
						=   presentationField.getColumn(attName, locale);
					if (subPresentationField!=null) {
						Object	 encodedValue	=	null;
						// A List-typed column holds nested relation text, so the method recurses
						// with that column's own field. Any other column encodes the raw text
						// through its type, using the user data and locale.
						if ((Object) subPresentationField.getType() instanceof List) {
							encodedValue	=	fromLorvaFenRelationValue(
																 subPresentationField, value, userData, locale);
						}
						else {
							encodedValue	=	subPresentationField.getType().encode(value, userData, locale);
						}
						tupleMap.put(attName, encodedValue);
					}
				} 
				listValue.append(tupleMap);
			}
			return	listValue;
		} catch (NoClosingBracketException e) {
			throw new InvalidAttributeValueException(lorvaFenRelationValue,
								"List", "Relation value specification does not contain a BODY()", 
								locale);
		} catch (DuplicateNameException e) {
			throw new InvalidAttributeValueException(lorvaFenRelationValue,
								"List", "A duplicate name was encountered in the response.", 
								locale);
		} catch (NoOpeningBracketException e) {
			throw new InvalidAttributeValueException(lorvaFenRelationValue,
								"List", "Relation value specification does not contain a BODY()", 
								locale);
		} catch (InvalidEscapedCharacterException e) {
				// shouldn't happen
			throw new RuntimeException(e);
		} catch (MissingEscapedCharacterException e) {
			// shouldn't happen
		throw new RuntimeException(e);
	}
	}

	
	/**
	 * Builds a list for a nested relation whose columns come from a Heading rather than from a
	 * presentation field; the text passed in is already the tuple list. Every heading attribute
	 * gets an entry in each row.
	 */
	private static DynamicColumnListValue createDynamicColumnListValue(
		final String    name,
		final	Heading	 heading,
		final String	 lorvaFenRelationValue,
		final Locale		locale) {
	
		try {
	
			DynamicColumnListValue	listValue
				= new DynamicColumnListValue(name);

			// The columns are fixed from the heading before any row is appended.
			listValue.addColumns(heading.getAttributeNames());			
	
			
			for (Object tuple : BracketParser.createListFromEscaped(lorvaFenRelationValue)) {		
				Map<String, Object> tupleMap	=	new HashMap<String, Object>();
				HashMap	tokens
					=	BracketParser.createMapFromEscaped((String) tuple);
				// Iterating the heading rather than the tuple's tokens makes each row's keys
				// follow the heading.
				for (Map.Entry attribute: (Set<Map.Entry>) heading.entrySet()) {	
					String 					attName					=	(String) attribute.getKey();
					Object				attValue				=	attribute.getValue(); // a data type name or a Heading
					String				lorvaFenValue	=	(String) tokens.get(attName);
					Object				encodedValue		=	null;
					// A Heading value marks a relation-valued attribute. Its text is unwrapped,
					// then recursed into with the sub-heading.
					if (attValue instanceof Heading) {  // a sub list, iterate over it as well
						
						Heading	attHeading;
						try {
							attHeading	=	heading.getHeading(attName);
						} catch (NotFoundException e) {
							throw new RuntimeException(e);
						} catch (TypeIsScalarException e) {
							// shouldn't happen
							throw new RuntimeException(e);
						}
						NameValuePair	nv;
						try {
							// The attribute text is a named, bracketed value; only the bracketed
							// value is passed on as the sub-list's tuple text.
							nv	=	BracketParser.getNameValueFromEscaped(lorvaFenValue, 0)
														.getNameValuePair();
						} 
						catch (InvalidEscapedCharacterException e) {
							throw new RuntimeException(e);
						}
						catch (MissingEscapedCharacterException e) {
							throw new RuntimeException(e);
						}
						encodedValue		=	createDynamicColumnListValue(attName, attHeading, 
																																		 nv.getValue(), locale);
					}
					else {
						try {
							// Use a general but static type that has no
							// text validation applied.
							encodedValue	=	new GenericStringValue(
										BracketParser.unMeta(lorvaFenValue));
						} 
						catch (InvalidEscapedCharacterException e) {
							// shouldn't happen
							throw new RuntimeException(e);
						}
						catch (MissingEscapedCharacterException e) {
							// shouldn't happen
							throw new RuntimeException(e);
						}
					}
	
	
					tupleMap.put(attName, encodedValue);
				}
				listValue.append(tupleMap);
			}
			return		listValue;
		} 
		catch (NoClosingBracketException e) {
			throw new RuntimeException(e);
		} 
		catch (DuplicateNameException e) {
			throw new RuntimeException(e);
		} 
		catch (NoOpeningBracketException e) {
			throw new RuntimeException(e);
		} 
		catch (InvalidEscapedCharacterException e) {
			throw new RuntimeException(e);
		} 
		catch (MissingEscapedCharacterException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Works from an already parsed relation: one column for each heading attribute and one row for
	 * each tuple. The tuple values are still escaped text.
	 */
	public static DynamicColumnListValue varColumnListFromLorvaFenQueryResponse(
					final String			 	presentationFieldName,
					final AbstractRelation  relation,
		   		final Locale		 			 	locale) {

		DynamicColumnListValue  listValue
			=	new DynamicColumnListValue(presentationFieldName);
		// The heading is read once and serves both for the columns and for the per-attribute type
		// lookups.
		Heading		relHeading		= relation.getHeading();	
		for (Map.Entry pair: (Set<Map.Entry>) relHeading.entrySet()) {
			listValue.addColumn((String) pair.getKey());
		}
		
		Iterator tuples = relation.iterator();
		while (tuples.hasNext()) {
			AbstractTuple tuple = (AbstractTuple) tuples.next();
			Map<String, Object>  tupleMap	=	new HashMap<String, Object>();
			for (Map.Entry pair: (Set<Map.Entry>) tuple.values().entrySet()) {
				
				String  	attName					=	(String) pair.getKey();
				String	 	lorvaFenValue	= 	(String) pair.getValue(); // or a sub-relation value
				
				String			lorvaFenType		=	null;
				try {
					// Each tuple attribute must be declared in the heading; otherwise the
					// NotFoundException surfaces as a RuntimeException.
					lorvaFenType = relHeading.getTypeName(attName);
				} 
				catch (NotFoundException e1) {
					throw new RuntimeException(e1); // shouldn't happen
				}
				Object	 encodedValue	=	null;
				// The type name is upper-cased first, so a type name starting "relation" also
				// takes the nested-list path.
				if (lorvaFenType.toUpperCase().startsWith("RELATION")) {  // a sub relation, try to load it into a subList 
					Heading	attHeading;
					try {
						attHeading	=	relHeading.getHeading(attName);
					} catch (NotFoundException e) {
						throw new RuntimeException(e);
					} catch (TypeIsScalarException e) {
						// shouldn't happen
						throw new RuntimeException(e);
					}
					NameValuePair	nv;
					try {
						nv	=	BracketParser.getNameValueFromEscaped(lorvaFenValue, 0)
												.getNameValuePair();
					} 
					catch (NoClosingBracketException e) {
						throw new RuntimeException(e);
					} 
					catch (InvalidEscapedCharacterException e) {
						throw new RuntimeException(e);
					}
					catch (MissingEscapedCharacterException e) {
						throw new RuntimeException(e);
					}
					encodedValue		=	createDynamicColumnListValue(attName, attHeading, 
																																									 nv.getValue(), locale);
				}
				else {
					try {
							// Use a general but static type that has no
							// text validation applied.
							encodedValue	=	new GenericStringValue(
										BracketParser.unMeta(lorvaFenValue));
					} 
					catch (InvalidEscapedCharacterException e) {
						// shouldn't happen
						throw new RuntimeException(e);
					}
					catch (MissingEscapedCharacterException e) {
						// shouldn't happen
						throw new RuntimeException(e);
					}				
				}
				// Each row map is keyed by the tuple's own attribute names.
				tupleMap.put(attName, encodedValue);
			}
			listValue.append(tupleMap);
		}
		return		listValue;
	}

}
