package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.NameIdentifierToStringTransformer;
import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.MyString;

import java.util.LinkedHashSet;

/**
 * MINUS(r, s, ('name1', 'name2', ...)).
 */
public class MinusUsingProxy extends RelationProxy
{
	private IRelation left;
	private IRelation right;
	/**
	 * Holds IAttributeName objects; insertion order fixes the column order in the command text.
	 */
	private LinkedHashSet usingColumns;

	/**
	 * Create a MINUS(left, right, usingColumns) command that will be executed on the 
	 * server.
	 * 
	 * <p>One of the parameters must be a IRelation which implementation is a proxy.
	 *  
	 * <p>Left and right must have the same heading.
	 * 
	 * @param left IRelation.
	 * @param right IRelation.
	 * @param usingColumns LinkedHashSet with IAttributeName objects.
	 */
	public MinusUsingProxy(IRelation left, IRelation right, LinkedHashSet usingColumns)
	{
		// The host comes from whichever side is a proxy, left first; when left is not a proxy,
		// right must be a RelationProxy or the cast throws ClassCastException.
		super(left.isProxy() ? ((RelationProxy)left).getHost() : ((RelationProxy)right).getHost());
		this.left = left;
		this.right = right;
		this.usingColumns = usingColumns;
	}
	
	@Override
	boolean isSingleHost()
	{
		// Mirrors the constructor's host choice: the proxy side must be single-host and the other
		// side must fit its host.
		return 
			this.left.isProxy() ? 
				((RelationProxy)this.left).isSingleHost() && isHostCompatible(this.right) :
				((RelationProxy)this.right).isSingleHost() && isHostCompatible(this.left);
	}
	
	@Override
	public String getHostExpressionEvaluationText()
	{
		// Operand order matters, since MINUS is not symmetric; column names are turned into
		// strings before being written as CSV.
		return new StringBuilder("MINUS(").
			append(left.getHostExpressionEvaluationText()).
			append(",").
			append(right.getHostExpressionEvaluationText()).
			append(",(").
			append(MyString.asCSV(new CollectionTransformer(NameIdentifierToStringTransformer.getInstance()).transformToList(this.usingColumns))).
			append("))").
			toString();
	}
}
