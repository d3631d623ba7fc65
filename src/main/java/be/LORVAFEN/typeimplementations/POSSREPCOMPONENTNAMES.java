package be.LORVAFEN.typeimplementations;

/**
 * Interface defining all the constants used by the system for naming the components of the possible representations
 * for all the types of the system.
 */
public interface POSSREPCOMPONENTNAMES {
    /* Component names */
    /** @see #BEGIN @see #BEGIN_I */
    public final static String BEGIN = "BEGIN";
    /** The same as {@link #BEGIN}, but then as an identifier. */
    public final static NameIdentifier BEGIN_I = NameIdentifier.get(BEGIN);
    /**
     * This is a placeholder in the representation.
     *
     * @see POSSREPNAMES#RELATION
     */
    public final static String BODY = "BODY";
    /** @see #COUNT @see #COUNT_I */
    public final static String COUNT = "COUNT";
    /** The same as {@link #COUNT}, but then as an identifier. */
    public final static NameIdentifier COUNT_I = NameIdentifier.get(COUNT);
    /** @see #DAY @see #DAY_I */
    public final static String DAY = "DAY";
    /** The same as {@link #DAY}, but then as an identifier. */
    public final static NameIdentifier DAY_I = NameIdentifier.get(DAY);
    /** @see #DEGREES @see #DEGREES_I */
    public final static String DEGREES = "DEGREES";
    /** The same as {@link #DEGREES}, but then as an identifier. */
    public final static NameIdentifier DEGREES_I = NameIdentifier.get(DEGREES);
    /** @see #END @see #END_I */
    public final static String END = "END";
    /** The same as {@link #END}, but then as an identifier. */
    public final static NameIdentifier END_I = NameIdentifier.get(END);
    /** @see #FROM @see #FROM_I */
    public final static String FROM = "FROM";
    /** The same as {@link #FROM}, but then as an identifier. */
    public final static NameIdentifier FROM_I = NameIdentifier.get(FROM);
    /**
     * This is a placeholder in the representation.
     *
     * @see POSSREPNAMES#RELATION
     */
    public final static String HEADING = "HEADING";
    /** @see #HEX @see #HEX_I */
    public final static String HEX = "HEX";
    /** The same as {@link #HEX}, but then as an identifier. */
    public final static NameIdentifier HEX_I = NameIdentifier.get(HEX);
    /** @see #HOURS @see #HOURS_I */
    public final static String HOURS = "HOURS";
    /** The same as {@link #HOURS}, but then as an identifier. */
    public final static NameIdentifier HOURS_I = NameIdentifier.get(HOURS);
    /** @see #ISO @see #ISO_I */
    public final static String ISO = "ISO";
    /** The same as {@link #ISO}, but then as an identifier. */
    public final static NameIdentifier ISO_I = NameIdentifier.get(ISO);
    /** @see #ISOWITHNANOSECONDS @see #ISOWITHNANOSECONDS_I */
    public final static String ISOWITHNANOSECONDS = "ISOWITHNANOSECONDS";
    /** The same as {@link #ISOWITHNANOSECONDS}, but then as an identifier. */
    public final static NameIdentifier ISOWITHNANOSECONDS_I = NameIdentifier.get(ISOWITHNANOSECONDS);
    /** @see #MAG @see #MAG_I */
    public final static String MAG = "MAG";
    /** The same as {@link #MAG}, but then as an identifier. */
    public final static NameIdentifier MAG_I = NameIdentifier.get(MAG);
    /** @see #MINUTES @see #MINUTES_I */
    public final static String MINUTES = "MINUTES";
    /** The same as {@link #MINUTES}, but then as an identifier. */
    public final static NameIdentifier MINUTES_I = NameIdentifier.get(MINUTES);
    /** @see #MONTH @see #MONTH_I */
    public final static String MONTH = "MONTH";
    /** The same as {@link #MONTH}, but then as an identifier. */
    public final static NameIdentifier MONTH_I = NameIdentifier.get(MONTH);
    /**
     * Component name for nanoseconds. As a compile-time String constant its value is inlined into
     * classes that use it, so changing the text only takes effect in those classes once they are
     * recompiled.
     */
    public final static String NANOSECONDS = "NANOSECONDS";
    /**
     * Built from NANOSECONDS through NameIdentifier.get when the interface is initialized, so the
     * identifier always spells the same name as the String; code that compares identifiers should
     * use this field rather than rebuilding it from the text each time.
     */
    public final static NameIdentifier NANOSECONDS_I = NameIdentifier.get(NANOSECONDS);
    /**
     * Component name for radians. POSSREPNAMES declares RADIANS with the same text, but there it
     * names a possible representation rather than a component, so the two constants are not
     * interchangeable even though their values are equal.
     */
    public final static String RADIANS = "RADIANS";
    /**
     * Identifier form of RADIANS, derived from the String above, so renaming the String renames
     * the identifier as well.
     */
    public final static NameIdentifier RADIANS_I = NameIdentifier.get(RADIANS);
    /** @see #SCALE @see #SCALE_I */
    public final static String SCALE = "SCALE";
    /** The same as {@link #SCALE}, but then as an identifier. */
    public final static NameIdentifier SCALE_I = NameIdentifier.get(SCALE);
    /** @see #SECONDS @see #SECONDS_I */
    public final static String SECONDS = "SECONDS";
    /** The same as {@link #SECONDS}, but then as an identifier. */
    public final static NameIdentifier SECONDS_I = NameIdentifier.get(SECONDS);
    /** @see #STRING @see #STRING_I */
    public final static String STRING = "STRING";
    /** The same as {@link #STRING}, but then as an identifier. */
    public final static NameIdentifier STRING_I = NameIdentifier.get(STRING);
    /** @see #TO @see #TO_I */
    public final static String TO = "TO";
    /** The same as {@link #TO}, but then as an identifier. */
    public final static NameIdentifier TO_I = NameIdentifier.get(TO);
    /** @see #UNICODE @see #UNICODE_I */
    public final static String UNICODE = "UNICODE";
    /** The same as {@link #UNICODE}, but then as an identifier. */
    public final static NameIdentifier UNICODE_I = NameIdentifier.get(UNICODE);
    /** @see #VALUE @see #VALUE_I */
    public final static String VALUE = "VALUE";
    /** The same as {@link #VALUE}, but then as an identifier. */
    public final static NameIdentifier VALUE_I = NameIdentifier.get(VALUE);
    /** @see #YEAR @see #YEAR_I */
    public final static String YEAR = "YEAR";
    /** The same as {@link #YEAR}, but then as an identifier. */
    public final static NameIdentifier YEAR_I = NameIdentifier.get(YEAR);
    /** @see #YN @see #YN_I */
    public final static String YN = "YN";
    /** The same as {@link #YN}, but then as an identifier. */
    public final static NameIdentifier YN_I = NameIdentifier.get(YN);
}
