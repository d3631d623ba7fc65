/*
 * Represents an expression whose value is whatever is bound to one attribute name in a supplied
 * name-to-value map. Both evaluateJoin and resolveValue look that name up in the map they are
 * given. They raise error 317 when no map is given and error 318 when the name is missing. Most
 * other hooks are no-ops or return false, and resolveFor turns the reference into a
 * NamedRelvarExpression over the same name.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class ColumnReference extends Expression2 implements Identifiable {

    ColumnReference(String n, AbstractDataType exe, String eExpr) {
        super(eExpr, exe);
        attributeName = n;
    }

    @Override
    void addNothing(Set helpSet) {
        // do nothing
    }

    @Override
    void addNothingMap(Map helpMap) {
        // do nothing.
    }

    @Override
    void collectAttributeNames(Set afterApply) {
        // Adds the scope's domain name rather than the stored attributeName.
        afterApply.add(getScope().getDomainName());
    }

    @Override
    boolean isValid() {
        return false;
    }

    @Override
    TypedValue evaluateJoin(Transaction transaction, IntersectableMap intermediate, IntersectableMap scratch) {
        // A null map means nothing is bound; this error carries the whole expression text, not
        // just the name.
        if (intermediate == null) {
            throw new DbmsRuntimeException(317L, new String[]{getExpressionText()});
        }
        if (intermediate.containsKey(attributeName)) {
            return (TypedValue) intermediate.get(attributeName);
        }
        // A map that lacks the name is also an error, so this method never returns null for an
        // unbound name.
        throw new DbmsRuntimeException(318L, new String[]{attributeName});
    }

    @Override
    void prepareCursor(AttributeSet requiredAttributes, Transaction t) {
        // nothing to do
    }

    @Override
    void addRequiredAttributes(PredicateLookup lookupEnvironment, Set returnVal) {
        // nothing to do
    }

    @Override
    void fillMap(HashMap result, boolean validationMode) {
        // nothing to do
    }

    @Override
    void fillMapDefault(HashMap result) {
        // nothing to do
    }

    @Override
    int getDegree() {
        return getScope().getPhysicalSize(getScope().getMaxSize());
    }

    @Override
    boolean needsWitness(PredicateLookup lookup) {
        return false;
    }

    @Override
    boolean isDone() {
        return false;
    }

    @Override
    boolean isAvailable() {
        return false;
    }

    @Override
    boolean matchRow(Row candidate, boolean leq) {
        return false;
    }

    @Override
    boolean matchRowNegated(Row candidate, boolean leq) {
        return false;
    }

    @Override
    public final TypedValue resolveValue(Transaction t2, IntersectableMap values) {
        // Same lookup as evaluateJoin, but here the null-map error names the attribute instead of
        // the expression text.
        if (values == null) {
            throw new DbmsRuntimeException(317L, new String[]{attributeName});
        }
        if (values.containsKey(attributeName)) {
            return (TypedValue) values.get(attributeName);
        }
        throw new DbmsRuntimeException(318L, new String[]{attributeName});
    }

    @Override
    public String getIdentifier() {
        return attributeName;

    }

    @Override
    ValueResolver resolveFor(Transaction t) {
        // The resolver for a transaction refers to the attribute by its stored name only; the type
        // and expression text are not carried over.
        return new NamedRelvarExpression(attributeName);
    }


    // name of the referenced attribute.
    private String attributeName;

}
