package be.LORVAFEN.client;

import be.LORVAFEN.util.MyString;

import java.util.LinkedHashSet;

/**
 * INTERSECT(r, s, (columnName, columnName, ...)).
 * 
 * <p>The resulting relation has columnName, columnName, ... as attributes.
 */
public class IntersectUsingProxy extends RelationProxy
{
	private IRelation rightRelation;
	private RelationProxy leftProxy;
	/**
	 * Insertion order of the set fixes the order of the columns in the command text.
	 */
	private LinkedHashSet usingColumns;

	/**
	 * Create a INTERSECT(leftProxy, rightRelation, usingColumns) command that 
	 * will be executed on the server.
	 * 
	 * @param leftProxy IRelation which implementation is a proxy.
	 * @param rightRelation IRelation.
	 * @param usingColumns LinkedHashSet with IAttributeName objects. 
	 */
	public IntersectUsingProxy(RelationProxy leftProxy, IRelation rightRelation, LinkedHashSet usingColumns)
	{
		super(leftProxy.getHost());
		this.leftProxy = leftProxy;
		this.rightRelation = rightRelation;		
		this.usingColumns = usingColumns;		
	}

	@Override
	boolean isSingleHost()
	{
		// Evaluable on one host only when the left expression is and the right relation fits that
		// same host.
		if (this.leftProxy.isSingleHost() && isHostCompatible(this.rightRelation))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public String getHostExpressionEvaluationText()
	{
		// Unlike join and minus, the columns go to asCSV directly, without first being turned into
		// name strings.
		return new StringBuilder("INTERSECT(").
			append(leftProxy.getHostExpressionEvaluationText()).
			append(",").
			append(rightRelation.getHostExpressionEvaluationText()).
			append(",(").
			append(MyString.asCSV(this.usingColumns)).
			append("))").
			toString();
	}
}
