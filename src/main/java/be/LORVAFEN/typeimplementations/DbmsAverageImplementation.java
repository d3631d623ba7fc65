/*
 * Encodes and decodes the AVERAGE type, a count paired with a mean, held in 12 fixed bytes and
 * shown through one possible representation with components COUNT and VALUE. Static helpers build
 * and read the bytes: getAverageValueBuffer checks the pair and normalises an empty average before
 * handing off to the unchecked encoder, while getCount and getAverage read the parts back. Text,
 * component maps and identifier maps all end in valueFromComponents, which checks that both parts
 * are present and turns the checked builder's IllegalArgumentException into InvalidValueException.
 * The type keeps no per-instance state, so externalisation writes and reads nothing.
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
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The built in type AVERAGE, the running result of an average aggregation: the number of values
 * averaged and their average, POSSREP AVERAGE { COUNT INT, VALUE FLOAT }. A value is the count as
 * an int in bytes 0 to 3 and the average as a double in bytes 4 to 11, so that two averages can
 * be combined (PLUS_AVERAGE_AVERAGE) without the values themselves.
 */
public final class DbmsAverageImplementation extends AbstractJavaBackedTypeImplementation_V0105 implements PossRepImplementation_V0105 {

	/**
	 * Four bytes for the int count plus eight for the double average; getEncodingLength reports
	 * this fixed size.
	 */
	private static final int AVERAGE_BYTES = 12;

	private static final String POSSREP_NAME = POSSREPNAMES.AVERAGE;

	/**
	 * Created when the class loads; getInstance hands out this one object.
	 */
	private static DbmsAverageImplementation INSTANCE = new DbmsAverageImplementation();

	public static DbmsAverageImplementation getInstance() {
		return DbmsAverageImplementation.INSTANCE;
	}

