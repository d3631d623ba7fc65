/*
 * Compiles a semijoin with a USING list as a JoinInvocation of the left operand, the right operand
 * and the using list. Both operands are parsed first for their headings. A right operand with
 * attributes the left lacks is wrapped in a PROJECT onto the shared attributes.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.SEMIJOINUSING;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

final class SemijoinUsingOperator extends SEMIJOINUSING implements BuiltinOperator {
    private static SemijoinUsingOperator INSTANCE = new SemijoinUsingOperator();

    private SemijoinUsingOperator() {
    }

    static SemijoinUsingOperator getInstance() {
        return INSTANCE;
    }

    @Override
    public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean isGlobal, Transaction transaction, boolean isNiladicOrDyadicCall) {

        String rt = (String) arguments.get(1);
        // The right operand is parsed before the left one, and both parses share the caller's
        // variables map.
        BaseExpression r2 = BaseExpression.fromText(rt, targetRelvarName, context, variables, isGlobal, transaction, isNiladicOrDyadicCall);
        NonScalarTypeDeclaration tr2 = (NonScalarTypeDeclaration)r2.getReturnTypeDeclaration();
        Heading h2 = tr2.getHeading();
        String lt = (String)arguments.getFirst();
        BaseExpression r1 = BaseExpression.fromText(lt, targetRelvarName, context, variables, isGlobal, transaction, isNiladicOrDyadicCall);
        NonScalarTypeDeclaration tr1 = (NonScalarTypeDeclaration)r1.getReturnTypeDeclaration();
        Heading h1 = tr1.getHeading();
        Set universal = h1.getAttributeNameIdentifiers();
        // Only the two headings decide the projection; the using list in the third argument plays
        // no part in it.
        if (!universal.containsAll(h2.getAttributeNameIdentifiers())) {
            // restrict the right operand to the attributes it shares with the left one
            Iterator iter = universal.iterator();
            String newT = "";
            String commaT = "";
            // Keeps the left attributes that the right heading also has, in the left set's order.
            // For example, left {A,B} and right {B,C} turn S into PROJECT(S,(B)).
            while (iter.hasNext()) {
                NameIdentifier name2Identifier = (NameIdentifier) iter.next();
                if (h2.containsAttribute(name2Identifier)) {
                    newT += commaT + name2Identifier;
                    commaT = ",";
                }
            }
            rt = "PROJECT(" + rt + ",(" + newT + "))";
        }
        // The using list is passed through as the third parameter exactly as written.
        LinkedList parms = new LinkedList(Arrays.asList(new String[] {(String)arguments.getFirst(), rt, (String)arguments.get(2)}));
        // The final false marks the USING form, where the plain semijoin passes true.
        return new JoinInvocation(this, parms, targetRelvarName, context, variables, isGlobal, transaction, isNiladicOrDyadicCall, false);
    }
}
