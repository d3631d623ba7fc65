/*
 * Wraps a possible-representation implementation so that values it builds must satisfy a
 * constraint expression. Each of the three construction paths (component values, identifier
 * component values, external representation) first delegates to the wrapped implementation. It
 * then evaluates the constraint with the new value bound under "V" and a null first argument, and
 * rejects the value if the result is false. Component access and rendering pass straight through
 * to the wrapped object, and the verbose renderings add the type identifier around the wrapped
 * text.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.MyPossrepImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NameIdentifierMapToStringMapConverter;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.PossRepImplementation_V0105;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.StringMapToNameIdentifierMapConverter;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.ReadOnlyMap;

import java.util.HashMap;
import java.util.Map;

final class ConstrainedPossRepImplementation implements PossRepImplementation_V0105 {
	private BaseExpression constraint;
	private PossRepImplementation wrapped;
	private NameIdentifier typeIdentifier;
	ConstrainedPossRepImplementation(BaseExpression constraint, PossRepImplementation wrapped, NameIdentifier typeIdentifier) {
		super();
		this.constraint = constraint;
		this.wrapped = wrapped;
		this.typeIdentifier = typeIdentifier;
	}
	/**
	 * Builds a fresh map on each call, so "V" is the only name the constraint can look up here.
	 */
	boolean satisfiesConstraint(ValueBuffer value) {
		Map c = new HashMap();
		c.put("V", value);
		return DbmsBooleanImplementation.getJavaBoolean(constraint.evaluate(null, c));
	}
	public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap() {
		return MyPossrepImplementation.getComponentIdentifierTypeDeclarationsMap(wrapped);
	}
	public MyReadOnlyMap getComponentNameMap() {
		return wrapped.getComponentNameMap();
	}
	public ReadOnlyMap getComponentTypeDeclarationsMap() {
		return wrapped.getComponentTypeDeclarationsMap();
	}
	public ValueBuffer getComponentValue(String componentName, ScalarValueBuffer enclosingValue) {
		return wrapped.getComponentValue(componentName, enclosingValue);
	}
	public ValueBuffer getComponentValue(String componentName, ValueBuffer enclosingValue) {
		return wrapped.getComponentValue(componentName, enclosingValue);
	}
	public ValueBuffer getComponentValue(String componentName, ValueBuffer enclosingValue, Heading h) {
		return wrapped.getComponentValue(componentName, enclosingValue);
	}

	public MyReadOnlyMap getComponentValues(ValueBuffer scalarValue, Heading identifierHeading) {
		return wrapped.getComponentValues(scalarValue,null);
	}

	public MyReadOnlyMap getIdentifierComponentValues(
			ValueBuffer scalarValue, Heading identifierHeading) {
		// If the wrapped object implements the V0105 interface, its identifier-keyed lookup is
		// used directly; otherwise the string-keyed component map is converted to a
		// NameIdentifier-keyed map.
		if (wrapped instanceof PossRepImplementation_V0105)
			return ((PossRepImplementation_V0105)wrapped).getIdentifierComponentValues(scalarValue, null);
		return new MyReadOnlyMap(new StringMapToNameIdentifierMapConverter().transform(wrapped.getComponentValues(scalarValue, identifierHeading)));
	}
	public String getPossrepName() {
		return wrapped.getPossrepName();
	}
	/**
	 * A failed check is thrown as IllegalArgumentException, while valueFromExternalRepresentation
	 * throws InvalidValueException. The message contains the rejected value's external
	 * representation and the constraint.
	 */
	public ValueBuffer valueFromComponentValues(Map attributeBasedMap) throws InvalidValueException {
		ValueBuffer result = wrapped.valueFromComponentValues(attributeBasedMap);
		Map c = new HashMap();
		c.put("V", result);
		// Performs the same evaluation as satisfiesConstraint, on the value just built by the
		// wrapped implementation.
		if (DbmsBooleanImplementation.getJavaBoolean(constraint.evaluate(null, c)))
			return result;
		else
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("ConstrainedType.NotSatisfied"), new Object[] { //$NON-NLS-1$
						valueToExternalRepresentation(result,null),
						constraint
					}));
	}
	/**
	 * On failure, the message quotes the input string as it was received rather than re-rendering
	 * the parsed value.
	 */
	public ValueBuffer valueFromExternalRepresentation(String externalRepresentation, Heading heading) throws InvalidValueException {
		ValueBuffer result = wrapped.valueFromExternalRepresentation(externalRepresentation, heading);
		if (satisfiesConstraint(result))
			return result;
		else
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("ConstrainedType.NotSatisfied"), new Object[] {externalRepresentation, constraint})); //$NON-NLS-1$
	}
	public ValueBuffer valueFromIdentifierComponentValues(Map components) throws InvalidValueException {
		ValueBuffer result;
		// This is the reverse of the fallback in getIdentifierComponentValues: for an older
		// wrapped implementation, NameIdentifier keys are converted to strings before building the
		// value.
		if (wrapped instanceof PossRepImplementation_V0105)
			result = ((PossRepImplementation_V0105)wrapped).valueFromIdentifierComponentValues(components);
		else
			result = wrapped.valueFromComponentValues(new NameIdentifierMapToStringMapConverter().transform(components));
		Map c = new HashMap();
		c.put("V", result);
		if (DbmsBooleanImplementation.getJavaBoolean(constraint.evaluate(null, c)))
			return result;
		else
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("ConstrainedType.NotSatisfied"), new Object[] { //$NON-NLS-1$
						valueToExternalRepresentation(result,null),
						constraint
					}));
	}
	public String valueToEscapedExternalRepresentation(ValueBuffer value,Heading heading) {
		return wrapped.valueToEscapedExternalRepresentation(value,heading);
	}
	public String valueToEscapedExternalRepresentationVerbose(ValueBuffer value,Heading heading) {
		// With type identifier T and an escaped wrapped rendering of 5, the result is T(5).
		return new StringBuilder(String.valueOf(typeIdentifier.getString())).append('(').append(valueToEscapedExternalRepresentation(value,heading)).append(')').toString(); 
	}
	public String valueToExternalRepresentation(ValueBuffer value,Heading heading) {
		return wrapped.valueToExternalRepresentation(value,heading);
	}
	public String valueToExternalRepresentationVerbose(ValueBuffer value,Heading heading) {
		// Same wrapping as the escaped form, but it uses the unescaped external representation.
		return new StringBuilder(String.valueOf(typeIdentifier.getString())).append('(').append(valueToExternalRepresentation(value,heading)).append(')').toString(); 
	}
}
