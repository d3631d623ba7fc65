package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.ReadOnlyMap;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Type implementation of the interval type over an ordered base type, e.g. INTINTERVAL over INT.
 * An interval runs from BEGIN (included) to END (excluded); either side may be infinite. Its
 * default possrep has the components BEGIN and END; over an ordinal base type it also has the
 * FROMTO possrep (FromToPossrepImplementation).
 * <p/>
 * A value is encoded as | 2-byte short flags | BEGIN | END |, where a bound is present only when
 * its side is finite. Over a base type with a variable-length encoding each bound is preceded by
 * its length as a 4-byte int. The flags are, from the low bit up: upper infinite (1), lower
 * infinite (2), not fully bounded (4) and empty (8), the last one set when BEGIN equals END.
 */
public final class IntervalTypeImplementation extends AbstractTypeImplementation_V0105 implements PossRepImplementation_V0105 {

	/**
	 * Flag bits combine by OR. A fully bounded value has 0, or 8 when empty. [5,+inf) has 4|1 = 5,
	 * (-inf,7) has 4|2 = 6, and the wholly infinite value has 7. EMPTY is only set without bit 4,
	 * so an empty value still counts as fully bounded.
	 */
	private static final short UPPERINFINITE = 1, LOWERINFINITE = 2, NOTFULLYBOUNDED = 4, EMPTY = 8;

	/**
	 * This is the name of the BEGIN/END possrep, which this class implements itself.
	 */
	private static final String POSSREPNAME = "BEGINEND"; //$NON-NLS-1$

	/**
	 * These are the only names accepted when building a value from components or parsing text. Any
	 * other key is rejected.
	 */
	private static final Set COMPONENTNAMES = new HashSet(Arrays.asList(new String[] { POSSREPCOMPONENTNAMES.BEGIN, POSSREPCOMPONENTNAMES.END }));

	/**
	 * @return the name of the interval type over the given base type, e.g. INTINTERVAL for INT.
	 */
	public static String getCorrespondingIntervalTypeName(String baseTypeName) {
		// The name is plain concatenation, so INT gives INTINTERVAL.
		return baseTypeName + "INTERVAL"; //$NON-NLS-1$
	}

	public static boolean isFullyBounded(short flags) {
		// Only bit 4 is tested, so every constructor must set 4 together with 1 or 2 for an
		// infinite side.
		return (flags & NOTFULLYBOUNDED) == 0;
	}

	public static boolean isFullyUnbounded(short flags) {
		return isLowerInfinite(flags) && isUpperInfinite(flags);
	}

	public static boolean isLowerBounded(short flags) {
		return !isLowerInfinite(flags);
	}

	public static boolean isLowerInfinite(short flags) {
		return (flags & LOWERINFINITE) != 0;
	}

	public static boolean isUpperBounded(short flags) {
		return !isUpperInfinite(flags);
	}

	public static boolean isUpperInfinite(short flags) {
		return (flags & UPPERINFINITE) != 0;
	}

	/**
	 * The interval without any bound, which is the same value over every base type.
	 */
	public static ValueBuffer getWhollyInfiniteIntervalValue() {
		// The value is two bytes, flags 4|2|1 = 7, with no bound after them.
		ByteBuffer byteBuffer = ByteBuffer.allocate(2);
		byteBuffer.putShort((short) (NOTFULLYBOUNDED | LOWERINFINITE | UPPERINFINITE));
		byteBuffer.rewind();
		return new ScalarValueBuffer(byteBuffer);
	}

	private AbstractTypeImplementation_V0105 baseTypeImplementation;
	private OperatorImplementation_V0104 baseTypeOrderingOperatorImplementation;
	private MyReadOnlyMap componentIdentifierTypeDeclarations;
	private MyReadOnlySet possrepImplementations;

	/**
	 * Default constructor for externalisable, must be made public for
	 * externalisable
	 */
	@Deprecated
	public IntervalTypeImplementation() {
		super();
	}

	/**
	 * @param baseTypeImplementation the type of the bounds
	 * @throws TypeIsNotOrderedException if the base type has no ordering operator
	 */
	public IntervalTypeImplementation(AbstractTypeImplementation_V0105 baseTypeImplementation) throws TypeIsNotOrderedException {
		super(getCorrespondingIntervalTypeName(baseTypeImplementation.getTypeName()));
		init(baseTypeImplementation);
	}

