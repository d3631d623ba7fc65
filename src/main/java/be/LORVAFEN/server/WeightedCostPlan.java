/*
 * Holds a candidate plan's sources, attributes and cost bounds; estimateCost scales the width of
 * the bound range by the first source's relvar size and adds that source's page count.
 */
package be.LORVAFEN.server;

import java.util.LinkedList;
import java.util.Set;

/**WeightedCostPlan is a data structure used to determine planning behavior
*
*/
final class WeightedCostPlan {
	private final Set attributes;
	private final double lowerBound;
	private final LinkedList sources;
	private final double upperBound;

	WeightedCostPlan(LinkedList sources, Set attributes, double upperBound, double lowerBound) {
		this.sources = sources;
		this.attributes = attributes;
		this.upperBound = upperBound;
		this.lowerBound = lowerBound;
	}

	final Set getAttributes() {
		return attributes;
	}

	final LinkedList getSources() {
		return sources;
	}

	double estimateCost(Transaction context) {
		// For example, upper 0.5, lower 0.1, size 1000 and 20 pages give 0.4 × 1000 + 20 = 420.
		// The first source must be a PagedRelvarStore, and an empty list throws
		// NoSuchElementException.
		return (upperBound - lowerBound) * ((PagedRelvarStore)sources.getFirst()).getRelvar().estimatedSize(context) 
			+ ((PagedRelvarStore)sources.getFirst()).getPageCount();
	}

	final double getUpperBound() {
		return upperBound;
	}
}
