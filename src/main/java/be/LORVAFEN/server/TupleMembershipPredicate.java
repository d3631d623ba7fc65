/*
 * Checks whether a tuple belongs to a compiled expression by binding only the named attributes as
 * prefixed variables, evaluating the expression, and testing whether the result contains the whole
 * tuple. The cost is the expression's count.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

 final class TupleMembershipPredicate implements SimpleMembershipCheck {

	 private CompiledExpression rvar;
	 private String prefix;
	 private HashSet names;

	 TupleMembershipPredicate(CompiledExpression rvar,HashSet names, String prefix) {
		
		 this.rvar=rvar;
		 this.names=names;
		 this.prefix=prefix;
			
	}
	
	@Override
	public boolean contains2(TupleBuffer tuple, Transaction transaction, Map externalArguments) {
		
		// The caller's map is copied before bindings are added, and a null map starts empty.
		Map newVars = (externalArguments==null) ?
              new HashMap()
			: new HashMap(externalArguments);
		
		
		// the named attribute values are passed as prefixed variables to the evaluation
		for (Iterator i=names.iterator();i.hasNext();) {
			NameIdentifier ni=(NameIdentifier) i.next();
			
			// Only the names given to the constructor are bound (for PACK, the non-pack
			// attributes), and each is read from the tuple.
			newVars.put("__C"+prefix+ni.getString(), tuple.valueBuffer(ni));
		}
		
		// The evaluation result is cast to RelationBuffer, so the compiled expression must produce
		// one.
		return ((RelationBuffer)rvar.evaluate(transaction, newVars)).getTupleBufferCollection().contains(tuple);
	}

	@Override
	public long getCost(Transaction transaction) {
		return rvar.count(transaction);
	}


}
