/*
 * Implements a possible representation whose values are fixed-size byte buffers, with each
 * component stored at its own offset. The constructor reads the component mappings, orders them by
 * ORDINAL, gives them consecutive offsets and a total size, and parses an optional boolean
 * constraint over the components. Values are built from component buffers, or from external text
 * of name and value pairs, and are checked against the constraint. They are turned back into text
 * by slicing out each component's bytes and handing them to that component type's own
 * representation. All the conversion methods read the componentSlots map, which maps each
 * component name to its PageLocation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.IntersectableTreeMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NameValuePair;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.MyMessageFormat;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class PhysicalPossRep implements PossRepImplementation {
  private String name;

  /**
   * Total byte length of a value: the sum of the physical lengths of all components that have a
   * slot.
   */
  private int size;

  private Map componentSlots;

  /**
   * Stays null when the constraint definition is blank, and then valueFromComponentValues makes no
   * check.
   */
  private Expression3 constraint;

  private ColumnResolver constraintContext;

  PhysicalPossRep(
      String defn, String constraintDefn, Relation mappings, Transaction t,
      boolean practical
  ) {
    this.size = 0;
    this.componentSlots = new IntersectableHashMap();
    this.name = defn;
    final Set pds = new HashSet();
    // Descriptors are keyed by ORDINAL, and the offset loop below takes them in this map's value
    // order, which fixes each component's byte position. Two mappings with the same ORDINAL leave
    // only the later one here, so only that one gets a slot.
    final Map orderings = new IntersectableTreeMap();
    for (Tuple mapping : (Iterable<Tuple>) mappings) {
      final Tuple2 row = (Tuple2) mapping;
      final TypedValue componentName = row.attributeValue("COMPONENTNAME"); //$NON-NLS-1$
      final AttributeDescriptor pd =
        new AttributeDescriptor(
          componentName, row.attributeValue("COMPONENTTYPENAME"), //$NON-NLS-1$
          row.attributeValue("LOGICALLENGTH"), t //$NON-NLS-1$
      );
      orderings.put(
        new Integer(
          DbmsIntImplementation.getJavaInt((ScalarValueBuffer) row
            .attributeValue("ORDINAL").getValue())), pd); //$NON-NLS-1$
      final AttributeType pr = pd.getDomain();
      // The pds set only feeds the constraint's heading. It uses the logical length for
      // variable-length types and the type's default size otherwise.
      pds.add(
        new Component(componentName, pr,
          pr.hasVariableLength() ? pd.getLogicalLength() : pr.getDefaultSize())
      );
    }
    // Offsets build up in order. For example, components with physical lengths 4 and 8 get offsets
    // 0 and 4, and size ends at 12.
    for (Object element0 : orderings.values()) {
      final AttributeDescriptor pd = (AttributeDescriptor) element0;
      this.componentSlots.put(pd.getAttributeName(), new PageLocation(pd,
        this.size));
      this.size += pd.getPhysicalLength();
    }
    // A definition that is blank or only whitespace means the representation has no constraint.
    if (constraintDefn.trim().length() > 0) {
      this.constraintContext = new ColumnResolver(new Heading2(pds));
      this.constraint = Expression3.parse(constraintDefn, t,
        new Scope(null, this.constraintContext), null,
        new StringInterner(), practical);
      // The constraint must yield the BOOLEAN type, refer to nothing outside the components, and
      // collect no locals. Each breach throws DbmsRuntimeException with its own code.
      final AttributeType resultScope = this.constraint.getScope();
      if (resultScope != ServerEngine.getType("BOOLEAN", null)) { //$NON-NLS-1$
        throw new DbmsRuntimeException(531,
          new String[] { constraintDefn, resultScope.getTypeName() } );
      }
      final Set externalReferences = new HashSet();
      this.constraint.collectExternalReferences(externalReferences);
      if (externalReferences.size() > 0) {
        throw new DbmsRuntimeException(553,
          new String[] { constraintDefn, externalReferences.toString() } );
      }
      final IntersectableHashMap forbiddenLocals = new IntersectableHashMap();
      this.constraint.collectLocals(forbiddenLocals);
      if (forbiddenLocals.size() > 0) {
        throw new DbmsRuntimeException(554,
          new String[] { constraintDefn, forbiddenLocals.toString() } );
      }
    }
  }

  Set getComponentDescriptors()
  {
    // Unlike the constructor, this builds each Component with its type's maximum size.
    final Set result = new HashSet();
    for (Object slot : this.componentSlots.entrySet()) {
      final Map.Entry me = (Map.Entry) slot;
      final PageLocation pl = (PageLocation) me.getValue();
      final AttributeType pr = pl.getPage().getDomain();
      result.add(
        new Component(
          ServerEngine.nameType.toValue((String) me.getKey()), pr, pr.getMaxSize()
        ));
    }
    return result;
  }

  final int getSize() {
    return size;
  }

  IntersectableMap getComponents(ScalarValueBuffer value) {
    // Each component value is a slice of the given buffer that starts at the component's offset
    // and is limited to its physical length.
    final ByteBuffer bb = value.getByteBuffer();
    final IntersectableMap result = new IntersectableHashMap();
    for (Object buffer : this.componentSlots.values()) {
      final PageLocation pl = (PageLocation) buffer;
      final AttributeDescriptor pd = pl.getPage();
      result.put(pd.getAttributeName(),
        new TypedValue(pd.getDomain(),
          new ScalarValueBuffer(
            (ByteBuffer) ((ByteBuffer) bb.position(pl.getOffset())).slice()
              .limit(pd.getPhysicalLength()))));
    }
    return result;
  }

  @Override
