/*
 * A singleton factory parses text made of named pairs followed by one unnamed value. Each named
 * pair becomes an attribute expression stored under its name. The unnamed value is parsed as the
 * result, inside a context that adds a MapRelation of those attributes so the result can refer to
 * them. The second overload also checks the result's return type against an expected type
 * declaration. Errors are 548 for a malformed pair, 549 for text after the unnamed value, 550 for
 * a repeated name and 551 for input that never reaches an unnamed value.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;

import java.util.HashMap;
import java.util.Map;

final class RecordParser extends ExpressionFactory {

	private static final RecordParser instance = new RecordParser();

	static RecordParser getInstance() {
		return instance;
	}

	private RecordParser() {
		super();
	}

	@Override
	BaseExpression createExpression(String expressietekst, String omschrijving, NameIdentifier targetRelvarName, ContextChain contexten, HashMap variables, boolean namesMapped, Transaction transaction, boolean derived_var_def_allowed) {
		
		Map attributes = new HashMap();
		NameValueResult tempResult;
		MyReadOnlyEntry nameValueEntry;
		String nameText, valueText;
		NameIdentifier name;

		String tekst = expressietekst.trim();

		// Each pass consumes one name-value pair and trims the text past it, so the loop ends only
		// by returning or throwing.
		while (tekst.length() > 0) {
			try {
				tempResult = BracketParser.getNameAndMandatoryValueFromNonEscaped(tekst, 0);
				tekst = tekst.substring(tempResult.getNextParsePos()).trim();
				nameValueEntry = tempResult.getNameValuePair();
				// Names are interned before being wrapped in a NameIdentifier.
				nameText = ((String)nameValueEntry.getKey()).intern();
				valueText = (String)nameValueEntry.getValue();
				if (nameText.length() > 0) {
					/* Er is een controleerbare naam gevonden. Dit moet nu een attribuutnaam zijn. */
					name = NameIdentifier.get(nameText);
					// A repeated attribute name is rejected with error 550; no name is ever
					// redefined.
					if (attributes.containsKey(name)) {
						/* Doublures in attribuutnamen commenteren */
						throw new DbmsRuntimeException(550L, new String[] {omschrijving, nameText});
					} else {
						// Each attribute value is parsed in the outer contexts only, so it cannot
						// refer to attributes defined before it.
						attributes.put(name, BaseExpression.fromText(valueText, targetRelvarName, contexten, variables, namesMapped, transaction, derived_var_def_allowed));
					}
				} else {
					/* Er is een niet te controleren naam gevonden. Dit moet nu de verbatimwaarde zijn. */
					if (tekst.length() > 0) {
						/* Text remaining after the unnamed value is an error. */
						throw new DbmsRuntimeException(549L, new String[] {omschrijving, tekst});
					} else {
						// With no attributes the outer context chain is used as is, without an
						// empty MapRelation layer.
						if (attributes.size() < 1) {
							return BaseExpression.fromText(valueText, targetRelvarName, contexten, variables, namesMapped, transaction, derived_var_def_allowed);
						} else {
							// The attributes map becomes a MapRelation placed on top of the outer
							// contexts for the final expression.
							return BaseExpression.fromText(valueText, targetRelvarName, new ContextChain(contexten, new MapRelation(attributes)), variables, namesMapped, transaction, derived_var_def_allowed);
						}
					}
				}
			} catch (NoValueCorrespondingToNameException e) {
				// Both parser failures are reported as 548, with the parser exception kept as the
				// cause.
				throw new DbmsRuntimeException(548L, new String[] {omschrijving}, e);
			} catch (NoClosingBracketException e2) {
				throw new DbmsRuntimeException(548L, new String[] {omschrijving}, e2);
			}

		}

		// Reached when the text is empty, only whitespace, or holds only named pairs.
		throw new DbmsRuntimeException(551L, new String[] {});
	}

	@Override
	BaseExpression createExpression(String expressietekst, String omschrijving, TypeDeclaration type, NameIdentifier targetRelvarName, ContextChain contexten, HashMap variables, boolean namesMapped, Transaction transaction, boolean derived_var_def_allowed) {
		// Parsing follows the other overload step by step; only the type check before returning
		// differs.
		Map attributes = new HashMap();
		NameValueResult tempResult;
		MyReadOnlyEntry nameValueEntry;
		String nameText, valueText;
		NameIdentifier name;
		String tekst = expressietekst.trim();
		BaseExpression result;

		while (tekst.length() > 0) {
			try {
				tempResult = BracketParser.getNameAndMandatoryValueFromNonEscaped(tekst, 0);
				tekst = tekst.substring(tempResult.getNextParsePos()).trim();
				nameValueEntry = tempResult.getNameValuePair();
				nameText = ((String)nameValueEntry.getKey()).intern();
				valueText = (String)nameValueEntry.getValue();
				if (nameText.length() > 0) {
					/* Er is een controleerbare naam gevonden. Dit moet nu een attribuutnaam zijn. */
					name = NameIdentifier.get(nameText);
					if (attributes.containsKey(name)) {
						/* Doublures in attribuutnamen commenteren */
						throw new DbmsRuntimeException(550L, new String[] {omschrijving, nameText});
					} else {
						attributes.put(name, BaseExpression.fromText(valueText, targetRelvarName, contexten, variables, namesMapped, transaction, derived_var_def_allowed));
					}
				} else {
					/* Er is een niet te controleren naam gevonden. Dit moet nu de verbatimwaarde zijn. */
					if (tekst.length() > 0) {
						/* Text remaining after the unnamed value is an error. */
						throw new DbmsRuntimeException(549L, new String[] {omschrijving, tekst});
					} else {
						if (attributes.size() < 1) {
							result = BaseExpression.fromText(valueText, targetRelvarName, contexten, variables, namesMapped, transaction, derived_var_def_allowed);
						} else {
							result = BaseExpression.fromText(valueText, targetRelvarName, new ContextChain(contexten, new MapRelation(attributes)), variables, namesMapped, transaction, derived_var_def_allowed);
						}
						// A result whose return type does not match the expected type fails with
						// 564. The message gives the actual type, the expression text and the
						// expected type.
						if (!result.getReturnTypeDeclaration().matchesExpectedTypeDeclaration(type)) {
							throw new DbmsRuntimeException(564L, new String[] {result.getReturnTypeDeclaration().toString(), result.getExpressionText(), type.toString()});
						} else {
							return result;
						}
					}
				}
			} catch (NoValueCorrespondingToNameException e) {
				throw new DbmsRuntimeException(548L, new String[] {omschrijving}, e);
			} catch (NoClosingBracketException e2) {
				throw new DbmsRuntimeException(548L, new String[] {omschrijving}, e2);
			}

		}

		// Reached when the text is empty, only whitespace, or holds only named pairs.
		throw new DbmsRuntimeException(551L, new String[] {});

	}

}
