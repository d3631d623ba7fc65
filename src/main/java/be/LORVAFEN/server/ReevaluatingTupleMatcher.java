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
		TupleBuffer buffer,
		Transaction t,
		Map externalBinds
	){
	
		// The caller's binds are copied and never modified. Null binds start from an empty map.
		Map map;
		if(externalBinds==null)
			map=new HashMap();
		else
			map=new HashMap(externalBinds);
		// Each retained value of the candidate is bound under "__C" plus the prefix and the
		// attribute name, so the evaluation sees the candidate's values under names tied to this
		// plan.
		Iterator i=this.retainedAttributes.iterator();
		while(i.hasNext()) {
			NameIdentifier attr=(NameIdentifier)(i.next());
			map.put(
				"__C"+(this.idPrefix)+attr,
				buffer.valueBuffer(attr)
			);
		}
		MyReadOnlyCollection coll=
		(
			RestrictOperation.
			filterTuples(
				((TupleCollectionBuffer)(
					expression.evaluate(t, map)
				)).getTupleBufferCollection(),
				this.evaluationScope,
				map,
				t
			).getTupleBufferCollection()
		);
		// Only the first grouped tuple is compared, and an empty filtered result never matches.
		if(coll.size() > 0) {
			if(((TupleBuffer)(GroupFactory.groupTuples(
				coll,
				this.retainedAttributes,
				this.groupAttributes
			).iterator().next())).equals(buffer)) {
				return(true);
			}
			return(false);
		}
		return(false);
	}
	
	@Override
	public boolean contains2(TupleBuffer buffer, Transaction t, Map externalBinds) {
		if(this.active && matchesFirstTuple(buffer,t,externalBinds))
			return(true);
		else
			return(false);
	}
	
	@Override
	public long getCost(Transaction t) {
		return(this.expression.count(t));
	}
}
