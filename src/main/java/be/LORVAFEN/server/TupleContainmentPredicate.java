/*
 * Decides whether a tuple belongs to a compiled expression by binding each of its attribute values
 * as a prefixed variable, evaluating the expression, and checking that the resulting collection
 * contains the tuple. The cost is the source's count.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

 class TupleContainmentPredicate implements SimpleMembershipCheck {

	 private CompiledExpression source;
	 private String prefix;

	 TupleContainmentPredicate(CompiledExpression source,String prefix) {
		
		this.source=source;
		this.prefix=prefix;

	}
	
	@Override
	public boolean contains2(TupleBuffer tuple, Transaction transaction, Map externalArguments) {
		
		// The caller's argument map is copied, so the added bindings never leak back into it.
		Map newVars =(externalArguments==null) ?
              new HashMap()
			: new HashMap(externalArguments);
		
		// every attribute value of the tuple is passed as a prefixed variable to the evaluation
		for (Iterator i=tuple.getAttributeIdentifierValueMap().entrySet().iterator();i.hasNext();) {
						
			Map.Entry entry=(Map.Entry) i.next();
			// The variable name is "__C", then the prefix, then the attribute name; for example,
			// prefix "P7" and attribute X give "__CP7X".
			newVars.put("__C"+prefix+((NameIdentifier) entry.getKey()).getString(), (ValueBuffer)entry.getValue());
		
		}
		
		// Membership relies on the collection's contains, so the tuple must equal a result tuple
		// on every attribute.
		return ((TupleCollectionBuffer)source.evaluate(transaction, newVars)).getTupleBufferCollection().contains(tuple);
	}

	@Override
	public long getCost(Transaction transaction) {
		// Cost is the source's count, not the cost of one evaluation.
		return source.count(transaction);
	}

}
