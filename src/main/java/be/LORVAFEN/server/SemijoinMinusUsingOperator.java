/*
 * Compiles a semijoin-minus with a USING list as a UnionMinusExpression, whose parameters are
 * built from the three argument texts.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.SEMIMINUSUSING;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

final class SemijoinMinusUsingOperator extends SEMIMINUSUSING implements BuiltinOperator {
    private static SemijoinMinusUsingOperator INSTANCE = new SemijoinMinusUsingOperator();

    private SemijoinMinusUsingOperator() {
    }

    static SemijoinMinusUsingOperator getInstance() {
        return INSTANCE;
    }

    @Override
    public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean isGlobal, Transaction transaction, boolean isNiladicOrDyadicCall) {

        // Given arguments R, S and (A), the parameters are R, SEMIJOINUSING(R,S,(A)) and (A). The
        // using list is passed twice: inside the SEMIJOINUSING text and as its own third
        // parameter.
        LinkedList parms = new LinkedList(Arrays.asList(new String[] {(String)arguments.getFirst(), "SEMIJOINUSING(" + (String)arguments.getFirst() + "," + (String)arguments.get(1) + "," + (String)arguments.get(2) + ")", (String)arguments.get(2)}));
        // The last flag is false here, where the plain semijoin-minus passes true.
        return new UnionMinusExpression(this, parms, targetRelvarName, context, variables, isGlobal, transaction, true, isNiladicOrDyadicCall, false);
    }
}
