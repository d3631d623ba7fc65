/*
 * Implements the built-in TIMEOFDAY type as a count of nanoseconds since midnight in a fixed
 * eight-byte buffer, with one possible representation, a single ISO string component. Static
 * helpers split that count into parts, build buffers from parts, a Calendar or a Date, and parse
 * the text form. Every one of these builders ends in getValueBuffer(int, int, int, int), which
 * range-checks the parts and writes the long. valueToExternalRepresentation turns a buffer into
 * text, getValueBufferFromString turns text into a buffer, and the instance is its own only
 * possrep implementation.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.ReadOnlyMap;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

/**
 * the built in type TIMEOFDAY POSSREP ISO { ISO STRING.}
 * A value is the number of nanoseconds since midnight as a Java long in 8 big-endian bytes, from
 * 00:00:00 up to 23:59:59.999999999. Its external representation is hh:mm:ss, followed by a
 * fraction of nine digits when the nanoseconds are not zero, e.g. 13:05:09 or
 * 13:05:09.000000250.
 */
public final class DbmsTimeofdayImplementation extends AbstractJavaBackedTypeImplementation_V0105 implements PossRepImplementation_V0105 {

	/**
	 * A long always takes 8 bytes, so the encoding is fixed-length.
	 */
	private final static int LONG_BYTES = 8;

	/**
	 * A minute is 60,000,000,000 nanoseconds and an hour is 3,600,000,000,000, so the last instant
	 * of a day, 86,399,999,999,999, fits a long easily.
	 */
	private final static long NANOS_PER_SECOND = 1000000000L, NANOS_PER_MINUTE = 60 * NANOS_PER_SECOND,
			NANOS_PER_HOUR = 60 * NANOS_PER_MINUTE;

	private static DbmsTimeofdayImplementation INSTANCE = new DbmsTimeofdayImplementation();

	public static DbmsTimeofdayImplementation getInstance() {
		return DbmsTimeofdayImplementation.INSTANCE;
	}

	public static int getHours(long nanosSinceMidnight) {
		// For 13:05:09.000000250, the count is 47,109,000,000,250. Dividing by an hour gives 13.
		// The remainder, 309,000,000,250, divided by a minute gives 5. The remainder within the
		// minute gives 9 seconds, and the remainder within the second gives 250.
		return (int) (nanosSinceMidnight / NANOS_PER_HOUR);
	}

	public static int getMinutes(long nanosSinceMidnight) {
		return (int) (nanosSinceMidnight % NANOS_PER_HOUR / NANOS_PER_MINUTE);
	}

	public static int getSeconds(long nanosSinceMidnight) {
		return (int) (nanosSinceMidnight % NANOS_PER_MINUTE / NANOS_PER_SECOND);
	}

	public static int getNanoSeconds(long nanosSinceMidnight) {
		return (int) (nanosSinceMidnight % NANOS_PER_SECOND);
	}

