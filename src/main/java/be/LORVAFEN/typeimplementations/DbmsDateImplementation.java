package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyFixedLengthFormatter;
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
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

/**
 * This class represents all instances of the type <tt>DATE</tt>;
 * instances of this class have no changeable state during their lifetime,
 * hence they are immutable.
 */
public final class DbmsDateImplementation
    extends AbstractJavaBackedTypeImplementation_V0105
    implements PossRepImplementation_V0105 {

  /**
   * Retrieves the day of month value from a <tt>DATE</tt> value buffer.
   * 
   * @param buffer
   *          a value buffer representing the scalar value whose day of month
   *          is desired.
   * @return the day of month derived from <tt>buffer</tt>.
   */
  static int getDayOfMonth(
      final ValueBuffer buffer
  ) {
    // The low 5 bits hold the day of month, 1 to 31. For example, packed 777295 gives 15.
    return (buffer.getByteBuffer().getInt() & 31);
  }

  /**
   * Retrieves the one-based month value from a <tt>DATE</tt> value buffer.
   * 
   * @param buffer
   *          a value buffer representing the scalar value whose month value
   *          is desired.
   * @return the month derived from <tt>buffer</tt>.
   */
  static int getMonth(
      final ValueBuffer buffer
  ) {
    // The bits above the day hold 12*year plus the zero-based month. For example, 777295 >> 5 =
    // 24290 and 24290 % 12 = 2, giving month 3. The packed value is positive, so % and / need no
    // floor correction.
    return (buffer.getByteBuffer().getInt() >> 5) % 12 +1;
  }

  /**
   * Retrieves the year value from a <tt>DATE</tt> value buffer.
   * 
   * @param buffer
   *          a value buffer representing the scalar value whose year value
   *          is desired.
   * @return the year derived from <tt>buffer</tt>.
   */
  static int getYear(
      final ValueBuffer buffer
  ) {
    // Continuing the example, 24290 / 12 = 2024.
    return (buffer.getByteBuffer().getInt() >> 5) / 12;
  }

  /**
   * Retrieves the Java calendar equivalent of a <tt>DATE</tt> value buffer.
   * 
   * @param buffer
   *          a value buffer representing the scalar value whose Java date is
   *          desired.
   * @return the Java <tt>GregorianCalendar</tt> date representing
   *         <tt>buffer</tt>.
   */
  public static GregorianCalendar getJavaCalendar(
      final ValueBuffer buffer
  ) {
    // GregorianCalendar takes a zero-based month; the calendar is in UTC at midnight
    final GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    calendar.clear();
    calendar.set(
        getYear(buffer),
        getMonth(buffer) - 1,
        getDayOfMonth(buffer)
    );
    return calendar;
  }

  /**
   * Retrieves a Java date equivalent of a <tt>DATE</tt> value buffer.
   * 
   * @param buffer
   *          a value buffer representing the scalar value whose Java date is
   *          desired.
   * @return the Java date representing <tt>buffer</tt>.
   */
  public static Date getJavaDate(
      final ValueBuffer buffer
  ) {
    // The calendar is built at midnight in UTC, so the instant returned does not depend on the
    // JVM default time zone.
    return getJavaCalendar(buffer).getTime();
  }

  /**
   * Retrieves an int of the form <tt>yyyymmdd</tt> from a date, read in UTC.
   * 
   * @param date
   *          the date to be converted.
   * @return the corresponding int of the form <tt>yyyymmdd</tt>.
   */
  public static int getJavaInt(
      final Date date
  ) {
    // SimpleDateFormat is used only for its Calendar. Setting the format's time zone sets that
    // calendar's zone, so the fields are read in UTC.
    SimpleDateFormat dateFormat = new SimpleDateFormat();
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    Calendar calendar = dateFormat.getCalendar();
    calendar.setTime(date);
    // MONTH is zero-based, hence the +1. For example, 15 March 2024 in UTC gives 10000*2024 +
    // 100*3 + 15 = 20240315.
    return 10000 * calendar.get(Calendar.YEAR)+100 * (calendar.get(Calendar.MONTH)+1)+calendar.get(Calendar.DATE);
  }

  /**
   * A packed DATE fits in one int; its largest value is 32*(12*9999+11)+31 = 3839999.
   */
  private static final int ENCODING_LENGTH = 4;

  /**
   * The number of days in each month, for non-leap years and for leap years.
   */
  private static int[][] DAYS_IN_MONTH =
  {
      {31,28,31,30,31,30,31,31,30,31,30,31},
      {31,29,31,30,31,30,31,31,30,31,30,31}
  };

  /**
   * The singleton instance of this class; since this class maintains no state,
   * there is no more than one useful instance.
   */
  private static DbmsDateImplementation INSTANCE =
      new DbmsDateImplementation();

  /**
   * Gets a memoized instance of this class; since this class maintains no
   * state, there is no more than one useful instance.
   * 
   * @return a non-null reference to a type implementation; there is at least
   *         one possible representation.
   * @see DbmsDateImplementation#getDefaultPossrepImplementation()
   *      getDefaultPossrepImplementation()
   */
  public static DbmsDateImplementation getInstance() {
    // Returns the instance created at class initialisation. The deprecated public constructor can
    // still create others.
    return INSTANCE;
  }

  /**
   * Encodes a value buffer out of a calendar instance.
   * 
   * @param calendar
   *          the java representation of the date whose value buffer is
   *          sought.
   * @return a value buffer representing the date.
   */
  public static ValueBuffer getValueBuffer(
      final Calendar calendar
  ) {
    // Fields are read in the calendar's own time zone, with no conversion. MONTH is zero-based,
    // hence the +1.
    return getValueBuffer(
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH) + 1,
        calendar.get(Calendar.DATE)
    );
  }

  /**
   * Encodes a value buffer out of a date instance, read in UTC.
   * 
   * @param date
   *          the java representation of the date whose value buffer is
   *          sought.
   * @return a value buffer representing the date.
   */
  public static ValueBuffer getValueBuffer(
      final Date date
  ) {
    // Same UTC reading as getJavaInt, so the result does not depend on the JVM default time zone.
    SimpleDateFormat dateFormat = new SimpleDateFormat();
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    Calendar calendar = dateFormat.getCalendar();
    calendar.setTime(date);
    return getValueBuffer(
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH) + 1,
        calendar.get(Calendar.DATE)
    );
  }

  /**
   * Encodes a value buffer out of an int of the form <tt>yyyymmdd</tt>.
   * 
   * @param yyyymmdd
   *          the date whose value buffer is sought.
   * @return a value buffer representing the date.
   */
  public static ValueBuffer getValueBuffer(
      final int yyyymmdd
  ) {
    // For example, 20240315 splits into 2024, 3 and 15. Out-of-range parts such as month 13 in
    // 20241301 are rejected by the checks in the three-argument overload.
    return getValueBuffer(
        yyyymmdd/10000,
        (yyyymmdd%10000)/100,
        yyyymmdd%100
    );
  }

  /**
   * Encodes a value buffer out of a year, a one-based month and a day of
   * month.
   * 
   * @param year
   *          the year, from 1 to 9999.
   * @param oneBasedMonth
   *          the month, from 1 to 12.
   * @param dayOfMonth
   *          the day of the month.
   * @return a value buffer representing the date.
   * @throws IllegalArgumentException
   *           if any of the parts is out of range.
   */
  public static ValueBuffer getValueBuffer(
      final int year,
      final int oneBasedMonth,
      final int dayOfMonth
  ) {
    // Year 0 and earlier are refused, so the packed value is always positive.
    if (year < 1) {
      throw new IllegalArgumentException(
          Messages.getString("DbmsDateImplementation.BC")
      );
    }
    // The cap keeps the year to four digits, matching the yyyy-mm-dd form.
    if (year > 9999) {
      throw new IllegalArgumentException(
          Messages.getString("DbmsDateImplementation.Past9999")
      );
    }
    if (oneBasedMonth < 1 || oneBasedMonth > 12) {
      throw new IllegalArgumentException(
          Messages.getString("DbmsDateImplementation.MonthRange")
      );
    }
    // Gregorian leap rule: divisible by 4 (year & 3 == 0 for positive years) and either divisible
    // by 400 or not by 100. So 2000 is a leap year and 1900 is not.
    int index = (year & 3)==0 && (year%400==0 || year%100!=0)? 1: 0;
    // Row 1 is used for leap years and row 0 otherwise; the column is the zero-based month.
    int daysInMonth = DAYS_IN_MONTH[index][oneBasedMonth-1];
    // Day 29 of February passes only in leap years.
    if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
      throw new IllegalArgumentException(
          MyMessageFormat.format(
              Messages.getString("DbmsDateImplementation.DayRange"),
              new String[] {
                Integer.toString(oneBasedMonth),
                Integer.toString(year),
                Integer.toString(daysInMonth)
              }
          )
      );
    }
    // The packing below keeps dates in order, so comparing packed ints compares dates. This holds
    // because the day stays below 32 and the month index grows with year and month. For example,
    // 2024-03-15 gives 32*(12*2024+2)+15 = 777295.
    ByteBuffer byteBuffer = ByteBuffer.allocate(ENCODING_LENGTH);
    byteBuffer.position(0);
    // Packed as 32 * month index since year 0 + day of month
    byteBuffer.putInt(
        32*(12*year+oneBasedMonth-1)+dayOfMonth
    );
    return new ScalarValueBuffer(byteBuffer);
  }

  /**
   * The single component of the possible representation <i>ISO</i>, a
   * <tt>STRING</tt>.
   */
  private final MyReadOnlyMap identifierTypeDeclarations =
      new MyReadOnlyMap(
          MyHashMap.createMap(
              new MyReadOnlyEntry(
                  POSSREPCOMPONENTNAMES.ISO_I,
                  TypeDeclaration.STRING
              )
          )
      );

  /**
   * Holds this default ISO possrep and the DMY one. It is built per instance and contains this.
   */
  private MyReadOnlySet possrepSet =
      new MyReadOnlySet(
          new HashSet<PossRepImplementation>(
              Arrays.asList(
                  new PossRepImplementation[] {
                      this,
                      new DbmsDateImplementation_DMY()
                  }
              )
          )
      );

  /**
   * Constructs a new instance using the language-specific name.
   */
  @Deprecated
  public
  DbmsDateImplementation() {
    // DATE is the type name; the default possrep is named ISO.
    super(
        "DATE"
    );
  }

  /**
   * Gets the map from component identifiers to type declarations of this
   * possible representation; its sole component is <i>ISO</i>.
   */
  @Override
  public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap() {
    return identifierTypeDeclarations;
  }

  @Override
  public MyReadOnlyMap getComponentNameMap() {
    // Rebuilt from the identifier map on every call rather than cached.
    return MyPossrepImplementation.convertFromTypeDeclarationsMapToComponentNameMap(getComponentTypeDeclarationsMap());
  }

  @Override
  public ReadOnlyMap getComponentTypeDeclarationsMap() {
    return MyPossrepImplementation.convertFromIdentifierTypeDeclarationsMapToTypeDeclarationsMap(getComponentIdentifierTypeDeclarationsMap());
  }

  /**
   * Gets the value of the sole component, the date as an ISO string.
   * 
   * @param componentName
   *          not used.
   * @param buffer
   *          the buffer containing the date.
   * @return a string value buffer holding the ISO form of the date.
   */
  @Override
  public ValueBuffer getComponentValue(
      final String componentName,
      final ScalarValueBuffer buffer
  ) {
    return getComponentValue(componentName, buffer, null);
  }

  @Override
  public ValueBuffer getComponentValue(
      final String componentName,
      final ValueBuffer buffer) {
    return getComponentValue(componentName, buffer, null);
  }

  @Override
  public ValueBuffer getComponentValue(
      final String componentName,
      final ValueBuffer buffer,
      final Heading heading) {
    // componentName and heading are ignored; the sole component is the yyyy-mm-dd string.
    return DbmsStringImplementation.getValueBuffer(
        valueToExternalRepresentation(buffer, null)
    );
  }

  /**
   * Gets the component values of this possible representation, whose sole
   * component is <i>ISO</i>.
   * 
   * @param buffer
   *          the buffer containing the date.
   * @param heading
   *          not used.
   * @return a map from <i>ISO</i> into the external representation of the
   *         date.
   */
  @Override
  public MyReadOnlyMap getComponentValues(
      final ValueBuffer buffer,
      final Heading heading
  ) {
    // The key ISO must match the one read back by valueFromComponentValues.
    return new MyReadOnlyMap(
        MyHashMap.createMap(
            new MyReadOnlyEntry(
                "ISO",
                DbmsStringImplementation.getValueBuffer(
                    valueToExternalRepresentation(buffer, null)
                )
            )
        )
    );
  }

  @Override
  public PossRepImplementation getDefaultPossrepImplementation() {
    // ISO is the default possrep; DMY is the alternative.
    return this;
  }

  /**
   * One packed int, 4 bytes, per date.
   */
  @Override
  public int getEncodingLength(
  ) {
    return ENCODING_LENGTH;
  }

  @Override
  public MyReadOnlyMap getIdentifierComponentValues(
      final ValueBuffer buffer,
      final Heading heading
  ) {
    // Keyed by ISO_I, the identifier read back by valueFromIdentifierComponentValues.
    return new MyReadOnlyMap(
        MyHashMap.createMap(
            new MyReadOnlyEntry(
                POSSREPCOMPONENTNAMES.ISO_I,
                DbmsStringImplementation.getValueBuffer(valueToExternalRepresentation(buffer, null))
            )
        )
    );
  }

  /**
   * Gets the possible representations of this type: this one and the
   * <i>DMY</i> one.
   * 
   * @return the unmodifiable set of possible representations.
   */
  @Override
  public MyReadOnlySet getPossrepImplementations() {
    return possrepSet;
  }

  /**
   * Gets the name of {@link DbmsDateImplementation this} possible
   * representation.
   */
  @Override
  public String getPossrepName() {
    return "ISO";
  }

  @Override
  public boolean hasVariableLengthEncoding(
  ) {
    // Every DATE value occupies exactly ENCODING_LENGTH, 4 bytes.
    return false;
  }

  /**
   * Reads nothing, mirroring writeExternal; there is no state to restore.
   */
  @Override
  public void readExternal(
      final ObjectInput input
  ) {
  }

  @Override
  public ValueBuffer valueFromComponentValues(
      final Map nameValueMap)
  throws InvalidValueException {
    // Goes through the string parser, so the component gets the same format and range checks as
    // textual input.
    return valueFromExternalRepresentation(
        DbmsStringImplementation.getJavaString(
            (ValueBuffer) nameValueMap.get(
                "ISO"
            )
        )
        ,
        null
    );
  }

  /**
   * Translates a <tt>yyyy-mm-dd</tt> string into a <tt>DATE</tt> value.
   * 
   * @param str
   *          a textual representation of a value of this type.
   * @param heading 
   *          not used.
   * @return a buffer encoding the date.
   * @throws InvalidValueException
   *           if <tt>str</tt> is not of the form <tt>yyyy-mm-dd</tt>.
   */
  @Override
  public ValueBuffer valueFromExternalRepresentation(final String str, final Heading heading)
  throws InvalidValueException {
    // Only the exact ten-character yyyy-mm-dd layout passes, for example 2024-03-15. A null str
    // fails on this call.
    if (str.length() != 10) {
      throw new InvalidValueException(
          MyMessageFormat.format(
              Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
              new String[] {
                  str,
                  "DATE"
              }
          )
      );
    }
    // The separators must sit at fixed positions 4 and 7.
    if (str.charAt(4) != '-' || str.charAt(7) != '-') {
      throw new InvalidValueException(
          MyMessageFormat.format(
              Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
              new String[] {
                  str,
                  "DATE"
              }
          )
      );
    }
    final int year;
    final int oneBasedMonth;
    final int dayOfMonth;
    try {
      // Field ranges, including month 1 to 12 and the day against the month's length, are checked
      // by getValueBuffer, not here.
      year = Integer.parseInt(str.substring(0,4));
      oneBasedMonth = Integer.parseInt(str.substring(5,7));
      dayOfMonth = Integer.parseInt(str.substring(8));
      return getValueBuffer(year, oneBasedMonth, dayOfMonth);
    }
    catch (IllegalArgumentException iae) {
      // A non-numeric field (NumberFormatException) or a field out of range becomes
      // InvalidValueException; the exception is not kept as the cause.
      throw new InvalidValueException(
          MyMessageFormat.format(
              Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
              new String[] {
                  str,
                  "DATE"
              }
          )
      );
    }
  }

  @Override
  public ValueBuffer valueFromIdentifierComponentValues(
      final Map nameValueMap)
  throws InvalidValueException {
    return valueFromExternalRepresentation(
        DbmsStringImplementation.getJavaString(
            (ValueBuffer)
            nameValueMap.get(
                POSSREPCOMPONENTNAMES.ISO_I
            )
        ),
        null
    );
  }

  /**
   * Gets the escaped external representation of a date, which is its plain
   * external representation.
   * 
   * @param buffer
   *          the buffer containing the date.
   * @param heading 
   *          not used.
   * @return the <tt>yyyy-mm-dd</tt> form of the date.
   */
  @Override
  public String valueToEscapedExternalRepresentation(
      final ValueBuffer buffer,
      final Heading heading
  ) {
    return valueToExternalRepresentation(buffer, null);
  }

  /**
   * Decorates the escaped external representation of the value with the
   * type name, as <tt>DATE(...)</tt>.
   * 
   * @param buffer
   *          the buffer containing the scalar value.
   * @param heading
   *          passed on to the escaped external representation.
   * @return the decorated escaped external representation.
   */
  @Override
  public String valueToEscapedExternalRepresentationVerbose(
      final ValueBuffer buffer,
      final Heading heading
  ) {
    // For example, 2024-03-15 gives DATE(2024-03-15).
    return
        new StringBuilder(
            "DATE"
            )
    .append('(')
    .append(
        valueToEscapedExternalRepresentation(buffer, heading)
    )
    .append(')')
    .toString()
    ;
  }

  /**
   * Converts a date into its <tt>yyyy-mm-dd</tt> external representation.
   * 
   * @param buffer
   *          the buffer containing the date.
   * @param heading 
   *          not used.
   * @return the <tt>yyyy-mm-dd</tt> form of the date.
   */
  @Override
  public String valueToExternalRepresentation(
      final ValueBuffer buffer,
      final Heading heading
  ) {
    // The int is read at the byte buffer's current position.
    final ByteBuffer bb = buffer.getByteBuffer();
    int packedInt = bb.getInt();
    // Same unpacking as getDayOfMonth, getMonth and getYear, done from a single read. For example,
    // 777295 gives day 15, month index 2 and year 2024.
    final int dayOfMonth = packedInt & 31;
    packedInt >>= 5;
    final int zeroBasedMonth = (packedInt) % 12;
    final int year = (packedInt) / 12;
    // The parts go through prependZeroes with widths 4, 2 and 2, the fixed layout that
    // valueFromExternalRepresentation parses back.
    final String result =
      new StringBuilder()
        .append(
                MyFixedLengthFormatter.prependZeroes(
                        4, Integer.toString(year)
                    )
                )
            .append('-')
            .append(
                MyFixedLengthFormatter.prependZeroes(
                2, Integer.toString(1+zeroBasedMonth)
                )
            )
            .append('-')
            .append(
                MyFixedLengthFormatter.prependZeroes(
                    2, Integer.toString(dayOfMonth)
                )
            )
        .toString();
    return result;
  }

  /**
   * Decorates the external representation of the value with the type name,
   * as <tt>DATE(...)</tt>.
   * 
   * @param buffer
   *          the buffer containing the date.
   * @param heading 
   *          passed on to the external representation.
   * @return the decorated external representation.
   */
  @Override
  public String valueToExternalRepresentationVerbose(
      final ValueBuffer buffer,
      final Heading heading
  ) {
    // The prefix is the type name; 2024-03-15 gives DATE(2024-03-15).
    return
    new StringBuilder("DATE")
      .append('(')
      .append(valueToExternalRepresentation(buffer, heading))
      .append(')').toString()
    ;
  }

  /**
   * Does nothing: this special implementation has no state.
   * 
   * @param output
   *          not used.
   */
  @Override
  public void writeExternal(
      final ObjectOutput output
  ) {
  }
}
