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
    public RelationalOperation create(LinkedList tokens, NameIdentifier contextName, ContextChain parentChain, HashMap queryLocalDefs, boolean isGlobal, Transaction transaction, boolean isNiladicOrDyadicCall) {
        // The arity is checked first so that the token reads below cannot run past the list.
        if(tokens.size() < getMinimumArgumentCount() || tokens.size() > getMaximumArgumentCount()) {
            throw new DbmsRuntimeException(581L,
                        new String[] {MyString.asCSV(tokens),getName(),Integer.toString(tokens.size()),Integer.toString(getMinimumArgumentCount()),Integer.toString(getMaximumArgumentCount())});
        }
        String errText = (String)tokens.get(1);
        String[] parsed;

        try {
            // Outer brackets are stripped before the list is split into its extend and project
            // parts.
            String errText1 = BracketParser.removeSuperfluousOuterBrackets(errText);
            // parsed[0] holds the EXTEND list and parsed[1] holds the PROJECT list.
            parsed = parseExtendAndProjectLists(errText1);
        } catch (SyntaxException e) {
            // Errors report the second token as the caller wrote it, not the stripped form.
            throw new DbmsRuntimeException(300L, new String[]{errText}, e);
        } catch (SeparatorCommaMissingException e) {
            throw new DbmsRuntimeException(498L, new String[]{errText}, e);
        } catch (ExtraneousTokensException e) {
            throw new DbmsRuntimeException(543L, new String[]{errText}, e);
        }
        // For example, TRANSFORM(R,(...)) becomes PROJECT(EXTEND(R,(e)),(p)).
        BaseExpression comp = BaseExpression.fromText("PROJECT(EXTEND(" + (String)tokens.get(0) + ",(" + parsed[0] + ")),(" + parsed[1] + "))", contextName, parentChain, queryLocalDefs, isGlobal, transaction, isNiladicOrDyadicCall);
        return ((RelationDefinitionExpression)comp).getDefinition();
    }
}
