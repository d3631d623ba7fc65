/*
 * Represents one UNION invocation in an expression tree. When its details are created, it parses
 * the second operand from text, validates both headings for union compatibility, and records the
 * result heading and the using attributes. It also supplies attribute statistics and cardinality
 * estimates, and it builds a membership check that tries the cheaper operand first. Its cursor is
 * a packing range union when using attributes exist, and a plain projected union otherwise.
 * createInvocationDetails must have run before createCursor, because the cursor reads
 * resultHeading and usingAttributes.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AttributeNotIntervalTypedException;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonExistingAttributeException;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RelationalOperator;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.typeimplementations.UNIONInvocationResultDetails;
import be.LORVAFEN.typeimplementations.UNION_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.UnionHeadingsIncompatibleException;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class UnionInvocation extends RelationalOperation
{
private Heading resultHeading;
private LinkedList usingAttributes;

UnionInvocation(RelationalOperator operator, LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean optimize, Transaction transaction, boolean acl, boolean useAllIntervalAttributes)
  {
  super(operator,arguments,targetRelvarName,context,variables,optimize,transaction,acl,useAllIntervalAttributes);
  }

  @Override
  void collectAttributes(Set outerScopeRelVars)
    {
    excludeSets(outerScopeRelVars);
    }
  
  
@Override
RelationalOperatorInvocationResultDetails createInvocationDetails(LinkedList arguments, LinkedHashSet usingNames, NameIdentifier targetRelvarName, HashMap variables, boolean inAcl, Transaction transaction, boolean checkTypes, boolean useAllIntervalAttributes)
{
BaseExpression expr1=getPrimaryRelation(), expr2;
String code1, code2;
Heading heading1, heading2;
UNIONInvocationResultDetails details;
LinkedHashSet projectionNameSet;

heading1=((NonScalarTypeDeclaration)expr1.getReturnTypeDeclaration()).getHeading();
code1=expr1.renderText(transaction);
// The second argument is the raw text of the second operand. It is parsed below and then
// re-rendered, so both codes passed to validation come from parsed expressions.
code2=((String)arguments.get(1));

setSecondaryRelation(BaseExpression.fromText(code2,targetRelvarName,getContext(),variables,inAcl,transaction,checkTypes));
expr2=getSecondaryRelation();
heading2=((NonScalarTypeDeclaration)expr2.getReturnTypeDeclaration()).getHeading();
code2=expr2.renderText(transaction);

// With useAllIntervalAttributes (plain UNION), every interval-typed attribute of the first
// heading forms the projection set. Otherwise the USING names are passed through.
if (useAllIntervalAttributes)
  projectionNameSet=new LinkedHashSet(heading1.getAllIntervalTypedAttributeNameIdentifiersList());
else
  projectionNameSet=usingNames;

try
  {
  details=UNION_RELATION_RELATION.validateExpressionDetails(heading1,heading2,code1,code2,projectionNameSet);
  resultHeading=details.getHeading();
  // Copied into a list so that createCursor can test its size and hand it to ProjectedRangeUnion.
  usingAttributes=new LinkedList(details.getUsingAttributes());
  return details;
  }
catch (UnionHeadingsIncompatibleException e)
  {
  // Each validation failure is rethrown as a DbmsRuntimeException with its own message number,
  // carrying the operand texts or headings as parameters.
  throw new DbmsRuntimeException(193L,new Object[] { expr1.getExpressionText(), arguments.get(1), heading1, heading2 },e);
  }
catch (AttributeNotIntervalTypedException e)
  {
  throw new DbmsRuntimeException(569L,new String[] { e.getMessage(), heading1.print() });
  }
catch (NonExistingAttributeException e)
  {
  throw new DbmsRuntimeException(576L,new String[] { e.getMessage(), (String)arguments.get(1) },e);
  }
}

 @Override
 boolean hasLiteralOperands()
  {
  return true;
  }

 @Override
 boolean hasNonDeterministicExpressions()
  {
  return false;
  }

@Override
void populateBuffers(HashMap localVariables, boolean storeEmpty)
  {
  getPrimaryRelation().setRelVarAccess(localVariables,true);
  getSecondaryRelation().setRelVarAccess(localVariables,true);
  }
  
 @Override
 void fillBuffers(HashMap localVariables)
  {
  // no buffers to fill here
  getPrimaryRelation().resolveVariables(localVariables);
  getSecondaryRelation().resolveVariables(localVariables);
  }

@Override
void fillMap(Map localVariables)
  {
  applyToMap(localVariables);
  }

 @Override
 void bindBuffers(HashMap knownTables)
  {
  // no buffers to bind here
  getPrimaryRelation().prepareRelVars(knownTables);
  getSecondaryRelation().prepareRelVars(knownTables);
  }

 @Override
 FrequencySample resolveAttribute(NameIdentifier attributeName, Transaction transaction) throws NotFoundException
  {
  BaseExpression expr=getPrimaryRelation(), expr2=getSecondaryRelation();
  FrequencySample sample1, sample2;
  long valueCount1, valueCount2;
  double factor;

  sample1=expr.lookupRelation(attributeName,transaction);
  sample2=expr2.lookupRelation(attributeName,transaction);

  valueCount1=sample1.getValueCount();
  valueCount2=sample2.getValueCount();

  // A value count of 0 means that side has no sample, so the other sample is returned unchanged.
  if (valueCount1==0)
    return sample2;
  else if (valueCount2==0)
    return sample1;
  else // scale the first branch's sample by the ratio of the value counts
    {
    // valueCount2/valueCount1 is long division, truncated before the +1. Example: valueCount1=100
    // and valueCount2=300 give sqrt(3+1)=2, so the value count becomes 200. If valueCount2 is
    // below valueCount1, the factor is 1.
    factor=Math.sqrt(valueCount2/valueCount1+1);

    // The value count, frequency and standard deviation all receive the same factor. With the
    // factor 2 from above, a frequency of 0.1 becomes 0.2.
    return new FrequencySample((long)(valueCount1*factor),sample1.getFrequency()*factor,sample1.getStandardDeviation()*factor);
    }
  }

 @Override
 String getFirstOperandText() throws UnknownAttributeException
  {
  // Builds UNION(A,B). A subtracts two things from the first operand's renderDbms text: the second
  // operand's renderDbmsAlt text, and the second operand's expression text minus its renderDbms
  // text. B is the same with the operands swapped.
  String op1Rendered=getPrimaryRelation().renderDbmsAlt(), op2Rendered=getSecondaryRelation().renderDbmsAlt(), db1Rendered=getPrimaryRelation().renderDbms(), db2Rendered=getSecondaryRelation().renderDbms();
  
  return "UNION(MINUS(MINUS("+db1Rendered+","+op2Rendered+"),MINUS("+getSecondaryRelation().getExpressionText()+","+db2Rendered+"))," +
              "MINUS(MINUS("+db2Rendered+","+op1Rendered+"),MINUS("+getPrimaryRelation().getExpressionText()+","+db1Rendered+"))" +
              ")";
  }

 @Override
 String getSecondOperandText() throws UnknownAttributeException
  {
  // Symmetric form: each operand's renderDbmsAlt text minus the other operand's expression text,
  // with the two differences joined by UNION.
  return "UNION(MINUS("+getPrimaryRelation().renderDbmsAlt()+","+getSecondaryRelation().getExpressionText()+")," +
                "MINUS("+getSecondaryRelation().renderDbmsAlt()+","+getPrimaryRelation().getExpressionText()+")" +
              ")";
  }

@Override
long estimateCardinality(Transaction transaction)
  {
  // Sum of both operand counts, with no deduction for tuples present on both sides.
  return getPrimaryRelation().count(transaction)+getSecondaryRelation().count(transaction);
  }

	@Override
	SimpleMembershipCheck buildPlan(Transaction transaction)
	{
	// Both cursors are opened first; the pair then reads each one's cost once to fix their order.
	return new CostOrderedPair(getPrimaryRelation().openCursor(transaction),getSecondaryRelation().openCursor(transaction),transaction);
	}
	
    @Override
    CompiledExpression createCursor(Set attributesToLoad, ConditionMap conditions, boolean acl, Transaction transaction, CollectionFactory targetFactory) throws ServerException
    {
    Set projection;
    BaseExpression expr1, expr2;
    CompiledExpression cursor1, cursor2;
    
    // The requested attributes are pushed down to the branches only in an ACL context with no
    // interval attributes. Otherwise both branches load the whole result heading, and the union
    // cursor narrows the result to attributesToLoad.
    if (acl && !resultHeading.hasIntervals())
    	projection=attributesToLoad;
    else
    	projection=resultHeading.getAttributeNameIdentifiers();
    	
    expr1=getPrimaryRelation();
    expr2=getSecondaryRelation();

    try
    	{
    	// Branches are compiled set-based with the acl flag forced to true, whatever acl the
    	// caller passed.
    	cursor1=expr1.compileAttributes(projection,conditions,true,transaction,CollectionFactory.SET_BASED);
    	
    	try
    		{
    		cursor2=expr2.compileAttributes(projection,conditions,true,transaction,CollectionFactory.SET_BASED);
    		
    		// A non-empty using list selects the packing union; otherwise the plain union with
    		// duplicate removal is used.
    		if (usingAttributes.size()>0)
  			  return new ProjectedRangeUnion(cursor1,cursor2,resultHeading,targetFactory,attributesToLoad,usingAttributes);
    		else
    			return new ProjectedUnion(cursor1,cursor2,targetFactory,attributesToLoad);
    		}
    	catch (ServerException e2) // second branch could not be compiled
    		{
    		// If the second branch fails to compile, the cursor covers the first branch alone,
    		// using the caller's attributes, acl and factory. A ServerException thrown here is
    		// caught by the outer handler, which then tries the second branch alone.
    		return expr1.compileAttributes(attributesToLoad,conditions,acl,transaction,targetFactory);
    		}
    	}
    catch (ServerException e1) // first branch could not be compiled
    	{
    	// If the first branch fails to compile, the cursor covers the second branch alone; a
    	// ServerException here propagates to the caller.
    	return expr2.compileAttributes(attributesToLoad,conditions,acl,transaction,targetFactory);
    	}
    }//createCursor

 @Override
 boolean isSatisfied(Transaction transaction)
  {
  return isAvailable(transaction);
  }

}//class UnionInvocation
