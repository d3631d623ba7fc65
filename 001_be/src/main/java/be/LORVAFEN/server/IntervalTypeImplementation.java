package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.OperatorImplementation;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.TypeImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;
import be.LORVAFEN.util.MyMessageFormat;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Type and possrep implementation of interval types. A value holds the begin bound, a two-byte marker and the end bound.
 */
public final class IntervalTypeImplementation implements PossRepImplementation, TypeImplementation {

	/**
	 * Marker encoding read by the is* predicates: a low byte of 0xff means the end is +infinite,
	 * and a high byte that differs from the low byte means the begin is -infinite. So 0x0000 is
	 * finite, 0xffff is an open end, 0xff00 is an open begin and 0x00ff is unbounded.
	 */
	private static final short NEGATIVE_ONE = (short) 0xffff;
	private static final int HIGH_BYTE_MASK = 0xff00, LOW_BYTE_MASK = 0x00ff;
	private static final short ZERO = 0;
	

	private TypeImplementation baseType;
	private String possrepName;
	private OperatorImplementation orderOperator;
	/**
	 * Bytes per bound, taken as the physical size of the base type's largest logical size. Every
	 * value is 2*boundSize+2 bytes, for example 18 bytes for 8-byte bounds.
	 */
	private int boundSize;
	/**
	 * Fills the remaining part of a ByteBuffer, up to its limit, with the server's fill pattern
	 * @param buffer <code>ByteBuffer</code> to fill
	 */
	private static void fillWithPattern(ByteBuffer buffer) {
		// Writes whole copies of the pattern, then a prefix for the tail. For example, 10
		// remaining bytes with a 4-byte pattern are written as 4, 4 and 2. A buffer already at its
		// limit is left unchanged.
		int numberToWrite = buffer.remaining();
		// The whole backing array is used, regardless of fillPattern's position and limit.
		byte[] pattern = ServerEngine.fillPattern.array();
		int patternSize = pattern.length;
		int nextWrite;
		while (numberToWrite > 0) {
			nextWrite = Math.min(numberToWrite, patternSize);
			buffer.put(pattern, 0, nextWrite);
			numberToWrite -= nextWrite;
		}
	}
	/**
	 * Creates a point interval from a single value
	 * @param a the value used as both bounds
	 * @param aSize size of the bound type
	 * @return the interval value
	 */
	static ScalarValueBuffer pointValue(ScalarValueBuffer a, int aSize) {
		// Uses the same bound for begin and end with the zero marker, the shape the union operator
		// treats as a point.
		return makeInterval(a,a,aSize);
	}
	/**
	 * Creates an interval with bounds -infinite, x given the bound x
	 * @param a value for x
	 * @param aSize size of the bound type
	 * @return the interval value
	 */
	static ValueBuffer makeOpenBegin(ScalarValueBuffer a, int aSize) {
		// The -infinite begin is a bound made only of fill pattern. Its bytes carry no value; only
		// the marker marks it as infinite.
		ByteBuffer minusInfinity = ByteBuffer.allocate(aSize);
		fillWithPattern(minusInfinity);
		ByteBuffer x = a.getByteBuffer();
		// Bounds shorter than aSize are padded with the fill pattern so every value keeps the same
		// layout. put copies from x's current position, and a bound longer than aSize makes put
		// throw BufferOverflowException.
		if (x.limit() != aSize) {
			ByteBuffer buf = ByteBuffer.allocate(aSize);
			buf.put(x);
			fillWithPattern(buf);
			x = buf;
		}
		ByteBuffer valueBuffer = ByteBuffer.allocate(aSize*2+2);
		// Marker 0xff00 satisfies only isNegativeInfinite. The casts are needed where
		// Buffer.rewind is declared to return Buffer.
		valueBuffer
			.put((ByteBuffer) minusInfinity.rewind())
			.putShort((short)(LOW_BYTE_MASK<<8))
			.put((ByteBuffer) x.rewind());
		return new ScalarValueBuffer(valueBuffer);
	}
	/**
	 * Creates an interval with bounds x, +infinite given the bound x
	 * @param a value for x
	 * @param aSize size of the bound type
	 * @return the interval value
	 */
	static ValueBuffer makeOpenEnd(ScalarValueBuffer a, int aSize) {
		ByteBuffer x = a.getByteBuffer();
		if (x.limit() != aSize) {
			ByteBuffer buf = ByteBuffer.allocate(aSize);
			buf.put(x);
			fillWithPattern(buf);
			x = buf;	
		}
		ByteBuffer plusInfinity = ByteBuffer.allocate(aSize);
		fillWithPattern(plusInfinity);
		ByteBuffer valueBuffer = ByteBuffer.allocate(aSize*2+2);		
		// Marker 0xffff satisfies only isPositiveInfinite, which the external representation
		// methods test to leave END out.
		valueBuffer
			.put((ByteBuffer) x.rewind())
			.putShort(NEGATIVE_ONE)
			.put((ByteBuffer) plusInfinity.rewind());
		return new ScalarValueBuffer(valueBuffer);
	}
	/**
	 * Creates an interval with bounds x, y given the bounds x, y
	 * @param a left bound
	 * @param b right bound
	 * @param aSize that of both x and y
	 * @return the interval value
	 */
	static ScalarValueBuffer makeInterval(ScalarValueBuffer a,ScalarValueBuffer b, int aSize) {
		ByteBuffer x = a.getByteBuffer();
		ByteBuffer xStore;
		// This checks capacity, where makeOpenBegin and makeOpenEnd check limit. A buffer of
		// exactly aSize is used without copying, so the rewind below also resets the buffer
		// returned by getByteBuffer.
		if (x.capacity() == aSize) {
			xStore = x;
		} else {
			xStore = ByteBuffer.allocate(aSize);
			xStore.put(x.duplicate());
			fillWithPattern(xStore);
		}
		ByteBuffer y = b.getByteBuffer();
		ByteBuffer yStore;
		if (y.capacity() == aSize) {
			yStore = y;
		} else {
			yStore = ByteBuffer.allocate(aSize);
			yStore.put(y);
			fillWithPattern(yStore);
		}
		ByteBuffer valueBuffer = ByteBuffer.allocate(aSize*2+2);	
		valueBuffer
			.put((ByteBuffer) xStore.rewind())
			.putShort(ZERO)
			.put((ByteBuffer) yStore.rewind());
		return new ScalarValueBuffer(valueBuffer);
	}
	/**
	 * Creates the interval (-infinite, +infinite) for bounds of aSize
	 * @param aSize size of the bound type
	 * @return the constructed value
	 */
	static ValueBuffer makeUnbounded(int aSize) {
		ByteBuffer minusPlusInfinity = ByteBuffer.allocate(aSize);
		fillWithPattern(minusPlusInfinity);
		ByteBuffer valueBuffer = ByteBuffer.allocate(aSize*2+2);	
		// One buffer serves as both bounds. It must be rewound between the two puts because the
		// first put leaves it at its limit. Marker 0x00ff satisfies both infinity predicates and
		// isFullMarker.
		valueBuffer
			.put((ByteBuffer) minusPlusInfinity.rewind())
			.putShort((short) LOW_BYTE_MASK)
			.put((ByteBuffer) minusPlusInfinity.rewind());
		return new ScalarValueBuffer(valueBuffer);
	}
	/**
	 * Is not negative infinite
	 * @param s the marker
	 * @return true if the marker has no negative infinite begin
	 */
	static boolean isNotNegativeInfinite(short s) {
		// True only when the high byte equals the low byte, as in 0x0000 and 0xffff, and false for
		// 0xff00 and 0x00ff. Sign extension of a negative short does not matter because both sides
		// are masked to the low 16 bits.
		return (s & 0xff00) == (s & 0x00ff)<<8;
	}
	
