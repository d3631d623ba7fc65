/*
 * Implements a date scalar type stored as one 4-byte int equal to (12 * year + month - 1) * 32 +
 * day. Two possible representations read and write that same int: the outer class, named ISO, with
 * one STRING component written as YYYY-MM-DD, and the inner DMY, with INT components DAY, MONTH
 * and YEAR. ISO parsing, DMY parsing and DMY components all end in getValueBuffer, which checks
 * the calendar date before encoding it. Every reader splits the int with a shift by 5, then a
 * remainder and a quotient by 12. Instance fields are built in declaration order, so the possrep
 * lookup map can read both possreps' component maps.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.FixedLengthFormatter;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;
import be.LORVAFEN.util.MyMessageFormat;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class DbmsDateImplementation implements PossRepImplementation, TypeImplementation {

	/**
	 * daysInMonth[leap year ? 1 : 0][month - 1]
	 */
	private static int[][] daysInMonth = {
			// non leap year
			{ 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31},
			// leap year
			{ 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}
	};

	private static DbmsDateImplementation INSTANCE = new DbmsDateImplementation();

	/**
	 * An inner, non-static class, so its readers can call the outer getDay, getMonth and getYear
	 * on the shared encoding.
	 */
	private final class DMY implements PossRepImplementation {
		/**
		 * Holds DAY, MONTH and YEAR, each mapped to INT. The outer createPossrepMap sends these
		 * three names to this possrep, and the parsed key set is compared against it.
		 */
		private Map componentNames;

		DMY() {
			componentNames = createComponentNameMap();
		}

		private MyReadOnlyMap createComponentNameMap() {
			HashMap map = new HashMap();

			map.put("DAY", "INT");
			map.put("MONTH", "INT");
			map.put("YEAR", "INT");

			return new MyReadOnlyMap(map);
		}

		/* (non-Javadoc)
		 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#getComponentNameMap()
		 */
		public Map getComponentNameMap() {
			return componentNames;
		}

		/* (non-Javadoc)
		 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#getComponentValue(java.lang.String, be.LORVAFEN.typeimplementations.ScalarValueBuffer)
		 */
		public ValueBuffer getComponentValue(String componentName, ScalarValueBuffer value) {
			// Names are matched ignoring case here, while the outer possrepByComponentName lookup
			// uses exact keys. Any other name throws IllegalArgumentException carrying that name.
			if(componentName.equalsIgnoreCase("DAY")) {
				return DbmsIntImplementation.getValueBuffer(DbmsDateImplementation.this.getDay(value));
			} else if(componentName.equalsIgnoreCase("MONTH")) {
				return DbmsIntImplementation.getValueBuffer(DbmsDateImplementation.this.getMonth(value));
			} else if(componentName.equalsIgnoreCase("YEAR")) {
				return DbmsIntImplementation.getValueBuffer(DbmsDateImplementation.this.getYear(value));
			} else {
				throw new IllegalArgumentException(componentName);
			}
		}

		/* (non-Javadoc)
		 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#getPossrepName()
		 */
		public String getPossrepName() {
			return "DMY";
		}

		/* (non-Javadoc)
		 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueFromComponentValues(java.util.HashMap, int)
		 */
		public ValueBuffer valueFromComponentValues(HashMap componentValues, int logicalSize) {
			// Expects ScalarValueBuffer INT values under the exact keys YEAR, MONTH and DAY.
			// logicalSize is unused, and range checks happen in getValueBuffer.
			return DbmsDateImplementation.getValueBuffer(
					DbmsIntImplementation.getJavaInt((ScalarValueBuffer) componentValues.get("YEAR")),
					DbmsIntImplementation.getJavaInt((ScalarValueBuffer) componentValues.get("MONTH")),
					DbmsIntImplementation.getJavaInt((ScalarValueBuffer) componentValues.get("DAY"))
				);
		}

		/* (non-Javadoc)
		 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueFromExternalRepresentation(java.lang.String)
		 */
		public ValueBuffer valueFromExternalRepresentation(String external)
			throws InvalidValueException {
				Map components;
				try {
					// Each of the five parser failures is rewrapped as the same DMYSyntax
					// InvalidValueException quoting the original text.
					components = BracketParser.createMapFromEscapedString(external, false);
				} catch (NoClosingBracketException e) {
					throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsDateImplementation.DMYSyntax"), new String[] {external}), e);
				} catch (InvalidEscapedCharacterException e) {
					throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsDateImplementation.DMYSyntax"), new String[] {external}), e);
				} catch (MissingEscapedCharacterException e) {
					throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsDateImplementation.DMYSyntax"), new String[] {external}), e);
				} catch (NoOpeningBracketException e) {
					throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsDateImplementation.DMYSyntax"), new String[] {external}), e);
				} catch (DuplicateNameException e) {
					throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsDateImplementation.DMYSyntax"), new String[] {external}), e);
				}
				// Set equality rejects both a missing component and an extra one, so YEAR, MONTH
				// and DAY are all present below.
				if(!components.keySet().equals(componentNames.keySet()))
					throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsDateImplementation.DMYComponents"), new Object[] { components.keySet(), componentNames.keySet() }));
				// Date-range violations surface from getValueBuffer as IllegalArgumentException,
				// not as InvalidValueException.
				return getValueBuffer(
						DbmsIntImplementation.getIntegerFromString((String) components.get("YEAR")),
						DbmsIntImplementation.getIntegerFromString((String) components.get("MONTH")),
						DbmsIntImplementation.getIntegerFromString((String) components.get("DAY")));
		}

		/* (non-Javadoc)
		 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueFromExternalRepresentation(java.lang.String, int)
		 */
		public ValueBuffer valueFromExternalRepresentation(
			String external,
			int logicalSize)
			throws InvalidValueException {
				return valueFromExternalRepresentation(external);
		}

		/* (non-Javadoc)
		 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueToEscapedExternalRepresentation(be.LORVAFEN.typeimplementations.ValueBuffer)
		 */
		public String valueToEscapedExternalRepresentation(ValueBuffer value) {
			// The text holds only fixed names, brackets and decimal digits, so it is returned
			// unchanged.
			return valueToExternalRepresentation(value);
		}

		/* (non-Javadoc)
		 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueToExternalRepresentation(be.LORVAFEN.typeimplementations.ValueBuffer)
		 */
		public String valueToExternalRepresentation(ValueBuffer _value) {
			ScalarValueBuffer value = (ScalarValueBuffer)_value;
			// Decodes as getDay, getMonth and getYear do. For 777295, the low 5 bits give day 15;
			// 777295 >> 5 = 24290; 24290 % 12 + 1 = 3; and 24290 / 12 = 2024. The result is
			// DAY(15)MONTH(3)YEAR(2024).
			int i = value.getByteBuffer().getInt();
			final int day = i & 0b11111;
			final int month = (i >> 5) % 12 + 1;
			final int year = (i >> 5) / 12;
			return 	"DAY("
					+ day
					+ ")MONTH("
					+ month
					+ ")YEAR("
					+ year
					+ ")";	
		}

	}

	/**
	 * Checks year, then month, then day, so the day limit is looked up with a valid month index.
	 * Years run from 1 to 9999, and each failure is an IllegalArgumentException with its own
	 * message key.
	 */
	public static ScalarValueBuffer getValueBuffer(int year, int month, int day) {
		if (year < 1)
			throw new IllegalArgumentException(Messages.getString("DbmsDateImplementation.BC"));
		if (year > 9999)
			throw new IllegalArgumentException(Messages.getString("DbmsDateImplementation.Past9999"));
		if (month < 1 || month > 12)
			throw new IllegalArgumentException(Messages.getString("DbmsDateImplementation.MonthRange"));
		// A year is a leap year when it is divisible by 4 (low two bits zero) and either divisible
		// by 400 or not by 100. 2000 selects row 1, giving February 29 days; 1900 selects row 0,
		// giving 28.
		int dDay = daysInMonth[((year & 0b11) == 0 && (year % 400 == 0 || year % 100 != 0)) ? 1 : 0][month - 1];
		if (day < 1 || day > dDay)
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("DbmsDateImplementation.DayRange"), new String[] { Integer.toString(month), Integer.toString(year), Integer.toString(dDay)}));

		final ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.position(0);
		// The day takes the low 5 bits (1..31 fits below 32), and later dates give larger ints.
		// For 2024-03-15: (24288 + 2) * 32 + 15 = 777295. The largest date, 9999-12-31, gives
		// 3839999, well inside int range.
		buffer.putInt((12 * year + month - 1) * 32 + day);
		return new ScalarValueBuffer(buffer);
	}

	public static DbmsDateImplementation getInstance() {
		return INSTANCE;
	}

	private DbmsDateImplementation() {
	}

	/**
	 * Must be declared before possrepByComponentName, because createPossrepMap reads it through
	 * getComponentNameMap during construction.
	 */
	private Map componentNameMap = createComponentNameMap();

	private MyReadOnlyMap createComponentNameMap() {
		final HashMap map = new HashMap();
		map.put("ISO", "STRING");
		return new MyReadOnlyMap(map);
	}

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
			// componentName is not consulted, since the only ISO component is the whole YYYY-MM-DD
			// text. The checked InvalidValueException from the STRING wrap is rethrown unchecked.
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
		return 1;
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.TypeImplementation#getMaxLogicalSize()
	 */
	public int getMaxLogicalSize() {
		return 1;
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.TypeImplementation#getMinLogicalSize()
	 */
	public int getMinLogicalSize() {
		return 1;
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.TypeImplementation#getPhysicalSizeFor(int)
	 */
	public int getPhysicalSizeFor(int logicalSize) {
		// One int per date whatever logicalSize is; all three logical size bounds are 1.
		return 4;
	}

	/**
	 * Holds this ISO possrep and one DMY instance, and must be initialized before
	 * possrepByComponentName, which iterates it.
	 */
	private Set possrepImplementations = new MyReadOnlySet(new HashSet(Arrays.asList(new PossRepImplementation[] { this, new DMY()} )));

	private Map possrepByComponentName = createPossrepMap();

	/**
	 * Resolves ISO to this object and DAY, MONTH and YEAR to the DMY instance.
	 */
	private MyReadOnlyMap createPossrepMap() {
		final HashMap map = new HashMap();
		for(Iterator i = possrepImplementations.iterator(); i.hasNext(); ) {
			PossRepImplementation possrep = (PossRepImplementation)i.next();
			for(Iterator compNames = possrep.getComponentNameMap().keySet().iterator(); compNames.hasNext(); )
				map.put(compNames.next(), possrep);
		}
		return new MyReadOnlyMap(map);
	}

	public PossRepImplementation getPossrepImplementation(String componentName) {
		// Exact, case-sensitive lookup; an unknown name throws IllegalArgumentException naming the
		// component and this class.
		PossRepImplementation possrep = (PossRepImplementation) possrepByComponentName.get(componentName);
		if(possrep == null) {
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalTypeImplementation.UnknownCompoenent"), new String[] { componentName, getClass().getName() }));
		}
		return possrep;
	}

	public Set getPossrepImplementations() {
		return possrepImplementations;
	}

	int getYear(ScalarValueBuffer value) {
		// Shifting right by 5 drops the day bits and leaves 12 * year + month - 1; dividing that
		// by 12 gives the year.
		return (value.getByteBuffer().getInt() >> 5) / 12;
	}

	int getMonth(ScalarValueBuffer value) {
		// The remainder is the zero-based month, hence the + 1.
		return ((value.getByteBuffer().getInt() >> 5) % 12) + 1;
	}

	int getDay(ScalarValueBuffer value) {
		return value.getByteBuffer().getInt() & 0b11111;
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#getPossrepName()
	 */
	public String getPossrepName() {
		return "ISO";
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueFromComponentValues(java.util.HashMap, int)
	 */
	public ValueBuffer valueFromComponentValues(HashMap componentValues, int logicalSize) {
		// Reparses the ISO STRING component, so the same format and range checks apply as for
		// external text.
		return valueFromExternalRepresentation(DbmsStringImplementation.getJavaString((ScalarValueBuffer) componentValues.get("ISO")));
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueFromExternalRepresentation(java.lang.String)
	 */
	public ValueBuffer valueFromExternalRepresentation(String external) {
		// Requires exactly 10 characters, with '-' at indexes 4 and 7, so 2024-03-15 splits into
		// 2024, 03 and 15. A wrong shape or a non-numeric part gives the same Value
		// IllegalArgumentException.
		if(external.length() == 10) {
			if(external.charAt(4) == '-' && external.charAt(7) == '-') {
				int year;
				int month;
				int day;
				try {
					year = Integer.parseInt(external.substring(0, 4));
					month = Integer.parseInt(external.substring(5, 7));
					day = Integer.parseInt(external.substring(8));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("DbmsDateImplementation.Value"), new String[] { external }));
				}
				return getValueBuffer(year, month, day);
			}
		}
		throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("DbmsDateImplementation.Value"), new String[] { external }));
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.typeimplementations.PossRepImplementation#valueFromExternalRepresentation(java.lang.String, int)
	 */
	public ValueBuffer valueFromExternalRepresentation(String external, int logicalSize) {
		return valueFromExternalRepresentation(external);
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
		int i = value.getByteBuffer().getInt();
		final int day = i & 0b11111;
		final int month = (i >> 5) % 12 + 1;
		final int year = (i >> 5) / 12;
		// Passes widths 4, 2 and 2, matching the fixed positions the ISO parser checks; 777295 is
		// written as 2024-03-15.
		return 	FixedLengthFormatter.prependZeroes(4, Integer.toString(year))
				+ '-'
				+ FixedLengthFormatter.prependZeroes(2, Integer.toString(month))
				+ '-'
				+ FixedLengthFormatter.prependZeroes(2, Integer.toString(day));
	}

}
