/*
 * Builds relations with a single attribute in two forms.
 * getUnaryRelationValueSelectorExpressionText produces selector text for the server protocol.
 * getUnaryRelationValue parses escaped strings through the attribute type's implementation into
 * TupleBuffers and pairs them with a Heading of one attribute. The String overload of
 * getUnaryRelationValue converts both names with NameIdentifier.get and delegates to the
 * NameIdentifier overload, and the deprecated methods only forward.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyString;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/** This class provides central implementations for needed functionalities */
public class RelationValueSelectorFactory {

  /**
   * Each deprecated forwarder here passes its argument to the MyString method of the same name,
   * with a comma as the separator.
   */
  @Deprecated
  public static final Set getNames(String commaList) {

    return MyString.getNames(commaList, ',');

  }

  @Deprecated
  public static final LinkedList getNamesInEntryOrder(String mixedCharacterComma) {

    return MyString.getNamesInEntryOrder(mixedCharacterComma, ',');

  }

  @Deprecated
  public static final LinkedHashSet getNamesInEntryOrderWithoutDuplicates(String mixedCharacterComma) {

    return MyString.getNamesInEntryOrderWithoutDuplicates(mixedCharacterComma, ',');

  }

  /**
   * Forwards to Relations, whose String overload resolves the name with NameIdentifier.get and
   * joins each tuple's valueText with commas.
   */
  @Deprecated
  public static final String getRelationAttributeValueCommalist(Relation input, String attributeName) {

    return Relations.getRelationAttributeValueCommalist(input, attributeName);
    
  }

  /** Builds the text of a relation selector with a single attribute.
      
      @param values The values for the attribute; each is escaped with
          BracketParser.meta
      @param typeConstructor
      @param attributename */
  public static final String getUnaryRelationValueSelectorExpressionText(Set values, String typeConstructor, String attributename ){

    StringBuilder tupleList;

    // Sized at 30 characters per value as a first guess; the builder grows past that as needed.
    tupleList= new StringBuilder(30*values.size());

    String tupleConstructor;

    // Each element must be a String or the cast throws ClassCastException, and the set's iteration
    // order decides the order of the tuples in the text.
    for (Object nextValue : values) {

      tupleConstructor=BracketParser.meta((String) nextValue);

      tupleList.append("TUPLE(" + typeConstructor + "(" + tupleConstructor +"))");

    }

    // For values {v}, typeConstructor T and attributename X the result is
    // RELATION(HEADING(T(X))BODY(TUPLE(T(m)))), where m is BracketParser.meta(v); an empty set
    // gives RELATION(HEADING(T(X))BODY()).
    return "RELATION(" + "HEADING(" + typeConstructor + "(" + attributename +"))"+ "BODY(" + (CharSequence) tupleList + "))";

  }

  /** Builds a relation value with a single attribute.
      
      @param values Strings with escaped external representations */
  public static final Relation getUnaryRelationValue(Set values, String attributeName, String attributeTypeName) throws InvalidValueException, NotFoundException {

    return getUnaryRelationValue(values, NameIdentifier.get(attributeName), NameIdentifier.get(attributeTypeName));

  }
  
  public static Relation getUnaryRelationValue(Set values, NameIdentifier attributeName, NameIdentifier attributeTypeName) throws InvalidValueException, NotFoundException {
      
    // Looked up once, so the same type implementation parses every value in the loop.
    AbstractTypeImplementation_V0105 instance=TypeImplementationsManager.getInstance().getTypeImplementation(attributeTypeName);
    
    Set tupleBufferCollection = new HashSet();

    Map attributes;

    for (Object nextTupleObject : values) {

      // Each tuple is a map with one entry, from attributeName to the value parsed from the
      // escaped string; an element that is not a String fails the cast.
      attributes = MyHashMap.createMap(
        new MyReadOnlyEntry(
          attributeName, 
          instance.valueFromEscapedExternalRepresentation((String)nextTupleObject, null)));

      tupleBufferCollection.add(
          new TupleBuffer(
              true,
              attributes
              )
            );
      
    }

    Heading heading = new Heading(
        MyHashMap.createMap(
            new MyReadOnlyEntry(
                attributeName,
                TypeDeclaration.getTypeDeclaration(null,attributeTypeName))
            ), 
            false);
    
    return new Relation(heading,new RelationBuffer(tupleBufferCollection));
    
  }
 
}
