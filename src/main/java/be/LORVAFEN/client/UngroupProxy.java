package be.LORVAFEN.client;

import be.LORVAFEN.util.MyString;

import java.util.Set;

/**
 * An UngroupProxy represents an ungroup expression (prefix operation).
 */
public class UngroupProxy
extends RelationProxy {
	/** The names of the attributes to ungroup. */
	private Set attributeNames;
	/** The source proxy. */
	private RelationProxy sourceProxy;
	
	/**
	 * This constructor creates a proxy that represents an ungroup expression 
	 * (prefix operation).
	 * 
	 * @param sourceProxy The source expression.
	 * @param attributeNames The names of the attributes to ungroup.
	 */
	public UngroupProxy(RelationProxy sourceProxy, Set attributeNames) {
		// The proxy takes its host from the source expression, so the ungroup is bound to the same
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
		// Produces UNGROUP(<source text>,(<names>)), with the attribute names joined by
		// MyString.asCSV in the set's iteration order.
		return new StringBuilder()
		.append("UNGROUP(")
		.append(sourceProxy.getHostExpressionEvaluationText())
		.append(",(")
		.append(MyString.asCSV(attributeNames))
		.append("))")
		.toString();
	}
}
