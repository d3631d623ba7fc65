/*
 * Exception whose message is the incompatible tuple rendered in its external form under the given
 * heading, so a catcher can report the tuple through getMessage.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsTupleImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.TupleBuffer;

final class TupleConversionException extends FormattedException {
    private static final long serialVersionUID = 5192330678127717922L;

    TupleConversionException(TupleBuffer incompatibleTuple, Heading heading) {
        super(DbmsTupleImplementation.getInstance().valueToExternalRepresentation(incompatibleTuple, heading));
    }
}
