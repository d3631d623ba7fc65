/*
 * Pairs a value buffer with its attribute type and caches a non-negative hash, so values can be
 * used as hash keys. Equality first requires equal hashes, then runs the DBMS equality operator of
 * whichever type has the other's type name as a component.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedList;
import java.util.List;

final class TypedValue {
  private ValueBuffer v;

  private int hash;

  private AttributeType t;

  TypedValue(AttributeType t, ValueBuffer buffer) {
    this.t = t;
    v = t.sliceValue(buffer);
    
    final int hc;
    // Variable-length scalars are hashed by their type and other values by the buffer's own
    // hashCode. The mask clears the sign bit, so -1 becomes 0x7FFFFFFF.
    if (t.hasVariableLength() && t.isScalar()) {
      hc = t.hashValue(v);
    } else {
      hc = v.hashCode();
    }
    this.hash = hc & 0x7FFFFFFF;
  }

  /**
   * Get attribute type
   * 
   * @return AttributeType
   */
  AttributeType getPossRep() {
    return t;
  }

  /**
   * Get value.
   * 
   * @return ValueBuffer
   */
  ValueBuffer getValue() {
    return v;
  }

  String getExternalRepresentation() {
    return t.toEscapedExternal(v);
  }

  String getEscapedExternalRepresentation() {
    return t.toExternalRepresentationOf(v);
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof TypedValue) {
      final TypedValue tv = (TypedValue) o;
      // Different hashes give false without calling any operator, and so does a pair where neither
      // type contains the other.
      if (hash == tv.hash) {
        final AttributeType ct = tv.t;
        // Compare using the equality operator of the other value's type
        if (t.hasComponent(ct.getTypeName())) {
          return evaluateEquality(ct, tv);
        }
        // Compare using the equality operator of this value's type
        if (ct.hasComponent(t.getTypeName())) {
          return evaluateEquality(t, tv);
        }
      }
    }
    return false;
  }

  private boolean evaluateEquality(AttributeType pr, TypedValue tv) {
    final List l = new LinkedList();
    l.add(this);
    l.add(tv);
    // The operator receives this value and the other one as a two-element argument list.
    final ScalarValueBuffer result = (ScalarValueBuffer) pr.getEqualityOperator()
      .invoke(l, null).getValue();
    return DbmsBooleanImplementation.getJavaBoolean(result);
  }

  @Override
  public int hashCode() {
    return hash;
  }

  @Override
  public String toString() {
    return t.formatValue(v);
  }

}