	/**
	 * Is negative infinite
	 * @param s the marker
	 * @return true if the marker has a negative infinite begin
	 */	
	public static boolean isNegativeInfinite(short s) {
		return (s & 0xff00) != (s & 0x00ff)<<8;
	}
	/**
	 * Is not positive infinite
	 * @param s the marker
	 * @return true if the marker has no positive infinite end
	 */
	static boolean isNotPositiveInfinite(short s) {
		return (s & 0x00ff) != (0xff);
	}
	/**
	 * Has marker for positive infinite
	 * @param s the marker
	 * @return true if the marker has a positive infinite end
	 */
	public static boolean isPositiveInfinite(short s) {
		return (s & 0x00ff) == (0xff);
	}
	/**
	 * Has marker for an interval with both bounds present
	 * @param b the marker
	 * @return true if the marker is zero
	 */
	static boolean isZeroMarker(short b) {
		return b == ZERO;
	}
	/**
	 * Has marker for full interval 
	 * (-infinite,+infinite) 
	 * @param b the marker
	 * @return true if the marker denotes the full interval
	 */
	static boolean isFullMarker(short b) {
		// 0xff is the int 255, which matches only the short 0x00ff written by makeUnbounded.
		return b == 0xff;
	}	

	private HashMap componentNames = new HashMap();
	private int logicalSize; 
	private Set possrepImplementations = new HashSet();
	private HashMap possrepsByName = new HashMap();

