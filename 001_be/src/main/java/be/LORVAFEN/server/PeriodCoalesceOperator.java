/*
 * joinPeriods groups each operand by its non-key attribute values. For every group present on both
 * sides, mergePeriods repeatedly pairs tuples whose key values pass per-attribute tests and splits
 * them into merged and leftover pieces, using operators taken from the result heading.
 * buildRelation evaluates both operand operators and passes their results through joinPeriods. It
 * then projects the outcome onto the intersection attribute set when that set is smaller than the
 * heading.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Operator that combines the tuples of two operands by merging the values of their period-valued key attributes.
 */

class PeriodCoalesceOperator extends Operator2 {

  /**
   * Attribute names the result is projected onto; the projection is applied only when this set has
   * fewer entries than the heading.
   */
  private Set intersectionSet;

  private Heading2 heading;

  private RelationFactory relationFactory;

  private Operator2 right,left;

  private static Table buildIntersectionRelation(Table left, Table right, Heading2 resultHeading, RelationFactory resultFactory, Set iv) {
    
    // The choice rests on size alone. With a 3-attribute heading and a 2-name set, the result
    // heading becomes the intersection; a set of 3 or more names keeps the full heading.
    boolean intersect = iv.size() < resultHeading.size();
    
    Heading2 effectiveHeading = resultHeading;
    if (intersect)
      effectiveHeading = (Heading2)resultHeading.intersect(iv);
    
    Table result = resultFactory.createResult(effectiveHeading);

    // The join always runs on the full heading, and projection happens per tuple afterwards, so
    // joinPeriods still sees every key attribute.
    Relation src = joinPeriods(left, right, resultHeading);
    for (Iterator rt = src.iterator(); rt.hasNext();) {
      Tuple2 r_ = (Tuple2) rt.next();
      if (intersect) 
        result.addTupleWithoutHeadingCheck(new Tuple2(r_.getValues().intersect(iv),effectiveHeading));
      else
        result.addTupleWithoutHeadingCheck(r_);
    }
    return result;
  }

