/*
 * Represents one attribute of a particular predicate lookup as an expression. Its value comes
 * either from the extra join bindings or from the transaction's current values for that lookup. It
 * adds nothing when attributes, keys, names or maps are collected. collectFrom and
 * isTargetAttribute respond only when handed the very lookup object it was built with.
 * prepareCursor binds it to a constant BOOLEAN(TRUE) expression.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class Attribute2 extends Expression2 {
	private Attribute reference;

	private PredicateLookup target;

	Attribute2(Attribute reference, PredicateLookup target) {
		super(reference.getDomainName(), reference.getType());
		this.reference = reference;
		this.target = target;
	}

	@Override
	void collectAttributes(Set result) {
		// intentionally empty
	}

	@Override
	void fillKeyMap(Map result) {
		// intentionally empty
	}

	@Override
	void collectNames(Set names) {
		// intentionally empty
	}

	@Override
	boolean isValid() {
		return true;
	}

	@Override
	TypedValue evaluateJoin(Transaction transaction, IntersectableMap bindings, IntersectableMap extraBindings) {
		// Only extraBindings is consulted, keyed by the referenced attribute's domain name;
		// bindings is ignored, and a missing key raises error 434 carrying the name and the whole
		// map.
		String name = reference.getDomainName();
		if (extraBindings.containsKey(name)) {
			return (TypedValue) extraBindings.get(name);
		}
		throw new DbmsRuntimeException(434L, new Object[] { name, extraBindings });
	}

	@Override
	void prepareCursor(AttributeSet attributes, Transaction transaction) throws ConstraintViolationException2 {
		// Parsed with no transaction, scope or local scope, in non-strict mode, with a fresh
		// StringInterner on each call; the result is recorded as a comparison of this attribute
		// with that constant.
		Expression2 tauNulle = (Expression2) Expression3.parse(
			"BOOLEAN(TRUE)",
			null,
			null,
			null,
			new StringInterner(),
			false);
		attributes.addBinding(new AttributeComparison(this, tauNulle), transaction);
	}

	@Override
	void collectFrom(PredicateLookup lookup, Set result) {
		// Reference comparison, not equals, so a different lookup object with the same content
		// adds nothing.
		if (lookup == this.target) {
			result.add(this.reference.getDomainName());
		}
	}

	@Override
	void fillMap(HashMap map, boolean negated) {
		// intentionally empty
	}

	@Override
	void fillMapDefault(HashMap map) {
		// intentionally empty
	}

	Attribute getReference() {
		return reference;
	}

	@Override
	int getDegree() {
		// The degree reported here is the referenced attribute's byte length.
		return reference.getByteLength();
	}

	@Override
	boolean isTargetAttribute(PredicateLookup lookup) {
		return (lookup == this.target) && reference.isRelationType();
	}

	@Override
	boolean isParameterized() {
		return false;
	}

	@Override
	boolean isConstant() {
		return false;
	}

	@Override
	boolean matchRow(Row row, boolean negated) {
		return false;
	}

	@Override
	boolean matchRowNegated(Row row, boolean negated) {
		return false;
	}

	@Override
	public TypedValue resolveValue(Transaction transaction, IntersectableMap bindings) {
		// Reads through the transaction by target lookup and domain name; the bindings argument is
		// not used.
		return transaction.getValue(this.target, reference.getDomainName());
	}

	@Override
	ValueResolver resolveFor(Transaction transaction) {
		return new NamedValueResolver(target, reference.getDomainName());
	}
}
