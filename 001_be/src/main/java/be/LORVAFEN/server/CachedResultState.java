/*
 * Holds one cached result: a row count, the typed result value, a key set, and lists of sort and
 * group keys. All are fixed at construction and returned unchanged by the getters.
 */
package be.LORVAFEN.server;

import java.util.List;
import java.util.Set;

final class CachedResultState {

	private long count;
	private TypedValue resultValue;
	private Set keySet;
	private List sortKeys;
	private List groupKeys;	

	/**
	 * The orderKey argument becomes sortKeys and the groupKey argument becomes groupKeys.
	 */
	CachedResultState(long count, TypedValue resultValue, Set keySet, List orderKey, List groupKey) {
		this.count = count;
		this.resultValue = resultValue;
		this.keySet = keySet;
		this.sortKeys = orderKey;
		this.groupKeys = groupKey;
	}

	final List getSortKeys() {
		return sortKeys;
	}

	final List getGroupKeys() {
		return groupKeys;
	}
	
	final Set getKeySet() {
		return this.keySet;
	}

	final long getCount() {
		return this.count;
	}

	final TypedValue getResultValue() {
		return this.resultValue;
	}
}
