/*
 * Splits the operand text of a relational operator into pieces and defines what each concrete
 * operator must supply. splitPair yields exactly two trimmed operands and splitList any number of
 * them. Both cut at a comma, except that when a '(' comes before the next comma, BracketParser
 * reads the bracketed part so that commas inside it are not split on. Bracket parse failures
 * surface as DbmsRuntimeException 300, and separator faults as 452 or 541.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;

import java.util.LinkedList;

/**
 * Base class for relational operators.
 */
abstract class ComparisonOperator implements OperatorDefinition {
	/**
	 * For the operator named name, returns {left, right}; for example "x , y" gives {"x","y"}. In
	 * "a, f(b,c)" the comma at 1 comes before the bracket at 3, so it also splits at the first
	 * comma, into {"a","f(b,c)"}. Input with no comma at all fails with 452.
	 */
	static String[] splitPair(String name, String operandTuple) {
		int bracketPos = operandTuple.indexOf('(');
		int commaPos = operandTuple.indexOf(',');
		if (commaPos < 0) {
			throw new DbmsRuntimeException(452,
				new String[] {name + ',' + operandTuple});
		}
		String leftOperandTuple;
		String rightOperandTuple;
		// bracketPos >= 0 is needed because indexOf returns -1 when there is no bracket, and -1
		// would otherwise always compare below commaPos.
		if (bracketPos < commaPos && bracketPos >= 0) {
			NameValueResult result2;

			// we have encountered a bracket before a comma.
			try {
				result2 = BracketParser.getNameAndMandatoryValueFromEscaped(
					operandTuple, 0);
			} catch (NoOpeningBracketException e) {
				throw new DbmsRuntimeException(300,
					new String[] {operandTuple}, e);
			}
			catch (NoClosingBracketException e) {
				throw new DbmsRuntimeException(300,
					new String[] {operandTuple}, e);
			}
			catch (InvalidEscapedCharacterException e) {
				throw new DbmsRuntimeException(300,
					new String[] {operandTuple}, e);
			}
			catch (MissingEscapedCharacterException e) {
				throw new DbmsRuntimeException(300,
					new String[] {operandTuple}, e);
			}
			leftOperandTuple = operandTuple.substring(0,
				result2.getNextParsePos()).trim();
			rightOperandTuple = operandTuple.substring(
				result2.getNextParsePos()).trim();
			// After the bracketed left operand, the next non-blank character must be the
			// separating comma; if it is not, or if nothing follows, the pair is rejected with
			// 452.
			if (rightOperandTuple.length() == 0 || rightOperandTuple.charAt(0) != ',') {
				throw new DbmsRuntimeException(452,
					new String[] {name + ',' + operandTuple});
			}
			rightOperandTuple = rightOperandTuple.substring(1).trim();
		} else {
			leftOperandTuple = operandTuple.substring(0, commaPos).trim();
			rightOperandTuple = operandTuple.substring(commaPos + 1).trim();
		}
		return new String[] {leftOperandTuple, rightOperandTuple};
	}

	/**
	 * Returns the operands in input order, each a substring without its separator. Blank input
	 * gives an empty list, and a trailing comma as in "a," adds nothing after "a".
	 */
	static LinkedList splitList(String operandList) {
		String tmp = operandList.trim();
		LinkedList result = new LinkedList();
		String operand;
		while (tmp.length() > 0) {
			int bracketPos = tmp.indexOf('(');
			int commaPos = tmp.indexOf(',');
			if (bracketPos < commaPos && bracketPos >= 0) {
				NameValueResult result2;

				// we have encountered a bracket before a comma.
				try {
					result2 = BracketParser.getNameAndMandatoryValueFromEscaped(
						tmp, 0);
				} catch (NoOpeningBracketException e) {
					throw new DbmsRuntimeException(300,
						new String[] {tmp}, e);
				}
				catch (NoClosingBracketException e) {
					throw new DbmsRuntimeException(300,
						new String[] {tmp}, e);
				}
				catch (InvalidEscapedCharacterException e) {
					throw new DbmsRuntimeException(300,
						new String[] {tmp}, e);
				}
				catch (MissingEscapedCharacterException e) {
					throw new DbmsRuntimeException(300,
						new String[] {tmp}, e);
				}
				operand = tmp.substring(0, result2.getNextParsePos());
				tmp = tmp.substring(result2.getNextParsePos()).trim();
				if (tmp.length() > 0) {
					// Text left after a bracketed operand must start with a comma, so a bracketed
					// operand followed directly by another word fails with 541.
					if (tmp.charAt(0) != ',') {
						throw new DbmsRuntimeException(541,
							new String[] {tmp});
					}
					tmp = tmp.substring(1).trim();
				}
			} else if (commaPos < 0) {
				// this should be the last one in the list.
				operand = tmp;
				tmp = "";
			} else {
				// we have encountered a comma before a bracket or no bracket at all.
				operand = tmp.substring(0, commaPos);
				tmp = tmp.substring(commaPos + 1).trim();
			}
			result.addLast(operand);
		}
		return result;
	}

	abstract Expression createOperator(String firstOperandTuple, String secondOperandTuple, Transaction transaction, Scope scope, IntersectableHashMap defaultScope, StringInterner bindEnd, boolean unflat);

	abstract String getName();

	// true for operators of the special-case subclass.
	final boolean isSpecialCase() {
		return this instanceof SpecialCaseOperator;
	}

	abstract boolean isSymmetric();

	@Override
	public final String toString() {
		return "Relational operator " + this.getName(); //$NON-NLS-1$
	}
}