	/**
	 * An empty average (count 0) always holds average 0.0, so that it has a single encoding, also
	 * when its average was computed as 0/0.
	 * 
	 * @throws IllegalArgumentException for a negative count, or for an average that is not a
	 *             number while the count is positive
	 */
	public static ValueBuffer getAverageValueBuffer(int count, double average) {
		// Count 0 with a NaN average is let through, since 0/0 gives NaN for an empty set, and the
		// next line then stores 0.0 instead; e.g. (0, NaN) gives count 0 and average 0.0, while
		// (-1, 2.0) or (3, NaN) throw.
		if (count < 0 || (count > 0 && Double.isNaN(average)))
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("DbmsAverageImplementation.Value"), //$NON-NLS-1$
					new String[] { Integer.toString(count), Double.toString(average) }));
		return getAverageValueBufferWithoutException(count, count == 0 ? 0.0 : average);
	}

	/**
	 * Encodes count and average as given, without checking them.
	 */
	public static ValueBuffer getAverageValueBufferWithoutException(int count, double average) {
		// ByteBuffer is big-endian by default, so the count's most significant byte sits at index
		// 0; getCount and getAverage read back in the same order.
		ByteBuffer byteBuffer = ByteBuffer.allocate(AVERAGE_BYTES);
		byteBuffer.putInt(count);
		// As for FLOAT, -0.0 is written as 0.0 so both zeros encode alike.
		byteBuffer.putDouble(average == 0.0 ? 0.0 : average);
		return new ScalarValueBuffer(byteBuffer);
	}

	/**
	 * Reads at absolute index 0, so the buffer's current position does not change the result.
	 */
	public static int getCount(ValueBuffer buffer) {
		return buffer.getByteBuffer().getInt(0);
	}

	/**
	 * The average starts right after the 4-byte count, at absolute index 4; e.g. for count 8 and
	 * average 6.0, bytes 0 to 3 hold 8 and bytes 4 to 11 hold 6.0.
	 */
	public static double getAverage(ValueBuffer buffer) {
		return buffer.getByteBuffer().getDouble(4);
	}

	/**
	 * Maps COUNT_I to INT and VALUE_I to FLOAT; the component name map and type-declarations map
	 * are derived from it on each call.
	 */
	private final MyReadOnlyMap componentIdentifierTypeDeclarations;

	/**
	 * Holds only this object, because the type serves as its own single possible representation.
	 */
	private final MyReadOnlySet possrepImplementations = new MyReadOnlySet(new HashSet(Arrays.asList(new PossRepImplementation[] { this })));

	/**
	 * Default constructor for externalisable, must be made public for
	 * externalisable
	 */
	@Deprecated
	public DbmsAverageImplementation() {
		super("AVERAGE"); //$NON-NLS-1$
		// A LinkedHashMap keeps COUNT ahead of VALUE, in the order the components are added.
		LinkedHashMap components = new LinkedHashMap();
		components.put(POSSREPCOMPONENTNAMES.COUNT_I, TypeDeclaration.INT);
		components.put(POSSREPCOMPONENTNAMES.VALUE_I, TypeDeclaration.getTypeDeclaration(null, TYPENAMES.FLOAT_I));
		componentIdentifierTypeDeclarations = new MyReadOnlyMap(components);
	}

	@Override
	public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap() {
		return this.componentIdentifierTypeDeclarations;
	}

	@Override
	public MyReadOnlyMap getComponentNameMap() {
		return MyPossrepImplementation.convertFromTypeDeclarationsMapToComponentNameMap(this.getComponentTypeDeclarationsMap());
	}

	@Override
	public ReadOnlyMap getComponentTypeDeclarationsMap() {
		return MyPossrepImplementation.convertFromIdentifierTypeDeclarationsMapToTypeDeclarationsMap(this.getComponentIdentifierTypeDeclarationsMap());
	}

	@Override
	public ValueBuffer getComponentValue(String possrepComponentName, ScalarValueBuffer buffer) {
		return this.getComponentValue(possrepComponentName, buffer, null);
	}

	@Override
	public ValueBuffer getComponentValue(String possrepComponentName, ValueBuffer buffer) {
		return this.getComponentValue(possrepComponentName, buffer, null);
	}

	@Override
	public ValueBuffer getComponentValue(String possrepComponentName, ValueBuffer buffer, Heading heading) {
		// Names match regardless of letter case, so count or Count also select the count; any name
		// other than COUNT or VALUE throws IllegalArgumentException.
		if (possrepComponentName.equalsIgnoreCase(POSSREPCOMPONENTNAMES.COUNT))
			return DbmsIntImplementation.getValueBuffer(getCount(buffer));
		if (possrepComponentName.equalsIgnoreCase(POSSREPCOMPONENTNAMES.VALUE))
			return DbmsFloatImplementation.getValueBuffer(getAverage(buffer));
		throw new IllegalArgumentException(possrepComponentName);
	}

	@Override
	public MyReadOnlyMap getComponentValues(ValueBuffer buffer, Heading heading) {
		// Keyed by COUNT and VALUE; getIdentifierComponentValues builds the same two values keyed
		// by COUNT_I and VALUE_I instead.
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.COUNT, DbmsIntImplementation.getValueBuffer(getCount(buffer))),
				new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.VALUE, DbmsFloatImplementation.getValueBuffer(getAverage(buffer)))));
	}

	@Override
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	@Override
	public int getEncodingLength() {
		return AVERAGE_BYTES;
	}

	@Override
	public MyReadOnlyMap getIdentifierComponentValues(ValueBuffer buffer, Heading heading) {
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.COUNT_I, DbmsIntImplementation.getValueBuffer(getCount(buffer))),
				new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.VALUE_I, DbmsFloatImplementation.getValueBuffer(getAverage(buffer)))));
	}

	@Override
	public MyReadOnlySet getPossrepImplementations() {
		return this.possrepImplementations;
	}

	@Override
	public String getPossrepName() {
		return POSSREP_NAME;
	}

	@Override
	public boolean hasVariableLengthEncoding() {
		return false;
	}

	/**
	 * Nothing to restore: the public no-argument constructor, which externalisation calls first,
	 * already rebuilds every field.
	 */
	@Override
	public void readExternal(ObjectInput input) {
		// no state
	}

	/**
	 * Common end point of the three valueFrom methods; text is used only in the error message, to
	 * show what was given.
	 */
	private ValueBuffer valueFromComponents(ValueBuffer count, ValueBuffer average, String text) throws InvalidValueException {
		// A missing part is reported with the expected identifiers and the possrep name, before
		// any null reaches getJavaInt or getJavaDouble.
		if (count == null || average == null)
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.ComponentMissing"), //$NON-NLS-1$
					new String[] { componentIdentifierTypeDeclarations.keySet().toString(), POSSREP_NAME, text }));
		try {
			// Goes through the checked builder so component values follow the same rules as Java
			// callers; e.g. COUNT -1 fails, and COUNT 0 with any average stores average 0.0.
			return getAverageValueBuffer(DbmsIntImplementation.getJavaInt(count), DbmsFloatImplementation.getJavaDouble(average));
		} catch (IllegalArgumentException e) {
			// Keeps the original exception as the cause, and its message, which already names the
			// count and the average.
			throw new InvalidValueException(e.getMessage(), e);
		}
	}

	@Override
	public ValueBuffer valueFromComponentValues(Map componentValues) throws InvalidValueException {
		// A map lacking either the COUNT or the VALUE key yields null for that part and so fails
		// as a missing component.
		return valueFromComponents((ValueBuffer) componentValues.get(POSSREPCOMPONENTNAMES.COUNT),
				(ValueBuffer) componentValues.get(POSSREPCOMPONENTNAMES.VALUE), componentValues.toString());
	}

	/**
	 * Reads COUNT(n)VALUE(x).
	 */
	@Override
	public ValueBuffer valueFromExternalRepresentation(String externalRepresentation, Heading heading) throws InvalidValueException {
		Map nameValuePairs;
		try {
			// Splits the text into name-to-text pairs; for COUNT(8)VALUE(6.0) that gives COUNT to
			// 8 and VALUE to 6.0.
			nameValuePairs = BracketParser.createMapFromEscapedString(externalRepresentation, false);
		} catch (NoClosingBracketException | InvalidEscapedCharacterException | MissingEscapedCharacterException
				| NoValueCorrespondingToNameException | DuplicateNameException exception) {
			// Any parser failure, such as an unclosed bracket or a name given twice, becomes
			// InvalidValueException naming the text and the possrep.
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), new String[] { //$NON-NLS-1$
					externalRepresentation, POSSREP_NAME }), exception);
		}
		String countText = (String) nameValuePairs.get(POSSREPCOMPONENTNAMES.COUNT);
		String valueText = (String) nameValuePairs.get(POSSREPCOMPONENTNAMES.VALUE);
		// Each present part is parsed by its own type first, so a malformed number fails there
		// before the presence check; an absent part goes on as null for valueFromComponents to
		// report.
		return valueFromComponents(countText == null ? null : DbmsIntImplementation.getInstance().valueFromExternalRepresentation(countText, null),
				valueText == null ? null : DbmsFloatImplementation.getInstance().valueFromExternalRepresentation(valueText, null), externalRepresentation);
	}

	@Override
	public ValueBuffer valueFromIdentifierComponentValues(Map identifierComponentValues) throws InvalidValueException {
		return valueFromComponents((ValueBuffer) identifierComponentValues.get(POSSREPCOMPONENTNAMES.COUNT_I),
				(ValueBuffer) identifierComponentValues.get(POSSREPCOMPONENTNAMES.VALUE_I), identifierComponentValues.toString());
	}

	@Override
	public String valueToEscapedExternalRepresentation(ValueBuffer buffer, Heading heading) {
		// Returns the plain form unchanged.
		return this.valueToExternalRepresentation(buffer, null);
	}

	@Override
	public String valueToEscapedExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		return new StringBuilder().append(POSSREP_NAME).append('(').append(this.valueToEscapedExternalRepresentation(buffer, heading)).append(')').toString();
	}

	/**
	 * COUNT(n)VALUE(x), e.g. COUNT(8)VALUE(6.0).
	 */
	@Override
	public String valueToExternalRepresentation(ValueBuffer buffer, Heading heading) {
		// The count prints in plain decimal; Double.toString gives 6.0 for six and 1.0E10 for ten
		// billion.
		return new StringBuilder().append(POSSREPCOMPONENTNAMES.COUNT).append('(').append(Integer.toString(getCount(buffer))).append(')')
				.append(POSSREPCOMPONENTNAMES.VALUE).append('(').append(Double.toString(getAverage(buffer))).append(')').toString();
	}

	@Override
	public String valueToExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		// Wraps the plain form in the possrep name and brackets.
		return new StringBuilder().append(POSSREP_NAME).append('(').append(this.valueToExternalRepresentation(buffer, heading)).append(')').toString();
	}

	@Override
	public void writeExternal(ObjectOutput output) {
		// no state
	}
}
