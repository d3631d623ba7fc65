/*
 * Defines a virtual relvar and, when it meets a deletion of the same relvar, re-checks the
 * constraints that the IMPACTEDCONSTRAINTS query returns for that name. execute runs that query
 * for the relvar name, compiles each returned constraint keyed by its error code, and deactivates
 * the deletion. doExecute then evaluates every compiled constraint and fails on the first one that
 * returns a tuple. Without such a pairing the map stays null and nothing is checked.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyReadOnlyCollection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class AddVirtualRelvarAction extends DependentTask
{
	private ValueBuffer relvarName;
	/**
	 * Compiled once, with no transaction, on first use; the synchronized getter stops concurrent
	 * first calls from compiling it twice.
	 */
	static CompiledExpression impactedConstraintsQuery;	
	/**
	 * Maps each error code to its compiled constraint. It stays null until execute pairs this
	 * action with a matching deletion, and if an error code repeats, only the last constraint for
	 * it is kept.
	 */
	private Map compiledQueries;

	private static synchronized CompiledExpression getImpactedConstraintsQuery()
	{
		if (impactedConstraintsQuery == null)
		{
			impactedConstraintsQuery = BaseExpression.fromText
			(	
				AddVirtualRelvarActionSystemDefinedQueriesProperties.getInstance().getProperty("IMPACTEDCONSTRAINTS"), null, 
				new ContextChain(null, RelvarNameRegistry.forContext(null)), new HashMap(), false, null, true
			).compileValue(null);
		}	
		return impactedConstraintsQuery;
	}
	
	AddVirtualRelvarAction(TupleBuffer tb)
	{
		this.relvarName = tb.valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I);	
	}

	@Override
	void execute(DependentTask other, ClientSession transaction)
	{
		if (other instanceof DeleteVirtualRelvarAction)
		{
			DeleteVirtualRelvarAction action = (DeleteVirtualRelvarAction) other;
			if (this.relvarName.equals(action.getRelvarValue()))
			{
				Map vars = new HashMap();
				vars.put("__RELVARNAME", this.relvarName);
				RelationBuffer impactedConstraints = (RelationBuffer)
					AddVirtualRelvarAction.getImpactedConstraintsQuery().evaluate(transaction, vars);
				MyReadOnlyCollection constraintTuples = impactedConstraints.getTupleBufferCollection();
				this.compiledQueries = new HashMap();
				for (Iterator i = constraintTuples.iterator(); i.hasNext();)
				{
					TupleBuffer impactedConstraint = (TupleBuffer) i.next();
					String expr = DbmsStringImplementation.getJavaString
					(	
						impactedConstraint.valueBuffer(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I)
					);	
					try
					{
						this.compiledQueries.put(new Long
						(	
							DbmsLongImplementation.getJavaLong
							(	
								impactedConstraint.valueBuffer(NAMES$ATTRIBUTENAMES.ERRORCODE_I)
							)
						), ServerEngine.compileConstraint
						(	
							BaseExpression.fromText
							(	
								expr, null, 
								new ContextChain(null, RelvarNameRegistry.forContext(transaction)), null, true, transaction, true
							)
						));
					}
					catch (NamedReturnTypeException ex)
					{
						// A NamedReturnTypeException raised during compilation becomes error 465,
						// which carries the expression and the returned type name.
						throw new DbmsRuntimeException(465, new Object[]{
							expr, ex.getReturnTypeName()
						});
					}
				}
				// The deletion is deactivated once its constraints have been captured here.
				other.deactivate();
			}	
		}
	}
	
	final Map getCompiledQueries()
	{
		return this.compiledQueries;
	}
	
	@Override
	void doExecute(ClientSession transaction)
	{
		if (this.compiledQueries != null)
		{
			// HashMap order is unspecified, so when several constraints fail, which error code
			// gets reported is not fixed.
			for (Iterator i = this.compiledQueries.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry entry = (Map.Entry) i.next();
				RelationBuffer violations = (RelationBuffer)
					((BaseExpression)entry.getValue()).compileValue(transaction).evaluate(transaction, null);
				MyReadOnlyCollection violatingTuples = violations.getTupleBufferCollection();
				if (violatingTuples.size() > 0)
				{
					TupleBuffer violation = (TupleBuffer) violatingTuples.iterator().next();
					throw new DbmsRuntimeException(529, new Object[]{entry.getKey(), violation});
				}
			}
		}
	}

	@Override
	void doCleanup(ClientSession transaction)
	{
		
	}

}