  /**
   * Merges the tuples of left and right, where left and right
   * must have the same heading and obviously the same degree.
   */
  private static Relation mergePeriods(Heading2 resultHeading, Relation rightStack, Relation leftStack, LinkedList aLinkedList, Relation left, Relation result, Relation right) {
    // Tuples are copied into new relations, and only these copies change below. unknown is the
    // queue of tuples still to be placed; it shrinks or grows as pieces are requeued.
    Relation unknown = new Relation(rightStack.getHeading());
    unknown.addTuplesWithoutHeadingCheck(rightStack);
    
    // stack holds the candidates each queued tuple is compared against; nothing in the loop
    // modifies it.
    Relation stack = new Relation(leftStack.getHeading());
    stack.addTuplesWithoutHeadingCheck(leftStack);
    
    // Operator maps from the heading, looked up by key attribute name and cast to Operator3. rg
    // and wg form the match test, lg merges two values, and vg and dg feed the BEGIN/END values
    // built in the fallback branch.
    IntersectableHashMap rg = resultHeading.getRanges();
    IntersectableHashMap wg = resultHeading.getWidths();
    IntersectableHashMap lg = resultHeading.getValueTypes();
    IntersectableHashMap vg = resultHeading.getNullables();
    IntersectableHashMap dg = resultHeading.getDefaults();
    
    // Collects queued tuples that matched no candidate; it is the method's return value.
    Relation border = new Relation(resultHeading);
    
    Set keys = resultHeading.getKeyNames();
    
    while (unknown.size() > 0) {
      Tuple2 input = (Tuple2) unknown.iterator().next();
      
      boolean found = false;
      // right gathers the pieces produced for the current input and is reset per input, so pieces
      // of an earlier input are not requeued again.
      right.clear();
      
      {
        /* Scan the stack for an adjacent tuple */
        Iterator it_ = stack.iterator();
        while (it_.hasNext() && !found) {
          Tuple2 comp = (Tuple2) it_.next();
          
          boolean meet = true;
          // Scratch space per candidate. left, result and right are supplied by the caller, so one
          // set of relations is reused across calls.
          result.clear();
          
          Iterator ait = keys.iterator();
          boolean keysEqual = true;
          while (ait.hasNext() && keysEqual) {
            String atn = (String) ait.next();
            Operator3 adj = (Operator3) rg.get(atn);
            Operator3 diff = (Operator3) wg.get(atn);
            
            aLinkedList.clear();

            aLinkedList.addLast(input.attributeValue(atn));
            aLinkedList.addLast(comp.attributeValue(atn));
            
            // A candidate matches only if, for every key attribute, wg applied to the rg result of
            // (input value, candidate value) returns false. The first true ends the key loop.
            TypedValue d_ = adj.invoke(aLinkedList, null);

            aLinkedList.clear();
            aLinkedList.addLast(d_);

            if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer)diff.invoke(aLinkedList, null).getValue())) {
              keysEqual = false;
            }
          }
          
          // On a match, input is split one key attribute at a time. left starts with just input,
          // each pass replaces every tuple in left by its pieces, and the leftovers become left
          // for the next attribute.
          if (keysEqual) {
            found = true;
            left.clear();
            left.addTupleWithoutHeadingCheck(input);
            
            Iterator keyi = keys.iterator();
            while (keyi.hasNext()) {
              Relation interval = new Relation(resultHeading);
              
              String alternativeSource = (String) keyi.next();
              Attribute lattr = resultHeading.attributeNamed(alternativeSource);
              
              Operator3 adj = (Operator3) rg.get(alternativeSource);
              Operator3 diff = (Operator3) wg.get(alternativeSource);
            
              Operator3 mergev = (Operator3) lg.get(alternativeSource);
              Operator3 v_ = (Operator3) vg.get(alternativeSource);
              Operator3 init = (Operator3) dg.get(alternativeSource);
              
              while (left.size() > 0) {
                Tuple2 r_ = (Tuple2) left.iterator().next();
                TypedValue vl = r_.attributeValue(alternativeSource);
                TypedValue vc = comp.attributeValue(alternativeSource);
                
                aLinkedList.clear();
                aLinkedList.addLast(vl);
                aLinkedList.addLast(vc);
                
                try {
                  // An IllegalArgumentException from this or any later operator call in the try
                  // block switches to the fallback branch below.
                  TypedValue u_ = mergev.invoke(aLinkedList, null);
                  
                  // Compares raw bytes. It is true when the merged value is identical to the left
                  // value; then r_ itself is reused and no leftover is computed.
                  boolean inref = ((ScalarValueBuffer)u_.getValue()).getByteBuffer().equals(((ScalarValueBuffer)vl.getValue()).getByteBuffer());
                  
                  aLinkedList.clear();
                  aLinkedList.addLast(u_);
                  
                  boolean range = DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer)diff.invoke(aLinkedList, null).getValue());
                  
                  // A merged value is kept only when the wg test on it returns false.
                  if (!range) {
                    Tuple2 m = null;
                    
                    if (inref) {
                      m = r_;
                    } else {
                      IntersectableHashMap m_ = new IntersectableHashMap();
                      m_.putAll(r_.getValues());
                      m_.put(alternativeSource,u_);
                      m = new Tuple2(m_,resultHeading);
                    }
                                  
                    result.addTupleWithoutHeadingCheck(m);
                  } 
                  
                  if (!inref) {
                    /* Determine the remaining interval */
                    aLinkedList.clear();
                    aLinkedList.addLast(vl);
                    aLinkedList.addLast(vc);
                    // The leftover is r_ with this attribute replaced by rg of (vl, vc). It goes
                    // to interval and is split again on the next key attribute.
                    TypedValue dv = adj.invoke(aLinkedList, null);
                    
                    IntersectableHashMap intervaln = new IntersectableHashMap();
                    intervaln.putAll(r_.getValues());
                    intervaln.put(alternativeSource,dv);
                    
                    Tuple2 rt = new Tuple2(intervaln, resultHeading);
                    
                    interval.addTupleWithoutHeadingCheck(rt);
                        
                  }
                } catch (IllegalArgumentException ea) {
                  // Fallback: the candidate value becomes a leftover piece. Two rebuilt values go
                  // to result: one from BEGIN/END of the vg results, one from the dg results.
                  IntersectableHashMap intervaln = new IntersectableHashMap();
                  intervaln.putAll(r_.getValues());
                  intervaln.put(alternativeSource,vc);
                  interval.addTupleWithoutHeadingCheck(new Tuple2(intervaln, resultHeading));

                  aLinkedList.clear();
                  aLinkedList.addLast(vl);
                  TypedValue vlwidth = v_.invoke(aLinkedList, null);
                  
                  aLinkedList.clear();
                  aLinkedList.addLast(vc);
                  TypedValue vcwidth = v_.invoke(aLinkedList, null);
                  
                  intervaln = new IntersectableHashMap();
                  intervaln.putAll(r_.getValues());
                  intervaln.put(alternativeSource,lattr.parseValueOrFail("BEGIN("+vlwidth.getEscapedExternalRepresentation()+")END("+vcwidth.getEscapedExternalRepresentation()+")"));
                  result.addTupleWithoutHeadingCheck(new Tuple2(intervaln, resultHeading));
                  
                  intervaln = new IntersectableHashMap();
                  intervaln.putAll(r_.getValues());
                  
                  aLinkedList.clear();
                  aLinkedList.addLast(vc);
                  TypedValue vrightinit = init.invoke(aLinkedList, null);

                  aLinkedList.clear();
                  aLinkedList.addLast(vl);
                  
                  // If dg fails on the left value, the second value is built from BEGIN of the
                  // candidate's dg result alone.
                  try {
                    TypedValue vleftinit = init.invoke(aLinkedList, null);
                    intervaln.put(alternativeSource,lattr.parseValueOrFail("BEGIN("+vrightinit.getEscapedExternalRepresentation()+")END("+vleftinit.getEscapedExternalRepresentation()+")"));
                  } catch (IllegalArgumentException ex_) {
                    intervaln.put(alternativeSource,lattr.parseValueOrFail("BEGIN("+vrightinit.getEscapedExternalRepresentation()+")"));
                  }
                  
                  result.addTupleWithoutHeadingCheck(new Tuple2(intervaln, resultHeading));
                } finally {
                  // Runs on both branches, so each tuple in left is handled once per attribute
                  // pass and the inner loop advances.
                  left.removeTuple(r_);
                }
              }
              
              // The leftovers of this attribute become the input for the next key attribute's
              // pass.
              left.addTuplesWithoutHeadingCheck(interval);
            }
            
          } else {
            meet = false;
          }

          if (!meet) {
            result.addTupleWithoutHeadingCheck(input);
          } else {
            // Only a matched input's pieces are copied to right for requeueing.
            right.addTuplesWithoutHeadingCheck(result);    
          }
          
        }
        
        // A matched input is replaced in the queue by its pieces, which are compared again; an
        // unmatched input is final and goes to border.
        if (found) {
          unknown.addTuplesWithoutHeadingCheck(right);    
        } else {
          border.addTupleWithoutHeadingCheck(input);         
        }
        
        // input leaves the queue in both cases, so each iteration consumes the tuple it picked.
        unknown.removeTuple(input);    

      }

    }
    return border;
  }

  /**
   * Joins left with right using the specified result heading.
   *
   * @param leftEffective left relation.
   * @param rightEffective right relation.
   * @param resultHeading heading of the result.
   * @return result relation.
   */

  static Relation joinPeriods(Table leftEffective, Table rightEffective, Heading2 resultHeading) {
    Relation result = new Relation(resultHeading);
    
    // Each map value is cast to a Relation holding the tuples that share one set of non-key
    // values.
    IntersectableMap leftStack = leftEffective.restrictTo(resultHeading.getNonKeyNames());
    
    // Right groups whose key does not occur on the left are dropped here and never reach the
    // result.
    IntersectableMap rightStack = rightEffective.restrictTo(resultHeading.getNonKeyNames())
      .intersect(leftStack.keySet());

    LinkedList aLinkedList = new LinkedList();
    
    Relation left = new Relation(resultHeading);
    Relation result0 = new Relation(resultHeading);
    Relation right = new Relation(resultHeading);
    
    {
      Iterator lt = leftStack.entrySet().iterator();
      while (lt.hasNext()) {
        Map.Entry entry_ = (Map.Entry) lt.next();
        Object ls_ = entry_.getKey();
        Relation rt = (Relation) entry_.getValue();
        
        // Arguments are swapped relative to the parameter names: the left group becomes
        // mergePeriods' queue and the right group its comparison stack.
        if (rightStack.containsKey(ls_)) {
          /* Merge*/
          result.addTuplesWithoutHeadingCheck(mergePeriods(resultHeading, rt, (Relation)rightStack.get(ls_),aLinkedList, left, result0, right));
        } else {
          // A left group with no right counterpart passes through, re-wrapped with the result
          // heading.
          Iterator rp = rt.iterator();
          while (rp.hasNext()) {
            Tuple2 row_ = (Tuple2) rp.next();
            result.addTupleWithoutHeadingCheck(new Tuple2(row_.getValues(),resultHeading));
          }
        }
      }
      
    }
    
    return result;
  }

  /**
   * Computes the coalesce period relation between left and right
   * using the specified heading.
   *
   * @param left left relation, must have the effective heading of right.
   * @param right right relation, must have the effective heading of left.
   * @param resultHeading heading of the result.
   */

  static Relation coalescePeriods(Relation left, Relation right, Heading2 resultHeading) {
    
    Relation result = new Relation(resultHeading);
    // Fresh scratch relations are made per call. left is the queue and right the stack, and the
    // merged result is then closed transitively.
    result.addTuplesWithoutHeadingCheck(mergePeriods(resultHeading, left, right,new LinkedList(),new Relation(resultHeading),new Relation(resultHeading),new Relation(resultHeading)));
    /* Compute the transitive closure */
    return result.computeTransitiveClosure();
  }

  PeriodCoalesceOperator(Operator2 left_, Operator2 right_, Heading2 heading_, RelationFactory resultFactory_, Set iv) {
    left = left_;
    right = right_;
    this.heading = heading_;
    this.relationFactory = resultFactory_;
    intersectionSet = iv;
  }

  @Override
  public Table buildRelation(Transaction tn_, IntersectableMap tuple, IntersectableMap se) {
    // Both operands are built with the same transaction and binding maps before they are combined.
    return buildIntersectionRelation(left.buildRelation(tn_, tuple, se), right.buildRelation(tn_, tuple, se), heading, relationFactory, intersectionSet);
  }

  /**
   * The cardinality of this operator merely depends on the union of both operands.
   */
  
  @Override
  public long getCardinality() {
    // Sum of both operand estimates; for example 10 and 4 give 14.
    return left.getCardinality()+right.getCardinality();
  }

}
