/*
 * Turns each tuple of a relation into an AddRelvarAttributeAction built from its RELVARNAME and
 * ATTRIBUTENAME values, and returns the actions as a set.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;

import java.util.HashSet;
import java.util.Set;

final class AddRelvarAttributeCollector extends TupleSetExtractor
{
	@Override
	Set buildActions(final Relation r, final ActionContext context)
	{
		final HashSet result = new HashSet();
		for (final Tuple t: r)
		{			
			// Each tuple must be a Tuple2; an empty relation yields an empty set.
			final TypedValue relvarName = ((Tuple2) t).attributeValue("RELVARNAME");
			final TypedValue attributeName = ((Tuple2) t).attributeValue("ATTRIBUTENAME");
			result.add(new AddRelvarAttributeAction(relvarName, attributeName));
		}
		return result;
	}			
}
