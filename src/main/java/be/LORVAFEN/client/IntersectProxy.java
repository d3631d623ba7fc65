package be.LORVAFEN.client;

/**
 * INTERSECT(r, s, ()).
 * 
 * <p>The resulting relation has the same header as r and s.
 */
public class IntersectProxy extends RelationProxy
{
	private IRelation rightRelation;
	private RelationProxy leftProxy;

	/** 
	 * Create a INTERSECT(r, s, ()) command that will be executed on the server.
	 * 
	 * <p>leftProxy and rightRelation must have the same header.
	 * 
	 * @param leftProxy IRelation which implementation is a proxy.
	 * @param rightRelation IRelation.
	 */
	public IntersectProxy(RelationProxy leftProxy, IRelation rightRelation)
	{
		// The result is bound to the left proxy's host; the right relation need not be a proxy.
		super(leftProxy.getHost());
		this.leftProxy = leftProxy;
		this.rightRelation = rightRelation;		
	}

	@Override
	boolean isSingleHost()
	{
		// Evaluable on one host only when the whole left expression is and the right relation fits
		// that same host.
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
		// The empty trailing parentheses mean no using-column list.
		return new StringBuilder("INTERSECT(").
			append(leftProxy.getHostExpressionEvaluationText()).
			append(",").
			append(rightRelation.getHostExpressionEvaluationText()).
			append(",())").
			toString();
	}
}