	/**
	 * Retrieves an int of the form <tt>hhmmss</tt> from a date, read in UTC, the time of day
	 * counterpart of DbmsDateImplementation.getJavaInt.
	 */
	public static int getJavaInt(Date date) {
		// Each call creates its own formatter and so its own calendar. Setting the formatter's
		// zone also sets the zone of the calendar it returns.
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		Calendar calendar = dateFormat.getCalendar();
		calendar.setTime(date);
		// 13:05:09 gives 10000*13 + 100*5 + 9 = 130509; milliseconds are dropped.
		return 10000 * calendar.get(Calendar.HOUR_OF_DAY) + 100 * calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND);
	}

	/**
	 * @throws IllegalArgumentException if a part is out of range
	 */
	public static ScalarValueBuffer getValueBuffer(int hours, int minutes, int seconds, int nanoSeconds) {
		// Each part is checked on its own, so 24:00:00 is refused, and so is a nanosecond part of
		// 1,000,000,000.
		if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59 || seconds < 0 || seconds > 59 || nanoSeconds < 0
				|| nanoSeconds > 999999999)
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("DbmsTimeofdayImplementation.Range"), //$NON-NLS-1$
					new String[] { Integer.toString(hours), Integer.toString(minutes), Integer.toString(seconds), Integer.toString(nanoSeconds) }));
		ByteBuffer bb = ByteBuffer.allocate(DbmsTimeofdayImplementation.LONG_BYTES);
		// The int parts are multiplied by long constants, so the sum is computed in long.
		// 23:59:59.999999999 gives 86,399,999,999,999.
		bb.putLong(hours * NANOS_PER_HOUR + minutes * NANOS_PER_MINUTE + seconds * NANOS_PER_SECOND + nanoSeconds);
		return new ScalarValueBuffer(bb);
	}

	/**
	 * Fields are read in the calendar's own time zone, to the millisecond.
	 */
	public static ScalarValueBuffer getValueBuffer(Calendar calendar) {
		// The calendar holds only milliseconds: 250 becomes 250,000,000 nanoseconds, and 999 gives
		// 999,000,000, still inside the range check.
		return getValueBuffer(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
				calendar.get(Calendar.MILLISECOND) * 1000000);
	}

	/**
	 * The time of day of a date, read in UTC like DbmsDateImplementation.getValueBuffer(Date).
	 */
	public static ScalarValueBuffer getValueBuffer(Date date) {
		// The fields are read in UTC whatever the default zone, so the same instant always gives
		// the same time of day.
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		Calendar calendar = dateFormat.getCalendar();
		calendar.setTime(date);
		return getValueBuffer(calendar);
	}

	private static String twoDigits(int i) {
		// Pads 0 to 9 with a leading zero, so 5 becomes "05". Valid hours, minutes and seconds are
		// all below 60, so two digits always suffice.
		return i < 10 ? "0" + i : Integer.toString(i); //$NON-NLS-1$
	}

	/**
	 * Reads hh:mm:ss with an optional fraction of one to nine digits after a '.'.
	 */
	private static ScalarValueBuffer getValueBufferFromString(String s) throws InvalidValueException {
		try {
			// Checking the length first keeps charAt(2) and charAt(5) in bounds. "1:05:09" has
			// only seven characters and fails here.
			if (s.length() < 8 || s.charAt(2) != ':' || s.charAt(5) != ':')
				throw new NumberFormatException(s);
			int nanoSeconds = 0;
			if (s.length() > 8) {
				String fraction = s.substring(9);
				if (s.charAt(8) != '.' || fraction.length() < 1 || fraction.length() > 9)
					throw new NumberFormatException(s);
				// Right-padding to nine digits turns the fraction into nanoseconds: "25" becomes
				// "2500000000", cut to "250000000". Eight zeros are enough because the fraction
				// has at least one digit.
				nanoSeconds = Integer.parseInt((fraction + "00000000").substring(0, 9)); //$NON-NLS-1$
				// parseInt accepts a sign, so "+5" would pass as 50,000,000 and "-" alone as 0.
				// The first-character tests refuse both cases.
				if (nanoSeconds < 0 || fraction.charAt(0) == '-' || fraction.charAt(0) == '+')
					throw new NumberFormatException(s);
			}
			// Hours, minutes and seconds are the fixed two-character fields around the colons.
			// Their ranges are checked in getValueBuffer.
			return getValueBuffer(Integer.parseInt(s.substring(0, 2)), Integer.parseInt(s.substring(3, 5)),
					Integer.parseInt(s.substring(6, 8)), nanoSeconds);
		} catch (RuntimeException exception) {
			// Catching RuntimeException also takes in the IllegalArgumentException from the range
			// check. A bad format and an out-of-range part therefore both become
			// InvalidValueException naming the text and TIMEOFDAY.
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
					new String[] { s, "TIMEOFDAY" }), exception); //$NON-NLS-1$
		}
	}

	private final MyReadOnlyMap componentIdentifierTypeDeclarations = new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.ISO_I, TypeDeclaration.STRING)));

	private final MyReadOnlySet possrepImplementations = new MyReadOnlySet(new HashSet(Arrays.asList(new PossRepImplementation[] { this })));

	/**
	 * Default constructor for externalisable, must be made public for
	 * externalisable
	 */
	@Deprecated
	public DbmsTimeofdayImplementation() {
		super("TIMEOFDAY"); //$NON-NLS-1$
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
		// ISO is the only component, so every name yields the string form of the value.
		return DbmsStringImplementation.getValueBuffer(this.valueToExternalRepresentation(buffer, null));
	}

	@Override
	public MyReadOnlyMap getComponentValues(ValueBuffer buffer, Heading heading) {
		// Keyed by the literal ISO, which is the key valueFromComponentValues reads; the
		// identifier map uses ISO_I.
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry("ISO", DbmsStringImplementation //$NON-NLS-1$
				.getValueBuffer(this.valueToExternalRepresentation(buffer, null)))));
	}

	@Override
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	@Override
	public int getEncodingLength() {
		return DbmsTimeofdayImplementation.LONG_BYTES;
	}

	@Override
	public MyReadOnlyMap getIdentifierComponentValues(ValueBuffer buffer, Heading heading) {
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.ISO_I, DbmsStringImplementation
				.getValueBuffer(this.valueToExternalRepresentation(buffer, null)))));
	}

	@Override
	public MyReadOnlySet getPossrepImplementations() {
		return this.possrepImplementations;
	}

	@Override
	public String getPossrepName() {
		return "ISO"; //$NON-NLS-1$
	}

	@Override
	public boolean hasVariableLengthEncoding() {
		return false;
	}

	@Override
	public void readExternal(ObjectInput input) {
		// no state
	}

	@Override
	public ValueBuffer valueFromComponentValues(Map componentValues) throws InvalidValueException {
		return this.valueFromExternalRepresentation(DbmsStringImplementation.getJavaString((ValueBuffer) componentValues.get("ISO")), null); //$NON-NLS-1$
	}

	@Override
	public ValueBuffer valueFromExternalRepresentation(String externalRepresentation, Heading heading) throws InvalidValueException {
		return DbmsTimeofdayImplementation.getValueBufferFromString(externalRepresentation);
	}

	@Override
	public ValueBuffer valueFromIdentifierComponentValues(Map identifierComponentValues) throws InvalidValueException {
		return this.valueFromExternalRepresentation(DbmsStringImplementation.getJavaString((ValueBuffer) identifierComponentValues
				.get(POSSREPCOMPONENTNAMES.ISO_I)), null);
	}

	@Override
	public String valueToEscapedExternalRepresentation(ValueBuffer buffer, Heading heading) {
		return this.valueToExternalRepresentation(buffer, null);
	}

	@Override
	public String valueToEscapedExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		// For 13:05:09 this gives TIMEOFDAY(13:05:09). The text holds only digits, colons and a
		// dot, so the escaped form is the plain one.
		return new StringBuilder().append("TIMEOFDAY").append('(').append(this.valueToEscapedExternalRepresentation(buffer, heading)).append(')') //$NON-NLS-1$
				.toString();
	}

	@Override
	public String valueToExternalRepresentation(ValueBuffer buffer, Heading heading) {
		// The count is decoded through DbmsLongImplementation because both types store a long in
		// eight bytes the same way.
		long nanosSinceMidnight = DbmsLongImplementation.getJavaLong(buffer);
		StringBuilder result = new StringBuilder().append(twoDigits(getHours(nanosSinceMidnight))).append(':')
				.append(twoDigits(getMinutes(nanosSinceMidnight))).append(':').append(twoDigits(getSeconds(nanosSinceMidnight)));
		int nanoSeconds = getNanoSeconds(nanosSinceMidnight);
		if (nanoSeconds != 0)
			result.append('.').append(Long.toString(NANOS_PER_SECOND + nanoSeconds).substring(1));
		return result.toString();
	}

	@Override
	public String valueToExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		return new StringBuilder().append("TIMEOFDAY").append('(').append(this.valueToExternalRepresentation(buffer, heading)).append(')') //$NON-NLS-1$
				.toString();
	}

	@Override
	public void writeExternal(ObjectOutput output) {
		// no state
	}
}
