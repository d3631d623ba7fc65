/*
 * Reads and writes interval values in their FROMTO form, whose FROM and TO components are points
 * of another type. Each value is one buffer: physicalSize bytes for the start point, a two-byte
 * marker that IntervalTypeImplementation tests for infinite and zero cases, then physicalSize
 * bytes for the stored end. The constructor captures the point type's compare, minus, to-value and
 * infinity operators. Building a value checks order with compare and stores minusOperator's
 * result, while reading TO runs toValueOperator on that stored part. External text is parsed by
 * BracketParser and each component is handed to one of the point type's possreps.
 */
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

final class FromToPossrepImplementation implements PossRepImplementation
{
  /**
   * Both component names map to the point type's name; getComponentNameMap returns this map
   * itself.
   */
  private Map componentNames = new HashMap();
  /**
   * Stays null when the point type's class has getPossrepImplementation(String); otherwise maps
   * each component name of each of its possreps to that possrep.
   */
  private HashMap possrepsByComponent;
  /**
   * Width of one stored point at the type's maximum logical size; both ends use it, so a whole
   * value is 2 * physicalSize + 2 bytes, e.g. 18 when the width is 8.
   */
  private int physicalSize;
  /**
   * Results of the two infinity operators, computed once; infinite ends are reported as these
   * values, and a TO equal to toInfinity makes an open-ended interval.
   */
  private ScalarValueBuffer fromInfinity;
  private ScalarValueBuffer toInfinity;
  private TypeImplementation type;
  private OperatorImplementation compareOperator;
  private OperatorImplementation minusOperator;
  private OperatorImplementation toValueOperator;

  FromToPossrepImplementation(String typeName, TypeImplementation type, OperatorImplementation compareOperator, OperatorImplementation minusOperator, OperatorImplementation toValueOperator, OperatorImplementation fromInfinityOperator, OperatorImplementation toInfinityOperator)
  {
    this.minusOperator = minusOperator;
    this.toValueOperator = toValueOperator;
    // The infinity operators take no arguments, so they are run with an empty list.
    this.fromInfinity = (ScalarValueBuffer) fromInfinityOperator.executeOperator(new LinkedList());
    this.toInfinity = (ScalarValueBuffer) toInfinityOperator.executeOperator(new LinkedList());
    this.physicalSize = type.getPhysicalSizeFor(type.getMaxLogicalSize());
    this.type = type;
    this.compareOperator = compareOperator;
    componentNames.put("FROM", typeName);
    componentNames.put("TO", typeName);
    try
    {
      // Class.getMethod finds only public methods, so a non-public lookup method also leads to the
      // map built below.
      type.getClass().getMethod("getPossrepImplementation", new Class[] { String.class });
    }
    catch (NoSuchMethodException e)
    {
      //  The type has no lookup by name, so map every component name to its possrep
      Iterator i = type.getPossrepImplementations().iterator();
      possrepsByComponent = new HashMap();
      while (i.hasNext())
      {
        PossRepImplementation r = (PossRepImplementation) i.next();
        Iterator j = r.getComponentNameMap().keySet().iterator();
        while (j.hasNext())
        {
          String component = (String) j.next();
          // When two possreps share a component name, the one met later in
          // getPossrepImplementations wins.
          possrepsByComponent.put(component, r);
        }
      }
    }
  }

  private PossRepImplementation getPossrepFor(String componentName) 
  {
    // A null map leaves the lookup to the type itself; only the map path below throws
    // IllegalArgumentException for an unknown name.
    if (possrepsByComponent == null)
    {
      return type.getPossrepImplementation(componentName);
    }
    else
    {
      PossRepImplementation result = (PossRepImplementation) possrepsByComponent.get(componentName);
      if (result == null)
      {
        throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalTypeImplementation.UnknownCompoenent"), new String[] { componentName, type.getClass().getName() }));
      }
      return result;
    }
  }

  public Map getComponentNameMap()
  {
    return componentNames;
  }

