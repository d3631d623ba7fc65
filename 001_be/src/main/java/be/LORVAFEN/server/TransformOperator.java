/*
 * Parses the argument list of a TRANSFORM and rewrites it as a projection over an extension. Each
 * comma-separated item is either a bare attribute name, which is kept, or a name(value) pair,
 * which defines that attribute and keeps it. Brackets let a value contain commas. Pairs go into an
 * EXTEND list and every resulting name into a PROJECT list, and Expression3 parses the rewritten
 * text into the view. Malformed items raise DbmsRuntimeException with code 300, 498 or 543.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;

final class TransformOperator extends ComparisonOperator {
    private static TransformOperator INSTANCE = new TransformOperator();

    static ComparisonOperator getInstance() {
        return INSTANCE;
    }

    private TransformOperator() {
    }

    /**
     * Builds the view for reference TRANSFORM child by splitting child into items, sorting them
     * into the two lists and parsing the rewritten PROJECT(EXTEND(...)) text.
     */
    @Override
    Expression createOperator(String reference, String child, Transaction oldTransaction, Scope indent, IntersectableHashMap oldArguments, StringInterner reference2, boolean newScope) {
        String separator;
        String alias;
        String secondIndent = BracketParser.removeSuperfluousOuterBrackets(child);
        // expression collects the names to project, second is the separator used before the next
        // name, and expressionStart collects the name(value) items for EXTEND.
        String expression = "";
        String second = "";
        String expressionStart = "";
        while (secondIndent.length() > 0) {
            int i = secondIndent.indexOf('(');
            int not = secondIndent.indexOf(',');
            // With no comma left, the whole remainder is the last item.
            if (not < 0) {
                separator = secondIndent;
                secondIndent = "";
            } else if (i < not && i >= 0) {
                int endPos;
                try {
                    NameValueResult alias2 = BracketParser.getNameAndMandatoryValueFromEscaped(secondIndent, 0);
                    endPos = alias2.getNextParsePos();
                } catch (NoOpeningBracketException e) {
                    throw new DbmsRuntimeException(300, new String[]{secondIndent}, e);
                } catch (NoClosingBracketException e2) {
                    throw new DbmsRuntimeException(300, new String[]{secondIndent}, e2);
                } catch (InvalidEscapedCharacterException e3) {
                    throw new DbmsRuntimeException(300, new String[]{secondIndent}, e3);
                } catch (MissingEscapedCharacterException e4) {
                    throw new DbmsRuntimeException(300, new String[]{secondIndent}, e4);
                }
                separator = secondIndent.substring(0, endPos);
                secondIndent = secondIndent.substring(endPos).trim();
                // After a bracketed item only a comma may follow; anything else gives error 498.
                if (secondIndent.length() > 0) {
                    if (secondIndent.charAt(0) != ',') {
                        throw new DbmsRuntimeException(498, new String[]{child, secondIndent});
                    }
                    secondIndent = secondIndent.substring(1).trim();
                }
            } else {
                // Otherwise the item runs up to the first comma.
                separator = secondIndent.substring(0, not);
                secondIndent = secondIndent.substring(not + 1).trim();
            }
            try {
                // Items with a bracket define a new attribute and are added to the EXTEND list; a
                // NoOpeningBracketException means a bare name, used unchanged.
                NameValueResult nameValue = BracketParser.getNameAndMandatoryValueFromEscaped(separator, 0);
                int save = nameValue.getNextParsePos();
                alias = nameValue.getNameValuePair().getName();
                expressionStart = new StringBuilder(String.valueOf(expressionStart)).append(expressionStart.length() > 0 ? "," : "").append(separator).toString();
                String rest = separator.substring(save).trim();
                // Text after the closing bracket of an item, such as "B(X) Y", gives error 543.
                if (rest.length() > 0) {
                    throw new DbmsRuntimeException(543, new String[]{separator, rest});
                }
            } catch (NoOpeningBracketException e5) {
                alias = separator;
            } catch (NoClosingBracketException e22) {
                throw new DbmsRuntimeException(300, new String[]{separator}, e22);
            } catch (InvalidEscapedCharacterException e32) {
                throw new DbmsRuntimeException(300, new String[]{separator}, e32);
            } catch (MissingEscapedCharacterException e42) {
                throw new DbmsRuntimeException(300, new String[]{separator}, e42);
            }
            expression = new StringBuilder(String.valueOf(expression)).append(second).append(alias).toString();
            second = ",";
        }
        // E.g. child "A, B(X+1)" gives expressionStart "B(X+1)" and expression "A,B", so the text
        // parsed is PROJECT(EXTEND(ref,(B(X+1))),(A,B)).
        return ((ExpressionWrapper2) Expression3.parse(new StringBuilder("PROJECT(EXTEND(").append(reference).append(",(").append(expressionStart).append("))").append(",(").append(expression).append("))").toString(), oldTransaction, indent, oldArguments, reference2, newScope)).getView2();
    }

    @Override
    String getName() {
        return "TRANSFORM";
    }

    /**
     * TRANSFORM is not symmetric: swapping its operands changes its meaning.
     */
    @Override
    boolean isSymmetric() {
        return false;
    }
}
