/*
 * Decides whether a candidate tuple belongs to a GROUP result by recomputing its group. The
 * candidate's retained values are bound as external arguments, the operand is evaluated and
 * restricted with the condition map, and the surviving tuples are grouped. The first grouped tuple
 * is then compared with the candidate. buildPlan creates this matcher with a prefix it shares with
 * the condition map.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyReadOnlyCollection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
* Used for checking buffers for membership for special expressions consisting of a unique group over restriction
*/

class ReevaluatingTupleMatcher implements SimpleMembershipCheck {

	/**
	 * Set true by the constructor; contains2 answers false whenever it is false.
	 */
	private boolean active;
	private Map groupAttributes;
	private CompiledExpression expression;
	private ConditionMap evaluationScope;
	private Set retainedAttributes;
	private String idPrefix;
	
	ReevaluatingTupleMatcher(
		CompiledExpression expression,
		ConditionMap evaluationScope,
		Set retainedAttributes,
		Map groupAttributes,
		String idPrefix
	) {
		this.active=true;
		this.groupAttributes=groupAttributes;
		this.retainedAttributes=retainedAttributes;
		this.expression=expression;
		this.evaluationScope=evaluationScope;
		this.idPrefix=idPrefix;
	}
	
	private boolean matchesFirstTuple(
		TupleBuffer tuple,
		Transaction transaction,
		Map externalArguments
	){
	
		// Copies the external arguments so that binding the retained values does not change the
		// caller's map.
		Map map;
		if(externalArguments==null)
			map=new HashMap();
		else
			map=new HashMap(externalArguments);
		Iterator i=this.retainedAttributes.iterator();
		while(i.hasNext()) {
			NameIdentifier attr=(NameIdentifier)(i.next());
			// Keys are "__C", then the prefix, then the attribute's string form, so the prefix
			// keeps them apart from bindings made under other prefixes.
			map.put(
				"__C"+(this.idPrefix)+attr,
				tuple.valueBuffer(attr)
			);
		}
		MyReadOnlyCollection coll=
		(
			RestrictOperation.
			filterTuples(
				((TupleCollectionBuffer)(
					expression.evaluate(transaction, map)
				)).getTupleBufferCollection(),
				this.evaluationScope,
				map,
				transaction
			).getTupleBufferCollection()
		);
		// An empty restriction means no operand tuple has the candidate's retained values, so the
		// candidate cannot match. Otherwise only the first grouped tuple is compared, and it must
		// equal the candidate, group relations included.
		if(coll.size() > 0) {
			if(((TupleBuffer)(GroupFactory.groupTuples(
				coll,
				this.retainedAttributes,
				this.groupAttributes
			).iterator().next())).equals(tuple)) {
				return(true);
			}
			return(false);
		}
		return(false);
	}
	
	@Override
	public boolean contains2(TupleBuffer tuple, Transaction transaction, Map externalArguments) {
		if(this.active && matchesFirstTuple(tuple,transaction,externalArguments))
			return(true);
		else
			return(false);
	}
	
	@Override
	public long getCost(Transaction transaction) {
		// The cost is the operand's count, since every check reevaluates the operand.
		return(this.expression.count(transaction));
	}
}