	private HashMap componentPossreps;
	/**
	 * Creates a BEGIN/END interval type
	 * @param possrepName
	 * @param baseType
	 * @param orderOperator
	 */
	IntervalTypeImplementation(String possrepName, TypeImplementation baseType, OperatorImplementation orderOperator){
		
		this.possrepName = possrepName;
		this.baseType = baseType;
		this.orderOperator = orderOperator;
		// Both sizes assume every bound is stored at the base type's largest size, which makes
		// interval values fixed-size.
		logicalSize = 2*baseType.getMaxLogicalSize();
		boundSize = baseType.getPhysicalSizeFor(baseType.getMaxLogicalSize());
		possrepImplementations.add(this);
		componentNames.put("BEGIN",possrepName);
		componentNames.put("END",possrepName);
		possrepsByName.put("BEGIN",this);
		possrepsByName.put("END",this);
		
		// When the base type's class has a public getPossrepImplementation(String), resolvePossrep
		// delegates to it and componentPossreps stays null.
		try {
			baseType.getClass().getMethod("getPossrepImplementation", 
					new Class[] {String.class});
		} catch (NoSuchMethodException e) {
			// Without a lookup method on the base type, map each component name to its possrep
			componentPossreps = new HashMap();
			Iterator i = baseType.getPossrepImplementations().iterator();
			while (i.hasNext()) {
				PossRepImplementation pri = (PossRepImplementation) i.next();
				Iterator j = pri.getComponentNameMap().keySet().iterator();
				while (j.hasNext()) {
					String name = (String) j.next();
					// If several possreps share a component name, the last one iterated is kept.
					componentPossreps.put(name, pri);
				}
			}
		}
	}
	
	/**
	 * Creates a from-to interval type
	 * @param possrepName
	 * @param baseType
	 * @param orderOperator 
	 * @param equalityOperator
	 * @param shortOrderOperator
	 * @param shortInverseOrderOperator
	 * @param plusOperator
	 */
	IntervalTypeImplementation(String possrepName, TypeImplementation baseType, OperatorImplementation orderOperator, OperatorImplementation equalityOperator, OperatorImplementation shortOrderOperator, OperatorImplementation shortInverseOrderOperator, OperatorImplementation plusOperator){
		// Adds a second possrep, while getDefaultPossrepImplementation still returns this
		// instance.
		this(possrepName,baseType,orderOperator);
		FromToPossrepImplementation fromTo = new FromToPossrepImplementation(possrepName,baseType,orderOperator,equalityOperator,shortOrderOperator,shortInverseOrderOperator,plusOperator);
		possrepImplementations.add(fromTo);
		possrepsByName.put("FROM",fromTo);
		possrepsByName.put("TO",fromTo);
	}
	/**
	 * Resolves and returns a PossRepImplementation of the base type by name
	 * @param aPossrepName the name of the possrep
	 * @return the possrep implementation
	 */
	private PossRepImplementation resolvePossrep(String aPossrepName) {
		// null means the base type resolves possrep names itself, as set up in the constructor.
		if (componentPossreps == null) {
			return baseType.getPossrepImplementation(aPossrepName);
		} else {
			PossRepImplementation rv = (PossRepImplementation) 
				componentPossreps.get(aPossrepName);
			if (rv == null) {
				throw new IllegalArgumentException(MyMessageFormat.format
						(Messages.getString("IntervalTypeImplementation.UnknownCompoenent"),
								new String[] {aPossrepName,baseType.getClass().getName()}));
			}
			return rv;
		}
	}

