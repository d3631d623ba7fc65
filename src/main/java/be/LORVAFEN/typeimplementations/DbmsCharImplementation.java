package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.ReadOnlyMap;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * This class represents all instances of the type <tt>CHAR</tt>; instances of
 * this class have no changeable state during their lifetime, hence they are
 * immutable.
 */
public final class DbmsCharImplementation
    extends AbstractJavaBackedTypeImplementation_V0105
    implements PossRepImplementation_V0105 {

  /**
   * Creates an instance of <tt>char</tt> buffer.
   * 
   * This static method simply invokes
   * {@link DbmsCharImplementation#getValueBuffer(char) getValueBuffer(char)}
   * after extracting the sole character from its <tt>String</tt> argument.
   * 
   * @param javaString
   *          the string whose character is to be encoded.
   * @return the value buffer representing the string.
   * @throws IllegalArgumentException
   *           if the string does not consist of a single Java character.
   */
  static ValueBuffer getValueBuffer(
      final String javaString) {
    // Java length counts UTF-16 code units, so a character outside the Basic Multilingual Plane (a
    // surrogate pair of length 2) is rejected here, as is the empty string. A null argument fails
    // on this call.
    int javaStringLength = javaString.length();
    if (javaStringLength!=CHAR_LENGTH) {
      // The arguments are, in order: the actual length, the required length (given twice) and the
      // rejected string.
      throw new IllegalArgumentException(MyMessageFormat.format(
          Messages.getString("DbmsCharImplementation.InvalidSize"), //$NON-NLS-1$
          new String[] {
              Integer.toString(javaStringLength),
              Integer.toString(CHAR_LENGTH),
              Integer.toString(CHAR_LENGTH), 
              javaString
          }
      ));
    }
    // Exactly one char remains at this point, so index 0 is the whole value.
    return getValueBuffer(
        javaString.charAt(0)
    );
  }

  /**
   * The number of Java characters in the string form of a <tt>CHAR</tt>.
   */
  private static final int CHAR_LENGTH = 1;

  /**
   * The singleton instance of this class; since this class maintains no state,
   * there is no more than one useful instance.
   */
  private static DbmsCharImplementation INSTANCE =
      new DbmsCharImplementation();

  /**
   * Gets a memoized instance of this class; since this class maintains no
   * state, there is no more than one useful instance.
   * 
   * @return a non-null reference to a type implementation; there is at least
   *         one possible representation.
   * @see DbmsCharImplementation#getDefaultPossrepImplementation()
   *      getDefaultPossrepImplementation()
   */
  public static DbmsCharImplementation getInstance() {
    // Returns the instance created at class initialisation. The public constructor can still
    // create others, and each builds its own possrep set.
    return INSTANCE;
  }

  /**
   * Extracts a Java <tt>char</tt> from a buffer.
   * 
   * @param buffer
   *          the buffer containing the character to be extracted.
   * @return the appropriate Java <tt>char</tt>.
   */
  public static char getJavaChar(
      final ValueBuffer buffer) {
    // Reads two bytes in the byte buffer's order, starting at its current position. Buffers made
    // by getValueBuffer(char) are big-endian, so 'A' is stored as 0x00 0x41.
    return buffer.getByteBuffer().getChar();
  }

  /**
   * Creates an instance of <tt>char</tt> buffer.
   * 
   * @param value
   *          the value to be represented in the new buffer.
   * @return the value buffer representing the <tt>value</tt>.
   * @see java.nio.CharBuffer#put(char)
   */
  public static ValueBuffer getValueBuffer(
      final char value) {
    ByteBuffer byteBuffer = ByteBuffer.allocate(ENCODING_LENGTH);
    // The char view writes through to the two bytes of byteBuffer without moving byteBuffer's own
    // position, which stays at 0. That lets the char be read back from the start.
    byteBuffer.asCharBuffer().put(value);
    return new ScalarValueBuffer(byteBuffer);
  }

  /**
   * The size of this type implementation's encoding requirements.
   */
  private static final int ENCODING_LENGTH = 2;

  /**
   * Keyed by component identifier; the sole component STRING holds the character as a
   * one-character string. The component name and type-declaration maps are derived from this map.
   */
  private final MyReadOnlyMap identifierTypeDeclarations =
      new MyReadOnlyMap(
          MyHashMap.createMap(
              new MyReadOnlyEntry(
                  POSSREPCOMPONENTNAMES.STRING_I,
                  TypeDeclaration.getTypeDeclaration(null, TYPENAMES.STRING_I)
              )
          )
      );

  /**
   * Holds this default CHAR possrep and the UNICODE one. It is built per instance and contains
   * this, so every instance has its own set.
   */
  private final MyReadOnlySet possrepSet =
      new MyReadOnlySet(
          new HashSet<PossRepImplementation>(
              Arrays.asList(
                  new PossRepImplementation[] {
                      this,
                      new DbmsCharImplementation_UniCode()
                  }
              )
          )
      );

  /**
   * Constructs a new instance using the language-specific name.
   */
  @Deprecated
  public
  DbmsCharImplementation() {
    // CHAR is the type name; getPossrepName returns the same text for the default possrep.
    super(
        "CHAR"
    );
  }

  /**
   * Gets the map from component identifiers to type declarations of this
   * possible representation; its sole component is <i>STRING</i>.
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
   * Gets the value of the sole component, the character as a string.
   * 
   * @param componentName
   *          not used.
   * @param buffer
   *          the buffer containing the character.
   * @return a string value buffer holding the character.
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
    // componentName and heading are ignored because there is only one component. The value is the
    // character as a STRING value.
    return DbmsStringImplementation.getValueBuffer(valueToExternalRepresentation(buffer,  null));
  }

  /**
   * Gets the component values of this possible representation, whose sole
   * component is <i>STRING</i>.
   * 
   * @param buffer
   *          the buffer containing the single character.
   * @param heading
   *          not used.
   * @return a map from <i>STRING</i> into the external representation of the
   *         character.
   */
  @Override
  public MyReadOnlyMap getComponentValues(
      final ValueBuffer buffer,
      final Heading heading
  ) {
    // The key STRING must match the one read back by valueFromComponentValues.
    return new MyReadOnlyMap(
        MyHashMap.createMap(
            new MyReadOnlyEntry(
                POSSREPCOMPONENTNAMES.STRING,
                DbmsStringImplementation.getValueBuffer(valueToExternalRepresentation(buffer,  null))
            )
        )
    );
  }

  @Override
  public PossRepImplementation getDefaultPossrepImplementation() {
    // CHAR, which shows the character itself, is the default; UNICODE is the alternative.
    return this;
  }

  /**
   * Gets the number of bytes in the encoding of a <tt>char</tt> in Java.
   */
  @Override
  public int getEncodingLength() {
    return ENCODING_LENGTH;
  }

  @Override
  public MyReadOnlyMap getIdentifierComponentValues(
      final ValueBuffer buffer,
      final Heading heading
  ) {
    // Keyed by STRING_I, the identifier read back by valueFromIdentifierComponentValues.
    return new MyReadOnlyMap(
        MyHashMap.createMap(
            new MyReadOnlyEntry(
                POSSREPCOMPONENTNAMES.STRING_I,
                DbmsStringImplementation.getValueBuffer(valueToExternalRepresentation(buffer,  null))
            )
        )
    );
  }

  /**
   * Gets the possible representations of this type: this one and the
   * <i>UNICODE</i> one.
   * 
   * @return the unmodifiable set of possible representations.
   */
  @Override
  public MyReadOnlySet getPossrepImplementations() {
    return possrepSet;
  }

  /**
   * Gets the name of {@link DbmsCharImplementation this} possible
   * representation.
   */
  @Override
  public String getPossrepName(
  ) {
    return POSSREPNAMES.CHAR;
  }

  @Override
  public boolean hasVariableLengthEncoding(
  ) {
    // Every CHAR value occupies exactly ENCODING_LENGTH, 2 bytes.
    return false;
  }


  /**
   * Reads nothing, mirroring writeExternal; the instance carries no state to restore.
   */
  @Override
  public void readExternal(
      final ObjectInput input
  ) {
  }

  @Override
  public ValueBuffer valueFromComponentValues(
      final Map nameValueMap)
  {
    // The string must hold exactly one char. Any other length raises IllegalArgumentException from
    // getValueBuffer(String).
    return DbmsCharImplementation.getValueBuffer(
        DbmsStringImplementation.getJavaString(
            (ValueBuffer) nameValueMap.get(
                POSSREPCOMPONENTNAMES.STRING
            )
        )
    );
  }

  /**
   * Translates a valid escaped external representation of a <tt>char</tt>
   * into a value buffer containing exactly one character.
   * 
   * @param str
   *          the escaped external representation of the character.
   * @param heading 
   *          not used.
   * @return a buffer encoding the given single character.
   * @throws InvalidValueException
   *           if the escape sequences in <tt>str</tt> are invalid or
   *           incomplete.
   */
  @Override
  public ValueBuffer valueFromExternalRepresentation(final String str, final Heading heading)
  throws InvalidValueException {
    try {
      // Escapes are resolved first, so the escaped form of a single character is accepted. A
      // result whose length is not one is rejected by getValueBuffer(String) with
      // IllegalArgumentException, which is not caught here.
      return getValueBuffer(
          BracketParser.unMeta(str)
      );
    }
  catch (InvalidEscapedCharacterException ece) {
    // Both escape failures give the same message naming the input and the type CHAR, and keep the
    // parser's exception as the cause.
    throw new InvalidValueException(
        MyMessageFormat.format(
            Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
              new String[] {
                  str
                  ,
                  "CHAR"
              }
        ) 
        ,
        ece
    );
  }
  catch (MissingEscapedCharacterException ecme) {
    throw new InvalidValueException(
        MyMessageFormat.format(
            Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
              new String[] {
                  str
                  ,
                  "CHAR"
              }
        )
        ,
        ecme
    );
  }
  }

  @Override
  public ValueBuffer valueFromIdentifierComponentValues(
      final Map nameValueMap)
  {
    return DbmsCharImplementation.getValueBuffer(
        DbmsStringImplementation.getJavaString(
            (ValueBuffer) nameValueMap.get(
                POSSREPCOMPONENTNAMES.STRING_I
            )
        )
    );
  }

  /**
   * Converts a <tt>char</tt> instance into its {@link BracketParser#meta(String)
   * escaped} external representation.
   * 
   * @param buffer
   *          the buffer containing the character.
   * @param heading
   *          not used.
   * @return a string containing the escaped external representation.
   */
  @Override
  public String valueToEscapedExternalRepresentation(
      final ValueBuffer buffer,
      final Heading heading
  ) {
    // Escaping is applied to the plain one-character form, so the result may be longer than one
    // character.
    return BracketParser.meta(
        valueToExternalRepresentation(buffer, null)
    );
  }

  /**
   * Decorates the escaped external representation of the value with the
   * possible representation name, as <tt>CHAR(...)</tt>.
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
    // Wraps the escaped form in CHAR(...), the same prefix the UNICODE possrep uses for its
    // verbose forms.
    return
        new StringBuilder(
            "CHAR"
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
   * Converts a <tt>char</tt> instance into its external representation.
   * 
   * @param buffer
   *          the buffer containing the character.
   * @param heading
   *          not used.
   * @return a string containing the single character.
   */
  @Override
  public String valueToExternalRepresentation(
      final ValueBuffer buffer,
      final Heading heading
  ) {
    // Always exactly one character long; for example, 'A' gives "A". No escaping is applied.
    return Character.toString(
        getJavaChar(
            buffer
        )
    );
  }

  /**
   * Decorates the external representation of the value with the possible
   * representation name, as <tt>CHAR(...)</tt>.
   * 
   * @param buffer
   *          the buffer containing the scalar value.
   * @param heading
   *          passed on to the external representation.
   * @return the decorated external representation.
   */
  @Override
  public String valueToExternalRepresentationVerbose(
      final ValueBuffer buffer,
      final Heading heading
  ) {
    // For 'A' this gives CHAR(A). The character is inserted unescaped, even when it is a
    // parenthesis.
    return new StringBuilder("CHAR")
    .append('(')
    .append(
        valueToExternalRepresentation(buffer, heading)
    )
    .append(')')
    .toString()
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
