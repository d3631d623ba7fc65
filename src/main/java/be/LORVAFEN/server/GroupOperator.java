/*
 * Compiles a grouped aggregation by rewriting it as GROUP, EXTEND with AGGREGATE, PROJECT and
 * UNGROUP text, then parsing that text. The first argument is the operand, which is parsed first
 * only to learn its heading. The bracketed second argument lists the grouping columns, and every
 * other attribute is grouped into one helper attribute. The third argument is aggregated over that
 * helper attribute. Helper names are lengthened until they clash with none of the operand's
 * attributes.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.SUMMARIZEBY;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

final class GroupOperator extends SUMMARIZEBY implements BuiltinOperator {
    private static BuiltinOperator INSTANCE = new GroupOperator();

    private GroupOperator() {
    }

    static BuiltinOperator getInstance() {
        return INSTANCE;
    }

    @Override
    public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean isGlobal, Transaction transaction, boolean isNiladicOrDyadicCall) {
        // The operand is parsed here only for its heading, so definitions made while parsing go to
        // a separate map and not to variables.
        HashMap throwawayQueryLocalDefs = new HashMap();
        BaseExpression operand = BaseExpression.fromText((String) arguments.getFirst(), targetRelvarName, context, throwawayQueryLocalDefs, isGlobal, transaction, isNiladicOrDyadicCall);
        // This is a copy, so removing the grouping columns below does not alter the set the
        // heading returned.
        Set attrNameIdentifiers = new HashSet(((NonScalarTypeDeclaration) operand.getReturnTypeDeclaration()).getHeading().getAttributeNameIdentifiers());
        String compositeAttrNameWithValue = (String) arguments.get(1);
        // The second argument must start with an open bracket; otherwise error 332 is raised.
        if (compositeAttrNameWithValue.charAt(0) != '(') {
            throw new DbmsRuntimeException(332L, new Object[]{compositeAttrNameWithValue});
        }
        NameValueResult r;
        try {
            // Any of the four parser failures becomes error 300, which carries the argument text
            // and the cause.
            r = BracketParser.getNameAndMandatoryValueFromEscaped(compositeAttrNameWithValue, 0);
        } catch (NoValueCorrespondingToNameException e) {
            throw new DbmsRuntimeException(300L, new String[]{compositeAttrNameWithValue}, e);
        } catch (NoClosingBracketException e) {
            throw new DbmsRuntimeException(300L, new String[]{compositeAttrNameWithValue}, e);
        } catch (InvalidEscapedCharacterException e) {
            throw new DbmsRuntimeException(300L, new String[]{compositeAttrNameWithValue}, e);
        } catch (MissingEscapedCharacterException e) {
            throw new DbmsRuntimeException(300L, new String[]{compositeAttrNameWithValue}, e);
        }
        String nonCompositeAttrNameWithValue = (String) arguments.get(2);
        // prefix underscores until the helper names do not clash with the operand's attributes
        NameIdentifier internalName = NameIdentifier.get("_INTRNLNAME");
        // For example, if the operand already has an attribute _INTRNLNAME, the next candidate is
        // __INTRNLNAME, and so on until one is free.
        for (; attrNameIdentifiers.contains(internalName); internalName = NameIdentifier.get("_" + internalName.getString())) {
        }
        NameIdentifier aggregateName = NameIdentifier.get("_AGGRNAME");
        for (; attrNameIdentifiers.contains(aggregateName); aggregateName = NameIdentifier.get("_" + aggregateName.getString())) {
        }
        // Only the bracketed value is used; the name part of the pair is not read here.
        String columns = r.getNameValuePair().getValue();
        String column;
        boolean substituteUngroupingPlus = false;
        // Splits the column text on commas and trims each column. A column not among the operand's
        // attributes raises error 334 with the operand's attribute names. Because each column is
        // removed once found, naming a column twice also raises 334. Empty column text groups
        // every attribute and projects onto the aggregate alone.
        while (columns.length() > 0) {
            int commaIndex = columns.indexOf(',');
            if (commaIndex >= 0) {
                column = columns.substring(0, commaIndex).trim();
                columns = columns.substring(commaIndex + 1).trim();
            } else {
                column = columns.trim();
                columns = "";
            }
            NameIdentifier cni = NameIdentifier.get(column);
            if (!attrNameIdentifiers.contains(cni)) {
                throw new DbmsRuntimeException(334L, new Object[]{cni, ((NonScalarTypeDeclaration) operand.getReturnTypeDeclaration()).getHeading().getAttributeNameIdentifiers()});
            }
            attrNameIdentifiers.remove(cni);
            substituteUngroupingPlus = true;
        }
        // For an operand R with attributes A, B and C and columns "A", the text becomes
        // GROUP(R,_INTRNLNAME(B,C)). B and C come in the set's iteration order.
        String unitedAttrsNameIdentifiers = "GROUP(" + (String) arguments.get(0) + "," + internalName + "(";
        String commaTemp = "";
        for (NameIdentifier ani : (Set<NameIdentifier>) attrNameIdentifiers) {
            unitedAttrsNameIdentifiers += commaTemp + ani.getString();
            commaTemp = ",";
        }
        String grouped = unitedAttrsNameIdentifiers + "))";
        String nonNamedAggregateValue = "(" + aggregateName + "(AGGREGATE(" + internalName + "," + nonCompositeAttrNameWithValue + ")))";
        String extended = "EXTEND(" + grouped + "," + nonNamedAggregateValue + ")";
        // Continuing the example, the projection list is _AGGRNAME,A; with no columns it is
        // _AGGRNAME only.
        String aggregateValue = substituteUngroupingPlus ? aggregateName + "," + r.getNameValuePair().getValue() : aggregateName.toString();
        String projected = "PROJECT(" + extended + ",(" + aggregateValue + "))";
        // Only this final parse receives the caller's variables map. The result is
        // UNGROUP(PROJECT(EXTEND(...),(_AGGRNAME,A)),(_AGGRNAME)).
        BaseExpression ungrouped = BaseExpression.fromText("UNGROUP(" + projected + ",(" + aggregateName + "))", targetRelvarName, context, variables, isGlobal, transaction, isNiladicOrDyadicCall);
        return ((RelationDefinitionExpression) ungrouped).getDefinition();
    }
}
