package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ExtraneousTokensException;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.SyntaxException;
import be.LORVAFEN.typeimplementations.TRANSFORM;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.MyString;
import be.LORVAFEN.util.SeparatorCommaMissingException;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Rewrites a TRANSFORM invocation as a PROJECT over an EXTEND of its relational argument.
 */
final class TransformOperator extends TRANSFORM implements BuiltinOperator {
    private static BuiltinOperator INSTANCE = new TransformOperator();

    static BuiltinOperator getInstance() {
        return INSTANCE;
    }

    private TransformOperator() {
    }

    @Override
    public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean isGlobal, Transaction transaction, boolean isNiladicOrDyadicCall) {
        // The arity is checked first so that the token reads below cannot run past the list.
        if(arguments.size() < getMinimumArgumentCount() || arguments.size() > getMaximumArgumentCount()) {
            throw new DbmsRuntimeException(581L,
                        new String[] {MyString.asCSV(arguments),getName(),Integer.toString(arguments.size()),Integer.toString(getMinimumArgumentCount()),Integer.toString(getMaximumArgumentCount())});
        }
        String listText = (String)arguments.get(1);
        String[] parsed;

        try {
            // Outer brackets are stripped before the list is split into its extend and project
            // parts.
            // parsed[0] holds the EXTEND list and parsed[1] holds the PROJECT list.
            parsed = parseExtendAndProjectLists(BracketParser.removeSuperfluousOuterBrackets(listText));
        } catch (SyntaxException e) {
            // Errors report the second token as the caller wrote it, not the stripped form.
            throw new DbmsRuntimeException(300L, new String[]{listText}, e);
        } catch (SeparatorCommaMissingException e) {
            throw new DbmsRuntimeException(498L, new String[]{listText}, e);
        } catch (ExtraneousTokensException e) {
            throw new DbmsRuntimeException(543L, new String[]{listText}, e);
        }
        // For example, TRANSFORM(R,(...)) becomes PROJECT(EXTEND(R,(e)),(p)).
        BaseExpression comp = BaseExpression.fromText("PROJECT(EXTEND(" + (String)arguments.get(0) + ",(" + parsed[0] + ")),(" + parsed[1] + "))", targetRelvarName, context, variables, isGlobal, transaction, isNiladicOrDyadicCall);
        return ((RelationDefinitionExpression)comp).getDefinition();
    }

    /**
     * Splits a TRANSFORM list such as "A, B, C(expr)" into the EXTEND list ("C(expr)") and the
     * PROJECT list ("A,B,C"): a bare name is kept as it is, a NAME(expression) element is computed
     * and then kept. Commas and brackets inside an element's brackets, and escaped characters,
     * are not separators.
     */
    private static String[] parseExtendAndProjectLists(String list) throws SyntaxException, SeparatorCommaMissingException, ExtraneousTokensException {
        StringBuilder extendList = new StringBuilder();
        StringBuilder projectList = new StringBuilder();
        int pos = 0;
        while (pos < list.length()) {
            int depth = 0;
            int open = -1;
            int close = -1;
            int end = pos;
            // find the end of this element: the first comma outside brackets
            while (end < list.length() && (depth > 0 || list.charAt(end) != ',')) {
                char c = list.charAt(end);
                if (c == BracketParser.ESCAPE) {
                    end++;
                } else if (c == '(') {
                    if (depth == 0 && open < 0)
                        open = end;
                    depth++;
                } else if (c == ')') {
                    if (depth == 0)
                        throw new ExtraneousTokensException(list.substring(end));
                    depth--;
                    if (depth == 0 && close < 0)
                        close = end;
                }
                end++;
            }
            if (depth > 0)
                throw new SyntaxException(list.substring(pos));
            String element = list.substring(pos, Math.min(end, list.length())).trim();
            if (element.length() == 0)
                throw new SyntaxException(list);
            String name;
            if (open < 0) {
                name = element;
            } else {
                name = list.substring(pos, open).trim();
                if (name.length() == 0)
                    throw new SyntaxException(element);
                // only blanks may follow the closing bracket of an element
                if (list.substring(close + 1, Math.min(end, list.length())).trim().length() > 0)
                    throw new SeparatorCommaMissingException(element);
                if (extendList.length() > 0)
                    extendList.append(',');
                extendList.append(element);
            }
            if (name.indexOf(' ') >= 0 || name.indexOf('\t') >= 0)
                throw new SeparatorCommaMissingException(name);
            if (projectList.length() > 0)
                projectList.append(',');
            projectList.append(name);
            pos = end + 1;
        }
        return new String[] { extendList.toString(), projectList.toString() };
    }
}
