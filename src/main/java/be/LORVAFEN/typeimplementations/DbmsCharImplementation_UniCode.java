/*
 * Offers a second way to view and build a CHAR value: as the integer code of its single Java char,
 * from 0 to 65535. It keeps no encoding of its own. It reads the char with
 * DbmsCharImplementation.getJavaChar and writes it with
 * DbmsCharImplementation.getValueBuffer(char), so the two-byte layout is defined there. Values
 * leave as INT buffers or decimal strings, and every path back in checks the range before
 * narrowing to char. Its only field is the identifier-keyed declaration map, from which the other
 * component maps are derived.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.ReadOnlyMap;

import java.util.Map;

/**
 * The possible representation of a character by its UniCode number.
 * <p>
 * Instances of this class are immutable.
 * </p>
 */
final class DbmsCharImplementation_UniCode
    implements PossRepImplementation_V0105 {

  /**
   * The single component of the possible representation <i>UNICODE</i>, an
   * <tt>INT</tt>; values outside 0 to 65535 are rejected when building a
   * character from it.
   */
  private final MyReadOnlyMap identifierTypeDeclarations =
      new MyReadOnlyMap(
          MyHashMap.createMap(
              new MyReadOnlyEntry(
                  POSSREPCOMPONENTNAMES.UNICODE_I,
                  TypeDeclaration.INT
              )
          )
      );

  @Override
  public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap() {
    return identifierTypeDeclarations;
  }

  @Override
  public MyReadOnlyMap getComponentNameMap() {
    // The name map is derived in two steps from the identifier-keyed map, so
    // identifierTypeDeclarations is the single place where the component and its INT type are
    // declared.
    return MyPossrepImplementation.convertFromTypeDeclarationsMapToComponentNameMap(getComponentTypeDeclarationsMap());
  }

  @Override
  public ReadOnlyMap getComponentTypeDeclarationsMap() {
    return MyPossrepImplementation.convertFromIdentifierTypeDeclarationsMapToTypeDeclarationsMap(getComponentIdentifierTypeDeclarationsMap());
  }

  /**
   * Gets the value of the sole component, the character's UniCode number.
   * 
   * @param componentName
   *          not used.
   * @param buffer
   *          the buffer containing the character.
   * @return an integer value buffer holding the UniCode number.
   */
  @Override
  public ValueBuffer getComponentValue(
      final String componentName,
      final ScalarValueBuffer buffer) {
    // Both shorter overloads pass a null heading to the three-argument form. That form ignores
    // both the component name and the heading, since there is only one component.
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
      final Heading heading)
  {
    return DbmsIntImplementation.getValueBuffer(
        DbmsCharImplementation.getJavaChar(buffer)
    );
  }

  /**
   * The single component of the possible representation <i>UNICODE</i> is
   * the Java character's UniCode number.
   * 
   * @param buffer
   *          the buffer containing the single character for which to use the
   *          <i>UniCode</i> possible representation.
   * @param heading
   *          not used.
   * @return a map from <i>UNICODE</i> into the UniCode number of the
   *         character.
   */
  @Override
  public MyReadOnlyMap getComponentValues(
      final ValueBuffer buffer,
      final Heading heading)
  {
    // Keyed by the plain component name UNICODE, which is the key valueFromComponentValues reads
    // back; getIdentifierComponentValues uses UNICODE_I to match
    // valueFromIdentifierComponentValues.
    return new MyReadOnlyMap(
        MyHashMap.createMap(
            new MyReadOnlyEntry(
                POSSREPCOMPONENTNAMES.UNICODE,
                DbmsIntImplementation.getValueBuffer(
                    DbmsCharImplementation.getJavaChar(
                        buffer
                    )
                )
            )
        )
    );
  }

  @Override
  public MyReadOnlyMap getIdentifierComponentValues(
      final ValueBuffer buffer,
      final Heading heading)
  {
    return new MyReadOnlyMap(
        MyHashMap.createMap(
            new MyReadOnlyEntry(
                POSSREPCOMPONENTNAMES.UNICODE_I,
                DbmsIntImplementation.getValueBuffer(
                    DbmsCharImplementation.getJavaChar(
                        buffer
                    )
                )
            )
        )
    );
  }

  @Override
  public String getPossrepName(
  ) {
    return POSSREPNAMES.UNICODE;
  }

  @Override
  public ValueBuffer valueFromComponentValues(
      final Map nameValueMap)
  {
    final int componentIntValue =
        DbmsIntImplementation.getJavaInt(
            (ValueBuffer) nameValueMap.get(POSSREPCOMPONENTNAMES.UNICODE)
        )
    ;

    // The range check is needed because the (char) cast keeps only the low 16 bits: without it,
    // 65601 would silently become 65, the letter A, and -1 would become 65535.
    if (
        componentIntValue>=0
        &&
        componentIntValue<=0xffff) { // 65535
      return DbmsCharImplementation.getValueBuffer(
          (char) componentIntValue
      );
    }
    else {
      // Out-of-range numbers taken from a component map raise IllegalArgumentException, whereas
      // the string path below raises InvalidValueException for the same range.
      throw new IllegalArgumentException(
          MyMessageFormat.format(
              Messages.getString("DbmsCharImplementation.InvalidUniCodeNumber"),
              new String[] {
                  Integer.toString(componentIntValue)
              }
          )
      );
    }
  }

  @Override
  public ValueBuffer valueFromExternalRepresentation(final String str, final Heading heading)
  throws InvalidValueException
  {
    // Parsing the text is left to DbmsIntImplementation, and only the 0 to 65535 range is checked
    // here; for example "65" builds the character A, while "70000" is rejected.
    final int componentIntValue =
        DbmsIntImplementation.getIntegerFromString(str)
    ;
    if (
        componentIntValue>=0
        &&
        componentIntValue<=0xffff)
    { // 65535
      return DbmsCharImplementation.getValueBuffer((char)componentIntValue);
    }
    else {
      throw new InvalidValueException(
          MyMessageFormat.format(
              Messages.getString("DbmsCharImplementation.InvalidUniCodeNumber"),
              new String[] {
                  Integer.toString(componentIntValue)
              }
          )
      );
    }
  }

  @Override
  public ValueBuffer valueFromIdentifierComponentValues(
      final Map nameValueMap)
  {
    final int componentIntValue =
        DbmsIntImplementation.getJavaInt(
            (ValueBuffer) nameValueMap.get(
                POSSREPCOMPONENTNAMES.UNICODE_I
            )
        )
    ;

    if (
        componentIntValue>=0
        &&
        componentIntValue<=0xffff) { // 65535
      return DbmsCharImplementation.getValueBuffer(
          (char) componentIntValue
      );
    }
    else {
      throw new IllegalArgumentException(
          MyMessageFormat.format(
              Messages.getString("DbmsCharImplementation.InvalidUniCodeNumber"),
              new String[] {
                  Integer.toString(componentIntValue)
              }
          )
      );
    }
  }

  @Override
  public String valueToEscapedExternalRepresentation(
      final ValueBuffer buffer,
      final Heading heading
  )
  {
    // Unlike the CHAR possrep, no BracketParser.meta pass is applied, so the escaped form is the
    // same decimal string as the plain one.
    return this.valueToExternalRepresentation(buffer, heading);
  }

  @Override
  public String valueToEscapedExternalRepresentationVerbose(
      final ValueBuffer buffer,
      final Heading heading
  )
  {
    return new StringBuilder("CHAR")
    .append('(')
    .append(
        valueToEscapedExternalRepresentation(buffer, heading)
    )
    .append(')')
    .toString()
    ;
  }

  @Override
  public String valueToExternalRepresentation(
      final ValueBuffer buffer,
      final Heading heading)
  {
    // Integer.toString receives the char promoted to int, so the result is its decimal number,
    // such as "65" for A, rather than the character itself.
    return Integer.toString(
        DbmsCharImplementation.getJavaChar(buffer)
    );
  }

  @Override
  public String valueToExternalRepresentationVerbose(
      final ValueBuffer buffer,
      final Heading heading)
  {
    // For the character A this yields CHAR(65), while the CHAR possrep's verbose form yields
    // CHAR(A).
    return new StringBuilder("CHAR") // The text is identical with that of the general possrep character.
    .append('(')
    .append(
        valueToExternalRepresentation(buffer, heading)
    )
    .append( ')').toString()
    ;
  }
}
