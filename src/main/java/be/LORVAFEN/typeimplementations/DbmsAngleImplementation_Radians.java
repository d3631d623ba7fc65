/*
 * Provides the radian-based possible representation of ANGLE, whose only component is the stored
 * FLOAT buffer itself. Reading a component hands that buffer back unchanged. Every way of building
 * a value checks that the number lies in (-PI, PI] and rejects it otherwise, rather than
 * normalising it as DbmsAngleImplementation does. The text form is just the number as printed by
 * Double.toString.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.ReadOnlyMap;

import java.util.Map;

final class DbmsAngleImplementation_Radians
implements PossRepImplementation_V0105 {

	/**
	 * Maps the single RADIANS identifier to FLOAT.
	 */
	private final MyReadOnlyMap identifierTypeDeclarations;

	/**
	 * Accepts (-PI, PI], the same interval that ANGLE normalisation produces. For example, PI
	 * passes, while -PI and 3.5 throw IllegalArgumentException.
	 */
	private static void checkRadiansRange(final double s) {
	  if(s <= -Math.PI|| s > Math.PI )
	  		throw new IllegalArgumentException(
									Messages.getString("DbmsAngleImplementation.Range")); //$NON-NLS-1$
    }

	DbmsAngleImplementation_Radians() {
		this.identifierTypeDeclarations = new MyReadOnlyMap(MyHashMap.createMap(
				new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.RADIANS_I,
														TypeDeclaration.getTypeDeclaration(null, TYPENAMES.FLOAT_I))));
	}

	public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap() {
		return this.identifierTypeDeclarations;
	}

	public MyReadOnlyMap getComponentNameMap() {
		return MyPossrepImplementation.convertFromTypeDeclarationsMapToComponentNameMap(
											getComponentTypeDeclarationsMap());
	}

	public ReadOnlyMap getComponentTypeDeclarationsMap() {
		return MyPossrepImplementation.convertFromIdentifierTypeDeclarationsMapToTypeDeclarationsMap(
											getComponentIdentifierTypeDeclarationsMap());
	}

	/**
	 * Each overload returns the buffer itself whatever the name, because the single component is
	 * the stored value.
	 */
	public ValueBuffer getComponentValue(String componentName,
		ScalarValueBuffer valueBuffer) {

		return valueBuffer;
	}

	public ValueBuffer getComponentValue(String componentName,
		ValueBuffer valueBuffer) {

		return valueBuffer;
	}

	public ValueBuffer getComponentValue(String componentName,
		ValueBuffer buffer, Heading heading) {

		return buffer;
	}

	/**
	 * This map is keyed by the literal RADIANS name, while getIdentifierComponentValues uses the
	 * RADIANS_I identifier.
	 */
	public MyReadOnlyMap getComponentValues(
		ValueBuffer b, Heading componentNamesInOrderOfAppearance) {

		return new MyReadOnlyMap(MyHashMap.createMap(
		 			new MyReadOnlyEntry("RADIANS", //$NON-NLS-1$
														b)));
	}

	public MyReadOnlyMap getIdentifierComponentValues(ValueBuffer b,
		Heading componentNamesInOrderOfAppearance){

		return new MyReadOnlyMap(MyHashMap.createMap(
								 new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.RADIANS_I,
																		 b)));
	}

	public String getPossrepName() {
		return "RADIANS"; //$NON-NLS-1$
	}

	/**
	 * The value is range-checked, but the same buffer is returned rather than re-encoded.
	 */
	public ValueBuffer valueFromComponentValues(Map v) {
		final ValueBuffer buffer = (ValueBuffer)v.get("RADIANS"); //$NON-NLS-1$

		checkRadiansRange(
				DbmsFloatImplementation.getJavaDouble(buffer));

		return buffer;
	}

	/**
	 * Any failure, whether Double.parseDouble rejecting the text or the range check, becomes an
	 * InvalidValueException naming the input and ANGLE. For example, "3.14" is accepted and "4" is
	 * not.
	 */
	public ValueBuffer valueFromExternalRepresentation(String s,
		Heading componentNamesInOrderOfAppearance)
			throws InvalidValueException {

		try {
			double radians = Double.parseDouble(s);

			checkRadiansRange(radians);

		 	return DbmsFloatImplementation.getValueBuffer(radians);

			} catch (Exception x) {
			throw new InvalidValueException(
					MyMessageFormat.format(
							Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
							new String[] {
									s, "ANGLE" //$NON-NLS-1$
							}),
					x);
		}
	}

	public ValueBuffer valueFromIdentifierComponentValues(Map v) {
		final ValueBuffer buffer =
			(ValueBuffer)v.get(POSSREPCOMPONENTNAMES.RADIANS_I);

		checkRadiansRange(
				DbmsFloatImplementation.getJavaDouble(buffer));

		return buffer;
	}

	public String valueToEscapedExternalRepresentation
			(ValueBuffer b, Heading h){

		// The heading is passed as null because valueToExternalRepresentation ignores it, so the
		// escaped form equals the plain one.
		return valueToExternalRepresentation(b, null);
	}

	public String valueToEscapedExternalRepresentationVerbose
				(ValueBuffer b, Heading h){

		final StringBuilder s = new StringBuilder("ANGLE"); //$NON-NLS-1$

		s.append('(');

		s.append(valueToEscapedExternalRepresentation(b,
																									h));

		s.append(')');

		return s.toString();
	}

	public String valueToExternalRepresentation
				(ValueBuffer b, Heading h) {

		// Prints the raw double, which valueFromExternalRepresentation parses back with
		// Double.parseDouble.
		return Double.toString(DbmsFloatImplementation.getJavaDouble(b));
	}

	/**
	 * Wraps the number as ANGLE(...), for example ANGLE(3.141592653589793).
	 */
	public String valueToExternalRepresentationVerbose
				(ValueBuffer b, Heading h){

		final StringBuilder s = new StringBuilder("ANGLE"); //$NON-NLS-1$

		s.append('(');

		s.append(valueToExternalRepresentation(b, h));

		s.append(')');

		return s.toString();
	}
}
