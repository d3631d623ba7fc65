package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.NotFoundException;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Declaration of the type of an attribute, variable, argument or result: a
 * type name, and for the non-scalar types (RELATION, TUPLE) a heading.
 *
 * @see ScalarTypeDeclaration
 * @see NonScalarTypeDeclaration
 */
public abstract class TypeDeclaration implements Serializable {

    private static final long serialVersionUID = 2931474418702361943L;

    /**
     * The pool of scalar type declarations, keyed by type name identifier.
     * It is declared here, before the constants below, because initialising
     * ScalarTypeDeclaration first initialises this class, whose constants
     * already use the pool. Every access synchronises on this map.
     */
    static final Map scalarTypeDeclarations = new HashMap();

    /** Declaration of the INT type. */
    public static final TypeDeclaration INT = ScalarTypeDeclaration.get(NameIdentifier.get(POSSREPNAMES.INT));

    /** Declaration of the NAME type. */
    public static final TypeDeclaration NAME = ScalarTypeDeclaration.get(TYPENAMES.NAME_I);

    /** Declaration of the STRING type. */
    public static final TypeDeclaration STRING = ScalarTypeDeclaration.get(TYPENAMES.STRING_I);

    /**
     * Returns the common sub type declaration of two declarations: the one
     * of the two whose type is of the type of the other. For non-scalar
     * declarations this is the declaration with the same type name and the
     * common sub types heading.
     *
     * @throws NotFoundException
     *         if there is no such type, e.g. for a scalar and a non-scalar
     *         declaration.
     */
    public static TypeDeclaration getCommonSubTypeDeclaration(TypeDeclaration s, TypeDeclaration t)
        throws NotFoundException {
        // Both declarations must be of the same kind. A scalar paired with a non-scalar skips both
        // branches and reaches the throw below.
        if (s.isScalar() && t.isScalar()) {
            // For the same type name, s is returned even when t is a different instance.
            if (s.getTypeNameIdentifier().equalsNameIdentifier(t.getTypeNameIdentifier()))
                return s;
            AbstractTypeImplementation_V0105 sImplementation =
                TypeImplementationsManager.getInstance().getTypeImplementation(s.getTypeNameIdentifier());
            AbstractTypeImplementation_V0105 tImplementation =
                TypeImplementationsManager.getInstance().getTypeImplementation(t.getTypeNameIdentifier());
            // If s is of t's type, s is the sub type. When neither is of the other's type, control
            // falls through to the throw.
            if (sImplementation.isOfType(tImplementation))
                return s;
            if (tImplementation.isOfType(sImplementation))
                return t;
        } else if (!s.isScalar() && !t.isScalar())
            return NonScalarTypeDeclaration.getCommonNonScalarSubTypeDeclaration(
                (NonScalarTypeDeclaration) s,
                (NonScalarTypeDeclaration) t);
        // The message names both types, separated by '/', for example "INT/STRING".
        throw new NotFoundException(
            s.getTypeNameIdentifier().getString()
            + '/'
            + t.getTypeNameIdentifier().getString());
    }

    /**
     * Returns the common super type declaration of two declarations: the one
     * of the two whose type the other is of. For non-scalar declarations this
     * is the declaration with the same type name and the common super types
     * heading.
     *
     * @throws NotFoundException
     *         if there is no such type.
     */
    public static TypeDeclaration getCommonSuperTypeDeclaration(TypeDeclaration s, TypeDeclaration t)
        throws NotFoundException {
        // This mirrors getCommonSubTypeDeclaration, with the choice in each isOfType test
        // reversed.
        if (s.isScalar() && t.isScalar()) {
            if (s.getTypeNameIdentifier().equalsNameIdentifier(t.getTypeNameIdentifier()))
                return s;
            AbstractTypeImplementation_V0105 sImplementation =
                TypeImplementationsManager.getInstance().getTypeImplementation(s.getTypeNameIdentifier());
            AbstractTypeImplementation_V0105 tImplementation =
                TypeImplementationsManager.getInstance().getTypeImplementation(t.getTypeNameIdentifier());
            // If s is of t's type, then t is the super type.
            if (sImplementation.isOfType(tImplementation))
                return t;
            if (tImplementation.isOfType(sImplementation))
                return s;
        } else if (!s.isScalar() && !t.isScalar())
            return NonScalarTypeDeclaration.getCommonNonScalarSuperTypeDeclaration(
                (NonScalarTypeDeclaration) s,
                (NonScalarTypeDeclaration) t);
        // The message uses the same "S/T" form as in getCommonSubTypeDeclaration, for example
        // "INT/STRING".
        throw new NotFoundException(
            s.getTypeNameIdentifier().getString()
            + '/'
            + t.getTypeNameIdentifier().getString());
    }

    /**
     * Returns the declaration of a type. A null heading gives the (pooled)
     * declaration of the scalar type of that name; with a heading, the type
     * name must be RELATION or TUPLE.
     *
     * @throws IllegalArgumentException
     *         if a heading is given with another type name.
     */
    public static TypeDeclaration getTypeDeclaration(Heading heading, NameIdentifier typeNameIdentifier) {
        // Scalar declarations come from the pool, so equal names give the same instance. A
        // non-scalar declaration is created anew on every call.
        if (heading == null)
            return ScalarTypeDeclaration.get(typeNameIdentifier);
        return new NonScalarTypeDeclaration(heading, typeNameIdentifier);
    }

    /**
     * Same as {@link #getTypeDeclaration(Heading, NameIdentifier)} with the
     * identifier of typeName.
     */
    public static TypeDeclaration getTypeDeclaration(Heading heading, String typeName) {
        return getTypeDeclaration(heading, NameIdentifier.get(typeName));
    }

    /**
     * RELATION and TUPLE, in any letter case, are the non-scalar types.
     */
    public static boolean isNonScalarType(String typeName) {
        return typeName.equalsIgnoreCase(POSSREPNAMES.RELATION) || typeName.equalsIgnoreCase(POSSREPNAMES.TUPLE);
    }

    /**
     * This checks the identifier's string, so it follows the same case-insensitive rule.
     */
    public static boolean isNonScalarType(NameIdentifier typeNameIdentifier) {
        return isNonScalarType(typeNameIdentifier.getString());
    }

    /**
     * Every type other than RELATION and TUPLE is scalar.
     */
    public static boolean isScalarType(String typeName) {
        return !isNonScalarType(typeName);
    }

    public static boolean isScalarType(NameIdentifier typeNameIdentifier) {
        return !isNonScalarType(typeNameIdentifier);
    }

    private final NameIdentifier typeNameIdentifier;

    /**
     * Only subclasses construct declarations. Scalar ones should be obtained through the pool, not
     * by creating new instances.
     */
    protected TypeDeclaration(NameIdentifier typeNameIdentifier) {
        this.typeNameIdentifier = typeNameIdentifier;
    }

    /**
     * Returns the name of the declared type.
     */
    public final String getTypeName() {
        return typeNameIdentifier.getString();
    }

    /**
     * Returns the name of the declared type.
     */
    public final NameIdentifier getTypeNameIdentifier() {
        return typeNameIdentifier;
    }

    /**
     * Wraps an internal representation of a value of the declared type in
     * the matching value buffer.
     */
    public abstract ValueBuffer getValueBuffer(ByteBuffer internalRepresentation);

    public abstract boolean isIntervalTyped();

    public abstract boolean isScalar();

    /**
     * Checks whether a value of this declared type may be used where a value
     * of the expected declared type is needed.
     */
    public abstract boolean matchesExpectedTypeDeclaration(TypeDeclaration expectedTypeDeclaration);
}
