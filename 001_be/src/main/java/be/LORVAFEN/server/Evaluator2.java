/*
 * Provides the single shared RESTRICT operator. It creates RestrictRelation expressions during
 * parsing, and it offers a static helper that filters a table's tuples through an analysis check.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

/**
 * Operator for RESTRICT expressions.
 * @see RestrictRelation
 */
final class Evaluator2
   extends be.LORVAFEN.server.ComparisonOperator
{
   static Table restrictTuples(
      Table     relation,
      AnalysisContext   check,
      IntersectableMap parameters,
      Transaction      serverState)
   {
      // The result has the input's heading and comes from the input's own container factory. The
      // kept tuples therefore already fit it, which is why they are added without a heading check;
      // an empty input gives an empty result.
      Table result = relation.getContainerFactory().createResult(relation.getHeading());
      for (Tuple2 tuple : (Iterable<Tuple2>)relation)
      {
        if (check.matchesTuple(tuple, serverState, parameters))
        {
          result.addTupleWithoutHeadingCheck(tuple);
        }
      }
      return result;
   } // restrictTuples

   /**
    * Created eagerly; the private constructor makes this the only instance.
    */
   private static Evaluator2 instance = new Evaluator2();

   static Evaluator2 getInstance()
   {
      return instance;
   } // getInstance

   /**
    * Class can't be instantiated from outside class
    */
   private Evaluator2()
   {
   } // constructor

   @Override
   Expression createOperator(
      String               name,
      String               parameters,
      Transaction          serverState,
      Scope                context,
      IntersectableHashMap reservedRelvars,
      StringInterner           stringInterner,
      boolean              sessionSpecific)
   {
      return new RestrictRelation(name, parameters, serverState, context, reservedRelvars, stringInterner, sessionSpecific);
   } // createOperator

   @Override
   String getName()
   {
      return "RESTRICT";
   } // getName

   @Override
   boolean isSymmetric()
   {
      return true;
   } // isSymmetric

} // Evaluator2
