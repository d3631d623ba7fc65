/*
 * Compiles a semijoin-minus call by passing a UnionMinusExpression two parameters: the left
 * operand text and the text SEMIJOIN(left,right). The right operand appears only inside that
 * SEMIJOIN text.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.SEMIMINUS;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

final class SemijoinMinusOperator extends SEMIMINUS implements BuiltinOperator {
    /**
     * Built once when the class loads. The private constructor makes getInstance always return
     * this object.
     */
    private static SemijoinMinusOperator INSTANCE = new SemijoinMinusOperator();

    private SemijoinMinusOperator() {
    }

    static SemijoinMinusOperator getInstance() {
        return INSTANCE;
    }

    @Override
    public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean isGlobal, Transaction transaction, boolean isNiladicOrDyadicCall) {

        // For example, arguments R,S give the parameters R and SEMIJOIN(R,S); the left text appears
        // twice.
        LinkedList parms = new LinkedList(Arrays.asList(new String[] {(String)arguments.getFirst(), "SEMIJOIN(" + (String)arguments.getFirst() + "," + (String)arguments.get(1) + ")"}));
        // The trailing true distinguishes this call from the USING variant, which passes false.
        return new UnionMinusExpression(this, parms, targetRelvarName, context, variables, isGlobal, transaction, true, isNiladicOrDyadicCall, true);
    }
}
