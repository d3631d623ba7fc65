package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;

/**
	An abstraction of a context chain is a pointer to a context
	and a reference to another context chain.
*/

final class ContextChain
{
	// The currently entered context
	private ExpressionContext context;

	// The parent context
	private ContextChain parent;

	/**
		Connect a context chain.
	*/
	
	ContextChain(ContextChain parent,ExpressionContext context)
	{
		this.parent=parent;
		this.context=context;
	}
	
	/** 
		Return the context that is stored in this context chain.
	*/
	
	final ExpressionContext getContext()
	{
		return context;
	}
	
	/**
		Return the attribute expression found in this chain, or nearing towards the
		parents. The chain is not changed by this method.
		
		Returns the expression found.
		@throws ServerMessageException2 The expression is not present in any context.
	*/
	
	final BaseExpression findExpression(NameIdentifier id,NameIdentifier targetRelvarName,boolean allowNameEvaluation,Transaction trans)
		throws ServerMessageException2
	{
		// If the expression is not found in the context or its parents,
		// then the expression is not found
		try
		{
			// Search the context first
			return context.findExpression(id,targetRelvarName,allowNameEvaluation,trans);
		}
		
		// Not found in this context, ask the parent 
		catch (ServerMessageException2 ex)
		{
			// Any ServerMessageException2 from a context sends the search to its parent. The
			// exception thrown by the outermost context is the one the caller sees.
			if (parent==null)
			{
				// No super-context, propagate the exception
				throw ex;
			}
			
			// Search the parent
			return parent.findExpression(id,targetRelvarName,allowNameEvaluation,trans);	
		}	
	}
	
	/**
		Return a string identifier for this context chain.
	*/
	
	@Override
	public String toString()
	{
		// Innermost names come first, with each parent nested in brackets. For example, a context
		// named A, B under one named C gives [A, B][[C]].
		return context.getNames().toString()+(parent==null?"":"["+parent.toString()+"]");
	}
}
