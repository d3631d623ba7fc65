/*
 * Static helpers that split comma-separated name lists into collections and build relation text
 * from names. The three split methods differ only in the collection they return: unordered with
 * duplicates removed, ordered with duplicates kept, or ordered with duplicates removed.
 * getRelationAttributeValueCommalist goes the other way, joining one attribute's value from each
 * tuple of a Relation with commas. getRelationValueSelector wraps a set of names into a
 * one-attribute RELATION selector.
 */
package be.LORVAFEN.util;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.Tuple;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

public class RelationValueSelectorFactory {
	
   /**
    * Entries are trimmed and empty ones dropped, so " a, ,b,a" yields {a, b}, in no set order.
    */
   public static final Set getNames (final String commalist) {
      Set   attNames = new HashSet();
      String[] names = commalist.split(",");
      for (String name: names) {
         name =   name.trim();
         if (name.length()>0) {
            attNames.add(name);
         } 
      }
      return attNames;
   }
   
   /**
    * Uses the same trimming but keeps order and duplicates: " a, ,b,a" yields [a, b, a].
    */
   public static final LinkedList getNamesInEntryOrder (final String commalist) {
      LinkedList attNames = new LinkedList();
      String[] names = commalist.split(",");
      for (String name: names) {
         name =   name.trim();
         if (name.length()>0) {
            attNames.add(name);
         } 
      }
      return attNames;
   }
   
   /**
    * " a, ,b,a" yields [a, b], with each name kept at its first position.
    */
   public static final LinkedHashSet getNamesInEntryOrderWithoutDuplicates (final String commalist) {
      LinkedHashSet attNames = new LinkedHashSet();
      String[] names = commalist.split(",");
      for (String name: names) {
         name =   name.trim();
         if (name.length()>0) {
            attNames.add(name);
         } 
      }
      return attNames;
   }
   
   
   public static final String getRelationAttributeValueCommalist (final Relation 
                                             relation,
                                             final String                               attName) {
		StringBuilder commalist = new StringBuilder (40*relation.size());
		// The separator starts empty and becomes a comma after the first value, so no leading or
		// trailing comma appears. An empty relation gives an empty string, and values follow the
		// relation's iteration order.
		String separator = "";
		for (Tuple tuple: (Iterable<Tuple>) relation) {
			commalist.append(separator).append(tuple.valueText(NameIdentifier.get(attName)));
			separator = ",";
		}
		return commalist.toString();
	}
   
   
   
   
   /**
    * Get a RELATION selector whose heading is the one attribute attributeName of
    * type typeName, holding one tuple per given attribute name as its value.
    * 
    * Example:
    * <pre>
    * getRelationValueSelector({"att1","att2"}, "r1", "NAME");
    * </pre>
    * will yield:
    * <pre>
    * RELATION(HEADING(r1(NAME))BODY(TUPLE(r1(att1))TUPLE(r1(att2))))
    * </pre>
    */
   public static final String getRelationValueSelector (final Set    attNames, 
                                                        final String attributeName, 
                                                        final String typeName) {
      // Each name becomes its own TUPLE, in the set's iteration order; an empty set gives an empty
      // BODY().
      StringBuilder  tupleList = new StringBuilder(30*attNames.size());
      for (Object attName:attNames) {
         tupleList.append("TUPLE(" + attributeName + "(" + attName + "))");
      }
      return "RELATION(HEADING(" + attributeName + "(" + typeName + "))BODY(" + tupleList + "))";
   }
	
}
