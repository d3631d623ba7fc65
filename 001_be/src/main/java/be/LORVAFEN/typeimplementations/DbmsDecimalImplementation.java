package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class DbmsDecimalImplementation implements PossRepImplementation, TypeImplementation {

	private static DbmsDecimalImplementation INSTANCE = new DbmsDecimalImplementation();

	/**
	 * Indexed by scale, which is 0..18 because of the 18-digit cap.
	 */
	private static final double[] POWERS_OF_TEN = new double[] {1d, 10d, 100d, 1000d, 10000d, 100000d, 1000000d, 10000000d, 100000000d, 1000000000d, 10000000000d, 100000000000d, 1000000000000d, 10000000000000d, 100000000000000d, 1000000000000000d, 10000000000000000d, 100000000000000000d, 1000000000000000000d };

	static final long[] POWERS_OF_TEN_LONG = new long[] {1l, 10l, 100l, 1000l, 10000l, 100000l, 1000000l, 10000000l, 100000000l, 1000000000l, 10000000000l, 100000000000l, 1000000000000l, 10000000000000l, 100000000000000l, 1000000000000000l, 10000000000000000l, 100000000000000000l, 1000000000000000000l };

	/**
	 * Reads the 10-byte layout from the buffer's current position and skips the integer-digit
	 * byte; mantissa 125 with scale 1 gives 12.5.
	 */
	static double toDouble(ScalarValueBuffer v) {
		ByteBuffer buffer = v.getByteBuffer();
		long mantissa = buffer.getLong();
		buffer.get();	// toss number of digits
		int scale = buffer.get();
		return (double)mantissa / POWERS_OF_TEN[scale];
	}
	
	public static DbmsDecimalImplementation getInstance() {
		return INSTANCE;
	}

	/**
	 * Field initializers have already run, so the set and maps exist. This object becomes the only
	 * possrep, with component STRING, and is indexed by that name.
	 */
	private DbmsDecimalImplementation() {
		possrepImplementations.add(this);
		componentNameMap.put("STRING", "STRING");
		for(Iterator i = possrepImplementations.iterator(); i.hasNext(); ) {
			PossRepImplementation possrep = (PossRepImplementation)i.next();
			for(Iterator compNames = possrep.getComponentNameMap().keySet().iterator(); compNames.hasNext(); )
				possrepByComponentName.put(compNames.next(), possrep);
		}
	}

	private ValueBuffer parseDecimal(String value) {
		int sign = 1;
		String w;
		// The sign may lead or trail, so -12.5 and 12.5- both give -1. value must be non-empty,
		// because charAt(0) is read first.
		if(value.charAt(0) == '+' || value.charAt(0) == '-') {
			w = value.substring(1);
			if(value.charAt(0) == '-') sign = -1;
		} else {
			int idx = value.length() - 1;
			if(value.charAt(idx) == '+' || value.charAt(idx) == '-') {
				w = value.substring(0, idx);
				if(value.charAt(idx) == '-') sign = -1;
			} else {
				w = value;
			}
		}
		// '.' wins when both '.' and ',' appear.
		int p = w.indexOf('.');
		if(p < 0) p = w.indexOf(',');
		String digits;
		final int scale;
		if(p < 0) {
			digits = w;
			scale = 0;
		} else {
			String fraction = w.substring(p + 1);
			String int_part = w.substring(0, p);
			int last_nonzero_idx = fraction.length();
			// Trailing fraction zeros are dropped to keep the scale minimal: 12.50 becomes digits
			// 125 with scale 1.
			while(last_nonzero_idx > 0 && fraction.charAt(last_nonzero_idx - 1) == '0') {
				last_nonzero_idx -= 1;
				fraction = fraction.substring(0, last_nonzero_idx);
			}
			digits = int_part + fraction;
			scale = fraction.length();
		}
		// For 007.25, digits are 00725 with scale 2 and three integer digits, trimmed to 725 with
		// one. For 0.05, 005 becomes 05 with none, because the loop never enters the fraction.
		int number_of_digits = digits.length() - scale;
		// drop the leading zeroes of the integer part
		while(number_of_digits > 0 && digits.charAt(0) == '0') {
			digits = digits.substring(1);
			number_of_digits -= 1;
		}
		// Eighteen digits always fit below the long limit of about 9.22e18.
		if(number_of_digits + scale > 18) throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("DbmsDecimalImplementation.TotalDigits"), new String[] { value, Integer.toString(number_of_digits + scale) }));
		long i;
		try {
			// An all-zero input such as 0.00 leaves digits empty and is stored as mantissa 0,
			// scale 0.
			i = digits.length() > 0 ? Long.parseLong(digits) * sign: 0;
		} catch(NumberFormatException x) {
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("DbmsDecimalImplementation.NumericDigits"), new String[] { value }));
		}
		// Both counts are at most 18, so each fits in one byte.
		final ByteBuffer buffer = ByteBuffer.allocate(10);
		buffer.putLong(i);
		buffer.put((byte)number_of_digits);
		buffer.put((byte)scale);
		return new ScalarValueBuffer(buffer);
	}

	private HashMap componentNameMap = new HashMap();

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#getComponentNameMap()
	 */
	public Map getComponentNameMap() {
		return componentNameMap;
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#getComponentValue(java.lang.String, be.LORVAFEN.typeimplementations.ScalarValueBuffer)
	 */
	public ValueBuffer getComponentValue(String componentName, ScalarValueBuffer value) {
		try {
			// componentName is ignored; the single STRING component is the external text.
			return DbmsStringImplementation.getValueBuffer(valueToExternalRepresentation(value));
		} catch (InvalidValueException e) {
			throw new RuntimeException(e);
		}
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.TypeImplementation#getDefaultPossrepImplementation()
	 */
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.TypeImplementation#getDfltLogicalSize()
	 */
	public int getDfltLogicalSize() {
		// Every size is fixed: logical 18 digits, physical 10 bytes.
		return 18;
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.TypeImplementation#getMaxLogicalSize()
	 */
	public int getMaxLogicalSize() {
		return 18;
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.TypeImplementation#getMinLogicalSize()
	 */
	public int getMinLogicalSize() {
		return 18;
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.TypeImplementation#getPhysicalSizeFor(int)
	 */
	public int getPhysicalSizeFor(int logicalSize) {
		return 10;
	}

	private Set possrepImplementations = new HashSet();

	private Map possrepByComponentName = new HashMap();

	public PossRepImplementation getPossrepImplementation(String componentName) {
		PossRepImplementation possrep = (PossRepImplementation) possrepByComponentName.get(componentName);
		if(possrep == null) {
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalTypeImplementation.UnknownCompoenent"), new String[] { componentName, getClass().getName() }));
		}
		return possrep;
	}

	public Set getPossrepImplementations() {
		return possrepImplementations;
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#getPossrepName()
	 */
	public String getPossrepName() {
		return "DECIMAL";
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueFromComponentValues(java.util.HashMap, int)
	 */
	public ValueBuffer valueFromComponentValues(HashMap componentValues, int logicalSize) {
		return parseDecimal(DbmsStringImplementation.getJavaString((ScalarValueBuffer) componentValues.get("STRING")));
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueFromExternalRepresentation(java.lang.String)
	 */
	public ValueBuffer valueFromExternalRepresentation(String external) {
		return parseDecimal(external); 
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueFromExternalRepresentation(java.lang.String, int)
	 */
	public ValueBuffer valueFromExternalRepresentation(String external, int logicalSize) {
		return parseDecimal(external);
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueToEscapedExternalRepresentation(be.LORVAFEN.typeimplementations.ValueBuffer)
	 */
	public String valueToEscapedExternalRepresentation(ValueBuffer value) {
		return valueToExternalRepresentation(value);
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueToExternalRepresentation(be.LORVAFEN.typeimplementations.ValueBuffer)
	 */
	public String valueToExternalRepresentation(ValueBuffer _value) {
		final ScalarValueBuffer value = (ScalarValueBuffer)_value;
		final ByteBuffer byteBuffer = value.getByteBuffer();
		final long mantissa = byteBuffer.getLong();
		final boolean need_leading_zero = mantissa < 0;
		// Here scale holds the stored integer-digit count, which is where '.' goes, plus one for a
		// minus sign. fraction_digits holds the stored scale.
		int scale = byteBuffer.get() + (need_leading_zero ? 1 : 0);
		final int fraction_digits = byteBuffer.get();
		final StringBuilder builder = new StringBuilder(Long.toString(mantissa));
		// restore the leading zeroes of the fraction behind the sign
		while(builder.length() < scale + fraction_digits) builder.insert(need_leading_zero ? 1 : 0, '0');
		// Mantissa 5 with 0 integer and 2 fraction digits pads to 05 and gives .05; -5 gives -05,
		// then -.05; 125 with 2 integer digits gives 12.5.
		builder.insert(scale, '.');
		return builder.toString();
	}

}
