/*
 * Holds the heading, predicate text and key specifications of a relational operator's result; all
 * three are set once in the constructor, and the class has no setters.
 */
package be.LORVAFEN.typeimplementations;

import java.util.Collection;

public abstract class RelationalOperatorInvocationResultDetails {
	
	private Heading heading;
	private Collection keySpecifications;
	private String predicate;

	protected RelationalOperatorInvocationResultDetails(Heading h, String p, Collection k) {
		this.heading = h;
		this.predicate = p;
		this.keySpecifications = k;
	}

	public final Heading getHeading() {
		return heading;
	}

	public final Collection getKeySpecifications() {
		return keySpecifications;
	}

	public final String getPredicate() {
		return predicate;
	}
}
