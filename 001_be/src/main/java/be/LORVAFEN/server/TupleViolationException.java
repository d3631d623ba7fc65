/*
 * Carries the offending Tuple and uses its type-annotated printout as the message;
 * AbstractAssignment reports it as error 421 together with the relvar name.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;

final class TupleViolationException extends ServerException2 {

    private static final long serialVersionUID = 5192330678127717922L;

    private Tuple tuple;

    TupleViolationException(Tuple tuple) {
        super(tuple.printValueWithTypeNames());
        this.tuple = tuple;
    }

    final Tuple getTuple() {
        return tuple;
    }
}
