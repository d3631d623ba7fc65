package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.NameIdentifierToStringTransformer;
import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.MyString;

import java.util.LinkedHashSet;

/**
 * JOIN(r, s, ('name1', 'name2', ...)).
 */
public class JoinUsingProxy extends RelationProxy
{
	private RelationProxy leftProxy;
	private IRelation rightRelation;
	/**
	 * Holds IAttributeName objects; insertion order fixes the column order in the command text.
	 */
	private LinkedHashSet usingColumns;
	
	/**
	 * Create a JOIN(leftProxy, rightRelation, usingColumns) command that will be executed on the server.
	 * 
	 * @param leftProxy IRelation which implementation is a proxy.
	 * @param rightRelation IRelation.
	 * @param usingColumns LinkedHashSet with IAttributeName objects.
	 */
	public JoinUsingProxy(RelationProxy leftProxy, IRelation rightRelation, LinkedHashSet usingColumns)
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
		// host.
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
		// Each column name is first turned into its string form, then the list is written as CSV
		// between the inner parentheses.
		return new StringBuilder("JOIN(").
			append(leftProxy.getHostExpressionEvaluationText()).
			append(",").
			append(rightRelation.getHostExpressionEvaluationText()).
			append(",(").
			append(MyString.asCSV(new CollectionTransformer(NameIdentifierToStringTransformer.getInstance()).transformToList(this.usingColumns))).
			append("))").
			toString();
	}
}