	@Override
	public final Map getComponentNameMap() {
		return componentNames;
	}

	@Override
	public final ValueBuffer getComponentValue(String name, ScalarValueBuffer aValue) {
		// For BEGIN, the limit of a duplicate of the buffer from getByteBuffer is set to boundSize
		// and that duplicate is wrapped.
		ByteBuffer buf = aValue.getByteBuffer().duplicate();
		if (name.equalsIgnoreCase("BEGIN")) {
			if (isNegativeInfinite(buf.getShort(boundSize)))
				throw new IllegalArgumentException(name);
			return new ScalarValueBuffer((ByteBuffer) buf.limit(boundSize));
		}
		if (name.equalsIgnoreCase("END")) {
			// END is refused on an open-end value. Reading the marker moves the position, so it is
			// set again before slicing.
			short begineq = ((ByteBuffer) buf.position(boundSize)).getShort();
			if (isPositiveInfinite(begineq)) {
				throw new IllegalArgumentException(Messages.getString("IntervalType.EndComponentInfinite")); 
			}
			return new ScalarValueBuffer((ByteBuffer)((ByteBuffer) buf.position(boundSize+2)).slice().limit(boundSize));
		}
		throw new IllegalArgumentException(name);
	}

	@Override
	public final PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	@Override
	public final int getDfltLogicalSize() {
		return logicalSize;
	}

	@Override
	public final int getMaxLogicalSize() {
		return logicalSize;
	}

	@Override
	public final int getMinLogicalSize() {
		return logicalSize;
	}

	@Override
	public final int getPhysicalSizeFor(int logicalSizeInBytes) {
		return 2+2*boundSize;
	}

