/*
 * Turns each constraint tuple into an AddDatabaseConstraintAction, after compiling the tuple's
 * expression text against the client session's relvar names. One NamedReturnTypeException stops
 * the whole selection, so no partial set is returned.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Generates AddDatabaseConstraintActions. 
 */
final class AddDatabaseConstraintFactory extends SetProducer {
	/**
	 * @param constraintTuples A Collection of TupleBuffers holding constraint expressions.
	 */
	@Override
	Set select(Collection constraintTuples, ClientSession clientSession) {
		HashSet actions = new HashSet();
		Iterator i = constraintTuples.iterator();
		while (i.hasNext()) {
			TupleBuffer tb = (TupleBuffer) i.next();

			// The expression text is needed both for compiling and for the error message.
			String expr = DbmsStringImplementation.getJavaString(tb.valueBuffer(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I));

			try {
				/* Compile the expression to check that it yields
				 * the proper type.
				 */
				ServerEngine.compileConstraint(BaseExpression.fromText(expr, null,
					        new ContextChain(null, RelvarNameRegistry.forContext(clientSession)),
					        null, true, clientSession, true)).resolveVariables(new HashMap());

			    // Reached only when compiling and resolving variables succeeded.
			    actions.add(new AddDatabaseConstraintAction(tb));
		    } catch (NamedReturnTypeException e) {
			    // Reports the failing expression and the exception's return type name; actions
			    // already gathered for earlier tuples are dropped.
			    throw new DbmsRuntimeException(465L, new Object[] {expr, e.getReturnTypeName()});
		    }
		}
		
		return actions;
	}
}
