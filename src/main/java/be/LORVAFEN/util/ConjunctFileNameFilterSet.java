package be.LORVAFEN.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Set of FilenameFilters that accepts a file only if all filters accept it.
 */

public class ConjunctFileNameFilterSet
implements FilenameFilter {
	/**
	 * Held as given, not copied; for the varargs constructor, Arrays.asList is a view over the
	 * passed array.
	 */
	@SuppressWarnings("unchecked")
	private Collection filters;
	
	/**
	 * Creates a Filter from a collection of filters.
	 * @param _filters Collection of FilenameFilters.
	 */
	@SuppressWarnings("unchecked")
	public ConjunctFileNameFilterSet(Collection _filters) {
		filters = _filters;
	}
	
	/**
	 * Creates a filter from an array of filters.
	 * @param filters FilenameFilters
	 */
	public ConjunctFileNameFilterSet(FilenameFilter...filters) {
		this.filters = Arrays.asList(filters);
	}
	
	/* (non-Javadoc)
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	@Override
	public boolean accept(File dir, String name) {
		boolean acc = true;
		Iterator i = filters.iterator();
		
		while (i.hasNext() && acc)
			acc &= ((FilenameFilter)i.next()).accept(dir, name);
		
		return acc;
	}
}
