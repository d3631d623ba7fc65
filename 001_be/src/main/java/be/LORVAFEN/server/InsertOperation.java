/*
 * An expression over an existing IndexSpace that acts as an insertion target. fillGenericMap
 * records INSERT for the relation, createChecker tests relvar membership with the cascade mode,
 * and createEvaluation scans the relation with that mode. Parsing, map filling, attribute lookup
 * and textual description are not supported and throw.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class InsertOperation extends Expression
{
	private CascadeMode cascadeMode;
	private IndexSpace relation;
	
	InsertOperation(IndexSpace relation, ProjectOperator2 operator, CascadeMode cascadeMode)
	{
		super(operator, relation);
		this.relation = relation;
		this.cascadeMode = cascadeMode;
	}
	
	@Override
	void collectTargets(Set set)
	{
	}

	@Override
	PredicateInfo createRelation(String name, Transaction transaction, IntersectableHashMap scope, StringInterner interner, boolean contextualIdentifiers)
	{
		throw new InternalStateException();
	}
	
	@Override
	boolean isCacheable()
	{
		return true;
	}

	@Override
	boolean isSatisfiable()
	{
		return false;
	}

	@Override
	void fillMap(HashMap map, boolean includeIdentifiers)
	{
		throw new DbmsRuntimeException(474L, new String[0]);
	}

	@Override
	void fillMapDefault(HashMap map)
	{
		throw new DbmsRuntimeException(474L, new String[0]);
	}

	@Override
	void fillGenericMap(Map map)
	{
		// The map holds a HashSet of AssignmentKind per relation, created on first use, so
		// repeated calls accumulate and a repeated INSERT changes nothing.
		HashSet values;
		if (map.containsKey(this.relation))
			values = (HashSet) map.get(this.relation);
		else
		{
			values = new HashSet();
			map.put(this.relation, values);
		}
		values.add(AssignmentKind.INSERT);
	}

	@Override
	void fillKeys(HashMap map)
	{
		this.fillGenericMap((Map) map);
	}

	@Override
	Relation2 lookupAttribute(String name) throws NotFoundException
	{
		throw new NotFoundException();
	}

	@Override
	String describe()
	{
		throw new ViolationException(this.getOperator().getName());
	}

	@Override
	String getExpressionKind()
	{
		throw new ViolationException(this.getOperator().getName());
	}

	@Override
	long getCost()
	{
		return 8;
	}

	@Override
	Filter createChecker(Transaction transaction)
	{
		return new RelvarMembershipPredicate(this.relation, this.cascadeMode);
	}

	@Override
	Operator2 createEvaluation(Set requiredAttributes, AttributeSet forcedAttributes, boolean updateMode, Transaction transaction, RelationFactory resultMode)
	{
		// The required and forced attributes and the result factory are passed to the scan
		// together with the cascade mode.
		return new RestrictedScan(this.relation, requiredAttributes, forcedAttributes, resultMode, this.cascadeMode);
	}
	
}
