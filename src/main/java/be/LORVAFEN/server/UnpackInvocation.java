/*
 * Represents one UNPACK invocation. The second argument is parsed as a set of attribute names,
 * validated against the operand heading, and kept together with the result heading. Statistics and
 * the cardinality estimate are the operand's, scaled up by fixed factors. The membership check is
 * a range filter over a key-conditioned compile of the operand. The cursor wraps the operand
 * cursor in a tuple projector carrying the interval maps of those names whenever any are given.
 * Neither operand-text method can render it; both throw.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AttributeNotIntervalTypedException;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NameIdentifierToStringTransformer;
import be.LORVAFEN.typeimplementations.NonExistingAttributeException;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.typeimplementations.TypeIsNotOrdinalException;
import be.LORVAFEN.typeimplementations.UNPACKInvocationResultDetails;
import be.LORVAFEN.typeimplementations.UNPACK_RELATION;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class UnpackInvocation extends RelationalOperation
{
private LinkedList packAttributes;
private Heading resultHeading;

UnpackInvocation(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean optimize, Transaction transaction, boolean acl)
  {
  // The operator is fixed to the unpack singleton, and the interval-attribute flag is fixed to
  // false.
  super(UnpackOperator.getInstance(),arguments,targetRelvarName,context,variables,optimize,transaction,acl,false);
  }

@Override
void collectAttributes(Set outerScopeRelVars)
  {
  excludeSets(outerScopeRelVars);
  }

  
@Override
RelationalOperatorInvocationResultDetails createInvocationDetails(LinkedList arguments, LinkedHashSet usingNames, NameIdentifier targetRelvarName, HashMap variables, boolean inAcl, Transaction transaction, boolean checkTypes, boolean collectObjects)
{
BaseExpression expr1=getPrimaryRelation();
String code1=(String)arguments.get(1);
Heading heading1=((NonScalarTypeDeclaration)expr1.getReturnTypeDeclaration()).getHeading();
UNPACKInvocationResultDetails details;
Set packingAttributes;

packingAttributes=parseNameSet(BracketParser.removeSuperfluousOuterBrackets(code1.trim()));

try
  {
  details=UNPACK_RELATION.validateExpressionDetails(heading1,packingAttributes,expr1.renderText(transaction),expr1.getKeyDefs(transaction));

  // Recorded only after validation succeeds, so a failed check leaves the field unset.
  packAttributes=new LinkedList(packingAttributes);

  resultHeading=details.getHeading();
    
  return details;
  }
catch (NonExistingAttributeException e)
  {
  // The message lists the operand's attribute names as strings.
  throw new DbmsRuntimeException(248L,new String[] { e.getMessage(), new CollectionTransformer(NameIdentifierToStringTransformer.getInstance()).transformToSet(heading1.getAttributeNameIdentifiers()).toString() });
  }
catch (AttributeNotIntervalTypedException e)
  {
  // The message includes the raw name-list text as written.
  throw new DbmsRuntimeException(568L,new String[] { e.getMessage(), code1 },e);
  }
catch (TypeIsNotOrdinalException e)
  {
  throw new DbmsRuntimeException(574L,new String[] { },e);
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
  // noop
  }

 @Override
 void fillBuffers(HashMap localVariables)
  {
  // no buffers to fill here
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
  }

 @Override
 FrequencySample resolveAttribute(NameIdentifier attributeName, Transaction transaction) throws NotFoundException
  {
  // the operand's sample is scaled by a fixed factor for the unpacked result
  double factor=Math.sqrt(200);
  FrequencySample sample=getPrimaryRelation().lookupRelation(attributeName,transaction);

  // sqrt(200) is about 14.14, so a value count of 10 becomes 141. The max keeps the count at 1 or
  // more even when the operand's count is 0.
  return new FrequencySample(Math.max(1,(long)(factor*sample.getValueCount())),sample.getFrequency()*factor,sample.getStandardDeviation()*factor);
  }

 @Override
 String getFirstOperandText() throws UnknownAttributeException
  {
  throw new UnknownAttributeException(Messages.getString("UNPACKInvocation.NoPackInvocationsInDatabaseConstraints")); //$NON-NLS-1$
  }

 @Override
 String getSecondOperandText() throws UnknownAttributeException
  {
  throw new UnknownAttributeException(Messages.getString("UNPACKInvocation.NoPackInvocationsInDatabaseConstraints")); //$NON-NLS-1$
  }

@Override
long estimateCardinality(Transaction transaction)
  {
  // For example, an operand count of 50 gives 10000 estimated tuples.
  return (long)(getPrimaryRelation().count(transaction)*200.0);
  }

	@Override
	SimpleMembershipCheck buildPlan(Transaction transaction)
	{
	try
		{
    // The key name is built per instance from the hash code, and the same name is given to both
    // the condition map and the range filter.
    String keyName="UK"+hashCode();
		// otherAttributes are the result attributes outside the unpack list. They form the key
		// condition, while the unpack attributes go to the filter as a separate set.
		HashSet otherAttributes=new HashSet(resultHeading.getAttributeNameIdentifiers());
    otherAttributes.removeAll(packAttributes); 
		CompiledExpression compiledPrimary=getPrimaryRelation().compileAttributes(resultHeading.getAttributeNameIdentifiers(),new ConditionMap(keyName,otherAttributes,getPrimaryRelation().getHeadingIndex(),transaction),true,transaction,CollectionFactory.SET_BASED);
		return new RangeFilter(compiledPrimary,((NonScalarTypeDeclaration)getPrimaryRelation().getReturnTypeDeclaration()).getHeading(),otherAttributes,new HashSet(packAttributes),keyName);
		}
	catch (ServerException e)
		{
		// Any ServerException from compiling yields a NeverMatchingFilter instead of propagating.
		return new NeverMatchingFilter();
		}
	}
	
    @Override
    CompiledExpression createCursor(Set requested, ConditionMap conditions, boolean acl, Transaction transaction, CollectionFactory targetFactory) throws ServerException
    {
    CompiledExpression compiledPrimary;
    
    // The operand is always compiled for the full result heading, set-based and with acl forced to
    // true. The requested set is handed to the projector instead.
    compiledPrimary=getPrimaryRelation().compileAttributes(resultHeading.getAttributeNameIdentifiers(),conditions,true,transaction,CollectionFactory.SET_BASED);
    
    // With no unpack attributes, the operand cursor is returned directly, so requested is not
    // applied.
    if (packAttributes.size()>0)
    	{
      Set remainingAttributes=new HashSet(resultHeading.getAttributeNameIdentifiers());
      remainingAttributes.removeAll(packAttributes);
    	return new TupleProjector2(compiledPrimary,IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(resultHeading,packAttributes),targetFactory,requested,IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(resultHeading,packAttributes));
    	}
    else return compiledPrimary;
    }//createCursor

 @Override
 boolean isSatisfied(Transaction transaction)
  {
  return isAvailable(transaction);
  }

}//class UnpackInvocation
