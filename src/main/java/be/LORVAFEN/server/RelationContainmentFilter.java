package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Checks whether a tuple is contained in the value of a relation expression.
 */
class RelationContainmentFilter implements TupleMembershipCheck {
    
    /**
     * The relation to check for membership.
     */
    private CompiledExpression relation;
    
    /**
     * Null if the value is already restricted to the right attributes. Otherwise it contains a prefix that will have to be applied to every name.
     */
    private String prefix;
    
    RelationContainmentFilter(CompiledExpression relation, String prefix) {
        this.relation = relation;
        this.prefix = prefix;
    }
    
    @Override
    public boolean contains2(TupleBuffer aTuple, Transaction transaction, Map externalArguments) {
        TupleCollectionBuffer relationValue;
        if (prefix == null) {
            // Without a prefix the relation is evaluated against the external arguments as given.
            relationValue = (RelationBuffer)relation.evaluate(transaction, externalArguments);
        }
        else {
            // Create map where all attributes in aTuple have the prefix added to their name
            Map nameValueMap;
            if (externalArguments == null) {
                nameValueMap = new HashMap();
            }
            else {
                // A copy is made so that the prefixed names are not added to the caller's map.
                nameValueMap = new HashMap(externalArguments);
            }
            Iterator i = aTuple.getAttributeIdentifierValueMap().entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry el = (Map.Entry)i.next();
                NameIdentifier id = (NameIdentifier)el.getKey();
                // Prefix "X" and attribute A give the argument name "__CXA". An external argument
                // with the same name is overwritten.
                nameValueMap.put(new StringBuilder().append("__C").append(prefix).append(id.getString()).toString(), (ValueBuffer)el.getValue());
            }
            relationValue = (TupleCollectionBuffer)relation.evaluate(transaction, nameValueMap);
        }
        // Membership uses the collection's contains, so it depends on TupleBuffer equality.
        return relationValue.getTupleBufferCollection().contains(aTuple);
    }
    
    @Override
    public long getCost(Transaction transaction) {
        // The cost is the relation's count, not a per-tuple figure.
        return relation.count(transaction);
    }
}
