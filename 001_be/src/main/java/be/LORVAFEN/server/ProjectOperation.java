/*
 * Projects relations onto a smaller heading and acts as the shared PROJECT operator. Both static
 * methods copy tuples cut down to the kept names. When the heading has keys, they then group the
 * copy by non-key names and build the result from each group's transitive closure. The singleton's
 * createOperator builds the expression node for a parsed projection.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class ProjectOperation
    extends ComparisonOperator
{
    final static double LOAD_FACTOR = .75;

    /**
     * Apply a projection to a relation.
     *
     * @param relation
     *        the relation to project.
     * @param heading
     *        the reduced relation heading.
     *
     * @return the relation resulting from applying the projection.
     */
    static Relation projectTuples(Relation relation, Heading2 heading)
    {
        Relation result = new Relation(heading);
        for (Iterator iterator = relation.iterator(); iterator.hasNext();)
        {
            Tuple2 tuple = (Tuple2) iterator.next();
            
            // The new tuple is built with the target heading itself, so the heading check is
            // skipped when it is added.
            result.addTupleWithoutHeadingCheck(new Tuple2(
                tuple.getValues().intersect(heading.keySet()),
                heading));
        }
        if (heading.hasKeys())
        {
            // The flat copy is replaced here; only the closures of its groups make up the returned
            // relation.
            IntersectableMap map = result.restrictTo(heading.getNonKeyNames());
            result = new Relation (heading);
            for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                Relation match = (Relation) entry.getValue();
                result.addTuplesWithoutHeadingCheck(match.computeTransitiveClosure());
            }
        }
        return result;
    }

    /**
     * Apply a projection to a relation.
     *
     * @param table
     *        the relation to project.
     * @param header
     *        the reduced relation heading.
     * @param factory
     *        the factory to use to create the result.
     * @param names
     *        a set of attribute names to retain.
     *
     * @return the relation resulting from applying the projection.
     */
    static Table projectRelation(
        Table table,
        Heading2 header,
        RelationFactory factory,
        Set names)
    {
        // Restriction is needed only when fewer names are kept than the input has. Example:
        // keeping 2 of 3 attributes restricts each tuple, while keeping all 3 passes the tuples
        // through unchanged.
        boolean shouldRestrict =
            names.size() < table.getHeading().size();
        Heading2 heading = (Heading2)
            (shouldRestrict ? header.intersect(names) : header);
        Table result = factory.createResult(heading);
        for (Iterator iterator = table.iterator(); iterator.hasNext();)
        {
            Tuple2 tuple = (Tuple2) iterator.next();
            
            result.addTupleWithoutHeadingCheck(shouldRestrict ? new Tuple2(
                tuple.getValues().intersect(heading.keySet()),
                heading) : tuple);
        }
        // Grouping uses the non-key names of header, and each closure tuple is added as returned.
        if (header.hasKeys())
        {
            Table taux = result;
            result = factory.createResult(heading);
            for (Iterator iterator = taux.restrictTo(header.getNonKeyNames()).entrySet().iterator();
                iterator.hasNext();)
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                Relation match = (Relation) entry.getValue();
                for (Iterator tuples = match.computeTransitiveClosure().iterator();
                    tuples.hasNext();)
                {
                    Tuple tuple = (Tuple) tuples.next();
                    result.addTupleWithoutHeadingCheck(tuple);
                }
            }
        }
        return result;
    }

    /**
     * Shared instance created when the class loads; the constructor is private, so getInstance is
     * the only way to reach it.
     */
    private static ProjectOperation instance = new ProjectOperation();

    static ProjectOperation getInstance()
    {
        return instance;
    }

    private ProjectOperation()
    {
    }

    @Override
    String getName()
    {
        return "PROJECT";
    }

    @Override
    Expression createOperator(
        String path,
        String expression,
        Transaction transaction,
        Scope range,
        IntersectableHashMap bindings,
        StringInterner interner, 
        boolean isConstant)
    {
        // Each call builds a new node from the path, text, transaction, scope, bindings and
        // interner.
        return new ProjectedMinusOperator(path, expression, transaction,
            range, bindings, interner, isConstant);
    }

    @Override
    boolean isSymmetric()
    {
        // Always reported as symmetric, whatever the operands.
        return true;
    }
}
