package be.LORVAFEN.typeimplementations;

/**
 * Interface defining all the constants used by the system for naming the possible representations for all the types of
 * the system.
 */
public interface POSSREPNAMES {
    /* Possible representation names defined for builtin types */
    /** An angle, containing a degrees component and a radian component. */
    public final static String ANGLE = "ANGLE";
    public final static String AVERAGE = "AVERAGE";
    /** A bigint, containing a new precision-agnostic integer. */
    public final static String BIGINT = "BIGINT";
    public final static String BITS = "BITS";
    public final static String CHAR = "CHAR";
    @Deprecated
    public final static String DECIMAL = "DECIMAL";
    public final static String DMY = "DMY";
    /** A filename, which is encoded as it's normal representation (strings). */
    public final static String FILENAME = "FILENAME";
    /** A number, encoded as a double. */
    public final static String FLOAT = "FLOAT";
    public final static String FROMTO = "FROMTO";
    public final static String HEADINGBODY = "HEADINGBODY";
    /**
     * HEX, ISO and ISOWITHNANOSECONDS share their text with POSSREPCOMPONENTNAMES, where they name
     * components rather than representations.
     */
    public final static String HEX = "HEX";
    public final static String HMS = "HMS";
    /**
     * Used as argument and return name by PLUS_INT_INT and PRIORINT_INT.
     */
    public final static String INT = "INT";
    public final static String ISO = "ISO";
    public final static String ISOWITHNANOSECONDS = "ISOWITHNANOSECONDS";
    /** A number, encoded as a long. */
    public final static String LONG = "LONG";
    public final static String MP = "MP";
    public final static String NAME = "NAME";
    public final static String RADIANS = "RADIANS";
    /** A relation. */
    public final static String RELATION = "RELATION";
    /** a scaled number representation */
    public final static String SCALEDNUMBER = "SCALEDNUMBER";
    public final static String TUPLE = "TUPLE";
    public final static String UNICODE = "UNICODE";
}
