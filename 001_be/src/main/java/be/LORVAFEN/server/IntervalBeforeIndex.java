/*
 * Operator with a caller-given name and BOOLEAN result type whose evaluation wraps the given
 * less-than implementation in an IntervalBeforeOperatorImplementation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;

final class IntervalBeforeIndex extends Operator {

    IntervalBeforeIndex(String name, OperatorImplementation ltimpl, int datetypelength, String rangecmpname) {
        super(name,new IntervalBeforeOperatorImplementation(ltimpl,datetypelength,rangecmpname),
                                        ServerEngine.getBuiltinType("BOOLEAN",null));
    }

}
