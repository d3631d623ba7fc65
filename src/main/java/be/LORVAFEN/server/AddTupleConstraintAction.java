/*
 * Checks a tuple constraint that is being added against the relvar's current tuples. The
 * constructor takes the relvar name, the error code and the constraint expression from a catalog
 * tuple. doCleanup turns these into a check query, and doExecute compiles and runs that query,
 * failing on the first tuple it returns. doCleanup must run before doExecute, because only
 * doCleanup sets the query.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.MyReadOnlyCollection;

final class AddTupleConstraintAction extends DependentTask
{
	private NameIdentifier relvarName;
	private long errorCode;
	private String expression;
	private BaseExpression constraintQuery;

	AddTupleConstraintAction(TupleBuffer tb)
	{
		this.relvarName = NameIdentifier.get(tb.valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I));
		this.errorCode = DbmsLongImplementation.getJavaLong(tb.valueBuffer(NAMES$ATTRIBUTENAMES.ERRORCODE_I));
		this.expression = DbmsStringImplementation.getJavaString(tb.valueBuffer(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I));
	}

	/**
	 * Empty, so no other task alters this action.
	 */
	@Override
	void execute(DependentTask other, ClientSession transaction)
	{
		
	}

	String getRelvarName()
	{
		return this.relvarName.getString();
	}
	
	@Override
	void doExecute(ClientSession transaction)
	{
		RelationBuffer violations = (RelationBuffer) this.constraintQuery.compileValue(transaction).
			evaluate(transaction, null);
		MyReadOnlyCollection tuples = violations.getTupleBufferCollection();
		// Any returned tuple violates the constraint; error 140 reports the first such tuple, the
		// relvar name and the error code as text.
		if (tuples.size() > 0)
		{
			throw new DbmsRuntimeException(140, new Object[]
			{
				((TupleBuffer)tuples.iterator().next()).toString(), this.relvarName, Long.toString(this.errorCode)
			});
		}
	}

	@Override
	void doCleanup(ClientSession transaction)
	{
		this.constraintQuery = BaseExpression.fromText
		(
			ServerEngine.getTupleConstraintCheckExpression(this.relvarName, this.expression),
			null, new ContextChain(null, RelvarNameRegistry.forContext(transaction)), null, true, transaction, true
		);
	}
}
