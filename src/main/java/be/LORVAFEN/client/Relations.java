package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.Tuple;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.MyReadOnlyCollection;

import java.util.Set;
import java.util.TreeSet;

/** 

This class implements useful frequently used relation algorithms.

*/
public abstract class Relations {

  /** Get the value of the specified attribute for all the tuples in this 
      relation as a comma separated list. */
  public static String getRelationAttributeValueCommalist(Relation relation, NameIdentifier attributeName) {

    // The buffer size is only a starting estimate of 40 characters per tuple.
    StringBuilder builder = new StringBuilder(relation.size()*40);
    
    // The separator starts empty, so there is no leading comma. Values a and b give "a,b", and an
    // empty relation gives "".
    String separator = "";
    
    for (Object nextTupleObject : relation) {
      
      builder.append(separator);
      
      builder.append(((Tuple)nextTupleObject).valueText(attributeName));
      
      separator = ",";
      
    }

    return builder.toString();

  }

  /** Get the value of the specified attribute for all the tuples in this 
      relation as a comma separated list.
      @deprecated */
  @Deprecated
  public static String getRelationAttributeValueCommalist(Relation relation, String attributeName) {
    
    return getRelationAttributeValueCommalist(relation, NameIdentifier.get(attributeName));
    
  }
  
  /** Create an (order) relation from an collection of tuples, the rank/order
   * of the tuples being specified by an ByAttributesTupleBufferOrderer.
   * 
   * @param tupleBufferCollection A collection of TupleBuffer objects
   * @param orderer A by attributes tuple buffer orderer
   * @return A relation buffer holding the tuples in the order given by the orderer */
  public static RelationBuffer orderedRelation(MyReadOnlyCollection tupleBufferCollection, ByAttributesTupleBufferOrderer orderer) {

    // The TreeSet keeps tuples in the orderer's order. Tuples the orderer compares as equal are
    // kept only once.
    Set s = new TreeSet(orderer);
    
    for (Object nextTupleBufferObject : tupleBufferCollection) {
      
      s.add((TupleBuffer)nextTupleBufferObject);
      
    }
    
    return new RelationBuffer(s, true);  
    
  }

  /** Create an (order) relation from an ordinary relation, the rank/order of
   * the tuples being specified by an ByAttributesTupleBufferOrderer.
   * 
   * @param original An ordinary relation
   * @param orderer A by attributes tuple buffer orderer
   * @return A relation with the same heading and tuples but a body that is 
   *         an order relation instead of a relation value */
  public static Relation orderedRelation(Relation original, ByAttributesTupleBufferOrderer orderer) {

    // The heading is reused unchanged; only the body is rebuilt in order.
    return new Relation(original.getHeading(),orderedRelation(original.getTupleCollectionBuffer().getTupleBufferCollection(), orderer));
    
  }
  
}
