/*
 * Resolves an attribute name against the heading it wraps: a scalar attribute becomes an
 * Attribute2, any other becomes a VariableExpression on the same attribute cast to
 * ComputedAttribute. Both keep this resolver, and an unknown name becomes an EngineException
 * carrying that name.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.NotFoundException;

final class RelvarResolver implements PredicateLookup
{
	private Heading2	catalog;
	
	
	RelvarResolver(Heading2 h2)
	{
		catalog= h2;
	}


	@Override
	public Expression3 resolveOperation(String name) throws EngineException
	{
		try {
			Attribute	attribute= catalog.findAttribute(name);
			
			if (attribute.isScalar())
				return new Attribute2(attribute, this);
			else
				return new VariableExpression((ComputedAttribute) attribute, this);
		} catch (NotFoundException e) {
			throw new EngineException(name);
		}
	}


	@Override
	public Heading2 getHeading()
	{
		return catalog;
	}
}