  public ValueBuffer getComponentValue(String componentName, ScalarValueBuffer value)
  {
    ByteBuffer b = value.getByteBuffer();
    // t1 is sliced from b's current position, so the layout is read from where b stands on entry;
    // after the next two lines b's position rests at physicalSize + 2.
    ByteBuffer t1 = ((ByteBuffer) b.slice().limit(physicalSize));
    short marker = ((ByteBuffer) b.position(physicalSize)).getShort();
    ByteBuffer t2 = (ByteBuffer) ((ByteBuffer) b.position(physicalSize + 2)).slice().limit(physicalSize);
    // A zero marker with equal start and stored-end bytes is the empty interval, which has no FROM
    // or TO; ByteBuffer.equals compares remaining bytes, hence both rewinds first.
    if (IntervalTypeImplementation.isZeroMarker(marker) && t1.rewind().equals(t2.rewind()))
    {
      throw new IllegalArgumentException(Messages.getString("FromToPossrepImplementation.EmptyInterval"));
    }
    // Component names match case-insensitively here, unlike the exact FROM and TO keys the
    // builders below require.
    if (componentName.equalsIgnoreCase("FROM"))
    {
      if (IntervalTypeImplementation.isNegativeInfinite(marker))
      {
        return fromInfinity;
      }
      else
      {
        return new ScalarValueBuffer(t1);
      }
    }
    else if (componentName.equalsIgnoreCase("TO"))
    {
      if (IntervalTypeImplementation.isPositiveInfinite(marker))
      {
        return toInfinity;
      }
      else
      {
        // The stored end bytes go through toValueOperator to give the TO point.
        LinkedList l = new LinkedList();
        l.addLast(new ScalarValueBuffer(t2));
        return toValueOperator.executeOperator(l);
      }
    }
    else
    {
      throw new IllegalArgumentException(componentName);
    }
  }

  public String getPossrepName()
  {
    return "FROMTO";
  }

