package be.LORVAFEN.client;

/**
 * A UnionProxy represents a union expression (infix operation).
 */
public class UnionProxy
extends RelationProxy {
	/** The left operand. */
	private RelationProxy leftProxy;
	/** The right operand. */
	private IRelation rightRelation;
	
	/**
	 * This constructor creates a proxy that represents a union expression 
	 * (infix operation).
	 * 
	 * @param leftProxy The left operand.
	 * @param rightRelation The right operand.
	 */
	public UnionProxy(RelationProxy leftProxy, IRelation rightRelation) {
		// The host comes from the left operand only; the right operand's host is checked in
		// isSingleHost.
		super(leftProxy.getHost());
		this.leftProxy = leftProxy;
		this.rightRelation = rightRelation;
	}

	/** @see RelationProxy#isSingleHost(). */
	@Override
	          boolean isSingleHost(             		) {
		// This is single-host only when the left expression is single-host and the right operand
		// is compatible with this proxy's host.
		if (leftProxy.isSingleHost() && isHostCompatible(rightRelation))
			return true;
		return false;
	}

	/** @see RelationProxy#getHostExpressionEvaluationText(). */
	@Override
	public String getHostExpressionEvaluationText(     		) {
		// The trailing empty "()" is emitted for every union.
		return new StringBuilder()
		.append("UNION(")
		.append(leftProxy.getHostExpressionEvaluationText())
		.append(",")
		.append(rightRelation.getHostExpressionEvaluationText())
		.append(",())")
		.toString();
	}
}
