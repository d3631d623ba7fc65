/*
 * Decides whether one virtual-relvar definition is replaced by another by comparing the error
 * codes of their compiled constraints.
 */
package be.LORVAFEN.server;

import java.util.Iterator;
import java.util.Map;

final class AddVirtualRelvarAddVirtualRelvarPreferenceRegulator extends ResolutionStrategy
{
	@Override
	ReplacementPreference resolveOrdered(DependentTask first, DependentTask second, Waiter waiter)
	{
		ReplacementPreference result = ReplacementPreference.NO_PREFERENCE;   
		Map firstQueries = ((AddVirtualRelvarAction) first).getCompiledQueries();
		Map secondQueries = ((AddVirtualRelvarAction) second).getCompiledQueries();
		if (firstQueries != null && secondQueries != null)
		{
			// This removes the second action's codes from the first action's own map, which
			// changes what the first later checks. For example, {10,20} minus {20,30} leaves {10}
			// and gives NO_PREFERENCE, while {20} minus {20,30} leaves nothing and gives
			// REPLACED_BY.
			for (Iterator i = secondQueries.keySet().iterator(); i.hasNext();)
			{
				Long errorCode = (Long) i.next();
				firstQueries.remove(errorCode);	
			}
			result = firstQueries.size() < 1 ? ReplacementPreference.REPLACED_BY : ReplacementPreference.NO_PREFERENCE;
		}	
		return result;	
	}
	
	@Override
	boolean canResolveFirst(DependentTask first)
	{
		if (first instanceof AddVirtualRelvarAction)
		{
			return true;
		}
		return false;
	}
}
