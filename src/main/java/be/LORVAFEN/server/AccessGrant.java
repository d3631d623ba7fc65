/*
 * Keeps two tuple collections for one heading, the subject part and the bypassing part, and a
 * lazily built union of both. The bypassing part is kept disjoint from the subject part: whenever
 * either side is set, the subject tuples are subtracted from the bypassing tuples. When the
 * heading has interval-typed attributes, the difference and the union use range-aware operators
 * that also pack the result; otherwise they are plain set operations. getByPart picks the
 * bypassing part, the subject part or the union from a PropagationMode.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.MINUSUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.MINUS_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.UNIONUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.UNION_RELATION_RELATION;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

final class AccessGrant {

	private Heading heading;
	private Collection subject;
	private Collection bypassing;
	private Collection unionCache;

	/**
	 * At least one part must be given. Empty collections passed here are stored as they are; only
	 * the setters turn an empty collection into null.
	 */
	AccessGrant(Heading heading, Collection subject, Set bypassing) {
		if (subject == null && bypassing == null)
			throw new IllegalArgumentException();
		this.heading = heading;
		this.subject = subject;
		this.bypassing = bypassing;
		recomputeDifference();
		unionCache = null;
	}

	final Heading getHeading() {
		return heading;
	}
	
	private void recomputeDifference() {
		// The difference runs only when both sides hold tuples. A difference that removes every
		// bypassing tuple leaves null, so isEmptyAccess and getUnion treat that side as absent.
		if (bypassing != null && bypassing.size() > 0 && subject != null && subject.size() > 0) {
			if (heading.hasIntervals()) {
				LinkedList nameIdentifierList = heading.getAllIntervalTypedAttributeNameIdentifiersList();
				bypassing = MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(bypassing, subject, 
						heading.getAllNonIntervalTypedAttributeNameIdentifiers(), 
						IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(heading, nameIdentifierList), 
						IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(heading, nameIdentifierList));
			} else {
				bypassing = MINUS_RELATION_RELATION.computePlainDifference(bypassing, subject);
			}
			if (bypassing.size() == 0)
				bypassing = null;
		}
	}

	Collection getBypassing() {
		return bypassing;
	}

	Collection getSubject() {
		return subject;
	}

	boolean isEmptyAccess() {
		return (bypassing == null && subject == null);
	}

	final void setBypassing(Collection bypassing) {
		// An empty collection becomes null. The difference is then recomputed, and the cached
		// union is dropped because it may no longer match either side.
		if (bypassing == null || bypassing.size() > 0) 
			this.bypassing = bypassing;
		else
			this.bypassing = null;
		recomputeDifference();
		unionCache = null;
	}

	final void setSubject(Collection subject) {
		if (subject == null || subject.size() > 0)
			this.subject = subject;
		else
			this.subject = null;
		recomputeDifference();
		unionCache = null;
	}

	/**
	 * union
	 */
	Collection getUnion() {
		// The union is built once and reused until a setter clears it. When one side is null, the
		// other side itself becomes the cache.
		if (unionCache == null) {
			if (subject == null) {
				if (bypassing == null)
					return new LinkedList();
				unionCache = bypassing;
				return unionCache;
			} 
			if (bypassing == null) {
				unionCache = subject;
				return unionCache;
			} 
			if (heading.hasIntervals()) {
				LinkedList nameIdentifierList = heading.getAllIntervalTypedAttributeNameIdentifiersList();
				unionCache = UNIONUSING_RELATION_RELATION.computeRangeUnionAndPack(bypassing, subject, 
						IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(heading, nameIdentifierList), 
						IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(heading, nameIdentifierList), 
						heading.getAllNonIntervalTypedAttributeNameIdentifiers());
			} else {
				unionCache = UNION_RELATION_RELATION.computePlainUnion(bypassing, subject);
			}
		}
		return unionCache;
	}

	@Override
	public String toString() {
		return (subject == null ? "": "SubjectToAC " + subject.size()) + (bypassing == null ? "" : "BypassingAC " + bypassing.size());
	}

	Collection getByPart(PropagationMode kind) {
		switch (kind.getNumeric()) {
			// Numeric 1 selects bypassing, 2 selects subject and 3 selects the union. A missing
			// side yields a new empty HashSet, and any other numeric value throws with the mode's
			// text.
			case 1: return bypassing == null? new HashSet(): bypassing;
			case 2: return subject == null? new HashSet(): subject;
			case 3: return getUnion();	
		}
		throw new IllegalArgumentException(kind.toString());
	}

}
