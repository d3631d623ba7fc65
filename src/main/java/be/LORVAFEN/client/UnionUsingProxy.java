package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.NameIdentifierToStringTransformer;
import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.MyString;

import java.util.LinkedHashSet;

/**
 * A UnionUsingProxy represents a unionusing expression (infix operation).
 */
public class UnionUsingProxy
extends RelationProxy {
	/** The left operand. */
	private RelationProxy leftProxy;
	/** The right operand. */
	private IRelation rightRelation;
	/** The using names. */
	private LinkedHashSet usingNames;
	
	/**
	 * This constructor creates a proxy that represents a unionusing expression 
	 * (infix operation).
	 * 
	 * @param leftProxy The left operand.
	 * @param rightRelation The right operand.
	 * @param usingNames The using names.
	 */
	public UnionUsingProxy(RelationProxy leftProxy, IRelation rightRelation, LinkedHashSet usingNames) {
		// The host comes from the left operand only; the right operand's host is checked in
		// isSingleHost.
		super(leftProxy.getHost());
		this.leftProxy = leftProxy;
		this.rightRelation = rightRelation;
		this.usingNames = usingNames;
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
		// The using names are turned into strings by the name transformer before CSV joining.
		// Because the set is a LinkedHashSet, they appear in the order they were added.
		return new StringBuilder()
		.append("UNIONUSING(")
		.append(leftProxy.getHostExpressionEvaluationText())
		.append(",")
		.append(rightRelation.getHostExpressionEvaluationText())
		.append(",(")
		.append(MyString.asCSV(new CollectionTransformer(NameIdentifierToStringTransformer.getInstance()).transformToList(usingNames)))
		.append("))")
		.toString();
	}
}
