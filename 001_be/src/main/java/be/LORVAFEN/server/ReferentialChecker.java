/*
 * Tests each tuple against a child relation: accept projects the tuple once per join-predicate
 * key, evaluates the child with the tuple's common attributes bound as extra parameters, restricts
 * the result through the mapping, and accepts on the first restricted tuple whose relation-valued
 * attribute under every key contains the matching projection.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Filter that accepts a tuple when some tuple of the restricted child relation contains,
 * for every constraint attribute, the matching part of the tuple.
 */

class ReferentialChecker implements Filter
{
    ReferentialChecker(Operator2 child, AttributeSet joinmap, IntersectableHashMap joinpredicate, Set commonnames, Heading2 constraintheading)
    {
        this.child = child;
        mapping = joinmap;
        joinpreds = joinpredicate;
        constraintset = constraintheading;
        names = commonnames;
    }

    @Override
    public boolean accept(Tuple2 tuple, SessionState session, IntersectableMap bindings, IntersectableMap cache)
    {
        IntersectableHashMap constraints = new IntersectableHashMap();
        
        // For each constraint attribute, build the part of the tuple that matches its heading
        Iterator iter = joinpreds.entrySet().iterator();
        // Example: for key K whose computed attribute has heading {ID}, the tuple {ID 5, NAME X}
        // yields the sub-tuple {ID 5}; the cast fails if K's attribute is not a ComputedAttribute.
        while (iter.hasNext()){
            Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            Heading2 tupletype = (Heading2)((ComputedAttribute)constraintset.getAttribute(key)).getHeading();
            Tuple2 t = new Tuple2(tuple.getValues().intersect(tupletype.keySet()), tupletype);
            constraints.put(key, t);
        }
        
        // The __C entries go into a new map, built from bindings when they are not null and empty
        // otherwise.
        IntersectableHashMap extbind;
        if (bindings == null)
            extbind = new IntersectableHashMap();
        
        else extbind = new IntersectableHashMap(bindings);
        
        // Bind the common attribute values under their "__C" names
        iter = names.iterator();
        while (iter.hasNext()){
            String name = (String)iter.next();
            Value val = tuple.attributeValue(name);
            // A common attribute ID is bound as __CID with this tuple's value.
            extbind.put("__C" + name, val);
        }
        
        // Evaluate the child and restrict its result
        Relation operand = (Relation)child.buildRelation(session, extbind, cache);
        Relation restricted = (Relation)Evaluator2.restrictTuples(operand, mapping, extbind, session);
        
        iter = restricted.iterator();
        while (iter.hasNext())
        {
            Tuple2 t = (Tuple2)iter.next();
            boolean success = true;
            Iterator it = joinpreds.keySet().iterator();
            
            // Stops at the first key whose relation lacks its sub-tuple; with no keys at all, any
            // restricted tuple is accepted.
            while (it.hasNext() && success){
                String key = (String)it.next();
                Value val = t.attributeValue(key);
                Relation rv = (Relation)((RelationBuffer)val.getValue()).getRelation();
                success = success && rv.containsTuple((Tuple2) constraints.get(key));
            }
            
            if (success) return true;
        }
        
        // No restricted tuple matched, which includes an empty restriction.
        return false;
    }

    @Override
    public long count()
    {
        return child.getCardinality();
    }

    private AttributeSet mapping;
    private Heading2 constraintset;
    private Operator2 child;
    private Set names;
    private IntersectableHashMap joinpreds;
    
}
