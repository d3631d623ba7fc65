/*
 * Builds, once at class initialization, a single sorted map from operator NameIdentifiers to their
 * generator singletons. Each key is an _I constant from OPERATORNAMES, and each value comes from
 * the static getter of a generator class, so building this map also initializes those classes.
 * Callers obtain the map through getInstance and resolve a name with getOperatorGenerator, which
 * throws NotFoundException for any name that was not registered. No comparator is given, so
 * TreeMap orders keys, and matches them on lookup, by the natural ordering of NameIdentifier
 * rather than by identity.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.NotFoundException;

import java.util.TreeMap;

/**
 * <p>
 * The TreeMap of OperatorGenerator instances that are mapped on their
 * operation name keys.
 */

public final class OperatorGenerators
extends TreeMap {

    /**
     * The singleton instance of the generators map.
     */
    private static OperatorGenerators instance = new OperatorGenerators();

    /**
     * Returns the same map to every caller. Because the class extends TreeMap, the inherited put
     * and remove stay public, and any change made through one reference is seen by all the others.
     */
    public static OperatorGenerators getInstance() {
        return instance;
    }

    /**
     * TreeMap is Serializable, so this fixed value keeps the serialized form's class version
     * stable.
     */
    private static final long serialVersionUID = 5204882981500102690L;

    /**
     * The constructor is private, so the static instance is the only one that ever exists.
     */
    private OperatorGenerators() {
        super();

        // There are 34 entries with 34 distinct names. A second put with an equal key would
        // silently replace the earlier generator, so a new registration must use a name that is
        // not already here.
        put(OPERATORNAMES.EQ_I, ScalarOperatorGenerator_EQ.getEqInstance());
        put(OPERATORNAMES.LE_I, ScalarOperatorGenerator_LE.getLeInstance());
        put(OPERATORNAMES.GE_I, ScalarOperatorGenerator_GE.getGeInstance());
        put(OPERATORNAMES.LT_I, ScalarOperatorGenerator_LT.getLtInstance());
        put(OPERATORNAMES.AFTER_I, ScalarOperatorGenerator_AFTER.getAfterInstance());
        put(OPERATORNAMES.BEFORE_I, ScalarOperatorGenerator_BEFORE.getBeforeInstance());
        put(OPERATORNAMES.CONTAINS_I, ScalarOperatorGenerator_CONTAINS.getContainsInstance());
        put(OPERATORNAMES.WITHIN_I, ScalarOperatorGenerator_WITHIN.getWithinInstance());
        put(OPERATORNAMES.BEGINS_I, ScalarOperatorGenerator_BEGINS.getBeginsInstance());
        put(OPERATORNAMES.ENDS_I, ScalarOperatorGenerator_ENDS.getEndsInstance());
        put(OPERATORNAMES.SPLITS_I, ScalarOperatorGenerator_SPLITS.getSplitsInstance());
        put(OPERATORNAMES.SPLITBY_I, ScalarOperatorGenerator_SPLITBY.getSplitbyInstance());
        put(OPERATORNAMES.MEETS_I, ScalarOperatorGenerator_MEETS.getMeetsInstance());
        put(OPERATORNAMES.MERGES_I, ScalarOperatorGenerator_MERGES.getMergesInstance());
        put(OPERATORNAMES.OVERLAPS_I, ScalarOperatorGenerator_OVERLAPS.getOverlapsInstance());
        put(OPERATORNAMES.IINTERSECT_I, ScalarOperatorGenerator_IINTERSECT.getIintersectInstance());
        put(OPERATORNAMES.IMINUS_I, ScalarOperatorGenerator_IMINUS.getIminusInstance());
        put(OPERATORNAMES.IUNION_I, ScalarOperatorGenerator_IUNION.getIunionInstance());
        put(OPERATORNAMES.SPAN_I, ScalarOperatorGenerator_SPAN.getSpanInstance());
        put(OPERATORNAMES.GAPBETWEEN_I, ScalarOperatorGenerator_GAPBETWEEN.getGapbetweenInstance());
        put(OPERATORNAMES.ISEMPTYINTERVAL_I, ScalarOperatorGenerator_ISEMPTYINTERVAL.getIsemptyintervalInstance());
        put(OPERATORNAMES.ISINFINITEINTERVAL_I, ScalarOperatorGenerator_ISINFINITEINTERVAL.getIsinfiniteintervalInstance());
        put(OPERATORNAMES.ISUPPERBOUNDED_I, ScalarOperatorGenerator_ISUPPERBOUNDED.getIsupperboundedInstance());
        put(OPERATORNAMES.ISLOWERBOUNDED_I, ScalarOperatorGenerator_ISLOWERBOUNDED.getIslowerboundedInstance());
        put(OPERATORNAMES.CONTAINSPOINT_I, ScalarOperatorGenerator_CONTAINSPOINT.getContainspointInstance());
        put(OPERATORNAMES.STARTPOINTOF_I, ScalarOperatorGenerator_STARTPOINTOF.getStartpointofInstance());
        put(OPERATORNAMES.ENDPOINTOF_I, ScalarOperatorGenerator_ENDPOINTOF.getEndpointofInstance());
        put(OPERATORNAMES.MAX_I, ScalarOperatorGenerator_MAX.getMaxInstance());
        put(OPERATORNAMES.MIN_I, ScalarOperatorGenerator_MIN.getMinInstance());
        put(OPERATORNAMES.CHOOSE_I, ScalarOperatorGenerator_CHOOSE.getChooseInstance());
        // The last four generators come from getInstance() instead of a per-name getter, but they
        // are registered in the same way.
        put(OPERATORNAMES.CONTAINST_I, CONTAINST.getInstance());
        put(OPERATORNAMES.CONTAINSTUSING_I, CONTAINSTUSING.getInstance());
        put(OPERATORNAMES.CONTAINSR_I, CONTAINSR.getInstance());
        put(OPERATORNAMES.CONTAINSRUSING_I, CONTAINSRUSING.getInstance());
    }

    /**
     * <p>
     * @param operationName the operationName to return the generator for
     * @return the operator generator for the given operationName
     * @throws NotFoundException<br>
     */
    public OperatorGenerator getOperatorGenerator(NameIdentifier operationName)
        throws NotFoundException {
        OperatorGenerator result;
        // get alone returns null for an absent key. This check turns that case into a
        // NotFoundException, so for example a lookup of GT_I throws instead of returning null.
        if (containsKey(operationName))
            result = (OperatorGenerator) get(operationName);
        else
            throw new NotFoundException();
        return result;
    }

}
