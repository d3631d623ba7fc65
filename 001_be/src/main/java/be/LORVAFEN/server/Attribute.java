/*
 * Describes a typed, fixed-size attribute: its name, its type, a declared size (attrIndex) and the
 * physical byte length derived from that size. The constructors check the size against the type
 * before storing anything. Parse, resolve and format calls are then delegated to the type, with
 * the declared size passed along. fitBuffer adjusts a value buffer to the attribute's byte length.
 * The OrFail variants wrap InvalidValueException in a DbmsRuntimeException that names the input
 * string, the attribute and the type.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Heading;
import be.LORVAFEN.client.TypeDeclaration;
import be.LORVAFEN.client.TypeIsScalarException;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;

import java.nio.ByteBuffer;

abstract class Attribute implements TypeDeclaration {
    private int attrIndex;
    private TypedValue attributeName;
    private int byteLength;
    private AttributeType type;

    /**
     * Uses the type's default size, so variable-length types are rejected here because they need
     * an explicit size.
     */
    Attribute(TypedValue attributeTypedValue, AttributeType type) {
        if (type.hasVariableLength()) {
            throw new DbmsRuntimeException(343l, new String[]{attributeTypedValue.getEscapedExternalRepresentation(), type.getName()});
        }
        this.attributeName = attributeTypedValue;
        this.type = type;
        this.attrIndex = type.getDefaultSize();
        this.byteLength = type.getPhysicalSize(this.attrIndex);
    }

    /**
     * The size must lie in the type's inclusive range [getMinSize, getMaxSize]. Only scalar types,
     * or ComputedAttribute subclasses, are accepted; anything else throws
     * UnsupportedAttributeTypeException.
     */
    Attribute(TypedValue attributeTypedValue, AttributeType type, int size) {
        if (size < type.getMinSize() || size > type.getMaxSize()) {
            throw new DbmsRuntimeException(103l, new String[]{attributeTypedValue.getEscapedExternalRepresentation(), Integer.toString(size), type.getName(), Integer.toString(type.getMinSize()), Integer.toString(type.getMaxSize())});
        }
        if (type.isScalar() || (this instanceof ComputedAttribute)) {
            this.attributeName = attributeTypedValue;
            this.type = type;
            this.attrIndex = size;
            this.byteLength = type.getPhysicalSize(size);
            return;
        }
        throw new UnsupportedAttributeTypeException();
    }

    /**
     * Fixed-length values are returned untouched. For variable-length values, the leading int (a
     * length prefix) must not exceed the declared size, otherwise ConstraintViolationException3 is
     * thrown. A buffer longer than byteLength has its limit cut in place. A buffer of exactly
     * byteLength is returned as is. A shorter one is copied into a zero-filled buffer of
     * byteLength; for example, 8 bytes with byteLength 12 gives 8 copied bytes followed by 4 zero
     * bytes.
     */
    final ScalarValueBuffer fitBuffer(ScalarValueBuffer svb) throws ConstraintViolationException3 {
        ByteBuffer bb = svb.getByteBuffer();
        ByteBuffer newBuffer;
        if (!this.type.hasVariableLength()) {
            return svb;
        }
        // The relative getInt moves the buffer's position forward by four bytes, and only the
        // padding branch below rewinds it.
        if (bb.getInt() > this.attrIndex) {
            newBuffer = ByteBuffer.allocate(this.byteLength);
            newBuffer.putInt(this.attrIndex);
            newBuffer.put((ByteBuffer) bb.limit(this.byteLength));
            throw new ConstraintViolationException3();
        }
        if (bb.limit() > this.byteLength) {
            bb.limit(this.byteLength);
            return new ScalarValueBuffer(bb);
        }
        if (bb.limit() >= this.byteLength) {
            return svb;
        }
        newBuffer = ByteBuffer.allocate(this.byteLength);
        newBuffer.put((ByteBuffer) bb.rewind());
        return new ScalarValueBuffer(newBuffer);
    }

    /**
     * Returns the declared size, not a position.
     */
    final int getIndex() {
        return this.attrIndex;
    }

    final TypedValue getAttributeName() {
        return this.attributeName;
    }

    @Override
    public final String getTypeName() {
        return this.type.getName();
    }

    final String getDomainName() {
        return this.attributeName.getEscapedExternalRepresentation();
    }

    final int getByteLength() {
        return this.byteLength;
    }

    final AttributeType getType() {
        return this.type;
    }

    /**
     * True when the attribute's type is an OperatorDescriptor.
     */
    final boolean isRelationType() {
        return this.type instanceof OperatorDescriptor;
    }

    @Override
    public final boolean isScalar() {
        return this.type.isScalar();
    }

    @Override
    public abstract Heading getHeading() throws TypeIsScalarException;

    final TypedValue resolveValue(String svr) throws InvalidValueException {
        return this.type.parseEscapedValue(svr, this.attrIndex);
    }

    final TypedValue resolveValueOrFail(String svr) {
        try {
            return this.type.parseEscapedValue(svr, this.attrIndex);
        } catch (InvalidValueException ive) {
            throw new DbmsRuntimeException(104l, new String[]{svr, this.attributeName.getEscapedExternalRepresentation(), this.type.getName()}, ive);
        }
    }

    final TypedValue parseValue(String str) throws InvalidValueException {
        return this.type.parseExternal(str, this.attrIndex);
    }

    final TypedValue parseValueOrFail(String str) {
        try {
            return this.type.parseExternal(str, this.attrIndex);
        } catch (InvalidValueException ive) {
            throw new DbmsRuntimeException(104l, new String[]{str, this.attributeName.getEscapedExternalRepresentation(), this.type.getName()}, ive);
        }
    }

    /**
     * The external representation is trimmed, so padding from fixed-length types does not show.
     */
    final String formatValue(TypedValue vv) {
        return this.type.toExternalRepresentation(vv).trim();
    }

    public final String toString() {
        return new StringBuilder("Attribute ").append(this.attributeName).toString();
    }
}
