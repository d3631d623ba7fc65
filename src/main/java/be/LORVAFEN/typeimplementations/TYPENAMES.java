package be.LORVAFEN.typeimplementations;

/**
 * Interface defining the identifiers used by the system for naming the built-in types. Each _I
 * constant holds the type name given by its field name. The non-scalar types are RELATION and
 * TUPLE; an interval type is named after its point type followed by INTERVAL (e.g. INTINTERVAL).
 */
public interface TYPENAMES {
    /**
     * Each constant is created once, when the interface is first used.
     */
    public static final NameIdentifier ANGLE_I = NameIdentifier.get("ANGLE"); //$NON-NLS-1$
    public static final NameIdentifier AVERAGE_I = NameIdentifier.get("AVERAGE"); //$NON-NLS-1$
    public static final NameIdentifier BIGINT_I = NameIdentifier.get("BIGINT"); //$NON-NLS-1$
    public static final NameIdentifier BITS_I = NameIdentifier.get("BITS"); //$NON-NLS-1$
    public static final NameIdentifier BOOLEAN_I = NameIdentifier.get("BOOLEAN"); //$NON-NLS-1$
    public static final NameIdentifier DATE_I = NameIdentifier.get("DATE"); //$NON-NLS-1$
    public static final NameIdentifier FILENAME_I = NameIdentifier.get("FILENAME"); //$NON-NLS-1$
    public static final NameIdentifier FLOAT_I = NameIdentifier.get("FLOAT"); //$NON-NLS-1$
    public static final NameIdentifier LONG_I = NameIdentifier.get("LONG"); //$NON-NLS-1$
    public static final NameIdentifier NAME_I = NameIdentifier.get("NAME"); //$NON-NLS-1$
    /**
     * RELATION and TUPLE are the non-scalar names. ScalarTypeDeclaration refuses them.
     */
    public static final NameIdentifier RELATION_I = NameIdentifier.get("RELATION"); //$NON-NLS-1$
    public static final NameIdentifier SCALEDNUMBER_I = NameIdentifier.get("SCALEDNUMBER"); //$NON-NLS-1$
    public static final NameIdentifier STRING_I = NameIdentifier.get("STRING"); //$NON-NLS-1$
    public static final NameIdentifier TIMEOFDAY_I = NameIdentifier.get("TIMEOFDAY"); //$NON-NLS-1$
    /**
     * An interval type has no constant here; it is recognised by its INTERVAL suffix.
     */
    public static final NameIdentifier TUPLE_I = NameIdentifier.get("TUPLE"); //$NON-NLS-1$
}