	private void init(AbstractTypeImplementation_V0105 baseType) throws TypeIsNotOrderedException {
		this.baseTypeImplementation = baseType;
		// Every bound comparison goes through this GT operator, so a base type without one cannot
		// carry intervals.
		this.baseTypeOrderingOperatorImplementation = baseType.getOrderingOperatorImplementation();
		if (baseTypeOrderingOperatorImplementation == null)
			throw new TypeIsNotOrderedException();
		// A LinkedHashMap keeps BEGIN before END in the component map.
		LinkedHashMap components = new LinkedHashMap();
		components.put(POSSREPCOMPONENTNAMES.BEGIN_I, TypeDeclaration.getTypeDeclaration(null, baseType.getTypeNameIdentifier()));
		components.put(POSSREPCOMPONENTNAMES.END_I, TypeDeclaration.getTypeDeclaration(null, baseType.getTypeNameIdentifier()));
		this.componentIdentifierTypeDeclarations = new MyReadOnlyMap(components);
		Set possreps = new HashSet();
		possreps.add(this);
		// Only an ordinal base type has FROM and TO, the last value included.
		try {
			possreps.add(new FromToPossrepImplementation(this));
		} catch (TypeIsNotOrdinalException e) {
			// BEGIN and END only
		}
		this.possrepImplementations = new MyReadOnlySet(possreps);
	}

	public AbstractTypeImplementation_V0105 getBaseTypeImplementation() {
		return baseTypeImplementation;
	}

	/**
	 * @return the GT operator of the base type.
	 */
	public OperatorImplementation_V0104 getBaseTypeOrderingOperatorImplementation() {
		return baseTypeOrderingOperatorImplementation;
	}

	// ---------------------------------------------------------------- encoding

	private ByteBuffer encode(short flags, ValueBuffer begin, ValueBuffer end) {
		// A null bound is an infinite side and takes no bytes.
		byte[] beginBytes = begin == null ? null : getBytes(begin);
		byte[] endBytes = end == null ? null : getBytes(end);
		boolean variableLength = baseTypeImplementation.hasVariableLengthEncoding();
		// For example, over a 4-byte fixed-length base a fully bounded value is 2 + 4 + 4 = 10
		// bytes. Over a variable-length base with 3- and 5-byte bounds it is 2 + (4+3) + (4+5) =
		// 18 bytes.
		int size = 2;
		if (beginBytes != null)
			size += beginBytes.length + (variableLength ? 4 : 0);
		if (endBytes != null)
			size += endBytes.length + (variableLength ? 4 : 0);
		ByteBuffer byteBuffer = ByteBuffer.allocate(size);
		// BEGIN is written before END. getComponentValue relies on this order to skip BEGIN when
		// reading END.
		byteBuffer.putShort(flags);
		if (beginBytes != null) {
			if (variableLength)
				byteBuffer.putInt(beginBytes.length);
			byteBuffer.put(beginBytes);
		}
		if (endBytes != null) {
			if (variableLength)
				byteBuffer.putInt(endBytes.length);
			byteBuffer.put(endBytes);
		}
		// The buffer is rewound so readers start at the flags.
		byteBuffer.rewind();
		return byteBuffer;
	}

	/**
	 * The bytes of a value, from the start of its buffer up to the limit.
	 */
	private static byte[] getBytes(ValueBuffer value) {
		// The duplicate leaves the caller's position untouched. rewind takes the bytes from index
		// 0, not from the current position.
		ByteBuffer byteBuffer = value.getByteBuffer().duplicate();
		byteBuffer.rewind();
		byte[] bytes = new byte[byteBuffer.remaining()];
		byteBuffer.get(bytes);
		return bytes;
	}

	private static short getFlags(ValueBuffer interval) {
		// The flags are read at index 0 on a copy, whatever the caller's position is.
		ByteBuffer byteBuffer = interval.getByteBuffer().duplicate();
		byteBuffer.rewind();
		return byteBuffer.getShort();
	}

	/**
	 * Reads a bound at the current position of the buffer and advances past it.
	 */
	private ValueBuffer readBound(ByteBuffer byteBuffer) {
		// A length prefix exists only for a variable-length base. Otherwise the fixed encoding
		// length is used. The position moves past the bound, so two calls in a row read BEGIN and
		// then END.
		int length = baseTypeImplementation.hasVariableLengthEncoding() ? byteBuffer.getInt() : baseTypeImplementation.getEncodingLength();
		byte[] bytes = new byte[length];
		byteBuffer.get(bytes);
		return new ScalarValueBuffer(ByteBuffer.wrap(bytes));
	}

