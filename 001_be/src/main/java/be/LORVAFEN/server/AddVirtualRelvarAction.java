package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Action class for adding a virtual relation variable
 * 
 */
final class AddVirtualRelvarAction extends Action {

  /**
   * <code>Operator2</code> for the built-in query of impacted constraints
   */
  static Operator2 impactedConstraintsQuery;

  /**
   * @return the {@link Operator2} for the built-in query of impacted constraints
   */
  private static synchronized Operator2 getImpactedConstraintsQuery() {
    // Parsed lazily once and cached; synchronized so concurrent first calls do not parse twice.
    if (impactedConstraintsQuery == null) {
      impactedConstraintsQuery =
          ((RelationOperator) Expression3.parse(AddVirtualRelvarActionSystemDefinedQueriesProperties
              .getInstance().getProperty("IMPACTEDCONSTRAINTS"), null, null, new IntersectableHashMap(),
              new StringInterner(), false)).buildOperator(null);
    }
    return impactedConstraintsQuery;
  }

  /**
   * Relvar name of the relvar to be added
   */
  private TypedValue relvarName;

  /**
   * Constraint expressions to be checked, keyed by their error code
   */
  private Map errorCodeExpressions;

 /**
  * Constructor
  * 
  * @param tup Tuple containing the relvar name
  */
  AddVirtualRelvarAction(final Tuple2 tup) {
    //Extracting the relvar name from the input
    relvarName = tup.getAttributeValue("RELVARNAME");
  }

  /**
   * Only a delete of the same virtual relvar in the same batch is absorbed; other actions are left
   * alone.
   */
  @Override
  void combineWith(final Action action, final ActionContext ctx) {
    if (action instanceof DeleteVirtualRelvarAction
        && relvarName.equals(((DeleteVirtualRelvarAction) action).getRelvarName())) {

      // The query's filter parameter is named __RELVARNAME and receives the relvar being
      // redefined.
      IntersectableMap mapOfConstraintFilter = new IntersectableHashMap();
      mapOfConstraintFilter.put("__RELVARNAME", relvarName);
      Relation r =
          (Relation) getImpactedConstraintsQuery().evaluate(ctx, mapOfConstraintFilter, null);
      // Each affected constraint is stored under its error code, so a duplicate code keeps only
      // the last expression.
      errorCodeExpressions = new HashMap();
      Iterator iter = r.iterator();
      while (iter.hasNext()) {
        Tuple2 t = (Tuple2) iter.next();
        String rva = t.getAttributeValue("SP_EXPRESSION").getStringValue();
        try {
        		Long ec =
            new Long(DbmsLongImplementation.getJavaLong((ScalarValueBuffer) t.getAttributeValue("ERRORCODE").getValueBuffer()));
        errorCodeExpressions.put(ec, ServerEngine.toRelationOperator(Expression3.parse(rva, ctx, null, null, new StringInterner(), true)));
        } catch (InvalidReturnTypeException e) {
        		// A stored constraint whose expression does not yield a relation is reported with
        		// error 465.
        		throw new DbmsRuntimeException(465L, new Object[] {rva, e.getReturnTypeName()});
        }
        
      }
      // The delete is marked combined so it is not executed separately.
      action.markCombined();
    }
  }

  /**
   * @return constraint expressions to be checked, keyed by their error code
   */
  final Map getErrorCodeExpressions() {
    return errorCodeExpressions;
  }

  @Override
  void execute(final ActionContext ctx) {
    // Without a combined delete there is nothing to check, and execution does nothing.
    if (errorCodeExpressions != null) {
      Iterator iter = errorCodeExpressions.entrySet().iterator();
      while (iter.hasNext()) {

        Map.Entry mp = (Map.Entry) iter.next();
        RelationOperator op = (RelationOperator) mp.getValue();
        Operator2 opc = op.buildOperator(ctx);
        Relation rel = (Relation) opc.evaluate(ctx, null, null);
        // A nonempty result means the constraint is violated; error 529 reports its code and the
        // first offending tuple.
        if (rel.size() > 0) {
          throw new DbmsRuntimeException(529L,
              new Object[] {mp.getKey(), rel.iterator().next()});
        }
      }
    }
  }

  @Override
  void rollback(final ActionContext ctx) {
    // nothing to roll back
  }

}
