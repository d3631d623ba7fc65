/*
 * Produces a value on demand by asking the transaction to resolve the stored name through the
 * stored lookup; the map passed to resolveValue is not used.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

/**
 * A ValueResolver that resolves a name against a transaction.
 *
 */
final class NamedValueResolver
    implements ValueResolver
{
    private String name;
    private PredicateLookup resolver;

    NamedValueResolver(PredicateLookup resolver, String name)
    {
        this.resolver = resolver;
        this.name = name;
    }

    @Override
    public TypedValue resolveValue(Transaction transaction, IntersectableMap map)
    {
        return transaction.resolveName(resolver, name);
    }
}