public Map getComponentNameMap() {
    // Maps each component name to the name of its type.
    final Map result = new IntersectableHashMap();
    for (Object element0 : this.componentSlots.entrySet()) {
      final Map.Entry me = (Map.Entry) element0;
      final PageLocation pl = (PageLocation) me.getValue();
      result.put((String) me.getKey(), pl.getPage().getDomain().getTypeName());
    }
    return result;
  }

  @Override
public ValueBuffer getComponentValue(String cn, ScalarValueBuffer val) {
    // For a name with no slot, get returns null and the dereference that follows throws
    // NullPointerException.
    final PageLocation pl = (PageLocation) this.componentSlots.get(cn);
    return new ScalarValueBuffer((ByteBuffer) ((ByteBuffer) val
      .getByteBuffer().position(pl.getOffset())).slice().limit(
      pl.getPage().getPhysicalLength()));
  }

  @Override
public String getPossrepName() {
    return this.name;
  }

  @Override
public ValueBuffer valueFromComponentValues(HashMap componentValues, int skip) {
    // The result buffer has exactly size bytes and starts zero-filled. Each component's bytes are
    // copied in at its offset, cut to the physical length when longer. For example, a 6-byte
    // component buffer in a 4-byte slot writes only its first 4 bytes. A component missing from
    // componentValues causes a NullPointerException.
    final ByteBuffer bb = ByteBuffer.allocate(this.size);
    final IntersectableMap constraintContextv =
      new IntersectableHashMap();
    for (Object o2 : this.componentSlots.entrySet()) {
      final Map.Entry me = (Map.Entry) o2;
      final PageLocation pl = (PageLocation) me.getValue();
      final String cn = (String) me.getKey();
      final ScalarValueBuffer cvb =
        (ScalarValueBuffer) componentValues.get(cn);
      final ByteBuffer cbb = cvb.getByteBuffer();
      final AttributeDescriptor pd = pl.getPage();
      ((ByteBuffer) bb.position(pl.getOffset())).put(
        (ByteBuffer) cbb
          .limit(Math.min(cbb.limit(), pd.getPhysicalLength())));
      if (this.constraint != null) {
        constraintContextv.put(cn,
          new TypedValue(pd.getDomain(), cvb));
      }
    }
    if (this.constraint != null) {
      // The constraint is evaluated in a fresh local transaction, with the component values bound
      // to the constraint context. The transaction is committed in finally, so this also happens
      // when the constraint fails.
      final Transaction t = new LocalTransaction(this.name, true);
      try {
        t.bind(this.constraintContext, constraintContextv);
        final ScalarValueBuffer b = (ScalarValueBuffer) this.constraint.evaluate(
          t, null).getValue();
        // A false result lists every component as name:value, followed by the constraint text, in
        // an IllegalArgumentException.
        if (!DbmsBooleanImplementation.getJavaBoolean(b)) {
          final StringBuilder sb = new StringBuilder();
          for (Object element0 : this.componentSlots.entrySet()) {
            final Map.Entry me = (Map.Entry) element0;
            final PageLocation pl = (PageLocation) me.getValue();
            final AttributeDescriptor pd = pl.getPage();
            sb.append(pd.getAttributeName()).append(':')
              .append(
                pd.getDomain().toExternalRepresentationOf(
                  (ValueBuffer) componentValues.get(me.getKey()))).append(
                ' ');
          }
          throw new IllegalArgumentException(
            MyMessageFormat.format(Messages.getString("UDTPhysicalPossrep.PossrepConstraintViolation"), //$NON-NLS-1$
              new String[] { sb.toString(),
                this.constraint.getExpressionText() }));
        }
      } finally {
        t.commit();
      }
    }
    return new ScalarValueBuffer(bb);
  }

  @Override
