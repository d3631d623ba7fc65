/*
 * Maps each list element through an OrdinalTransformer with its 1-based position. Results are
 * gathered into a new LinkedList in source order, or into a HashSet where equal results merge.
 */
package be.LORVAFEN.util;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class OrdinalCollectionTransformer {
	
	private OrdinalTransformer ordinalTransformer;
	
	public OrdinalCollectionTransformer (final OrdinalTransformer aOrdinalTransformer) {
		ordinalTransformer = aOrdinalTransformer;
	}
	
	public List transformToList (final List aSource) {
		final LinkedList ret = new LinkedList();
		int ordinal = 0;
		for (final Object obj: aSource) {
			// Pre-increment gives the first element ordinal 1.
			ret.addLast (ordinalTransformer.transform (obj, ++ordinal));
		}
		return ret;
	}
	
	public Set transformToSet (final List aSource) {
		final Set ret = new HashSet();
		int ordinal = 0;
		for (final Object obj: aSource) {
			ret.add (ordinalTransformer.transform (obj, ++ordinal));
		}
		return ret;
	}

}
