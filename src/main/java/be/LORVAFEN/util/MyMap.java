/*
 * Builds maps from other maps: intersect keeps entries whose keys are in an array or set, minus
 * drops entries whose keys are in a collection, and union merges two maps, refusing a key with two
 * unequal non-null values. Each operation has an ...IntoMap method that clears and fills a given
 * destination. Wrappers create that destination as a HashMap, or reflectively as an instance of a
 * given Map class.
 */
package be.LORVAFEN.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MyMap
{

    public static Map intersect(Map map1, Object [] keys)
    {
        Map hashMap = new HashMap();

        intersectIntoMap(map1, keys, hashMap);

        return hashMap;
    }

    public static Map intersect(Map map1, Object [] keys, Class mapType)
        throws IllegalAccessException, InstantiationException
    {
        if (Map.class.isAssignableFrom(mapType))
        {
            // Built through the class's public no-argument constructor; IllegalAccessException and
            // InstantiationException pass to the caller, and a class that is not a Map is refused
            // with its name.
            Map newMap = (Map) mapType.newInstance();

            intersectIntoMap(map1, keys, newMap);

            return newMap;
        }
        else
        {
            throw new IllegalArgumentException(mapType.getName());
        }
    }

    public static Map intersect(Map map1, Set keys)
    {
        Map hashMap = new HashMap();

        intersectIntoMap(map1, keys, hashMap);

        return hashMap;
    }

    public static Map intersect(Map map1, Set keys, Class mapType)
        throws IllegalAccessException, InstantiationException
    {
        if (Map.class.isAssignableFrom(mapType))
        {
            Map newMap = (Map) mapType.newInstance();

            intersectIntoMap(map1, keys, newMap);

            return newMap;
        }
        else
        {
            throw new IllegalArgumentException(mapType.getName());
        }
    }


    public static void intersectIntoMap(Map map1, Object [] keys, Map destinationMap)
    {
        // Clearing comes first, so the destination must differ from map1, or map1 is emptied
        // before any key is read. Keys absent from map1 are skipped, and a repeated key copies the
        // same entry again.
        destinationMap.clear();

        for (Object key : keys)
        {
            if (map1.containsKey(key))
            {
                destinationMap.put(key, map1.get(key));
            }
        }
    }

    public static void intersectIntoMap(Map map1, Set keys, Map destinationMap)
    {
        destinationMap.clear();

        // Iterates the smaller side and looks up in the other: with 3 entries and 10 keys it tests
        // the 3 entries against the set; on equal sizes it walks the keys.
        if (map1.size() < keys.size())
        {
            Set<Map.Entry> iterationEntrySet = map1.entrySet();
            for (Map.Entry entry : iterationEntrySet)
            {
                Object key = entry.getKey();

                if (keys.contains(key))
                {
                    destinationMap.put(key, entry.getValue());
                }
            }
        }
        else
        {
            for (Object key : keys)
            {
                if (map1.containsKey(key))
                {
                    destinationMap.put(key, map1.get(key));
                }
            }
        }
    }

    public static Map minus(Map sourceMap, Collection elementsToDiscard)
    {
        Map hashMap = new HashMap();

        minusIntoMap(sourceMap, elementsToDiscard, hashMap);

        return hashMap;
    }

    public static Map minus(Map sourceMap, Collection elementsToDiscard, Class mapType)
        throws IllegalAccessException, InstantiationException
    {
        if (Map.class.isAssignableFrom(mapType))
        {
            Map newMap = (Map) mapType.newInstance();

            minusIntoMap(sourceMap, elementsToDiscard, newMap);

            return newMap;
        }
        else
        {
            throw new IllegalArgumentException(mapType.getName());
        }
    }

    public static void minusIntoMap(Map sourceMap, Collection elementsToDiscard, Map destinationMap)
    {
        destinationMap.clear();
        
        // Filters when the source is under three times the discard size, otherwise copies all and
        // removes. With 10 entries and 4 keys, 10 < 12, so each entry is tested; with 20 entries,
        // 20 >= 12, so all 20 are copied and up to 4 removed. An empty discard collection always
        // copies.
        if (sourceMap.size() < (3  * elementsToDiscard.size()))
        {
            Set<Map.Entry> iterationEntrySet = sourceMap.entrySet();
            for (Map.Entry entry : iterationEntrySet)
            {
                Object key = entry.getKey();

                if (! elementsToDiscard.contains(key))
                {
                    destinationMap.put(key, entry.getValue());
                }
            }
        }
        else
        {
            destinationMap.putAll(sourceMap);
            
            for (Object key : elementsToDiscard)
            {
                if (sourceMap.containsKey(key))
                {
                    destinationMap.remove(key);
                }
            }
        }
    }

    public static Map union(Map map1, Map map2)
    throws EqualKeyUnequalValuesException

    {
        Map hashMap = new HashMap();

        unionIntoMap(map1, map2, hashMap);

        return hashMap;
    }

    public static Map union(Map map1, Map map2, Class mapType)
    throws EqualKeyUnequalValuesException,
           IllegalAccessException,
           InstantiationException
    {
        if (Map.class.isAssignableFrom(mapType))
        {
            Map newMap = (Map) mapType.newInstance();

            unionIntoMap(map1, map2, newMap);

            return newMap;
        }
        else
        {
            throw new IllegalArgumentException(mapType.getName());
        }
    }

    public static void unionIntoMap(Map map1, Map map2, Map destinationMap)
        throws EqualKeyUnequalValuesException
    {
        destinationMap.clear();

        Map largestMap;
        Map additionalEntitiesMap;

        // On equal sizes map2 counts as the larger map and is copied first.
        if (map1.size() > map2.size())
        {
            largestMap = map1;
            additionalEntitiesMap = map2;
        }
        else
        {
            largestMap = map2;
            additionalEntitiesMap = map1;
        }

        destinationMap.putAll(largestMap);

        // check possible duplicate elements in merged map for identical values

        Set<Map.Entry> iterationEntrySet = additionalEntitiesMap.entrySet();
        for (Map.Entry entry : iterationEntrySet)
        {
            Object key = entry.getKey();
            Object value = entry.getValue();

            // For {a=1, b=2} and {b=2, c=3} the sizes tie, map2 is copied, a is added and b
            // matches, giving {a=1, b=2, c=3}; with map1 {b=5} the exception carries b, 5 and 2.
            if (largestMap.containsKey(key))
            {
                Object oValue = largestMap.get(key);
                // A key mapped to null in the larger map takes the smaller map's value, while a
                // null in the smaller map keeps the larger one's.
                if (oValue == null)
                {
                    destinationMap.put(key, value);
                }
                else if ((value != null) && (! oValue.equals(value)))
                {
                    // Entries already put into the destination stay there when this is thrown.
                    throw new EqualKeyUnequalValuesException(key, value, oValue);
                }
            }
            else
            {
                destinationMap.put(key, value);
            }
        }
    }

   private MyMap()
   {
        // utility class, not instantiable
   }

}