public ValueBuffer valueFromExternalRepresentation(String escapedExternal)
  throws InvalidValueException
  {
    // Reads name and value pairs one after another, starting at pos. Each value is parsed by its
    // component's type, a repeated name overwrites the earlier value, and an unknown name or any
    // bracket or escape error becomes InvalidValueException.
    final HashMap componentValues = new HashMap();
    int pos = 0;
    while (pos < escapedExternal.length()) {
      final NameValueResult nvr;
      try {
        nvr = BracketParser.getNameValueFromEscaped(escapedExternal, pos);
        pos = nvr.getNextParsePos();
        final NameValuePair nvp = nvr.getNameValuePair();
        final String nm = nvp.getName();
        if (!this.componentSlots.containsKey(nm)) {
          throw new InvalidValueException(
            MyMessageFormat.format(Messages.getString("UDTNonPhysicalPossrep.InvalidComponentName"), //$NON-NLS-1$
              new String[] { nm,
            		  this.componentSlots.keySet().toString() }));
        }
        final PageLocation pl = (PageLocation) this.componentSlots.get(nm);
        componentValues.put(nm,
          pl.getPage().getDomain().parseValue(nvp.getValue()).getValue());
      } catch (NoClosingBracketException e) {
        throw new InvalidValueException(
          Messages.getString("UDTPhysicalPossrep.BracketParseProblem"), e); //$NON-NLS-1$
      } catch (InvalidEscapedCharacterException e) {
        throw new InvalidValueException(
          Messages.getString("UDTPhysicalPossrep.BracketParseProblem"), e); //$NON-NLS-1$
      } catch (MissingEscapedCharacterException e) {
        throw new InvalidValueException(
          Messages.getString("UDTPhysicalPossrep.BracketParseProblem"), e); //$NON-NLS-1$
      }
    }
    // Names are checked above, so a smaller map means some component was not given.
    if (componentValues.size() < this.componentSlots.size()) {
      throw new InvalidValueException(
        "Missing component values, expected " //$NON-NLS-1$
          + this.componentSlots.keySet().toString());
    }
    // Parsed text goes through valueFromComponentValues, so the same constraint check applies to
    // it.
    return valueFromComponentValues(componentValues, 1);
  }

  @Override
public ValueBuffer valueFromExternalRepresentation(
      String escapedExternal, int skip
  ) throws InvalidValueException {
    return valueFromExternalRepresentation(escapedExternal);
  }

  @Override
  public String valueToEscapedExternalRepresentation(ValueBuffer value) {
    final ByteBuffer bb = ((ScalarValueBuffer) value).getByteBuffer();
    final StringBuilder sb = new StringBuilder();
    for (Object element : this.componentSlots.values()) {
      final PageLocation pl = (PageLocation) element;
      final AttributeDescriptor pd = pl.getPage();
      sb.append(pd.getAttributeName()).append('(').append(pd.getDomain()
          .getPossRep().valueToEscapedExternalRepresentation(
            new ScalarValueBuffer(
              (ByteBuffer) ((ByteBuffer) bb.position(pl.getOffset()))
                .slice().limit(pd.getPhysicalLength())))).append(')');
    } // for
    return sb.toString();
  }

  @Override
  public String valueToExternalRepresentation(ValueBuffer value) {
    final ByteBuffer bb = ((ScalarValueBuffer) value).getByteBuffer();
    final StringBuilder sb = new StringBuilder();
    for (Object element : this.componentSlots.values()) {
      final PageLocation pl = (PageLocation) element;
      final AttributeDescriptor pd = pl.getPage();
      sb.append(pd.getAttributeName()).append('(').append(pd.getDomain()
          .getPossRep().valueToExternalRepresentation(
            new ScalarValueBuffer(
              (ByteBuffer) ((ByteBuffer) bb.position(pl.getOffset()))
                .slice().limit(pd.getPhysicalLength())))).append(')');
    } // for
    return sb.toString();
  }

}
