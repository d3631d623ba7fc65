package be.LORVAFEN.typeimplementations;

/**
 * <p>
 * An Object superclass for non-scalar value buffers.
 */

public abstract class NonScalarValueBuffer
extends ValueBuffer {

}
