/*
 * Supplies the relation type's single possrep and its type implementation, and parses relation
 * literals into Relation objects. valueFromExternalRepresentation splits a literal into HEADING
 * and BODY, parses the heading, and hands the body to parseRelation, which calls itself for
 * relation-valued attributes. The class is its own only possrep, with the single component STRING,
 * and its size queries report no fixed physical size. Turning a value back into text is left to
 * the Relation held in a RelationBuffer.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Heading;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.TypeImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public final class DbmsRelationImplementation implements PossRepImplementation, TypeImplementation {
  
  /**
   * Builds a relation from a body string. The body is split into tuple strings, and each tuple's
   * attribute names must equal the heading's. Scalar values are parsed by their attribute, and
   * relation-valued ones by a recursive call. For a filtered heading, tuples rejected by a filter
   * are dropped and the rest are grouped by key values; otherwise duplicate tuples are skipped.
   */
  static Relation parseRelation(Heading2 heading, String rep, Transaction txn) throws InvalidValueException {
    // Only the filtered attributes are kept, because the filter pass below visits just these.
    Heading scalarsHeading = heading.subHeadingIncluding(heading.getFilteredAttributeNames());
    Set ordinaryKey = heading.getKeyAttributeNames();
    Relation result = new Relation(heading);
    Map groups = new IntersectableHashMap();
    rep = rep.trim();
    LinkedList tupleValues;
    // Every bracket or escape failure of the body is reported as InvalidValueException and carries
    // the whole body text.
    try {
      tupleValues = BracketParser.createListFromEscaped(rep);
    } catch (NoClosingBracketException e) {
      throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsRelationImplementation.ClosingBracketsMissing"), new String[] { rep }), e); //$NON-NLS-1$
    } catch (InvalidEscapedCharacterException e) {
      throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsRelationImplementation.InvalidEscapeCharacterSequence"), new String[] { rep }), e); //$NON-NLS-1$
    } catch (MissingEscapedCharacterException e) {
      throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsRelationImplementation.InvalidEscapeCharacterSequence"), new String[] { rep }), e); //$NON-NLS-1$
    } catch(NoOpeningBracketException e) {
      throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsRelationImplementation.OpeningBracketsMissing"), new String[] { rep }), e); //$NON-NLS-1$
    }
    for (Iterator iter = tupleValues.iterator(); iter.hasNext(); ) {
      String tupleValue = (String) iter.next();
      Tuple2 tuple;
      try {
        Map attrs = BracketParser.createMapFromEscapedString(tupleValue, true);
        // Missing and extra attribute names both fail, since the two key sets must be equal; for
        // example, a tuple with A and B is rejected against a heading of A alone.
        if (!attrs.keySet().equals(heading.keySet())) { throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsRelationImplementation.HeadingMismatch"), new Object[] { attrs.keySet(), heading.keySet() })); } //$NON-NLS-1$
        IntersectableHashMap valueMap = new IntersectableHashMap();
        for (Iterator iter2 = heading.keySet().iterator(); iter2.hasNext(); ) {
          String key = (String) iter2.next();
          Attribute attr = (Attribute) heading.get(key);
          String scalarValue = (String) attrs.get(key);
          if (attr.isScalar()) {
            // scalar
            valueMap.put(key, attr.parseValue(scalarValue));
          } else {
            // A relation-valued attribute must be written as exactly one BODY entry; its heading
            // comes from the attribute itself, and the body is parsed by the recursive call below.
            try {
              Map attributeValues = BracketParser.createMapFromEscaped(scalarValue);
              if (attributeValues.size() != 1 || !attributeValues.containsKey("BODY")) {
                throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsRelationImplementation.BodyOnly"), new String[] { scalarValue })); //$NON-NLS-1$
              }
              scalarValue = (String) attributeValues.get("BODY");
            } catch (NoClosingBracketException e) {
              throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsRelationImplementation.RVABodySyntax"), new String[] { scalarValue, key })); //$NON-NLS-1$
            } catch (InvalidEscapedCharacterException e) {
              throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsRelationImplementation.InvalidEscapeCharacterSequence"), new String[] { scalarValue }), e); //$NON-NLS-1$
            } catch (MissingEscapedCharacterException e) {
              throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsRelationImplementation.InvalidEscapeCharacterSequence"), new String[] { scalarValue }), e); //$NON-NLS-1$
            } catch (DuplicateNameException e) {
              throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsRelationImplementation.BodyOnly"), new String[] { scalarValue })); //$NON-NLS-1$
            }
            valueMap.put(key, new TypedValue(ServerEngine.getType("RELATION", null), new RelationBuffer(parseRelation((Heading2) ((ComputedAttribute) attr).getHeading(), scalarValue, txn))));
          }
        }
        tuple = new Tuple2(valueMap, heading);
      } catch (NoClosingBracketException e) {
        throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsRelationImplementation.InvalidAttributeValueList"), new String[] { tupleValue }), e); //$NON-NLS-1$
      } catch (InvalidEscapedCharacterException e) {
        throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsRelationImplementation.InvalidAttributeValueList"), new String[] { tupleValue }), e); //$NON-NLS-1$
      } catch (MissingEscapedCharacterException e) {
        throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsRelationImplementation.InvalidAttributeValueList"), new String[] { tupleValue }), e); //$NON-NLS-1$
      } catch(NoOpeningBracketException e) {
        throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsRelationImplementation.InvalidAttributeValueList"), new String[] { tupleValue }), e); //$NON-NLS-1$
      } catch(DuplicateNameException e) {
        throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsRelationImplementation.InvalidAttributeValueList"), new String[] { tupleValue }), e); //$NON-NLS-1$
      }
      // Filtered headings take their own path: the tuple is tested against the filter operator of
      // each filtered attribute's type.
      if (heading.isFiltered()) {
        // the tuple is skipped as soon as one filter operator yields true
        boolean skipIt = false;
        LinkedList linkedList = new LinkedList();
        // The loop stops at the first filter that returns true; with no filtered attributes skipIt
        // stays false and the tuple is kept.
        for (Iterator iter2 = scalarsHeading.entrySet().iterator(); iter2.hasNext() && !skipIt;) {
          Map.Entry entry = (Map.Entry) iter2.next();
          String key = (String) entry.getKey();
          Operator constraint = ((FilterableType) ((Attribute) entry.getValue()).getType()).getFilterOperator();
          // The one-argument list is reused for each filter call, so it is cleared before the next
          // value is added.
          linkedList.clear();
          linkedList.addLast(tuple.getAttributeValue(key));
          skipIt = DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) constraint.invoke(linkedList, txn).getValueBuffer());
        }
        if (!skipIt) {
          // Tuples with the same key values go into one group relation; for example, two tuples
          // with key K=1 both land in the group for {K=1}.
          IntersectableMap groupKey = tuple.getValueMap().intersect(ordinaryKey); // tuples are grouped by their key attribute values
          if (groups.containsKey(groupKey)) {
            ((Relation) groups.get(groupKey)).addTupleWithoutHeadingCheck(tuple);
          } else {
            Relation group = new Relation(heading);
            group.addTupleWithoutHeadingCheck(tuple);
            groups.put(groupKey, group);
          }
        }
      } else {
        // Outside the filtered path, a tuple equal to one already added is skipped, so repeated
        // tuples in the text become one.
        if (!result.containsTuple(tuple)) {
          result.addTupleWithoutHeadingCheck(tuple);
        }
      }
    }
    // Groups are merged into the result only after every tuple has been read.
    if (heading.isFiltered()) {
      for (Iterator iter = groups.values().iterator(); iter.hasNext(); ) {
        result.addTuplesWithoutHeadingCheck(((Relation) iter.next()).getTuples());
      }
    }
    return result;
  }
  
  /**
   * One shared instance; the private constructor keeps other instances from being created.
   */
  private final static DbmsRelationImplementation instance = new DbmsRelationImplementation();
  public final static DbmsRelationImplementation getInstance() {
    return instance;
  }

  private DbmsRelationImplementation() {
  }
  
  /**
   * The one possrep exposes a single component named STRING.
   */
  private MyReadOnlyMap createComponentNameMap() {
    Map map = new HashMap();
    map.put("STRING", "STRING");
    return new MyReadOnlyMap(map);
  }
  private MyReadOnlyMap createPossrepByComponentName() {
    Map map = new HashMap();
    for(Iterator iter = possrepImplementations.iterator(); iter.hasNext();) {
      PossRepImplementation implementation = (PossRepImplementation) iter.next();
      for(Iterator keyiter = implementation.getComponentNameMap().keySet().iterator(); keyiter.hasNext();) {
        map.put((String) keyiter.next(), implementation);
      }
    }
    return new MyReadOnlyMap(map);
  }
  
  /**
   * These initialisers run in declaration order: possrepByComponentName reads
   * possrepImplementations and, through this object's getComponentNameMap, componentNameMap, so
   * both must already be set. Moving these lines would break that.
   */
  private final Map componentNameMap = createComponentNameMap();
  private final Set possrepImplementations = new MyReadOnlySet(new HashSet(Arrays.asList(new PossRepImplementation[] { this })));
  private final Map possrepByComponentName = createPossrepByComponentName();
  public final Map getComponentNameMap() {
    return componentNameMap;
  }
  /**
   * The component name is ignored and the buffer is returned as given.
   */
  public final ValueBuffer getComponentValue(String componentName, ScalarValueBuffer componentValue) {
    return componentValue;
  }
  public final PossRepImplementation getDefaultPossrepImplementation() {
    return this;
  }
  /**
   * Relations have no size bounds here: the minimum and default are 0, the maximum is
   * Integer.MAX_VALUE, and any logical size gives a physical size of 0.
   */
  public final int getDfltLogicalSize() {
    return 0;
  }
  public final int getMaxLogicalSize() {
    return Integer.MAX_VALUE;
  }
  public final int getMinLogicalSize() {
    return 0;
  }
  public final int getPhysicalSizeFor(int logicalSize) {
    return 0;
  }
  public final PossRepImplementation getPossrepImplementation(String componentName) {
    PossRepImplementation result = (PossRepImplementation) possrepByComponentName.get(componentName); 
    if (result == null) { throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalTypeImplementation.UnknownCompoenent"), new String[] { componentName, this.getClass().getName() })); }
    return result;
  }
  public final Set getPossrepImplementations() {
    return this.possrepImplementations;
  }
  public final String getPossrepName() {
    return "RELATION";
  }
  /**
   * Values cannot be built from component values; a relation comes only from its external
   * representation.
   */
  public final ValueBuffer valueFromComponentValues(HashMap componentValues, int size) {
    throw new UnsupportedOperationException();
  }
  public final ValueBuffer valueFromExternalRepresentation(String rep) throws InvalidValueException {
    // The local transaction serves heading and body parsing, and the finally block commits it even
    // when parsing throws.
    final Transaction txn = new LocalTransaction(this.getClass().getName(), false);
    try {
      Map attrs;
      try {
        attrs = BracketParser.createMapFromEscapedString(rep, false);
      } catch (NoClosingBracketException e) {
        throw new DbmsRuntimeException(426L, new String[] { rep });
      } catch (InvalidEscapedCharacterException e) {
        throw new DbmsRuntimeException(426L, new String[] { rep });
      } catch (MissingEscapedCharacterException e) {
        throw new DbmsRuntimeException(426L, new String[] { rep });
      } catch(NoOpeningBracketException e) {
        throw new DbmsRuntimeException(426L, new String[] { rep });
      } catch (DuplicateNameException e) {
        throw new DbmsRuntimeException(426L, new String[] { rep });
      }  
      // The outer literal must hold exactly HEADING and BODY; for example, a third entry or a
      // missing BODY gives error 427.
      if (attrs.size() != 2 || !attrs.containsKey("BODY") || !attrs.containsKey("HEADING")) {
        throw new DbmsRuntimeException(427L, new String[] { rep });
      }
      // The heading is parsed first because parseRelation needs it to check and type each tuple.
      return new RelationBuffer(parseRelation(Heading2.parse((String) attrs.get("HEADING"), txn, false), (String) attrs.get("BODY"), txn));
    } finally {
      txn.commit();
    }
  }
  /**
   * The logical size is ignored, since relations have no sized form.
   */
  public final ValueBuffer valueFromExternalRepresentation(String rep, int logicalSize) throws InvalidValueException {
    return valueFromExternalRepresentation(rep);
  }
  /**
   * Anything other than a RelationBuffer is rejected with error 299 naming its class; the escaped
   * and plain forms differ only in which Relation print method is used.
   */
  public final String valueToEscapedExternalRepresentation(ValueBuffer value) {
    if (value instanceof RelationBuffer) {
      return ((RelationBuffer) value).getRelation().printBodyEscapedWithBodyHeaderWithoutTypeNames();
    } else {
      throw new DbmsRuntimeException(299L, new String[] { value.getClass().getName() });
    }
  }
  public final String valueToExternalRepresentation(ValueBuffer value) {
    if (value instanceof RelationBuffer) {
      return ((RelationBuffer) value).getRelation().printBodyWithBodyHeaderWithoutTypeNames();
    } else {
      throw new DbmsRuntimeException(299L, new String[] { value.getClass().getName() });
    }
  }

}
