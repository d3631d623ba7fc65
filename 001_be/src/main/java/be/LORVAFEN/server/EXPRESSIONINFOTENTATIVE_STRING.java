/*
 * Operator that parses one string argument as an expression and returns a relation with a single
 * tuple describing it: the text, its type name, and relation-valued lists of referenced parameters
 * and relvars, inserts and deletes, checks, heading, types and inferred keys. Each list comes from
 * a static helper of EXPRESSIONINFO_STRING, which also supplies the heading, argument names and
 * constraints. A caller-supplied transaction is used as is; without one, a local transaction is
 * opened and committed here.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.LinkedList;

final class EXPRESSIONINFOTENTATIVE_STRING implements HybridOperatorImplementation {
	
	private Relation createInfoRelation(LinkedList l, SessionState transaction) {
		SessionState t;
		// Only a transaction created here is committed in the finally block; the caller's one is
		// left for the caller to end.
		if(transaction == null) {
			t = new LocalTransaction(getClass().getName(), true);
		} else {
			t = transaction;
		}
		Relation r = new Relation(EXPRESSIONINFO_STRING.resultHeading);
		try {
			IntersectableHashMap pm = new IntersectableHashMap();
			ScalarValueBuffer sb = (ScalarValueBuffer) l.get(0);
			Expression3 expr = Expression3
			.parse(DbmsStringImplementation.getJavaString(sb).trim(), t, null, pm, new StringInterner(), true);
			// Relation-valued attributes share this type, looked up without a transaction.
			AbstractDataType dt = ServerEngine.getType("RELATION", null);
			Attribute att = ServerEngine.getAttribute("TYPENAME", (SessionState) null);
			IntersectableHashMap rm = new IntersectableHashMap();
			rm.put("SP_EXPRESSION", new Value(ServerEngine.getType("STRING", null), sb));
			rm.put("TYPENAME", att.createValue(expr.getScope().getTypeName()));
			rm.put("REFERENCEDPARAMETERS", new Value(dt, new RelationBuffer(EXPRESSIONINFO_STRING.referencedParameters(pm))));
			rm.put("REFERENCEDRELVARS", new Value(dt, new RelationBuffer(EXPRESSIONINFO_STRING.referencedRelvars(expr))));
			rm.put("INSERTSDELETESINVOCATIONS", new Value(dt, new RelationBuffer(EXPRESSIONINFO_STRING.insertsDeletesInvocations(expr))));
			// dbcChecks is given t, the caller's transaction or the local one.
			rm.put("DBCCHECKS", new Value(dt, new RelationBuffer(EXPRESSIONINFO_STRING.dbcChecks(t, expr))));
			rm.put("NONSCALARHEADING", new Value(ServerEngine.getType("RELATION", null), new RelationBuffer(EXPRESSIONINFO_STRING.nonScalarHeading(expr))));
			rm.put("INVOLVEDTYPES", new Value(dt, new RelationBuffer(EXPRESSIONINFO_STRING.involvedTypes(expr))));
			rm.put("INFERREDKEYS", new Value(dt, new RelationBuffer(EXPRESSIONINFO_STRING.inferredKeys(expr))));
			// The tuple goes in without a heading check, so the keys put above must match the
			// names in resultHeading.
			r.addTupleWithoutHeadingCheck(new Restriction(rm, EXPRESSIONINFO_STRING.resultHeading));
		} finally {
			if(transaction == null) {
				t.commit();
			}
		}
		return r;
	}

	@Override
	public ValueBuffer executeOperator(LinkedList args) {
		// No transaction is passed, so createInfoRelation opens and commits its own.
		return new RelationBuffer(createInfoRelation(args, null));
	}

	@Override
	public ValueBuffer executeOperatorInTransaction(LinkedList args, SessionState transaction) {
		return new RelationBuffer(createInfoRelation(args, transaction));
	}

	@Override
	public String[] getArgumentTypeNames() {
		return EXPRESSIONINFO_STRING.argumentTypeNames;
	}

	@Override
	public KeyIndex getResultHeading() {
		return EXPRESSIONINFO_STRING.resultHeading;
	}

	@Override
	public LinkedList getResultConstraints() {
		return EXPRESSIONINFO_STRING.emptyConstraints;
	}

	@Override
	public String getPredicate() {
		// The predicate text is filled with only the first four attribute names.
		return MyMessageFormat.format(Messages.getString("EXPRESSIONINFO_STRING.Predicate"), new String[] { "SP_EXPRESSION", "TYPENAME", "REFERENCEDPARAMETERS", "REFERENCEDRELVARS" }); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public String getReturnTypeName() {
		return "RELATION";
	}

	@Override
	public boolean isDeterministic() {
		return false;
	}

}
