package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Set;

/**
 * Checks that a tuple matches the bound values and passes the rest of the tuple on.
 *
 */
class RestrictingFilter implements Filter
{
    /**
     * boundKeys maps attribute names to their fixed values; those attributes are removed before a
     * tuple is passed on.
     */
    RestrictingFilter(IntersectableHashMap boundKeys, Heading2 heading, TupleVisitor visitor, PredicateLookup context)
    {
        this.boundKeys = boundKeys;
        this.heading = heading;
        this.next = visitor;
        this.context = context;
    }

    @Override
    public boolean accept(Tuple2 tuple, Transaction transaction, IntersectableMap Ce, IntersectableMap Cd)
    {
        try
        {
            // A tuple whose substitution with the bound values differs from itself does not match
            // and is rejected; a failed substitution is also a rejection.
            if (!TypeRegistry.substitute(tuple, boundKeys, heading, Ce, transaction, context).equals(tuple))
                return false;
        }
        catch (SubstitutionException e)
        {
            return false;
        }

        Set keySet = boundKeys.keySet();
        Tuple2 adaptedTuple2 = new Tuple2(tuple.getValues().minus(keySet), (Heading2) heading.minus(keySet));
        return next.accept(adaptedTuple2, transaction, Ce, Cd);
    }

    @Override
    public long count()
    {
        return next.count();
    }

    /**
     * A map that maps the local keys to a value.
     */
    private IntersectableHashMap boundKeys;

    /**
     * The heading of the filtered tuples.
     */
    private Heading2 heading;

    /**
     * The visitor that receives the tuples without the bound keys.
     */
    private TupleVisitor next;

    /**
     * Lookup instance of this filter.
     */
    private PredicateLookup context;

}
