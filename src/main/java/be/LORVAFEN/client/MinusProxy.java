package be.LORVAFEN.client;

/**
 * MINUS(r, s, ()).
 */
public class MinusProxy extends RelationProxy
{
	private IRelation left;
	private IRelation right;

	/**
	 * Create a MINUS(r, s, ()) command that will be executed on the server.
	 * 
	 * <p>One of the parameters must be a IRelation which implementation is a proxy.
	 *  
	 * <p>Left and right must have the same heading.
	 * 
	 * @param left IRelation.
	 * @param right IRelation.
	 */
	public MinusProxy(IRelation left, IRelation right)
	{
		// The host comes from whichever side is a proxy, left first; when left is not a proxy,
		// right must be a RelationProxy or the cast throws ClassCastException.
		super(left.isProxy() ? ((RelationProxy)left).getHost() : ((RelationProxy)right).getHost());
		this.left = left;
		this.right = right;
	}
	
	@Override
	boolean isSingleHost()
	{
		// Mirrors the constructor's host choice.
		return 
			this.left.isProxy() ? 
				((RelationProxy)this.left).isSingleHost() && isHostCompatible(this.right) :
				((RelationProxy)this.right).isSingleHost() && isHostCompatible(this.left);
	}
	
	@Override
	public String getHostExpressionEvaluationText()
	{
		// Operand order matters: MINUS is not symmetric.
		return new StringBuilder("MINUS(").
			append(left.getHostExpressionEvaluationText()).
			append(",").
			append(right.getHostExpressionEvaluationText()).
			append(",())").
			toString();
	}
}
