package be.LORVAFEN.typeimplementations;

import java.io.ObjectStreamException;
import java.nio.ByteBuffer;

/**
 * <p>
 * A TypeDeclaration for a scalar type: only a type name. Interval types are
 * the scalar types whose name ends in INTERVAL, e.g. INTINTERVAL (the rule
 * TypeImplementationsManager uses to build them).
 *
 * <p>
 * Scalar type declarations are pooled by
 * {@link TypeDeclaration#getTypeDeclaration(Heading, NameIdentifier)} with a
 * null heading.
 */
public final class ScalarTypeDeclaration
extends TypeDeclaration {

    /**
     * This value must stay unchanged, or serialised declarations can no longer be read back.
     */
    private static final long serialVersionUID = -3021725372508957318L;

    /**
     * Returns the pooled declaration of the scalar type of the given name.
     *
     * @throws IllegalArgumentException
     *         if the name is RELATION or TUPLE.
     */
    static ScalarTypeDeclaration get(NameIdentifier typeNameIdentifier) {
        // The lookup and the insert happen under one lock on the shared pool, so two threads never
        // create two declarations for one name.
        synchronized (scalarTypeDeclarations) {
            ScalarTypeDeclaration result =
                (ScalarTypeDeclaration) scalarTypeDeclarations.get(typeNameIdentifier);
            if (result == null) {
                result = new ScalarTypeDeclaration(typeNameIdentifier);
                scalarTypeDeclarations.put(typeNameIdentifier, result);
            }
            return result;
        }
    }

    private final boolean intervalTyped;

    /**
     * Prefer the pooled declaration given by
     * {@link TypeDeclaration#getTypeDeclaration(Heading, NameIdentifier)}
     * with a null heading; equality does not depend on the instance.
     *
     * @throws IllegalArgumentException
     *         if the name is RELATION or TUPLE.
     */
    public ScalarTypeDeclaration(NameIdentifier typeNameIdentifier) {
        super(typeNameIdentifier);
        // A scalar declaration with a non-scalar type name would be read back as scalar by every
        // heading, so it is refused here, with the name as the message.
        if (isNonScalarType(typeNameIdentifier))
            throw new IllegalArgumentException(typeNameIdentifier.getString());
        // endsWith is case-sensitive, so only a name whose string ends in upper-case INTERVAL
        // counts. The bare name INTERVAL counts too. The flag is fixed here, once per instance.
        this.intervalTyped = typeNameIdentifier.getString().endsWith("INTERVAL"); //$NON-NLS-1$
    }

    /**
     * Any argument that is not a ScalarTypeDeclaration, including null,
     * gives false. The type names decide.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ScalarTypeDeclaration
            && getTypeNameIdentifier().equalsNameIdentifier(((ScalarTypeDeclaration) o).getTypeNameIdentifier());
    }

    @Override
    public ScalarValueBuffer getValueBuffer(ByteBuffer internalRepresentation) {
        return new ScalarValueBuffer(internalRepresentation);
    }

    @Override
    public int hashCode() {
        // Based on the name alone, as equals is, so equal declarations hash alike.
        return getTypeNameIdentifier().hashCode();
    }

    @Override
    public boolean isIntervalTyped() {
        return intervalTyped;
    }

    @Override
    public boolean isScalar() {
        return true;
    }

    /**
     * A scalar declaration matches an expected scalar declaration of the same
     * type, or of a type its own type is of (a super type).
     */
    @Override
    public boolean matchesExpectedTypeDeclaration(TypeDeclaration expectedTypeDeclaration) {
        // An expected non-scalar declaration never matches a scalar one.
        if (!expectedTypeDeclaration.isScalar())
            return false;
        // Same name is decided here without asking the manager.
        if (getTypeNameIdentifier().equalsNameIdentifier(expectedTypeDeclaration.getTypeNameIdentifier()))
            return true;
        return TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(getTypeNameIdentifier()).isOfType(
            TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(expectedTypeDeclaration.getTypeNameIdentifier()));
    }

    /**
     * A deserialised declaration is replaced by the pooled one.
     */
    private Object readResolve() throws ObjectStreamException {
        // This keeps one declaration per name: a deserialised copy becomes the pooled object of
        // that name.
        return get(getTypeNameIdentifier());
    }

    @Override
    public String toString() {
        return getTypeNameIdentifier().getString();
    }
}