  public ValueBuffer valueFromComponentValues(HashMap componentValues, int size)
  {
    // Exactly the keys FROM and TO must be present; e.g. {FROM, TO, X} fails the count and {FROM,
    // to} fails the TO lookup.
    if (componentValues.size() != 2)
    {
      throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("FromToPossrepImplementation.ComponentCount"), new String[] { componentValues.keySet().toString() }));
    }
    ScalarValueBuffer starter = (ScalarValueBuffer) componentValues.get("FROM");
    if (starter == null)
    {
      throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("FromToPossrepImplementation.NoFromComponent"), new String[] { componentValues.keySet().toString() }));
    }
    ScalarValueBuffer ender = (ScalarValueBuffer) componentValues.get("TO");
    if (ender == null)
    {
      throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("FromToPossrepImplementation.NoToComponent"), new String[] { componentValues.keySet().toString() }));
    }
    // An infinite TO skips the order check and builds an open-ended interval from the start point
    // alone.
    if (ender.equals(toInfinity))
    {
      return IntervalTypeImplementation.makeOpenEnd(starter, physicalSize);
    }
    else
    {
      LinkedList l = new LinkedList();
      l.addLast(starter);
      l.addLast(ender);
      // compareOperator receives (starter, ender); a true result is treated as a wrong order and
      // rejected.
      if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) compareOperator.executeOperator(l)))
      {
        throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalType.BeginEndOrder"), new String[] { componentValues.toString() }));
      }
      // Removing starter leaves only ender in the list, so minusOperator is applied to the end
      // point alone and makeInterval stores its result after the marker.
      l.removeFirst();
      return IntervalTypeImplementation.makeInterval(starter, (ScalarValueBuffer) minusOperator.executeOperator(l), physicalSize);
    }
  }

  public ValueBuffer valueFromExternalRepresentation(String externalRep) throws InvalidValueException
  {
    Map m;
    try
    {
      // Every outer parser exception is rethrown as InvalidValueException with the same message.
      m = BracketParser.createMapFromEscapedString(externalRep, false);
    }
    catch (NoClosingBracketException e)
    {
      throw new InvalidValueException(e.getMessage());
    }
    catch (InvalidEscapedCharacterException e)
    {
      throw new InvalidValueException(e.getMessage());
    }
    catch (MissingEscapedCharacterException e)
    {
      throw new InvalidValueException(e.getMessage());
    }
    catch (NoOpeningBracketException e)
    {
      throw new InvalidValueException(e.getMessage());
    }
    catch (DuplicateNameException e)
    {
      throw new InvalidValueException(e.getMessage());
    }
    // The outer text must hold exactly two named components.
    if (m.size() != 2)
    {
      throw new InvalidValueException(MyMessageFormat.format(Messages.getString("FromToPossrepImplementation.ComponentCount"), new String[] { externalRep }));
    }
    String starterValue = (String) m.get("FROM");
    if (starterValue == null)
    {
      throw new InvalidValueException(MyMessageFormat.format(Messages.getString("FromToPossrepImplementation.NoFromComponent"), new String[] { externalRep }));
    }
    ScalarValueBuffer starter;
    try
    {
      //  Find the possrep named in the nested value
      Map starterMap = BracketParser.createMapWithMandatoryValuesFromEscaped(starterValue);
      // The first name inside the nested text is looked up as a component name, and the possrep
      // owning it parses the whole nested text.
      PossRepImplementation starterPossrep = getPossrepFor((String) starterMap.keySet().iterator().next());
      //  Get the implementation value
      starter = (ScalarValueBuffer) starterPossrep.valueFromExternalRepresentation(starterValue);
    }
    catch (DuplicateNameException e)
    {
      String d = type.getClass().getSimpleName();
      // The type name in the message is the implementation class's simple name upper-cased without
      // its first 4 and last 18 characters; a 30-character name yields characters 4 to 11, and
      // substring needs a name of at least 22 characters.
      throw new InvalidValueException(MyMessageFormat.format(Messages.getString("Type.InvalidValueForAnyPossrep"), new String[] { starterValue, d.toUpperCase().substring(4, d.length() - 18) }), e);
    }
    catch (NoClosingBracketException e)
    {
      String d = type.getClass().getSimpleName();
      throw new InvalidValueException(MyMessageFormat.format(Messages.getString("Type.InvalidValueForAnyPossrep"), new String[] { starterValue, d.toUpperCase().substring(4, d.length() - 18) }), e);
    }
    catch (InvalidEscapedCharacterException e)
    {
      String d = type.getClass().getSimpleName();
      throw new InvalidValueException(MyMessageFormat.format(Messages.getString("Type.InvalidValueForAnyPossrep"), new String[] { starterValue, d.toUpperCase().substring(4, d.length() - 18) }), e);
    }
    catch (MissingEscapedCharacterException e)
    {
      String d = type.getClass().getSimpleName();
      throw new InvalidValueException(MyMessageFormat.format(Messages.getString("Type.InvalidValueForAnyPossrep"), new String[] { starterValue, d.toUpperCase().substring(4, d.length() - 18) }), e);
    }
    catch (NoOpeningBracketException e)
    {
      //  Fall back to the default possrep
      starter = (ScalarValueBuffer) type.getDefaultPossrepImplementation().valueFromExternalRepresentation(starterValue);
    }
    String enderValue = (String) m.get("TO");
    if (enderValue == null)
    {
      throw new InvalidValueException(MyMessageFormat.format(Messages.getString("FromToPossrepImplementation.NoToComponent"), new String[] { externalRep }));
    }
    ScalarValueBuffer ender;
    try
    {
      //  Find the possrep named in the nested value
      Map enderMap = BracketParser.createMapWithMandatoryValuesFromEscaped(enderValue);
      PossRepImplementation enderPossrep = getPossrepFor((String) enderMap.keySet().iterator().next());
      //  Get the implementation value
      ender = (ScalarValueBuffer) enderPossrep.valueFromExternalRepresentation(enderValue);
    }
    catch (DuplicateNameException e)
    {
      String d = type.getClass().getSimpleName();
      throw new InvalidValueException(MyMessageFormat.format(Messages.getString("Type.InvalidValueForAnyPossrep"), new String[] { enderValue, d.toUpperCase().substring(4, d.length() - 18) }), e);
    }
    catch (NoClosingBracketException e)
    {
      String d = type.getClass().getSimpleName();
      throw new InvalidValueException(MyMessageFormat.format(Messages.getString("Type.InvalidValueForAnyPossrep"), new String[] { enderValue, d.toUpperCase().substring(4, d.length() - 18) }), e);
    }
    catch (InvalidEscapedCharacterException e)
    {
      String d = type.getClass().getSimpleName();
      throw new InvalidValueException(MyMessageFormat.format(Messages.getString("Type.InvalidValueForAnyPossrep"), new String[] { enderValue, d.toUpperCase().substring(4, d.length() - 18) }), e);
    }
    catch (MissingEscapedCharacterException e)
    {
      String d = type.getClass().getSimpleName();
      throw new InvalidValueException(MyMessageFormat.format(Messages.getString("Type.InvalidValueForAnyPossrep"), new String[] { enderValue, d.toUpperCase().substring(4, d.length() - 18) }), e);
    }
    catch (NoOpeningBracketException e)
    {
      //  Fall back to the default possrep
      ender = (ScalarValueBuffer) type.getDefaultPossrepImplementation().valueFromExternalRepresentation(enderValue);
    }
    // From here the steps match valueFromComponentValues, but failures are reported as
    // InvalidValueException quoting the original text.
    if (ender.equals(toInfinity))
    {
      return IntervalTypeImplementation.makeOpenEnd(starter, physicalSize);
    }
    else
    {
      LinkedList l = new LinkedList();
      l.addLast(starter);
      l.addLast(ender);
      if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) compareOperator.executeOperator(l)))
      {
        throw new InvalidValueException(MyMessageFormat.format(Messages.getString("IntervalType.BeginEndOrder"), new String[] { externalRep }));
      }
      l.removeFirst();
      return IntervalTypeImplementation.makeInterval(starter, (ScalarValueBuffer) minusOperator.executeOperator(l), physicalSize);
    }
  }

  public ValueBuffer valueFromExternalRepresentation(String externalRep, int size) throws InvalidValueException
  {
    return valueFromExternalRepresentation(externalRep);
  }

  public String valueToEscapedExternalRepresentation(ValueBuffer value)
  {
    // Reads the same layout as getComponentValue, without its empty-interval test.
    ByteBuffer b = ((ScalarValueBuffer) value).getByteBuffer();
    ByteBuffer t1 = (ByteBuffer) b.slice().limit(physicalSize);
    short marker = ((ByteBuffer) b.position(physicalSize)).getShort();
    ByteBuffer t2 = (ByteBuffer) ((ByteBuffer) b.position(physicalSize + 2)).slice().limit(physicalSize);
    ScalarValueBuffer f;
    if (IntervalTypeImplementation.isNegativeInfinite(marker))
    {
      f = fromInfinity;
    }
    else
    {
      f = new ScalarValueBuffer(t1);
    }
    ScalarValueBuffer t;
    if (IntervalTypeImplementation.isPositiveInfinite(marker))
    {
      t = toInfinity;
    }
    else
    {
      LinkedList l = new LinkedList();
      l.addLast(new ScalarValueBuffer(t2));
      t = (ScalarValueBuffer) toValueOperator.executeOperator(l);
    }
    StringBuffer result = new StringBuffer();
    // Both ends are written with the point type's default possrep, whichever possrep they were
    // parsed with, giving FROM(a)TO(b) with no separator between the two parts.
    result.append("FROM").append("(").append(type.getDefaultPossrepImplementation().valueToEscapedExternalRepresentation(f)).append(")");
    result.append("TO").append("(").append(type.getDefaultPossrepImplementation().valueToEscapedExternalRepresentation(t)).append(")");
    return result.toString();
  }

  public String valueToExternalRepresentation(ValueBuffer value)
  {
    // Same steps as the escaped form, but each end uses the default possrep's plain external
    // representation.
    ByteBuffer b = ((ScalarValueBuffer) value).getByteBuffer();
    ByteBuffer t1 = (ByteBuffer) b.slice().limit(physicalSize);
    short marker = ((ByteBuffer) b.position(physicalSize)).getShort();
    ByteBuffer t2 = (ByteBuffer) ((ByteBuffer) b.position(physicalSize + 2)).slice().limit(physicalSize);
    ScalarValueBuffer f;
    if (IntervalTypeImplementation.isNegativeInfinite(marker))
    {
      f = fromInfinity;
    }
    else
    {
      f = new ScalarValueBuffer(t1);
    }
    ScalarValueBuffer t;
    if (IntervalTypeImplementation.isPositiveInfinite(marker))
    {
      t = toInfinity;
    }
    else
    {
      LinkedList l = new LinkedList();
      l.addLast(new ScalarValueBuffer(t2));
      t = (ScalarValueBuffer) toValueOperator.executeOperator(l);
    }
    StringBuffer result = new StringBuffer();
    result.append("FROM").append("(").append(type.getDefaultPossrepImplementation().valueToExternalRepresentation(f)).append(")");
    result.append("TO").append("(").append(type.getDefaultPossrepImplementation().valueToExternalRepresentation(t)).append(")");
    return result.toString();
  }
}
