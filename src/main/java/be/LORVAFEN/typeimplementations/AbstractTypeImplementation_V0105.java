package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.NotFoundException;

import java.io.Externalizable;
import java.util.Iterator;

/**
 * <p>
 * The abstract superclass of all type implementations version 0105. A type
 * implementation knows the name of its type, the encoding of its values and
 * the possible representations (possreps) through which values are read and
 * written; its ordering (GT), equality (EQ) and ordinal (FIRST, LAST, NEXT,
 * PRIOR) operators are looked up through the OperatorImplementationsManager.
 * Type implementations are sent to clients in externalized form.
 */

public abstract class AbstractTypeImplementation_V0105
implements Externalizable {

    /**
     * Reads a value of the given type from its escaped external representation.
     * A text of the form <code>POSSREPNAME(...)</code> that names one of the
     * possreps of the type is read by that possrep; any other text is read by
     * the default possrep of the type.
     * <p>
     * @throws InvalidValueException if the text is no valid value of the type
     */
    public static ValueBuffer valueFromEscapedExternalRepresentation(
        AbstractTypeImplementation_V0105 typeImplementation,
        String escapedExternalRepresentation,
        Heading heading)
        throws InvalidValueException {
        // Goes through the instance method, so a subclass override of it applies here too.
        return typeImplementation.valueFromEscapedExternalRepresentation(escapedExternalRepresentation, heading);
    }

    /**
     * Null after the no-args constructor until setTypeName sets it.
     */
    private String typeName;

    /**
     * Looked up on first use; a type without ordering operator leaves it null.
     */
    private transient OperatorImplementation_V0104 orderingOperatorImplementation;
    private transient OperatorImplementation_V0104 equalityOperatorImplementation;
    /**
     * Left unset when the OrdinalOperatorImplementations constructor throws, so the lookup is
     * retried on the next call.
     */
    private transient OrdinalOperatorImplementations ordinalOperatorImplementations;

    /**
     * Constructor for externalization: the state is set by readExternal.
     */
    protected AbstractTypeImplementation_V0105() {
        super();
    }

    protected AbstractTypeImplementation_V0105(NameIdentifier typeName) {
        this(typeName.getString());
    }

    protected AbstractTypeImplementation_V0105(String typeName) {
        super();
        this.typeName = typeName;
    }

    /**
     * @return the default possible representation of the type.
     */
    public abstract PossRepImplementation getDefaultPossrepImplementation();

    /**
     * @return the number of bytes of the encoding of a value, if the type has
     *         a fixed-length encoding; -1 otherwise.
     */
    public abstract int getEncodingLength();

    /**
     * @return the equality (EQ) operator for two values of this type.
     */
    public OperatorImplementation_V0104 getEqualityOperatorImplementation() {
        // EQ is looked up with this type's name for both operands and kept once found.
        if (equalityOperatorImplementation == null)
            equalityOperatorImplementation = OperatorImplementationsManager.getInstance().getOperatorImplementationWithoutException(
                OPERATORNAMES.EQ_I,
                MyLinkedList.createList(new NameIdentifier[] {getTypeNameIdentifier(), getTypeNameIdentifier()}));
        return equalityOperatorImplementation;
    }

    /**
     * @return the ordering operator of the type: GT applied to two values of
     *         the type, which yields TRUE iff the first value comes after the
     *         second one.
     * @throws TypeIsNotOrderedException if the type has no GT operator
     */
    public OperatorImplementation_V0104 getOrderingOperatorImplementation()
        throws TypeIsNotOrderedException {
        // On NotFoundException nothing is cached, so every later call looks GT up again and throws
        // again while none exists.
        if (orderingOperatorImplementation == null) {
            try {
                orderingOperatorImplementation = OperatorImplementationsManager.getInstance().getOperatorImplementation(
                    OPERATORNAMES.GT_I,
                    MyLinkedList.createList(new NameIdentifier[] {getTypeNameIdentifier(), getTypeNameIdentifier()}));
            } catch (NotFoundException e) {
                throw new TypeIsNotOrderedException();
            }
        }
        return orderingOperatorImplementation;
    }

    /**
     * Installs the ordering operator of the type, so that it is not looked up.
     */
    protected final void setOrderingOperatorImplementation(
        OperatorImplementation_V0104 orderingOperatorImplementation) {
        // Replaces the cached operator; passing null makes the next call look GT up again.
        this.orderingOperatorImplementation = orderingOperatorImplementation;
    }

    /**
     * @return the FIRST, LAST, NEXT and PRIOR operators of the type.
     * @throws TypeIsNotOrdinalException if the type lacks one of them
     */
    public OrdinalOperatorImplementations getOrdinalOperatorImplementations()
        throws TypeIsNotOrdinalException {
        if (ordinalOperatorImplementations == null)
            ordinalOperatorImplementations = new OrdinalOperatorImplementations(getTypeNameIdentifier());
        return ordinalOperatorImplementations;
    }

    /**
     * Returns the possrep of the given name or, failing that, the possrep
     * that has a component of the given name (as THE_ operators and tuples of
     * component values name them); names are compared ignoring case.
     * <p>
     * @throws NotFoundException if the type has no such possrep
     */
    public PossRepImplementation getPossrepImplementation(String possrepName)
        throws NotFoundException {
        // A possrep name match always wins over a component name match.
        try {
            return getPossrepImplementationByPossrepName(possrepName);
        } catch (NotFoundException e) {
            // Returns the first possrep, in set iteration order, that has a component with the
            // given name.
            for (Iterator i = getPossrepImplementations().iterator(); i.hasNext();) {
                PossRepImplementation possrep = (PossRepImplementation) i.next();
                for (Iterator j = possrep.getComponentNameMap().keySet().iterator(); j.hasNext();)
                    if (((String) j.next()).equalsIgnoreCase(possrepName))
                        return possrep;
            }
            // Rethrows the original exception, whose message is the name that was sought.
            throw e;
        }
    }

    /**
     * Matches possrep names only, ignoring case, and returns the first hit in iteration order.
     */
    private PossRepImplementation getPossrepImplementationByPossrepName(String possrepName)
        throws NotFoundException {
        for (Iterator i = getPossrepImplementations().iterator(); i.hasNext();) {
            PossRepImplementation possrep = (PossRepImplementation) i.next();
            if (possrep.getPossrepName().equalsIgnoreCase(possrepName))
                return possrep;
        }
        throw new NotFoundException(possrepName);
    }

    /**
     * @return the set of all PossRepImplementations of the type.
     */
    public abstract MyReadOnlySet getPossrepImplementations();

    /**
     * @return the name of the root of the supertype chain; for a type that is
     *         not constrained, its own name.
     */
    public String getRootTypeName() {
        return getTypeName();
    }

    public final String getTypeName() {
        return typeName;
    }

    public final NameIdentifier getTypeNameIdentifier() {
        // A new lookup on each call; it relies on typeName being set.
        return NameIdentifier.get(typeName);
    }

    protected final void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * @return whether the encodings of the values differ in length.
     */
    public abstract boolean hasVariableLengthEncoding();

    /**
     * @return whether a value of this type is a value of the other type: true
     *         for the same type (names compared ignoring case).
     */
    public boolean isOfType(AbstractTypeImplementation_V0105 other) {
        // other must not be null unless it is this very object.
        return this == other || getTypeName().equalsIgnoreCase(other.getTypeName());
    }

    /**
     * @see #valueFromEscapedExternalRepresentation(AbstractTypeImplementation_V0105, String, Heading)
     */
    public ValueBuffer valueFromEscapedExternalRepresentation(
        String escapedExternalRepresentation,
        Heading heading)
        throws InvalidValueException {
        // The trimmed text is used only to recognise the possrep form; the default possrep gets
        // the untrimmed original.
        String text = escapedExternalRepresentation.trim();
        // A '(' at index 0 has no name before it, so the text goes to the default possrep. For
        // "POINT(1,2)" the index is 5.
        if (text.indexOf('(') > 0) {
            try {
                NameValueResult result = BracketParser.getNameAndMandatoryValueFromEscaped(text, 0);
                // Taken as possrep form only when the bracketed value ends the text; "P(1) x"
                // falls through to the default possrep.
                if (result.getNextParsePos() >= text.length()) {
                    // Only possrep names count here, not component names.
                    PossRepImplementation possrep = getPossrepImplementationByPossrepName(result.getNameValuePair().getKey());
                    return possrep.valueFromExternalRepresentation(result.getNameValuePair().getValue(), heading);
                }
            } catch (NotFoundException e) {
                // not the name of a possrep: the text belongs to the default possrep
            } catch (NoValueCorrespondingToNameException e) {
                // idem
            } catch (NoClosingBracketException e) {
                // idem; the default possrep reports the error
            } catch (InvalidEscapedCharacterException e) {
                // idem
            } catch (MissingEscapedCharacterException e) {
                // idem
            }
        }
        return getDefaultPossrepImplementation().valueFromExternalRepresentation(escapedExternalRepresentation, heading);
    }

    /**
     * Same as valueFromEscapedExternalRepresentation, for texts known to be
     * valid: an invalid one gives an IllegalArgumentException.
     */
    public final ValueBuffer valueFromEscapedExternalRepresentationWithoutException(
        String escapedExternalRepresentation,
        Heading heading) {
        try {
            return valueFromEscapedExternalRepresentation(escapedExternalRepresentation, heading);
        } catch (InvalidValueException e) {
            // Keeps the InvalidValueException as cause and reuses its message.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Null while the type name hasn't been set.
     */
    public String toString() {
        return typeName;
    }

}
