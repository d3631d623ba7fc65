package be.LORVAFEN.client;

/**
 * JOIN(r, s, ()).
 * 
 * <p>The resulting relation's header consists of the join of the headers of r and s.
 */
public class JoinProxy extends RelationProxy
{
	private IRelation rightRelation;
	private RelationProxy leftProxy;

	/**
	 * Create a JOIN(leftProxy, rightRelation, ()) command that will be executed on the server.
	 * 
	 * @param leftProxy IRelation which implementation is a proxy.
	 * @param rightRelation IRelation.
	 */
	public JoinProxy(RelationProxy leftProxy, IRelation rightRelation)
	{
		// The result is bound to the left proxy's host; the right relation need not be a proxy.
		super(leftProxy.getHost());
		this.leftProxy = leftProxy;
		this.rightRelation = rightRelation;		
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
		// Empty trailing parentheses: no using-column list.
		return new StringBuilder("JOIN(").
			append(leftProxy.getHostExpressionEvaluationText()).
			append(",").
			append(rightRelation.getHostExpressionEvaluationText()).
			append(",())").
			toString();
	}
}
