package be.LORVAFEN.server;

import be.LORVAFEN.util.NotFoundException;

/**
 * A data type that is derived from another data type by a constraint.
 */
final class ConstrainedTypeWrapper extends AbstractDataType
{
	private AbstractDataType baseType;		//The data type that has been constrained.

	
	
	/**
	 * Creates a new data type wrapper.
	 * @param type_name The name of this type.
	 * @param constrained_type The data type that has been constrained.
	 * @param constraint The constraint to apply to the data type.
	 */
	ConstrainedTypeWrapper (String type_name, AbstractDataType constrained_type, Expression2 constraint)
	{
		// Equality is inherited from the constrained type, so values compare exactly as base
		// values do; only membership is narrowed by the constraint.
		super (type_name, new ConstrainedTypeImplementation (constrained_type, constraint), constrained_type.getEqualityOperator().getImplementation(), createOrdering (type_name, constrained_type));
		baseType = constrained_type;
		// Possible representations are set up without a session.
		initPossReps ((SessionState) null);
	}
	
	
	/**
	 * Returns the type out of this type and the given one (or one of the given one's base types)
	 * that the other can be coerced to.
	 * @param type The type to coerce.
	 * @throws NotFoundException if no such type exists.
	 */
	/*package*/ AbstractDataType coerceTo (AbstractDataType type) throws NotFoundException
	{
		// Coercion is tried in both directions first, and then along the other type's chain of
		// base types, stopping at the first match.
		if (hasComponent (type.getTypeName()))
			return type;
		if (type.hasComponent (getTypeName()))
			return this;
		
		boolean match = false;
		AbstractDataType top_type = type;
		
		// The loop only walks through constrained wrappers; a base type that is not a wrapper ends
		// the walk whether or not it matched.
		while (top_type instanceof ConstrainedTypeWrapper && !match)
		{
			top_type = ((ConstrainedTypeWrapper) top_type).getBaseType();
			match = hasComponent (top_type.getTypeName());
		}
		
		if (match)
			return top_type;
		else
			//Otherwise, we cannot coerce this value.
			throw new NotFoundException();
	}
	
	
	/**
	 * Tells whether the given name is this type's name or is accepted by the base type.
	 */
	boolean hasComponent (String poss_rep_name)
	{
		if (isNamed (poss_rep_name) || baseType.hasComponent (poss_rep_name))
			return true;

		return false;
	}
	
	
	/**
	 * Returns the hash code of the base type.
	 */
	public int hashCode()
	{
		// Sharing the base type's hash keeps hashing consistent with the inherited equality.
		return baseType.hashCode();
	}
	
	
	/**
	 * Returns the kind of the base type.
	 */
	String getTypeKind()
	{
		return baseType.getTypeKind();
	}
	
	
	/**
	 * Returns the type as it has been constrained by this wrapper.
	 */
	AbstractDataType getBaseType()
	{
		return baseType;
	}
	
	
	/**
	 * Creates an ordering for objects of this type.
	 * @param type_name The name of the created data type.
	 * @param operator_type The data type that has been constrained.
	 */
	private static Ordering createOrdering (String type_name, AbstractDataType operator_type)
	{
		try
		{
			return new Ordering (new OrderingDefinition (type_name, operator_type.getOrderSpec().getImplementation()));
		}
		catch (ServerAbortException e)
		{
			// A base type without an order spec yields an unordered Ordering instead of failing.
			return new Ordering();
		}
		catch (NotFoundException e)
		{
			throw new RuntimeException (e);
		}
	}
}