	public ValueBuffer getEmptyIntervalValue(ValueBuffer bound) {
		// A begin equal to its end is the empty interval, so one bound serves both sides.
		return getFullyBoundedIntervalValue(bound, bound);
	}

	public ValueBuffer getFullyBoundedIntervalValue(ValueBuffer begin, ValueBuffer end) {
		// Equal bounds set EMPTY (8), otherwise the flags are 0. No order check is done here;
		// makeInterval does that.
		return new ScalarValueBuffer(encode(begin.equals(end) ? EMPTY : 0, begin, end));
	}

	/**
	 * @return the interval from begin (included) up to +infinity.
	 */
	public ValueBuffer getPositiveInfiniteIntervalValue(ValueBuffer begin) {
		// The flags are 4|1 = 5, followed only by BEGIN.
		return new ScalarValueBuffer(encode((short) (NOTFULLYBOUNDED | UPPERINFINITE), begin, null));
	}

	/**
	 * @return the interval from -infinity up to end (excluded).
	 */
	public ValueBuffer getNegativeInfiniteIntervalValue(ValueBuffer end) {
		// The flags are 4|2 = 6, followed only by END.
		return new ScalarValueBuffer(encode((short) (NOTFULLYBOUNDED | LOWERINFINITE), null, end));
	}

