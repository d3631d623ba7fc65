/*
 * Wraps another possrep implementation and enforces a type constraint on each value it creates.
 * Calls that read components, the possrep name or the external text go straight to the delegate.
 * The three calls that create a value let the delegate build it, then evaluate the constraint with
 * that value bound as V of the base type, and reject the value when the result is false. Failed
 * parses are reported as InvalidValueException, and failed component construction as
 * IllegalArgumentException.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.HashMap;
import java.util.Map;

final class ConstrainedPossRepImplementation implements PossRepImplementation {
    /**
     * Boolean expression checked against each newly built value; it is evaluated with a null
     * transaction and a map holding only V.
     */
    private Expression3 constraint;
    /**
     * Type attached to the value when it is bound as V, so the constraint sees it as a value of
     * this type.
     */
    private AbstractDataType baseType;
    private PossRepImplementation delegate;

    ConstrainedPossRepImplementation(AbstractDataType authentic, Expression3 constraint, PossRepImplementation delegate) {
        this.baseType = authentic;
        this.constraint = constraint;
        this.delegate = delegate;
    }

    @Override
    public Map getComponentNameMap() {
        return delegate.getComponentNameMap();
    }

    @Override
    public ValueBuffer getComponentValue(String componentName, ScalarValueBuffer value) {
        return delegate.getComponentValue(componentName, value);
    }

    @Override
    public String getPossrepName() {
        return delegate.getPossrepName();
    }

    @Override
    public ValueBuffer valueFromExternalRepresentation(String parseString) throws InvalidValueException {
        // The delegate parses first and its InvalidValueException propagates unchanged, so the
        // constraint is only checked on input that parsed.
        ValueBuffer value = delegate.valueFromExternalRepresentation(parseString);
        IntersectableHashMap backdrop = new IntersectableHashMap();
        // A fresh map for each call keeps bindings from carrying over between checks.
        backdrop.put("V", new TypedValue(baseType, value)); //$NON-NLS-1$
        // The constraint must yield a scalar buffer, or the cast throws ClassCastException; the
        // null transaction means the V binding is the only input passed.
        ScalarValueBuffer result = (ScalarValueBuffer) constraint.evaluate(null, backdrop).getValue();
        boolean satisfied = DbmsBooleanImplementation.getJavaBoolean(result);
        if (!satisfied) {
            // The message gets the caller's input text and the constraint, not the built value.
            throw new InvalidValueException(MyMessageFormat.format(Messages.getString("ConstrainedType.NotSatisfied"), new Object[] { parseString, constraint })); //$NON-NLS-1$
        } else {
            return value;
        }
    }

    @Override
    public ValueBuffer valueFromExternalRepresentation(String parseString, int operatorNr) throws InvalidValueException {
        // Same check as the single-argument parse; only the delegate call differs, by passing the
        // operator number through.
        ValueBuffer value = delegate.valueFromExternalRepresentation(parseString, operatorNr);
        IntersectableHashMap backdrop = new IntersectableHashMap();
        backdrop.put("V", new TypedValue(baseType, value)); //$NON-NLS-1$
        ScalarValueBuffer result = (ScalarValueBuffer) constraint.evaluate(null, backdrop).getValue();
        boolean satisfied = DbmsBooleanImplementation.getJavaBoolean(result);
        if (!satisfied) {
            throw new InvalidValueException(MyMessageFormat.format(Messages.getString("ConstrainedType.NotSatisfied"), new Object[] { parseString, constraint })); //$NON-NLS-1$
        } else {
            return value;
        }
    }

    @Override
    public String valueToEscapedExternalRepresentation(ValueBuffer value) {
        return delegate.valueToEscapedExternalRepresentation(value);
    }

    @Override
    public String valueToExternalRepresentation(ValueBuffer value) {
        return delegate.valueToExternalRepresentation(value);
    }

    @Override
    public ValueBuffer valueFromComponentValues(HashMap valueMap, int byteLength) {
        // Values assembled from components get the same V check as parsed ones.
        ValueBuffer value = delegate.valueFromComponentValues(valueMap, byteLength);
        IntersectableHashMap backdrop = new IntersectableHashMap();
        backdrop.put("V", new TypedValue(baseType, value)); //$NON-NLS-1$
        ScalarValueBuffer result = (ScalarValueBuffer) constraint.evaluate(null, backdrop).getValue();
        boolean satisfied = DbmsBooleanImplementation.getJavaBoolean(result);
        if (!satisfied) {
            // The interface method declares no checked exception, so a failed constraint is
            // reported with the unchecked IllegalArgumentException; there is no input text, so the
            // message shows the value rendered back through the delegate.
            throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("ConstrainedType.NotSatisfied"), new Object[] { valueToExternalRepresentation(value), constraint })); //$NON-NLS-1$
        } else {
            return value;
        }
    }

}
