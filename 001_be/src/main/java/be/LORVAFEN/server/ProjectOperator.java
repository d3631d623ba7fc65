/*
 * Projects a relation variable's current value, read through the transaction, onto a set of
 * attributes, building the result with the given factory.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Heading;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Set;

final class ProjectOperator extends Operator2
{
	
	private ComputedAttribute relvar;
	private Set attributes;
	private RelationFactory resultFactory;
	private PredicateLookup relvarKey;
	ProjectOperator(VariableExpression expression, Set attributes, RelationFactory factory)
	{
		relvar= (ComputedAttribute) expression.getRelation();
		this.attributes=attributes;
		this.resultFactory=factory;
		this.relvarKey = expression.getVariable();
	}
	@Override
	public Table buildRelation(Transaction session, IntersectableMap selectionMap, IntersectableMap keyThetaValue)
	{
		Relation readRelvar = (Relation)((RelationBuffer)session.getRelvarValue(relvarKey,relvar.getDomainName()).getValue()).getRelation();
		// When the stored heading has as many attributes as requested, the stored relation object
		// itself is returned, with no projection.
		if(readRelvar.getHeading().size()==attributes.size())
		{
			return readRelvar;
		}
		// Each tuple below is restricted to the requested attributes and paired with this reduced
		// heading.
		Heading2 newHeading=(Heading2)relvar.getHeading().intersect(attributes);
		Table result=resultFactory.createResult((Heading)relvar.getHeading().intersect(attributes));
		Iterator oldResultRelvarIterator=readRelvar.iterator();
		while(oldResultRelvarIterator.hasNext())
		{
			Tuple2 currentTuple=(Tuple2) oldResultRelvarIterator.next();
			//trust that all attributes in the intersect set are present
			result.addTupleWithoutHeadingCheck(new Tuple2(currentTuple.getValues().intersect(attributes),newHeading));
		}
		return result;
	}
	@Override
	public long getCardinality()
	{
		return 0;
	}
}
