/*
 * Holds what every relation variable shares: a name Value, a predicate text, a heading, error
 * specifications indexed by code, and a list of error rules. Statistic lookups such as average,
 * frequency and long value go through getAttribute, which subclasses supply along with storage,
 * search and tuple maintenance. The lock and transaction hooks are final and do nothing. The
 * static helpers build a heading from name Values and check error specifications against a heading
 * before a relvar is built.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableTreeMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

abstract class Relvar extends RelvarBase implements PredicateLookup {
    private Value relvarName;

    private String predicate;

    private KeyIndex heading;

    /**
     * Keyed by each specification's code as a Long. A later specification with the same code
     * replaces an earlier one.
     */
    private Map errorsByCode;

    private List errorRules;

    final String getPredicate() {
        return predicate;
    }

    final KeyIndex getHeading() {
        return heading;
    }

    abstract Condition createCursor(SessionState ss);

    final double getAverageOf(String attributeName) throws NotFoundException {
        return getAttribute(attributeName).getAverage();
    }

    abstract long getCount();

    final double getFrequencyOf(String attributeName) throws NotFoundException {
        return getAttribute(attributeName).getFrequency();
    }

    final Map getErrorsByCode() {
        return errorsByCode;
    }

    final Value getRelvarName() {
        return relvarName;
    }

    final String getRelvarNameValue() {
        return relvarName.getStringValue();
    }

    final long getLongValue(String attributeName) throws NotFoundException {
        return getAttribute(attributeName).getLongValue();
    }

    abstract String getKindName();

    abstract String getDescription();

    /**
     * The lock and transaction hooks are final no-ops, so no subclass can attach behavior to them.
     */
    @Override
    final void lockForRead(SessionState ss, boolean writeAccess) {
    }

    @Override
    final void lockForWrite(SessionState ss, boolean checkPermissions) {
    }

    @Override
    final void onBegin(SessionState ss) {
    }

    @Override
    final void onCommit(SessionState ss) {
    }

    @Override
    final void onRollback(SessionState ss) {
    }

    /**
     * Scalar attributes are returned as Attribute2. All others are cast to ComputedAttribute and
     * wrapped. An unknown name raises EngineException with that name.
     */
    @Override
    public final Expression3 getAttributeValue(String name) throws EngineException {
        Attribute createAttribute = null;
        Attribute2 createAttr = null;

        try {
            createAttribute = this.getRelationHeading().getAttributeNamed(name);

            if (createAttribute.isScalar()) {
                createAttr = new Attribute2(createAttribute, this);
                return createAttr;
            } else {
                ComputedAttributeRef cres1 = new ComputedAttributeRef((ComputedAttribute) createAttribute, this);
                return cres1;
            }

        } catch (NotFoundException ex) {
            throw new EngineException(name);
        }
    }

    @Override
    public final KeyIndex getRelationHeading() {
        return getHeading();
    }

    @Override
    public final String toString() {
        return new StringBuilder("Relvar ").append(relvarName.getStringValue()).toString();
    }

    private static Set difference(Set collection, Set removed) {
        Set result = new HashSet(collection);
        result.removeAll(removed);
        return result;
    }

    /**
     * Turns each name Value into a lookup key, using the checked conversion when validate is true.
     * Names that map to the same key collapse into one entry in the set.
     */
    static KeyIndex buildHeading(Set heading, SessionState ss, boolean validate) {
        Set result = new HashSet();
        Iterator it = heading.iterator();

        while (it.hasNext()) {
            Value name = (Value) it.next();

            result.add(validate ? ServerEngine.toLookupKeyChecked(name, ss, validate) : ServerEngine.toLookupKey(name, ss));
        }

        return new KeyIndex(result);
    }

    /**
     * Returns the specifications as a list in their given order. Each one's attributes must all
     * belong to the heading, else error 152 names the missing attributes, the kind and the code.
     * No code may repeat, else error 386: codes 7, 9, 7 fail on the third.
     */
    static LinkedList checkErrorCodes(KeyIndex h, Argument[] errors, String kind) {
        Set usedOnContext = new TreeSet();
        LinkedList result = new LinkedList(Arrays.asList(errors));
        Iterator it = result.iterator();

        while (it.hasNext()) {
            Argument creg1 = (Argument) it.next();

            if (!h.keySet().containsAll(creg1.getAttributeNames()))
                throw new DbmsRuntimeException(152L, new String[]{Relvar.difference(creg1.getAttributeNames(), new HashSet(h.keySet())).toString(), kind, Long.toString(creg1.getErrorCode())});

            Long thisError = new Long(creg1.getErrorCode());

            if (usedOnContext.contains(thisError))
                throw new DbmsRuntimeException(386L, new Object[]{thisError, kind});

            usedOnContext.add(thisError);
        }

        return result;
    }

    /**
     * Builds the code map from errors. Application error rules are deduplicated through a HashSet,
     * so their given order is not kept, and a null list means no rules.
     */
    Relvar(Value relvarName, String predicate, KeyIndex heading, List errors, List applicationErrorRules) {
        this.relvarName = relvarName;
        this.predicate = predicate;
        this.heading = heading;
        this.errorsByCode = new IntersectableTreeMap();
        Iterator it = errors.iterator();

        while (it.hasNext()) {
            Argument errorSpecification = (Argument) it.next();
            Long errorCode = new Long(errorSpecification.getErrorCode());

            this.errorsByCode.put(errorCode, errorSpecification);
        }

        if (applicationErrorRules == null)
            this.errorRules = new LinkedList();
        else
            this.errorRules = new LinkedList(new HashSet(applicationErrorRules));

        // When neither source gives anything, one rule with code Long.MIN_VALUE covering all
        // heading attributes is added, so a new relvar always has at least one error rule.
        if (this.errorsByCode.size() == 0 && this.errorRules.size() == 0) {
            // Add a catch-all
            Argument def = new Argument(Long.MIN_VALUE, this.heading.getAttributeNames());
            this.errorRules.add(def);
        }
    }

    final Set getKeySet() {
        return heading.getKeySet();
    }

    abstract Relation2 getAttribute(String name) throws NotFoundException;

    abstract void collectTuples(HashMap result);

    abstract void addTuples(HashMap inserted);

    abstract void addTuplesFromMap(Map inserted);

    abstract void removeTuples(HashMap removed);

    abstract void setKeys(Set keys);

    abstract Operator2 search(Set result, AttributeSet remain, boolean keepPredicateOriginal, SessionState ss, RelationFactory symbols) throws ConstraintViolationException2;

    abstract void onDrop(SessionState ss);

    abstract boolean isUpdatable();

    abstract boolean isReadOnly();
}