	@Override
	public PossRepImplementation getPossrepImplementation(String aPossrepName) {
		PossRepImplementation res = (PossRepImplementation)possrepsByName.get(aPossrepName);
		if (res != null)
			return res;
		else 
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalTypeImplementation.UnknownCompoenent"),
					new String[] {aPossrepName,getClass().getName()}));
	}

	@Override
	public final Set getPossrepImplementations() {
		return possrepImplementations;
	}


	@Override
	public final String getPossrepName() {
		return possrepName + "INTERVAL"; 
	}

	/**
	 * @param map
	 * @param aLogicalSize
	 * @return the value
	 */
	@Override
	public final ValueBuffer valueFromComponentValues(final HashMap map,
			final int aLogicalSize) {
		// BEGIN alone gives an open-end interval. aLogicalSize is unused because every value has
		// the same size.
		final ScalarValueBuffer begin = (ScalarValueBuffer) map.get("BEGIN");
		if (map.containsKey("END")) {
			ScalarValueBuffer end = (ScalarValueBuffer) map.get("END");
			LinkedList operatorArgs = new LinkedList();
			operatorArgs.addLast(begin);
			operatorArgs.addLast(end);
			// If orderOperator yields true for (BEGIN, END), the pair is out of order and is
			// rejected. The message shows both bounds in external form.
			if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) orderOperator.executeOperator(operatorArgs)))
				throw new IllegalArgumentException(MyMessageFormat.format
						(Messages.getString("IntervalType.BeginEndOrder"),
								new String[] {"BEGIN(" + 
								(baseType.getDefaultPossrepImplementation().valueToExternalRepresentation(begin)) +
								")" + "END" + "(" +
								(baseType.getDefaultPossrepImplementation().valueToExternalRepresentation(end)) + ")"}));
			return makeInterval(begin, end, boundSize);
		} else {
			return makeOpenEnd(begin, boundSize);
		}
	}

	@Override
	public final ValueBuffer valueFromExternalRepresentation(String aValue) throws InvalidValueException {
		Map map;
		try {
			// Each parser failure becomes an InvalidValueException carrying the parser's message.
			map = BracketParser.createMapFromEscapedString(aValue,false);
		} catch (NoClosingBracketException dse) {
			throw new InvalidValueException(dse.getMessage());
		} catch (InvalidEscapedCharacterException iece) {
			throw new InvalidValueException(iece.getMessage());
		} catch (MissingEscapedCharacterException mece) {
			throw new InvalidValueException(mece.getMessage());
		} catch (NoOpeningBracketException noe) {
			throw new InvalidValueException(noe.getMessage()); 
		} catch (DuplicateNameException dnee) {
			throw new InvalidValueException(dnee.getMessage());
		}
		// Two shapes are accepted, BEGIN alone or BEGIN with END. An empty map, more than two
		// entries, a missing BEGIN, or a second key other than END is a syntax error.
		if (map.size()<=2 && map.size() >= 1) {
			String begin = (String) map.get("BEGIN");
			if (begin == null) {
				throw new InvalidValueException(MyMessageFormat.format
						(Messages.getString("IntervalType.ParseValueSyntax"), new String[] {aValue}));
			} else {
				ScalarValueBuffer beginV;
				try {
					// The first key inside the bound's own text selects a base-type possrep
					// through resolvePossrep, which then parses the whole bound text.
					String possrepKey = (String) BracketParser.createMapWithMandatoryValuesFromEscaped(begin).keySet().iterator().next();
					beginV = (ScalarValueBuffer) resolvePossrep(possrepKey).
					  		valueFromExternalRepresentation(begin);
				} catch (DuplicateNameException dnee) {
					String typeStringFull = baseType.getClass().getSimpleName();
					// Drops the first 4 and the last 18 characters of the simple name, so
					// AbcdFooTypeImplementation gives FOO. A simple name shorter than 22
					// characters makes substring throw.
					String typeString = typeStringFull.toUpperCase().substring(4, typeStringFull.length()-18);
					throw new InvalidValueException(MyMessageFormat.format
							(Messages.getString("Type.InvalidValueForAnyPossrep"),
									new String[] {begin,typeString}), dnee);					
				} catch (NoClosingBracketException ncbe) {
					String typeStringFull = baseType.getClass().getSimpleName();
					String typeString = typeStringFull.toUpperCase().substring(4, typeStringFull.length()-18);
					throw new InvalidValueException(MyMessageFormat.format
							(Messages.getString("Type.InvalidValueForAnyPossrep"),
									new String[] {begin,typeString}), ncbe);					
				} catch (InvalidEscapedCharacterException iece) {
					String typeStringFull = baseType.getClass().getSimpleName();
					String typeString = typeStringFull.toUpperCase().substring(4, typeStringFull.length()-18);
					throw new InvalidValueException(MyMessageFormat.format
							(Messages.getString("Type.InvalidValueForAnyPossrep"),
									new String[] {begin,typeString}), iece);					
				} catch (MissingEscapedCharacterException emece) {
					String typeStringFull = baseType.getClass().getSimpleName();
					String typeString = typeStringFull.toUpperCase().substring(4, typeStringFull.length()-18);
					throw new InvalidValueException(MyMessageFormat.format
							(Messages.getString("Type.InvalidValueForAnyPossrep"),
									new String[] {begin,typeString}), emece);					
				} catch (NoOpeningBracketException noe) {
					// Bound text with no brackets at all is parsed by the base type's default
					// possrep.
					beginV = (ScalarValueBuffer) baseType.getDefaultPossrepImplementation().valueFromExternalRepresentation(begin);
				}
				if (map.containsKey("END")) {
				  String end = (String) map.get("END");
				  ScalarValueBuffer endV;
				try {
					String possrepKey = (String) BracketParser.createMapWithMandatoryValuesFromEscaped(end).keySet().iterator().next();
					endV = (ScalarValueBuffer) resolvePossrep(possrepKey).
							valueFromExternalRepresentation(end);
				} catch (DuplicateNameException dnee) {
					String typeStringFull = baseType.getClass().getSimpleName();
					String typeString = typeStringFull.toUpperCase().substring(4, typeStringFull.length()-18);
					throw new InvalidValueException(MyMessageFormat.format
							(Messages.getString("Type.InvalidValueForAnyPossrep"),
									new String[] {end,typeString}), dnee);					
				} catch (NoClosingBracketException ncbe) {
					String typeStringFull = baseType.getClass().getSimpleName();
					String typeString = typeStringFull.toUpperCase().substring(4, typeStringFull.length()-18);
					throw new InvalidValueException(MyMessageFormat.format
							(Messages.getString("Type.InvalidValueForAnyPossrep"),
									new String[] {end,typeString}), ncbe);					
				} catch (InvalidEscapedCharacterException iece) {
					String typeStringFull = baseType.getClass().getSimpleName();
					String typeString = typeStringFull.toUpperCase().substring(4, typeStringFull.length()-18);
					throw new InvalidValueException(MyMessageFormat.format
							(Messages.getString("Type.InvalidValueForAnyPossrep"),
									new String[] {end,typeString}), iece);					
				} catch (MissingEscapedCharacterException emece) {
					String typeStringFull = baseType.getClass().getSimpleName();
					String typeString = typeStringFull.toUpperCase().substring(4, typeStringFull.length()-18);
					throw new InvalidValueException(MyMessageFormat.format
							(Messages.getString("Type.InvalidValueForAnyPossrep"),
									new String[] {end,typeString}), emece);					
				} catch (NoOpeningBracketException noe) {
					endV = (ScalarValueBuffer) baseType.getDefaultPossrepImplementation().valueFromExternalRepresentation(end);
				}
				  LinkedList operatorArgs = new LinkedList();
				  operatorArgs.addLast(beginV);
				  operatorArgs.addLast(endV);
				  // Applies the same order rule as valueFromComponentValues, but here the message
				  // quotes the whole input.
				  if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) orderOperator.executeOperator(operatorArgs)))
					throw new InvalidValueException(MyMessageFormat.format
						(Messages.getString("IntervalType.BeginEndOrder"),
								new String[] {aValue}));
				   return makeInterval(beginV, endV, boundSize);
				} else {
					// Two entries without END means the second key is not recognised.
					if (map.size()>1) {
						throw new InvalidValueException(MyMessageFormat.format
								(Messages.getString("IntervalType.ParseValueSyntax"), new String[] {aValue}));
					} else {
					  return makeOpenEnd(beginV,boundSize);
					}
				}
			}			
		}
		else {
			throw new InvalidValueException(MyMessageFormat.format
					(Messages.getString("IntervalType.ParseValueSyntax"), new String[] {aValue}));
		}
	}

	@Override
	public final ValueBuffer valueFromExternalRepresentation(final String aValue,
			final int aLogicalSize) throws InvalidValueException {
		// aLogicalSize is ignored because interval values have one fixed size.
		return valueFromExternalRepresentation(aValue);
	}

	@Override
	public final String valueToEscapedExternalRepresentation(ValueBuffer aValue) {
		ByteBuffer value = ((ScalarValueBuffer) aValue).getByteBuffer();
		String first = isNegativeInfinite(value.getShort(boundSize)) ? "" : "BEGIN(" + baseType.getDefaultPossrepImplementation().valueToEscapedExternalRepresentation(
				new ScalarValueBuffer((ByteBuffer) ((ByteBuffer) value.rewind()).slice().limit(boundSize))) + ")";
		// An infinite side, whose bytes are only fill pattern, is left out: BEGIN alone is an open
		// end, END alone an open begin, and the unbounded interval is the empty text. After
		// getShort the position is past the marker, so the slice below starts at the end bound.
		value.position(boundSize);
		if (isPositiveInfinite(value.getShort())) 
			return first; 
		else {
			return first + "END" + "(" +
			baseType.getDefaultPossrepImplementation().valueToEscapedExternalRepresentation(new ScalarValueBuffer(value.slice())) + 
			")";
		}
	}

	@Override
	public final String valueToExternalRepresentation(ValueBuffer aValue) {
		ByteBuffer value = ((ScalarValueBuffer) aValue).getByteBuffer();
		String first = isNegativeInfinite(value.getShort(boundSize)) ? "" : "BEGIN(" + baseType.getDefaultPossrepImplementation().valueToExternalRepresentation(
				new ScalarValueBuffer((ByteBuffer) ((ByteBuffer) value.rewind()).slice().limit(boundSize))) + ")";
		value.position(boundSize);
		if (isPositiveInfinite(value.getShort())) 
			return first; 
		else {
			return first + "END" + "(" +
			baseType.getDefaultPossrepImplementation().valueToExternalRepresentation(new ScalarValueBuffer(value.slice())) + 
			")";
		}
	}

}
