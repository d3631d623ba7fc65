package be.LORVAFEN.server;

import be.LORVAFEN.client.TupleContainer;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Copies the tuples of the source's relation, collected by the key of its heading,
 * into a new relation with the same heading.
 */
class DistinctTupleSource extends Operator2
{
	private Operator2 source;
	
	
	/**
	 * Creates a new DistinctTupleSource object.
	 */
	DistinctTupleSource (Operator2 source)
	{
		this.source = source;
	}
	
	
	public Table evaluate (SessionState session, IntersectableMap actual_parameters, IntersectableMap bindings)
	{
		final Relation srcopearnd = (Relation) source.evaluate (session, actual_parameters, bindings);
		
		//Collect the source's tuples by the key of its heading.
		final KeyIndex heading = (KeyIndex) srcopearnd.getHeading();
		final Relation resultop = new Relation (heading);
		// Tuples are grouped by the heading's key, so duplicates under the same key become a
		// single map entry.
		final Map sortedmap = srcopearnd.getTuplesByKey (heading.getKey());
		final Collection tuples = sortedmap.values();
		final Iterator iter = tuples.iterator();
		
		while ( iter.hasNext() )
		{
			TupleContainer one_tuple = (TupleContainer) iter.next();
			
			// The heading check is skipped because the result uses the source's own heading.
			resultop.addTuplesWithoutHeadingCheck (one_tuple);
		}		
		
		return resultop;
	}
	
	public long getCount()
	{
		// The count is the source's count, taken before duplicates are removed.
		return source.getCount();
	}
}
