/*
 * Turns an escaped heading string into a Heading that maps attribute names to type declarations,
 * recursing whenever an attribute's type is itself a heading. BracketParser does the splitting,
 * and its parse exceptions become DbmsRuntimeException. The whole-string failures carry only the
 * heading text. Per-attribute failures carry the type text and the attribute name.
 * collectScalarNames walks a parsed Heading the same way to gather every scalar type name, however
 * deeply nested.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

abstract class HeadingParser {

	/**
	 * Adds the type name of each scalar attribute to the set, and descends into the heading of
	 * each non-scalar attribute, so nested relation or tuple types contribute their own scalar
	 * type names.
	 */
	static void collectScalarNames(Heading convertedHeading, Set attributeTypeNames) {
		for (TypeDeclaration d : (Collection<TypeDeclaration>) convertedHeading.getTypeDeclarations()) {
			if (d.isScalar()) attributeTypeNames.add(d.getTypeNameIdentifier().getString());
			else collectScalarNames(((NonScalarTypeDeclaration) d).getHeading(), attributeTypeNames);
		}
	}

	/**
	 * Parses an escaped heading string, mapping attribute names to type names or to nested headings.
	 * A nested heading may be given directly or as the only entry named HEADING.
	 *
	 * @param heading the escaped heading string
	 * @return the parsed heading
	 */
	static Heading parseHeading(String heading, Transaction context, boolean onCommitTime) {
		Map names;
		try {
			// Every parse failure of the outer string is reported with the same error code and the
			// offending heading text.
			names = BracketParser.createMapFromEscapedString(heading, true);
		} catch (NoClosingBracketException e) {
			throw new DbmsRuntimeException(428, new String[] {heading});
		} catch (InvalidEscapedCharacterException e) {
			throw new DbmsRuntimeException(428, new String[] {heading});
		} catch (MissingEscapedCharacterException e) {
			throw new DbmsRuntimeException(428, new String[] {heading});
		} catch (NoValueCorrespondingToNameException e) {
			throw new DbmsRuntimeException(428, new String[] {heading});
		} catch (DuplicateNameException e) {
			throw new DbmsRuntimeException(428, new String[] {heading});
		}

		// A TreeMap orders the attributes by NameIdentifier, whatever order the string listed them
		// in.
		Map converted = new TreeMap();
		for (Object o : names.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			NameIdentifier key = NameIdentifier.get((String) entry.getKey());
			String typeText = ((String) entry.getValue()).trim();
			//recursification:
			TypeDeclaration dec;
			try {
				// This call throws NoValueCorrespondingToNameException when the type text has no
				// bracketed value; that case is caught below as a simple type named by the trimmed
				// text.
				MyReadOnlyEntry subentry = BracketParser.getNameAndMandatoryValueFromEscaped(typeText, 0).getNameValuePair();

				String subheading = (String) subentry.getValue();
				HashMap subnames = BracketParser.createHashMapFromEscaped(subheading);
				// A nested heading wrapped as a single HEADING entry is unwrapped, so both
				// spellings parse to the same nested heading.
				if (subnames.size() == 1 && subnames.containsKey("HEADING"))
					subheading = (String) subnames.get("HEADING");
				dec = TypeDeclaration.getTypeDeclaration(parseHeading(subheading, context, onCommitTime),
						NameIdentifier.get((String) subentry.getKey()));
			} catch (NoValueCorrespondingToNameException e) {
				//simple type
				dec = TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(typeText));
			} catch (DuplicateNameException e) {
				//nonunique
				throw new DbmsRuntimeException(429, new String[] {typeText, key.getString()});
			} catch (NoClosingBracketException e) {
				// Any other parse failure of one attribute's type is reported with that type text
				// and attribute name.
				throw new DbmsRuntimeException(429, new String[] {typeText, key.getString()});
			} catch (InvalidEscapedCharacterException e) {
				throw new DbmsRuntimeException(429, new String[] {typeText, key.getString()});
			} catch (MissingEscapedCharacterException e) {
				throw new DbmsRuntimeException(429, new String[] {typeText, key.getString()});
			}
			converted.put(key, dec);
		}

		return new Heading(converted, false);
	}

	private HeadingParser() {}

}
