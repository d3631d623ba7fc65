/*
 * Scalar-typed Attribute: both constructors pass their arguments straight to Attribute, and
 * getHeading never returns, throwing TypeIsScalarException on every call.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Heading;
import be.LORVAFEN.client.TypeIsScalarException;

/*
    An attribute of scalar type; it has no heading.
*/

final class Component extends Attribute {

    Component(TypedValue value, AttributeType type) {
        super(value, type);
    }

    Component(TypedValue value, AttributeType type, int byteLength) {
        super(value, type, byteLength);
    }

    public Heading getHeading() throws TypeIsScalarException {
        throw new TypeIsScalarException();
    }
}
