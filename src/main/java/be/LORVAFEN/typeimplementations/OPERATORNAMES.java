/*
 * Holds the operator names of the language as String constants and, for many of them, a
 * NameIdentifier obtained once through NameIdentifier.get. The String forms are compile-time
 * constants, so the compiler copies them into the classes that use them. Each _I field is instead
 * set when the interface is initialized, so the first read of any _I field runs every
 * NameIdentifier.get call in this interface. OperatorGenerators uses the _I fields as its map
 * keys.
 */
package be.LORVAFEN.typeimplementations;

/**
 * Holds constants only, with no methods. Every field of an interface is implicitly public, static
 * and final, so the modifiers written here add nothing.
 */
public interface OPERATORNAMES {

    /**
     * Each name that needs an identifier is declared as a pair: the String, then an _I field built
     * from that same String. The two fields therefore cannot drift apart as long as the _I
     * initializer keeps referring to the String constant rather than repeating the literal.
     */
    public static final String AFTER = "AFTER";
    public static final NameIdentifier AFTER_I = NameIdentifier.get(AFTER);
    /**
     * AGGREGATE has no _I partner, like DELETES, EXTEND, GROUP and the other String-only names
     * below. A caller needing a NameIdentifier for one of them must call NameIdentifier.get
     * itself.
     */
    public static final String AGGREGATE = "AGGREGATE";
    public static final String BEFORE = "BEFORE";
    public static final NameIdentifier BEFORE_I = NameIdentifier.get(BEFORE);
    public static final String BEGINS = "BEGINS";
    public static final NameIdentifier BEGINS_I = NameIdentifier.get(BEGINS);
    public static final String CHOOSE = "CHOOSE";
    public static final NameIdentifier CHOOSE_I = NameIdentifier.get(CHOOSE);
    public static final String CONTAINS = "CONTAINS";
    public static final NameIdentifier CONTAINS_I = NameIdentifier.get(CONTAINS);
    public static final String CONTAINSPOINT = "CONTAINSPOINT";
    public static final NameIdentifier CONTAINSPOINT_I = NameIdentifier.get(CONTAINSPOINT);
    public static final String CONTAINSR = "CONTAINSR";
    public static final NameIdentifier CONTAINSR_I = NameIdentifier.get(CONTAINSR);
    public static final String CONTAINSRUSING = "CONTAINSRUSING";
    public static final NameIdentifier CONTAINSRUSING_I = NameIdentifier.get(CONTAINSRUSING);
    public static final String CONTAINST = "CONTAINST";
    public static final NameIdentifier CONTAINST_I = NameIdentifier.get(CONTAINST);
    public static final String CONTAINSTUSING = "CONTAINSTUSING";
    public static final NameIdentifier CONTAINSTUSING_I = NameIdentifier.get(CONTAINSTUSING);
    public static final String DELETES = "DELETES";
    public static final String DELETESBAC = "DELETESBAC";
    public static final String DELETESSAC = "DELETESSAC";
    public static final String DIVIDEBYPER = "DIVIDEBYPER";
    public static final String ENDPOINTOF = "ENDPOINTOF";
    public static final NameIdentifier ENDPOINTOF_I = NameIdentifier.get(ENDPOINTOF);
    public static final String ENDS = "ENDS";
    public static final NameIdentifier ENDS_I = NameIdentifier.get(ENDS);
    /**
     * EQ_I is the key under which OperatorGenerators registers its EQ generator. LE, GE and LT are
     * registered the same way.
     */
    public static final String EQ = "EQ";
    public static final NameIdentifier EQ_I = NameIdentifier.get(EQ);
    public static final String EXTEND = "EXTEND";
    public static final String FIRST = "FIRST";
    public static final String GAPBETWEEN = "GAPBETWEEN";
    public static final NameIdentifier GAPBETWEEN_I = NameIdentifier.get(GAPBETWEEN);
    public static final String GE = "GE";
    public static final NameIdentifier GE_I = NameIdentifier.get(GE);
    public static final String GROUP = "GROUP";
    /**
     * GT has an _I field, but OperatorGenerators registers no generator under GT_I, so a lookup of
     * GT_I there throws NotFoundException.
     */
    public static final String GT = "GT";
    public static final NameIdentifier GT_I = NameIdentifier.get(GT);
    public static final String GTCLOSE = "GTCLOSE";
    public static final String IINTERSECT = "IINTERSECT";
    public static final NameIdentifier IINTERSECT_I = NameIdentifier.get(IINTERSECT);
    public static final String IMINUS = "IMINUS";
    public static final NameIdentifier IMINUS_I = NameIdentifier.get(IMINUS);
    public static final String INSERTS = "INSERTS";
    public static final String INSERTSBAC = "INSERTSBAC";
    public static final String INSERTSSAC = "INSERTSSAC";
    public static final String INTERSECT = "INTERSECT";
    public static final String INTERSECTUSING = "INTERSECTUSING";
    public static final String ISEMPTYINTERVAL = "ISEMPTYINTERVAL";
    public static final NameIdentifier ISEMPTYINTERVAL_I = NameIdentifier.get(ISEMPTYINTERVAL);
    /**
     * Although it is marked deprecated, ISINFINITEINTERVAL_I is still put into OperatorGenerators,
     * so lookups by this name keep working. Removing these two fields means removing that
     * registration as well.
     */
    @Deprecated
    public static final String ISINFINITEINTERVAL = "ISINFINITEINTERVAL";
    @Deprecated
    public static final NameIdentifier ISINFINITEINTERVAL_I = NameIdentifier.get(
        ISINFINITEINTERVAL);
    public static final String ISLOWERBOUNDED = "ISLOWERBOUNDED";
    public static final NameIdentifier ISLOWERBOUNDED_I = NameIdentifier.get(ISLOWERBOUNDED);
    public static final String ISUPPERBOUNDED = "ISUPPERBOUNDED";
    public static final NameIdentifier ISUPPERBOUNDED_I = NameIdentifier.get(ISUPPERBOUNDED);
    public static final String IUNION = "IUNION";
    public static final NameIdentifier IUNION_I = NameIdentifier.get(IUNION);
    public static final String JOIN = "JOIN";
    public static final String JOINUSING = "JOINUSING";
    public static final String LAST = "LAST";
    public static final String LE = "LE";
    public static final NameIdentifier LE_I = NameIdentifier.get(LE);
    public static final String LEFTJOIN = "LEFTJOIN";
    public static final String LEFTJOINUSING = "LEFTJOINUSING";
    public static final String LENGTH = "LENGTH";
    public static final NameIdentifier LENGTH_I = NameIdentifier.get(LENGTH);
    public static final String LT = "LT";
    public static final NameIdentifier LT_I = NameIdentifier.get(LT);
    /**
     * MAX_I and MIN_I are also generator keys in OperatorGenerators, unlike the String-only
     * aggregate-style names such as SUMMARIZEBY.
     */
    public static final String MAX = "MAX";
    public static final NameIdentifier MAX_I = NameIdentifier.get(MAX);
    public static final String MEETS = "MEETS";
    public static final NameIdentifier MEETS_I = NameIdentifier.get(MEETS);
    public static final String MERGES = "MERGES";
    public static final NameIdentifier MERGES_I = NameIdentifier.get(MERGES);
    public static final String MIN = "MIN";
    public static final NameIdentifier MIN_I = NameIdentifier.get(MIN);
    public static final String MINUS = "MINUS";
    public static final String MINUSUSING = "MINUSUSING";
    public static final String NEXT = "NEXT";
    public static final String OVERLAPS = "OVERLAPS";
    public static final NameIdentifier OVERLAPS_I = NameIdentifier.get(OVERLAPS);
    public static final String PACK = "PACK";
    public static final String PRIOR = "PRIOR";
    public static final String PROJECT = "PROJECT";
    public static final String RENAME = "RENAME";
    public static final String RESTRICT = "RESTRICT";
    public static final String SEMIJOIN = "SEMIJOIN";
    public static final String SEMIJOINUSING = "SEMIJOINUSING";
    public static final String SEMIMINUS = "SEMIMINUS";
    public static final String SEMIMINUSUSING = "SEMIMINUSUSING";
    public static final String SPAN = "SPAN";
    public static final NameIdentifier SPAN_I = NameIdentifier.get(SPAN);
    public static final String SPLITBY = "SPLITBY";
    public static final NameIdentifier SPLITBY_I = NameIdentifier.get(SPLITBY);
    public static final String SPLITS = "SPLITS";
    public static final NameIdentifier SPLITS_I = NameIdentifier.get(SPLITS);
    public static final String STARTPOINTOF = "STARTPOINTOF";
    public static final NameIdentifier STARTPOINTOF_I = NameIdentifier.get(STARTPOINTOF);
    public static final String SUMMARIZEBY = "SUMMARIZEBY";
    public static final String TCLOSE = "TCLOSE";
    /**
     * TRANSACTION is deprecated and has only a String form, so it takes no part in generator
     * lookup.
     */
    @Deprecated
    public static final String TRANSACTION = "TRANSACTION";
    public static final String TRANSFORM = "TRANSFORM";
    public static final String UNGROUP = "UNGROUP";
    public static final String UNION = "UNION";
    public static final String UNIONUSING = "UNIONUSING";
    public static final String UNPACK = "UNPACK";
    /**
     * WITHIN_I is the last identifier in the list. The remaining XMINUS names are String-only.
     */
    public static final String WITHIN = "WITHIN";
    public static final NameIdentifier WITHIN_I = NameIdentifier.get(WITHIN);
    public static final String XMINUS = "XMINUS";
    public static final String XMINUSUSING = "XMINUSUSING";

}
