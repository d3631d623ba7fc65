package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.NotFoundException;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashSet;

/**
 * <p>
 * A TypeDeclaration for a non-scalar type, given a non-scalar Heading object
 * value.
 */

public final class NonScalarTypeDeclaration
extends TypeDeclaration {

    /**
     * The default key set: a single key made of all attributes of the heading.
     */
    private static HashSet buildDefaultKeySet(Heading heading) {
        // The default key set has exactly one key, made of every attribute name in the heading, so
        // a relation with no declared keys is keyed on its whole heading.
        HashSet result = new HashSet();
        result.add(new KeyDef(heading.getAttributeNameIdentifiers(), false));
        return result;
    }

    /**
     * <p>
     * This function yields a commonNonScalarSubTypeDeclaration for the two
     * specified non-scalarTypeDeclarations. To this end, it verifies if the
     * definitions have the same
     * equalTypeNameIdentifier.<br>
     * If this is the case, the equalTypeNameIdentifier and respectively the
     * commonSubTypesHHeading of the
     * specified non-scalarTypeDeclarations are used for the creation of the
     * yielded commonNonScalarSubTypeDeclaration.<br>
     * If not possible, a NotFoundException is thrown.
     * 
     * <p>
     * @return a commonNonScalarSubTypeDeclaration
     * @param s the first non-scalarTypeDeclaration<br>
     * @param t the second non-scalarTypeDeclaration<br>
     * @throws NotFoundException<br>
     */
    public static TypeDeclaration getCommonNonScalarSubTypeDeclaration(
        NonScalarTypeDeclaration s,
        NonScalarTypeDeclaration t)
        throws NotFoundException {

        // Only two declarations with the same type name can combine (both RELATION or both TUPLE).
        // How the headings are merged is left to Heading.
        NameIdentifier equalTypeNameIdentifier = s.getTypeNameIdentifier();
        if (equalTypeNameIdentifier.equalsNameIdentifier(
            t.getTypeNameIdentifier()))
            return getTypeDeclaration(Heading.getCommonSubTypesHHeading(
                s.getHeading(),
                t.getHeading()),
                equalTypeNameIdentifier);
        // The message names both types, separated by '/', for example "RELATION/TUPLE".
        throw new NotFoundException(
            s.getTypeNameIdentifier().getString()
            + '/'
            + t.getTypeNameIdentifier().getString());
    }

    /**
     * <p>
     * This function yields a commonNonScalarSuperTypeDeclaration for the two
     * specified non-scalarTypeDeclarations. To this end, it verifies if the
     * definitions have the same
     * equalTypeNameIdentifier.<br>
     * If this is the case, the equalTypeNameIdentifier and respectively the
     * commonSuperTypesHHeading of the
     * specified non-scalarTypeDeclarations are used for the creation of the
     * yielded commonNonScalarSuperTypeDeclaration.<br>
     * If not possible, a NotFoundException is thrown.
     * 
     * <p>
     * @throws NotFoundException<br>
     */
    public static TypeDeclaration getCommonNonScalarSuperTypeDeclaration(
        NonScalarTypeDeclaration s,
        NonScalarTypeDeclaration t)
        throws NotFoundException {
        NameIdentifier equalTypeNameIdentifier = s.getTypeNameIdentifier();
        if (equalTypeNameIdentifier.equalsNameIdentifier(
            t.getTypeNameIdentifier()))
            return getTypeDeclaration(Heading.getCommonSuperTypesHHeading(
                s.getHeading(),
                t.getHeading()),
                equalTypeNameIdentifier);
        throw new NotFoundException(
            s.getTypeNameIdentifier().getString()
            + '/'
            + t.getTypeNameIdentifier().getString());
    }

    /**
     * Integer.MIN_VALUE means "not computed yet". If heading.hashCode() itself returns MIN_VALUE,
     * the hash is recomputed on every call, which gives the same result.
     */
    private int cachedHashCode = Integer.MIN_VALUE;
    private final Heading heading;
    private Collection keySpecifications;
    private String relationPredicate;

    /**
     * <p>
     * @throws IllegalArgumentException<br>
     */
    @Deprecated
    public NonScalarTypeDeclaration(Heading heading, String typeName) {
        this(heading, NameIdentifier.get(typeName));
    }

    /**
     * @throws IllegalArgumentException<br>
     */
    @Deprecated
    public NonScalarTypeDeclaration(
        Heading heading,
        String typeName,
        Collection keySpecifications,
        String relationPredicate) {
        this(
            heading,
            NameIdentifier.get(typeName),
            keySpecifications,
            relationPredicate);
    }

    public NonScalarTypeDeclaration(Heading heading, NameIdentifier typeName) {
        this(heading, typeName, buildDefaultKeySet(heading), "");
    }

    /**
     * @throws IllegalArgumentException<br>
     */
    public NonScalarTypeDeclaration(
        Heading heading,
        NameIdentifier typeName,
        Collection keySpecifications,
        String relationPredicate) {
        super(typeName);
        // Only RELATION and TUPLE are accepted here, in any letter case. Any other name throws
        // IllegalArgumentException with that name as its message.
        if (typeName.getString().equalsIgnoreCase("RELATION")
            || typeName.getString().equalsIgnoreCase("TUPLE")) {
            this.heading = heading;
            // Only relations keep key specifications. For a TUPLE this field is null, so
            // getKeySpecifications() returns null for tuples.
            this.keySpecifications =
                typeName.getString().equalsIgnoreCase(
                    "RELATION") ? keySpecifications : null;
            // The predicate must not be null, because intern() is called on it. The two-argument
            // constructor passes "".
            this.relationPredicate = relationPredicate.intern();
        } else
            throw new IllegalArgumentException(typeName.getString());
    }

    /**
     * Any argument that is not a NonScalarTypeDeclaration, including null, gives false.
     */
    public boolean equals(Object o) {
        boolean result;
        if (o instanceof NonScalarTypeDeclaration)
            if (equalsNonScalarTypeDeclaration(
                (NonScalarTypeDeclaration) o))
                result = true;
            else
                result = false;
        else
            result = false;
        return result;
    }

    public boolean equalsNonScalarTypeDeclaration(
        NonScalarTypeDeclaration nonScalarTypeDeclaration) {
        boolean result;
        // The cached hash is compared first as a cheap rejection. Then the type name is compared
        // ignoring case, and only then the heading.
        if (hashCode() == nonScalarTypeDeclaration.hashCode()
            && getTypeNameIdentifier().getString().equalsIgnoreCase(
                nonScalarTypeDeclaration.getTypeNameIdentifier().getString()))
            result = heading.equalsHeading(nonScalarTypeDeclaration.heading);
        else
            result = false;
        return result;
    }

    public final Heading getHeading() {
        return heading;
    }

    public final Collection getKeySpecifications() {
        return keySpecifications;
    }

    public final String getRelationPredicate() {
        return relationPredicate;
    }

    public NonScalarValueBuffer getValueBuffer(
        ByteBuffer internalRepresentation) {
        String typeNameIdentifierString = getTypeNameIdentifier().getString();
        // 80187304 is "TUPLE".hashCode(). The equals() below still guards against collisions, and
        // that check is case-sensitive. Every other name gets a RelationBuffer.
        switch (typeNameIdentifierString.hashCode()) {
            case 80187304:
                if (typeNameIdentifierString.equals("TUPLE"))
                    return new TupleBuffer(heading, internalRepresentation);
                break;
        }
        return new RelationBuffer(
            heading,
            internalRepresentation);
    }

    /**
     * The hash depends only on the heading and is computed once. Equal declarations need equal
     * headings, so they also get equal hashes.
     */
    public int hashCode() {
        int result;
        if (cachedHashCode == Integer.MIN_VALUE)
            cachedHashCode = result = heading.hashCode();
        else
            result = cachedHashCode;
        return result;
    }

    public boolean isIntervalTyped() {
        return false;
    }

    public final boolean isScalar() {
        return false;
    }

    public boolean matchesExpectedTypeDeclaration(TypeDeclaration expectedTypeDeclaration) {
        boolean result;
        // The && order matters: the cast below is reached only after the type names have matched.
        if (getTypeNameIdentifier().getString().equalsIgnoreCase(
            expectedTypeDeclaration.getTypeNameIdentifier().getString())
            && getHeading().isNonScalarSubTypeOf(
                ((NonScalarTypeDeclaration) expectedTypeDeclaration)
                    .getHeading()))
            result = true;
        else
            result = false;
        return result;
    }

    public String toString() {
        return getTypeNameIdentifier().getString() + getHeading().toString();
    }
}
