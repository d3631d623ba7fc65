/*
 * Parses an escaped attribute-list text into a map from attribute NameIdentifier to an expression
 * parsed against that attribute's type in the given relvar's heading. The values are parsed in a
 * context chain that joins the relvar with the transaction's relvar registry. Each of the five
 * parser errors is rethrown as a DbmsRuntimeException with code 271 that carries the whole input
 * text.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A map of parsed Expression objects, indexed by attribute NameIdentifier.
 */
final class ParsedValueMap extends HashMap {
	private static final long serialVersionUID = -2490538125996843578L;

	ParsedValueMap(
		String a_expression, Relvar a_relationVariable,Transaction a_context) {
		super();
		try {
			Heading cachedHeading = a_relationVariable.getHeading();
			// The relvar is chained onto a chain holding the transaction's registry, so value text
			// can refer to both.
			ContextChain argumentContext =
				new ContextChain(
					new ContextChain(
						null,
					RelvarNameRegistry.forContext(a_context)),
					a_relationVariable);
			// Name/value pairs come from the escaped text; each name must carry a value.
			Map attributeMap =
				BracketParser.createHashMapWithMandatoryValuesFromEscaped(a_expression);
			for (Iterator valueIterator = attributeMap.entrySet().iterator(); valueIterator
				.hasNext();) {
				Map.Entry anAttributeMapEntry = (Map.Entry)valueIterator.next();
				NameIdentifier anAttributeID =
					NameIdentifier.get((String)anAttributeMapEntry.getKey());
				// Each value is typed by its attribute's declaration in the relvar heading and
				// parsed with the relvar as target.
				put(
					anAttributeID,
					BaseExpression.fromTextTyped(
						(String)anAttributeMapEntry.getValue(),
						cachedHeading.getTypeDeclarationWithoutException(anAttributeID),
						a_relationVariable.getNameIdentifier(),
						argumentContext,
						null,
						false,
						a_context,
					true));
			}
		} catch (DuplicateNameException e) {
			// All five parse failures give the same code and arguments; only the wrapped cause
			// tells them apart.
			throw new DbmsRuntimeException(271L, new String[] {a_expression}, e);
		} catch (NoClosingBracketException e) {
			throw new DbmsRuntimeException(271L, new String[] {a_expression}, e);
		} catch (InvalidEscapedCharacterException e) {
			throw new DbmsRuntimeException(271L, new String[] {a_expression}, e);
		} catch (MissingEscapedCharacterException e) {
			throw new DbmsRuntimeException(271L, new String[] {a_expression}, e);
		} catch (NoValueCorrespondingToNameException e) {
			throw new DbmsRuntimeException(271L, new String[] {a_expression}, e);
		}
	}
}
