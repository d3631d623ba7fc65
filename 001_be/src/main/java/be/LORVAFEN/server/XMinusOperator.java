/*
 * Implements the XMINUS operator, the symmetric difference of relations. createOperator rewrites a
 * call into nested UNION and MINUS text and parses it, while evaluateOperands computes the result
 * directly for exactly two relation values, choosing key-aware minus and union routines when the
 * result heading has keys.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Heading;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.util.IntersectableHashMap;

import java.util.LinkedList;

final class XMinusOperator extends ComparisonOperator implements Evaluator
{
	
	private static XMinusOperator instance=new XMinusOperator();
	static XMinusOperator getInstance()
	{
		return instance;
	}
	private XMinusOperator()
	{
		//for static use only
	}
	@Override
	OperatorInstance createOperator(String firstOperand, String name, Transaction session, Scope scope, IntersectableHashMap freeVariables, NameResolver resolver, boolean isExecutePrivilege)
	{
		LinkedList operands =splitList(name);
		// At least one operand after the first is required; otherwise error 542 names the first
		// operand.
		if(operands.size()<1)
		{
			throw new DbmsRuntimeException(542L,new String[]{firstOperand});
		}
		//let A XMINUS B = (A MINUS B) UNION (B MINUS A), applied to each further operand in turn
		String equivalent=firstOperand,currentOperand;
		while(operands.size()>0)
		{
			currentOperand=(String) operands.removeFirst();
			// Each step inlines the previous expression twice, so its text roughly doubles per
			// operand; e.g. A with B and C first gives E=UNION(MINUS(A,B),MINUS(B,A)), then
			// UNION(MINUS(E,C),MINUS(C,E)).
			equivalent="UNION(MINUS("+equivalent+","+currentOperand+"),MINUS("+currentOperand+","+equivalent+"))";
		}
		ExpressionWrapper2 createdExpression=(ExpressionWrapper2) Expression3.parse(equivalent,session,scope,freeVariables,resolver,isExecutePrivilege);
		return createdExpression.getView2();
	}
	@Override
	String getName()
	{
		return "XMINUS";
	}
	@Override
	boolean isSymmetric()
	{
		return false;
	}

	@Override
	public TypedValue createEmptyRelation(Heading2 myHeading) 
	{
		return new TypedValue(ServerEngine.lookupType("RELATION", null), new RelationBuffer(new Relation(myHeading)));
	}

	@Override
	public TypedValue evaluateOperands(LinkedList args, Heading2 newHeading, Transaction session) 
	{
		// Exactly two relation values are accepted; any other count raises error 306 with the
		// operator name and the count.
		if(args.size()!=2)
		{
			//throw runtime exception
			throw new DbmsRuntimeException(306L,new String[]{getName(),Integer.toString(args.size())});
		}
		Relation left=(Relation)(((RelationBuffer)((TypedValue)args.getFirst()).getValue()).getRelation());
		Relation right=(Relation)(((RelationBuffer)((TypedValue)args.getLast()).getValue()).getRelation());
		Heading leftHeading=left.getHeading();
		Heading rightHeading=right.getHeading();
		//check if both relations are union compatible
		if(leftHeading.isStrictUnionCompatibleWith(rightHeading))
		{	// the result is the union of (left MINUS right) and (right MINUS left)
			Relation resultMR = null;
			// Both branches compute the two one-sided differences against newHeading and then
			// unite them; only the routines differ, depending on whether newHeading has keys.
			if (newHeading.hasKeys()) {
				resultMR=UnionOperation3.unionTuples(PeriodCoalesceOperator.minus(left,right,newHeading), PeriodCoalesceOperator.minus(right,left,newHeading), newHeading); 
			} else { 
				resultMR=UnionOperation.union(RelationUnion.subtractTuples(left,right,newHeading), RelationUnion.subtractTuples(right,left,newHeading), newHeading);
			}
			return new TypedValue(ServerEngine.lookupType("RELATION", null), new RelationBuffer(resultMR));
		}
		else
		{
			//throw runtime exception
			throw new DbmsRuntimeException(307L,new Object[]{getName(),leftHeading,rightHeading});
		}
	}
}
