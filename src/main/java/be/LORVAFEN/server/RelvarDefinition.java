package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;

/**
 * Represents the pieces of information relevant to defining a relvar in catalog.
 */
final class RelvarDefinition {

	/**
	 * May be null; isConsistent treats null like empty access.
	 */
	private AccessGrant preCondition;

	private final Heading heading;

	private AccessGrant postCondition;

	private final NameIdentifier relvarName;

	RelvarDefinition(NameIdentifier a_name, Heading a_heading, AccessGrant a_preCondition, AccessGrant a_postCondition) {
		relvarName = a_name;
		heading = a_heading;
		preCondition = a_preCondition;
		postCondition = a_postCondition;
	}

	final AccessGrant getPreCondition() {
		return preCondition;
	}

	/**
	 * Return the Heading.
	 * 
	 * @return Heading the internal heading object.
	 */
	final Heading getHeading() {
		return heading;
	}

	final AccessGrant getPostCondition() {
		return postCondition;
	}

	/**
	 * @return the relvar name
	 */
	final NameIdentifier getRelvarName() {
		return relvarName;
	}

	/**
	 * Check the internal state for consistency with other elements.
	 * 
	 * @return false if a present pre- or postcondition is not empty access.
	 */
	final boolean isConsistent() {
		// Any non-empty pre- or postcondition makes the definition inconsistent.
		if ((postCondition != null && !postCondition.isEmptyAccess())
			|| (preCondition != null && !preCondition.isEmptyAccess())) {
			return false;
		}
		return true;
	}
}
