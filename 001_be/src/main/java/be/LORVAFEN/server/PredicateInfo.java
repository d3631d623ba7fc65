/*
 * Holds a relation heading, a predicate string and a list of attributes, set once by the
 * constructor and only read back; the list is stored as passed, not copied.
 */
package be.LORVAFEN.server;

import java.util.LinkedList;

final class PredicateInfo {
  private KeyIndex relation;
  private LinkedList attributes;
  private String predicate; 
  
  PredicateInfo(final KeyIndex aRelation, final String aPredicate, final LinkedList aAttributes) {
    relation = aRelation;
    predicate = aPredicate;
    attributes = aAttributes;
  }
  
  final KeyIndex getRelation() {
    return relation;
  }
  
  final LinkedList getAttributes() {
    return attributes;
  }
  
  final String getPredicate() {
    return predicate;
  }

}
