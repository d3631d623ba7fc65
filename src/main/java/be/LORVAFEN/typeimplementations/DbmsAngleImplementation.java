/*
 * Implements the ANGLE scalar type, which stores each angle as one FLOAT holding radians
 * normalised to (-PI, PI]. Its default possible representation splits that value into whole
 * DEGREES, whole MINUTES and fractional SECONDS. Reading goes through toDegrees and the extract
 * helpers. Building goes through getAngleValuebuffer, which range-checks the parts, converts them
 * to radians and normalises the result via getAngleValueBuffer. A second, radian-based
 * representation sits in possrepImplementationSet beside this one.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.ReadOnlyMap;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

final public class DbmsAngleImplementation
extends AbstractJavaBackedTypeImplementation_V0105
implements PossRepImplementation_V0105 {

	/**
	 * This is a fixed encoding length, and hasVariableLengthEncoding reports false to match it.
	 */
	private static final int encodingLength = 8;

	/**
	 * getInstance hands out this shared instance, and the public constructor is deprecated in its
	 * favour.
	 */
	private static DbmsAngleImplementation sharedInstance =
		new DbmsAngleImplementation();

	/**
	 * Accepts degrees in [0, 360), minutes in [0, 60) and seconds in [0, 60); anything else throws
	 * IllegalArgumentException. For example, 90 degrees 30 minutes 0 seconds is 90.5 degrees, and
	 * 90.5 / 180 * PI is about 1.5795 radians. 270 degrees becomes 3*PI/2, which is then
	 * normalised to -PI/2.
	 */
	public static ValueBuffer getAngleValuebuffer(final int degrees,
																							 		final int minutes,
																							 		final double seconds) {
		if (degrees < 0 || degrees >= 360 ||
				minutes < 0 || minutes >= 60 ||
				seconds < 0 || seconds >= 60) {
			throw new IllegalArgumentException(
					Messages.getString(
							"DbmsAngleImplementation.DMSRange")); //$NON-NLS-1$
		}

		final double degValue = seconds / 3600.0 + minutes / 60.0 + degrees;

		return getAngleValueBuffer(Math.PI * ( degValue / 180.0 ));
	}

	/**
	 * Normalises any radian value into (-PI, PI] and wraps it as FLOAT. For example, 7.0 becomes
	 * about 0.7168, 4.0 becomes about -2.2832, -PI becomes PI and 2*PI becomes 0.
	 */
	public static ValueBuffer getAngleValueBuffer(final double angle) {
		double radians = angle;

		// restrict range to the interval ( -PI, PI ]

		final double PI = Math.PI;
		final double PIx2 = 2.0 * Math.PI;

		// The remainder keeps the sign of the dividend, so after these two steps the value lies
		// within [-2*PI, 2*PI].
		if ( radians > PIx2) {
			radians %= PIx2;
		}

		if ( radians < -PIx2 ) {
			radians %= -PIx2;
		}

		// A single shift by one full turn is now enough to land in (-PI, PI]. The interval is open
		// at -PI, so each angle has exactly one stored value.
		if ( radians > PI ) {
			radians -= PIx2;
		}

		if ( radians <= -PI ) {
			radians += PIx2;
		}

		return DbmsFloatImplementation.getValueBuffer(radians);
	}

	public static DbmsAngleImplementation getInstance() {
		return sharedInstance;
	}

	public static double getJavaDouble(ValueBuffer b) {
		return DbmsFloatImplementation.getJavaDouble(b);
	}

	/**
	 * Truncates to whole degrees. Callers pass the non-negative result of toDegrees, so truncation
	 * equals the floor; for example, 10.2525 gives 10.
	 */
	private static int extractDegrees(final double s) {
		return ( new Double(s) ).intValue();
	}

	/**
	 * Multiplies the fractional degrees by 60 and truncates. For 10.2525 the fraction 0.2525 gives
	 * 15.15, so the result is 15 minutes.
	 */
	private static int extractMinutes(final double s) {
		return ( new Double ( (s % 1) * 60 ) ).intValue();
	}

	/**
	 * Multiplies the fraction of the minutes by 60. Continuing the 10.2525 example, 15.15 leaves
	 * 0.15, which gives about 9.0 seconds, subject to floating-point rounding.
	 */
	private static double extractSeconds(final double s) {
		return ((s % 1) * 60) % 1 * 60;
	}

	/**
	 * Converts stored radians to degrees from 0 up to 360 by first adding a full turn to negative
	 * values. For example, -PI/2 becomes 3*PI/2 and so 270 degrees, while PI stays at 180.
	 */
	private static double toDegrees(final ValueBuffer b) {
		double radians = DbmsFloatImplementation.getJavaDouble(b);

		if ( radians < 0) {
			radians += 2 * Math.PI;
		}

		return ( radians / Math.PI ) * 180.0;
	}

	/**
	 * Maps the component identifiers of the degrees/minutes/seconds form to their types: two INT
	 * and one FLOAT.
	 */
	private final MyReadOnlyMap identifierTypeDeclarations;

	/**
	 * Holds both possible representations of ANGLE: a newly built radian-based one and this
	 * instance.
	 */
	private final MyReadOnlySet possrepImplementationSet;

	/** @deprecated Use getInstance */
	@Deprecated
	public DbmsAngleImplementation() {
		super("ANGLE"); //$NON-NLS-1$

		this.identifierTypeDeclarations = new MyReadOnlyMap(MyHashMap.createMap(
				new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.DEGREES_I,
														TypeDeclaration.INT),
				new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.MINUTES_I,
														TypeDeclaration.INT),
				new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.SECONDS_I,
														TypeDeclaration.getTypeDeclaration(null, TYPENAMES.FLOAT_I))));

		this.possrepImplementationSet = new MyReadOnlySet(
				new HashSet(Arrays.asList(
										new PossRepImplementation[] {new DbmsAngleImplementation_Radians(), this })));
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

	public ValueBuffer getComponentValue(String componentName,
		ScalarValueBuffer valueBuffer) {
		// The two-argument overloads forward with a null heading, which the three-argument form
		// never reads.
		return getComponentValue(componentName, valueBuffer, null);
	}

	public ValueBuffer getComponentValue(String componentName,
		ValueBuffer valueBuffer) {
		return getComponentValue(componentName, valueBuffer, null);
	}

	/**
	 * Converts to degrees once and returns only the requested part, matching the name
	 * case-insensitively. Any other name throws IllegalArgumentException carrying that name.
	 */
	public ValueBuffer getComponentValue(String componentName,
		ValueBuffer buffer, Heading heading) {
		double s = toDegrees(buffer);

		if(componentName.equalsIgnoreCase(POSSREPCOMPONENTNAMES.DEGREES))
			return DbmsIntImplementation.getValueBuffer(extractDegrees(s));
		else
			if(componentName.equalsIgnoreCase(POSSREPCOMPONENTNAMES.MINUTES))
				return DbmsIntImplementation.getValueBuffer(extractMinutes(s));
			else
				if(componentName.equalsIgnoreCase(POSSREPCOMPONENTNAMES.SECONDS))
					return DbmsFloatImplementation.getValueBuffer(extractSeconds(s));
				else
					throw new IllegalArgumentException(componentName);
	}

	/**
	 * Keys all three parts by their plain component names. They come from a single toDegrees call,
	 * so they stay consistent with each other.
	 */
	public MyReadOnlyMap getComponentValues(
		ValueBuffer b, Heading heading){
		double s = toDegrees(b);
		return new MyReadOnlyMap(MyHashMap.createMap(
				new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.DEGREES,
														DbmsIntImplementation.getValueBuffer(extractDegrees(s))),
				new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.MINUTES,
														DbmsIntImplementation.getValueBuffer(extractMinutes(s))),
			 	new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.SECONDS,
														DbmsFloatImplementation.getValueBuffer(extractSeconds(s)))));
	}

	/**
	 * The degrees/minutes/seconds form is the default representation.
	 */
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	public int getEncodingLength() {
		return encodingLength;
	}

	/**
	 * Returns the same parts as getComponentValues, but keyed by the component identifiers used in
	 * identifierTypeDeclarations.
	 */
	public MyReadOnlyMap getIdentifierComponentValues(ValueBuffer b,
		Heading heading){
		double s = toDegrees(b);
		return new MyReadOnlyMap(MyHashMap.createMap(
			new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.DEGREES_I,
				DbmsIntImplementation.getValueBuffer(extractDegrees(s))),
			 new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.MINUTES_I,
				DbmsIntImplementation.getValueBuffer(extractMinutes(s))),
			 new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.SECONDS_I,
				DbmsFloatImplementation.getValueBuffer(extractSeconds(s)))));
	}

	public MyReadOnlySet getPossrepImplementations() {
		return this.possrepImplementationSet;
	}

	public String getPossrepName() {
		return POSSREPNAMES.ANGLE;
	}

	public boolean hasVariableLengthEncoding() {
		return false;
	}

	public void readExternal(final ObjectInput is) {
	}

	/**
	 * Reverses getComponentValues: it unwraps the three parts by plain name and rebuilds the
	 * radian value. Out-of-range parts fail with IllegalArgumentException.
	 */
	public ValueBuffer valueFromComponentValues(Map v) {
		return getAngleValuebuffer(
				DbmsIntImplementation.getJavaInt(
											(ValueBuffer)v.get(POSSREPCOMPONENTNAMES.DEGREES)),
				DbmsIntImplementation.getJavaInt(
											(ValueBuffer)v.get(POSSREPCOMPONENTNAMES.MINUTES)),
				DbmsFloatImplementation.getJavaDouble(
											(ValueBuffer)v.get(POSSREPCOMPONENTNAMES.SECONDS)));
	}

	/**
	 * Splits s into component-name strings with BracketParser. Each parser failure is wrapped in
	 * an InvalidValueException that quotes the input and the type name.
	 */
	public ValueBuffer valueFromExternalRepresentation(String s,
																										 Heading heading)
																										 				throws InvalidValueException {
		final Map map;

		try {
			map = BracketParser.createMapFromEscapedString(s, false);
		}
		catch (NoClosingBracketException x) {
			throw new InvalidValueException(
					MyMessageFormat.format(
							Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
							new String[] {
									s, "ANGLE" //$NON-NLS-1$
							}),
					x);
		}
		catch (InvalidEscapedCharacterException x) {
			throw new InvalidValueException(
					MyMessageFormat.format(
							Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
							new String[] {
									s, "ANGLE" //$NON-NLS-1$
							}),
					x);
		}
		catch (MissingEscapedCharacterException x) {
			throw new InvalidValueException(
					MyMessageFormat.format(
							Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
							new String[] {
									s, "ANGLE" //$NON-NLS-1$
							}),
					x);
		}
		catch (NoValueCorrespondingToNameException x) {
			throw new InvalidValueException(
					MyMessageFormat.format(
							Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
							new String[] {
									s, "ANGLE" //$NON-NLS-1$
							}),
					x);
		}
		catch (DuplicateNameException x) {
			throw new InvalidValueException(
					MyMessageFormat.format(
							Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
							new String[] {
									s, "ANGLE" //$NON-NLS-1$
							}),
					x);
		}

		// These lookups use plain names. A component absent from the text comes back null and is
		// reported together with the list of expected identifiers.
		final String sDegrees = (String) map.get(POSSREPCOMPONENTNAMES.DEGREES);
		final String sMinutes = (String) map.get(POSSREPCOMPONENTNAMES.MINUTES);
		final String sSeconds = (String) map.get(POSSREPCOMPONENTNAMES.SECONDS);

		if (sDegrees == null || sMinutes == null || sSeconds == null)
			throw new InvalidValueException(
					MyMessageFormat.format(
							Messages.getString("TypeImplementation.ComponentMissing"), //$NON-NLS-1$
							new String[] {
									this.identifierTypeDeclarations.keySet().toString(), "ANGLE", s //$NON-NLS-1$
							}));

		// Unparseable numbers are reported as InvalidValueException. A number that parses but is
		// out of range still leaves getAngleValuebuffer as a plain IllegalArgumentException, which
		// the NumberFormatException handler does not catch.
		try {
			return getAngleValuebuffer(
					Integer.parseInt(sDegrees),
					Integer.parseInt(sMinutes),
					Double.parseDouble(sSeconds));
		}
		catch (NumberFormatException x) {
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

			return getAngleValuebuffer(
					DbmsIntImplementation.getJavaInt(
											(ValueBuffer)v.get(POSSREPCOMPONENTNAMES.DEGREES_I)),
					DbmsIntImplementation.getJavaInt(
											(ValueBuffer)v.get(POSSREPCOMPONENTNAMES.MINUTES_I)),
					DbmsFloatImplementation.getJavaDouble(
											(ValueBuffer)v.get(POSSREPCOMPONENTNAMES.SECONDS_I)));
	}

	/**
	 * The escaped form is identical to the plain one.
	 */
	public String valueToEscapedExternalRepresentation(ValueBuffer b,
		Heading heading){
		return valueToExternalRepresentation(b, heading);
	}

	public String valueToEscapedExternalRepresentationVerbose(ValueBuffer b,
		Heading heading){

		final StringBuilder s = new StringBuilder("ANGLE"); //$NON-NLS-1$

		s.append('(');

		s.append(valueToEscapedExternalRepresentation(b,
																									heading));

		s.append(')');

		return s.toString();
	}

	/**
	 * Writes the three parts in DEGREES, MINUTES, SECONDS order, each value in brackets. For
	 * example, PI/2 converts to exactly 90 degrees and gives DEGREES(90)MINUTES(0)SECONDS(0.0).
	 */
	public String valueToExternalRepresentation(ValueBuffer b,
																							Heading heading) {

		final double s = toDegrees(b);
		final int degrees = extractDegrees(s);
		final int minutes = extractMinutes(s);
		final double seconds = extractSeconds(s);

		final StringBuilder sb = new StringBuilder("DEGREES"); //$NON-NLS-1$

		sb.append('(');

		sb.append(Integer.toString(degrees));

		sb.append(')');

		sb.append("MINUTES"); //$NON-NLS-1$

		sb.append('(');

		sb.append(Integer.toString(minutes));

		sb.append(')');

		sb.append("SECONDS"); //$NON-NLS-1$

		sb.append('(');

		sb.append(Double.toString(seconds));

		sb.append(')');

		return sb.toString();
	}

	/**
	 * Wraps the plain form as ANGLE(...), for example ANGLE(DEGREES(90)MINUTES(0)SECONDS(0.0)).
	 */
	public String valueToExternalRepresentationVerbose(ValueBuffer b,
		Heading heading){

		final StringBuilder s = new StringBuilder("ANGLE"); //$NON-NLS-1$

		s.append('(');

		s.append(valueToExternalRepresentation(b,
																					 heading));

		s.append(')');

		return s.toString();
	}

	public void writeExternal(final ObjectOutput os) {
	}
}
