package be.LORVAFEN.client;

import be.LORVAFEN.util.MyString;

import java.util.Set;

/**
 * An UnpackProxy represents an unpack expression (prefix operation).
 */
public class UnpackProxy
extends RelationProxy {
	/** The names of the attributes to unpack. */
	private Set attributeNames;
	/** The source proxy. */
	private RelationProxy sourceProxy;
	
	/**
	 * This constructor creates a proxy that represents an unpack expression 
	 * (prefix operation).
	 * 
	 * @param sourceProxy The source expression.
	 * @param attributeNames The names of the attributes to unpack.
	 */
	public UnpackProxy(RelationProxy sourceProxy, Set attributeNames) {
		// The proxy takes its host from the source expression, so the unpack is bound to the same
		// host as the source.
		super(sourceProxy.getHost());
		this.sourceProxy = sourceProxy;
		this.attributeNames = attributeNames;
	}

	/** @see RelationProxy#isSingleHost(). */
	@Override
	          boolean isSingleHost(             		) {
		return sourceProxy.isSingleHost();
	}

	/** @see RelationProxy#getHostExpressionEvaluationText(). */
	@Override
	public String getHostExpressionEvaluationText(     		) {
		// Produces UNPACK(<source text>,(<names>)), with the attribute names joined by
		// MyString.asCSV in the set's iteration order.
		return new StringBuilder()
		.append("UNPACK(")
		.append(sourceProxy.getHostExpressionEvaluationText())
		.append(",(")
		.append(MyString.asCSV(attributeNames))
		.append("))")
		.toString();
	}
}