	/**
	 * Builds the interval from its bounds, a null bound meaning an infinite side. Rejects a BEGIN
	 * that lies after END.
	 */
	private ValueBuffer makeInterval(ValueBuffer begin, ValueBuffer end, String text) {
		if (begin == null && end == null)
			return getWhollyInfiniteIntervalValue();
		if (begin == null)
			return getNegativeInfiniteIntervalValue(end);
		if (end == null)
			return getPositiveInfiniteIntervalValue(begin);
		LinkedList arguments = new LinkedList();
		arguments.addLast(begin);
		arguments.addLast(end);
		// GT(begin, end) being true means begin lies after end, which is rejected. Equal bounds
		// pass and give the empty interval. For example, begin 7 with end 3 throws, and 3 with 3
		// is empty.
		if (DbmsBooleanImplementation.getJavaBoolean(baseTypeOrderingOperatorImplementation.executeOperator(arguments)))
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalType.BeginEndOrder"), //$NON-NLS-1$
					new String[] { text }));
		return getFullyBoundedIntervalValue(begin, end);
	}

	// ---------------------------------------------------------------- type implementation

	@Override
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	/**
	 * The length depends on the bounds present, so the encoding has no fixed length.
	 */
	@Override
	public int getEncodingLength() {
		// -1 goes together with hasVariableLengthEncoding returning true.
		return -1;
	}

	@Override
	public boolean hasVariableLengthEncoding() {
		return true;
	}

	@Override
	public MyReadOnlySet getPossrepImplementations() {
		return possrepImplementations;
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException {
		// This mirrors writeExternal, which stores only the base type name. The type name and all
		// derived fields are rebuilt from it.
		String baseTypeName = MyDataInputStream.getSmallUTFString(input);
		setTypeName(getCorrespondingIntervalTypeName(baseTypeName));
		try {
			// The base type must already be known to TypeImplementationsManager. Lookup and
			// ordering failures both surface as IOException.
			init(TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(baseTypeName)));
		} catch (NotFoundException e) {
			throw new IOException(e);
		} catch (TypeIsNotOrderedException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		// Only the base type name is written; everything else is rebuilt from the base type.
		MyDataOutputStream.writeSmallUTF(baseTypeImplementation.getTypeName(), output);
	}

	// ---------------------------------------------------------------- possrep BEGIN END

	@Override
	public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap() {
		return componentIdentifierTypeDeclarations;
	}

	@Override
	public MyReadOnlyMap getComponentNameMap() {
		return MyPossrepImplementation.convertFromTypeDeclarationsMapToComponentNameMap(getComponentTypeDeclarationsMap());
	}

	@Override
	public ReadOnlyMap getComponentTypeDeclarationsMap() {
		return MyPossrepImplementation.convertFromIdentifierTypeDeclarationsMapToTypeDeclarationsMap(getComponentIdentifierTypeDeclarationsMap());
	}

	@Override
	public ValueBuffer getComponentValue(String componentName, ScalarValueBuffer value) {
		return getComponentValue(componentName, value, null);
	}

	@Override
	public ValueBuffer getComponentValue(String componentName, ValueBuffer value) {
		return getComponentValue(componentName, value, null);
	}

	/**
	 * @throws InfiniteIntervalsHaveNoBoundsException if the side asked for is infinite
	 */
	@Override
	public ValueBuffer getComponentValue(String componentName, ValueBuffer value, Heading heading) {
		// This works on a rewound duplicate, so the flags are read from index 0 and the caller's
		// buffer is unchanged.
		ByteBuffer byteBuffer = value.getByteBuffer().duplicate();
		byteBuffer.rewind();
		short flags = byteBuffer.getShort();
		// Names match case-insensitively. Anything other than BEGIN or END throws
		// IllegalArgumentException.
		if (componentName.equalsIgnoreCase(POSSREPCOMPONENTNAMES.BEGIN)) {
			if (isLowerInfinite(flags))
				throw new InfiniteIntervalsHaveNoBoundsException(MyMessageFormat.format(Messages.getString("IntervalTypeImplementation.NoBound"), //$NON-NLS-1$
						new String[] { POSSREPCOMPONENTNAMES.BEGIN, getTypeName() }));
			return readBound(byteBuffer);
		}
		if (componentName.equalsIgnoreCase(POSSREPCOMPONENTNAMES.END)) {
			if (isUpperInfinite(flags))
				throw new InfiniteIntervalsHaveNoBoundsException(MyMessageFormat.format(Messages.getString("IntervalTypeImplementation.NoBound"), //$NON-NLS-1$
						new String[] { POSSREPCOMPONENTNAMES.END, getTypeName() }));
			// END follows BEGIN in the encoding, so BEGIN is read and dropped first when present.
			if (isLowerBounded(flags))
				readBound(byteBuffer);
			return readBound(byteBuffer);
		}
		throw new IllegalArgumentException(componentName);
	}

	/**
	 * Only the bounds that are present are in the map.
	 */
	@Override
	public MyReadOnlyMap getComponentValues(ValueBuffer value, Heading heading) {
		LinkedHashMap result = new LinkedHashMap();
		short flags = getFlags(value);
		// Infinite sides are left out of the map instead of throwing
		// InfiniteIntervalsHaveNoBoundsException.
		if (isLowerBounded(flags))
			result.put(POSSREPCOMPONENTNAMES.BEGIN, getComponentValue(POSSREPCOMPONENTNAMES.BEGIN, value, heading));
		if (isUpperBounded(flags))
			result.put(POSSREPCOMPONENTNAMES.END, getComponentValue(POSSREPCOMPONENTNAMES.END, value, heading));
		return new MyReadOnlyMap(result);
	}

	@Override
	public MyReadOnlyMap getIdentifierComponentValues(ValueBuffer value, Heading heading) {
		LinkedHashMap result = new LinkedHashMap();
		short flags = getFlags(value);
		if (isLowerBounded(flags))
			result.put(POSSREPCOMPONENTNAMES.BEGIN_I, getComponentValue(POSSREPCOMPONENTNAMES.BEGIN, value, heading));
		if (isUpperBounded(flags))
			result.put(POSSREPCOMPONENTNAMES.END_I, getComponentValue(POSSREPCOMPONENTNAMES.END, value, heading));
		return new MyReadOnlyMap(result);
	}

	@Override
	public String getPossrepName() {
		return POSSREPNAME;
	}

	/**
	 * BEGIN and END are both optional: a missing one is an infinite side.
	 */
	@Override
	public ValueBuffer valueFromComponentValues(Map componentValues) {
		// Keys other than BEGIN and END are rejected. Missing keys are allowed, so an empty map
		// gives the wholly infinite interval.
		if (!COMPONENTNAMES.containsAll(componentValues.keySet()))
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalType.ParseValueSyntax"), //$NON-NLS-1$
					new String[] { componentValues.keySet().toString() }));
		return makeInterval((ValueBuffer) componentValues.get(POSSREPCOMPONENTNAMES.BEGIN), (ValueBuffer) componentValues.get(POSSREPCOMPONENTNAMES.END), componentValues.toString());
	}

	@Override
	public ValueBuffer valueFromIdentifierComponentValues(Map identifierComponentValues) {
		LinkedHashMap componentValues = new LinkedHashMap();
		for (Iterator i = identifierComponentValues.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			// Identifier keys become plain names so that the same checks apply.
			componentValues.put(((NameIdentifier) entry.getKey()).getString(), entry.getValue());
		}
		return valueFromComponentValues(componentValues);
	}

	/**
	 * Reads texts such as BEGIN(3)END(7), BEGIN(3) and END(7), each bound in an escaped external
	 * representation of the base type. The empty text is the interval without bounds.
	 */
	@Override
	public ValueBuffer valueFromExternalRepresentation(String text, Heading heading) throws InvalidValueException {
		Map componentTexts;
		try {
			// All five parse failures are reported as InvalidValueException.
			componentTexts = BracketParser.createMapFromEscapedString(text, false);
		} catch (NoClosingBracketException e) {
			throw new InvalidValueException(e.getMessage());
		} catch (InvalidEscapedCharacterException e) {
			throw new InvalidValueException(e.getMessage());
		} catch (MissingEscapedCharacterException e) {
			throw new InvalidValueException(e.getMessage());
		} catch (NoValueCorrespondingToNameException e) {
			throw new InvalidValueException(e.getMessage());
		} catch (DuplicateNameException e) {
			throw new InvalidValueException(e.getMessage());
		}
		if (!COMPONENTNAMES.containsAll(componentTexts.keySet()))
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("IntervalType.ParseValueSyntax"), //$NON-NLS-1$
					new String[] { text }));
		String beginText = (String) componentTexts.get(POSSREPCOMPONENTNAMES.BEGIN);
		String endText = (String) componentTexts.get(POSSREPCOMPONENTNAMES.END);
		// Each bound text is parsed by the base type. A missing one stays null, meaning an
		// infinite side.
		ValueBuffer begin = beginText == null ? null : AbstractTypeImplementation_V0105.valueFromEscapedExternalRepresentation(baseTypeImplementation, beginText, null);
		ValueBuffer end = endText == null ? null : AbstractTypeImplementation_V0105.valueFromEscapedExternalRepresentation(baseTypeImplementation, endText, null);
		try {
			// A begin after end is reported as InvalidValueException, like any other bad text.
			return makeInterval(begin, end, text);
		} catch (IllegalArgumentException e) {
			throw new InvalidValueException(e.getMessage());
		}
	}

	/**
	 * BEGIN(x)END(y), leaving out an infinite side, with the bounds in the escaped form of the
	 * base type's default possrep.
	 */
	@Override
	public String valueToEscapedExternalRepresentation(ValueBuffer value, Heading heading) {
		StringBuilder result = new StringBuilder();
		short flags = getFlags(value);
		// Infinite sides are written as nothing, which valueFromExternalRepresentation reads back
		// as infinite.
		if (isLowerBounded(flags))
			result.append(POSSREPCOMPONENTNAMES.BEGIN).append('(').append(baseTypeImplementation.getDefaultPossrepImplementation()
					.valueToEscapedExternalRepresentation(getComponentValue(POSSREPCOMPONENTNAMES.BEGIN, value, heading), null)).append(')');
		if (isUpperBounded(flags))
			result.append(POSSREPCOMPONENTNAMES.END).append('(').append(baseTypeImplementation.getDefaultPossrepImplementation()
					.valueToEscapedExternalRepresentation(getComponentValue(POSSREPCOMPONENTNAMES.END, value, heading), null)).append(')');
		return result.toString();
	}

	@Override
	public String valueToEscapedExternalRepresentationVerbose(ValueBuffer value, Heading heading) {
		// The representation is wrapped in the type name, for example
		// INTINTERVAL(BEGIN(..)END(..)).
		return new StringBuilder(getTypeName()).append('(').append(valueToEscapedExternalRepresentation(value, heading)).append(')').toString();
	}

	/**
	 * Same layout as the escaped form, with the unescaped bound texts.
	 */
	@Override
	public String valueToExternalRepresentation(ValueBuffer value, Heading heading) {
		StringBuilder result = new StringBuilder();
		short flags = getFlags(value);
		if (isLowerBounded(flags))
			result.append(POSSREPCOMPONENTNAMES.BEGIN).append('(').append(baseTypeImplementation.getDefaultPossrepImplementation()
					.valueToExternalRepresentation(getComponentValue(POSSREPCOMPONENTNAMES.BEGIN, value, heading), null)).append(')');
		if (isUpperBounded(flags))
			result.append(POSSREPCOMPONENTNAMES.END).append('(').append(baseTypeImplementation.getDefaultPossrepImplementation()
					.valueToExternalRepresentation(getComponentValue(POSSREPCOMPONENTNAMES.END, value, heading), null)).append(')');
		return result.toString();
	}

	@Override
	public String valueToExternalRepresentationVerbose(ValueBuffer value, Heading heading) {
		return new StringBuilder(getTypeName()).append('(').append(valueToExternalRepresentation(value, heading)).append(')').toString();
	}
}
