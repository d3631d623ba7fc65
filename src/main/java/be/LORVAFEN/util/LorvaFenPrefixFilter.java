package be.LORVAFEN.util;

/**
 * The older name of PrefixFilter: accepts the names that start with the prefix.
 */
public class LorvaFenPrefixFilter extends PrefixFilter {

	public LorvaFenPrefixFilter(String prefix) {
		// All behaviour, including matching on the prefix, comes from PrefixFilter.
		super(prefix);
	}
}
