/*
 * Resolves a name to an expression over a fixed heading. The attribute is looked up in the heading
 * and wrapped according to whether it is scalar, and a failed lookup becomes an engine error
 * carrying the name.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.NotFoundException;

final class ColumnResolver
    implements PredicateLookup
{
    private Heading2 heading;

    ColumnResolver(Heading2 heading)
    {
        this.heading = heading;
    }

    @Override
    public Heading2 getHeading()
    {
        return heading;
    }

    @Override
    public Expression3 resolveOperation(String name)
        throws EngineException
    {
        try
        {
            Attribute attribute = getHeading().findAttribute(name);
            return attribute.isScalar() ?
                (Expression3)
                new Attribute2(attribute, this) :
                (Expression3)
                new VariableExpression((ComputedAttribute) attribute, this);
        }
        catch (NotFoundException ex)
        {
            // Only the name is passed on; the NotFoundException itself is dropped.
            throw new EngineException(name);
        }
    }
}
