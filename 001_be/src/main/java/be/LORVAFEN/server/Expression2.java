/*
 * Abstract base for expressions that are also value resolvers. It passes only the name and type up
 * to Expression3 and leaves validity, evaluation, cursor setup and row matching to subclasses.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

abstract class Expression2 extends Expression3
    implements ValueResolver
{
    Expression2(String name, AbstractDataType type)
    {
        super(name, type);
    }

    abstract boolean isValid();
    abstract TypedValue evaluateJoin(Transaction transaction, IntersectableMap left, IntersectableMap right);

    abstract void prepareCursor(AnalysisContext context, Transaction transaction)
        throws StorageException;

    abstract int getDegree();

    @Override
    abstract ValueResolver resolveFor(Transaction transaction);

    abstract boolean matchRow(Row row, boolean strict);

    abstract boolean matchRowNegated(Row row, boolean strict);
}
