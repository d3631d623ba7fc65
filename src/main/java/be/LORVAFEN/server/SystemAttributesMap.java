/*
 * Holds one map, created once at class initialisation, from each system-defined attribute name to
 * its type descriptor, parsed from the entries of SystemDefinedAttributesProperties and kept in
 * their iteration order.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.MyNameIdentifier;
import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * To store all system defined attributes with their type descriptors.
 */
final class SystemAttributesMap extends LinkedHashMap
{
  private final static SystemAttributesMap INSTANCE =
    new SystemAttributesMap();
  private static final long serialVersionUID = -2734817400361006167L;

  static SystemAttributesMap getInstance()
  {
    return INSTANCE;
  }

  private SystemAttributesMap()
  {
    for (Iterator i = (new SystemDefinedAttributesProperties())
                                              .entrySet().iterator();
                                           i.hasNext();)
    {
      Map.Entry mapentry = (Map.Entry)i.next();
      NameIdentifier attrName = NameIdentifier.get(
                    (String)mapentry.getKey());
      TypeDescriptor descriptor;
      String def = (String)mapentry.getValue();
      // A value has the form TYPE, or TYPE, n, or TYPE, n, (A, B); each comma found decides the
      // next form. For T, 30, (A, B), maxSize is 30 and the list text A, B comes from stripping
      // the first and last characters.
      int commaPlace = def.indexOf(',');
      if (commaPlace == -1)
        descriptor = new TypeDescriptor(NameIdentifier.get(def));
      else
      {
        NameIdentifier typeIdentifier = NameIdentifier.get(
                             def.substring(0,commaPlace).trim());
        def = def.substring(commaPlace+1).trim();
        commaPlace = def.indexOf(',');
        // Integer.parseInt fails on non-numeric text, which aborts class initialisation.
        if (commaPlace == -1)
          descriptor = new TypeDescriptor(typeIdentifier,Integer.parseInt(def));
        else
        {
          int maxSize = Integer.parseInt(def.substring(0,commaPlace).trim());
          def = def.substring(commaPlace+1).trim();
          descriptor = new ValueListTypeDescriptor(typeIdentifier,
               MyNameIdentifier.getNameIdentifiersInEntryOrder
               (def.substring(1,def.length()-1).trim(),','),maxSize);
        }
      }
      put(attrName,descriptor);
    }
  }
}
