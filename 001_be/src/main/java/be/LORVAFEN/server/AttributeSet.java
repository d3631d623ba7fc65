/*
 * Holds, for each attribute name, a list of Comparison bindings, and merges each new binding
 * against the bindings already held for that name. addBinding is the path by which bindings enter
 * a set; addAll, union, rename and the naming constructor all go through it. intersectWith and
 * subtract build new sets over a subset of names, with copied lists. matchesTuple accepts a tuple
 * only if every held binding matches it.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class AttributeSet
{
	/**
	 * Attribute name mapped to a LinkedList of Comparison bindings on that attribute.
	 */
	private IntersectableHashMap entries;
	/**
	 * Integer.MIN_VALUE marks the hash as not yet computed; after the first hashCode call the
	 * stored value is reused.
	 */
	private int cachedHash = Integer.MIN_VALUE;

	AttributeSet()
	{
		this.entries = new IntersectableHashMap();
	}

	/**
	 * The map is new and each list is copied into a new LinkedList, so later additions to this set
	 * do not reach the source lists.
	 */
	private AttributeSet(IntersectableHashMap hash)
	{
		this.entries = new IntersectableHashMap();
		Iterator iterator = hash.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry entry = (Map.Entry) iterator.next();
			this.entries.put((String)entry.getKey(), new LinkedList((Collection)entry.getValue()));
		}
	}

	/**
	 * Binds each named attribute to a column reference named "__C" plus the name, so AGE gets
	 * "__CAGE"; a ConstraintViolationException2 here becomes InternalStateException.
	 */
	AttributeSet(Set names, PredicateLookup predicate, Transaction transaction)
	{
		Heading2 heading = predicate.getHeading();
		this.entries = new IntersectableHashMap();
		Iterator iterator = names.iterator();
		while (iterator.hasNext())
		{
			String attributeName = (String) iterator.next();
			Attribute attribute = heading.getAttribute(attributeName);
			try
			{
				String name = "__C" + attributeName;
				this.addBinding(new AttributeComparison(new Attribute2(attribute, predicate), new ColumnReference(name, attribute.getType(), name)), transaction);
			}
			catch(ConstraintViolationException2 cve)
			{
				throw new InternalStateException();
			}
		}
	}

	void addAll(AttributeSet constraints, Transaction transaction) throws ConstraintViolationException2
	{
		Iterator reference;
		reference = constraints.entries.entrySet().iterator();
		while (reference.hasNext())
		{
			Iterator iterator = ((LinkedList)((Map.Entry)reference.next()).getValue()).iterator();
			while (iterator.hasNext())
				this.addBinding((Comparison) iterator.next(), transaction);
		}
	}

	/**
	 * For a name already held, the new binding is checked against each held one: IMPLIES_TRIVIALLY
	 * from a held binding stops the scan and discards the new one, IMPLIED_TRIVIALLY removes the
	 * held one, and ComparisonFailedException leaves the pair as it is. Unless discarded, the new
	 * binding is appended.
	 */
	void addBinding(Comparison binding, Transaction transaction) throws ConstraintViolationException2
	{
		String name = binding.getAttributeName();
		if (this.entries.containsKey(name))
		{
			LinkedList list = (LinkedList) this.entries.get(name);
			Iterator iterator = list.iterator();
			Comparison ownBinding;
			Result result;
			boolean manualAddition = false;
			while (iterator.hasNext() && manualAddition == false)
			{
				ownBinding = (Comparison) iterator.next();
				try
				{
					result = ownBinding.evaluateAgainst(binding, transaction);
					if (result == Result.IMPLIES_TRIVIALLY)
						manualAddition = true;
					if (result == Result.IMPLIED_TRIVIALLY)
						iterator.remove();
				}
				catch (ComparisonFailedException e)
				{
				}
			}
			if (!manualAddition)
				list.addLast(binding);
		}
		else
		{
			LinkedList list = new LinkedList();
			this.entries.put(name, list);
			list.addLast(binding);
		}
	}

	/**
	 * Collects names having at least one negated comparison; a name can also appear in
	 * getOptionalNames.
	 */
	Set getRequiredNames()
	{
		HashSet requirements = new HashSet();
		Iterator iterator = this.entries.values().iterator();
		while (iterator.hasNext())
		{
			Iterator iterator2 = ((LinkedList) iterator.next()).iterator();
			while (iterator2.hasNext())
			{
				Comparison comparison = (Comparison) iterator2.next();
				if (comparison.isNegated())
					requirements.add(comparison.getAttributeName());
			}
		}
		return requirements;
	}

	/**
	 * Collects names having at least one comparison that is not negated.
	 */
	Set getOptionalNames()
	{
		HashSet optional = new HashSet();
		Iterator iterator = this.entries.values().iterator();
		while (iterator.hasNext())
		{
			Iterator iterator2 = ((LinkedList) iterator.next()).iterator();
			while (iterator2.hasNext())
			{
				Comparison comparison = (Comparison) iterator2.next();
				if (!comparison.isNegated())
					optional.add(comparison.getAttributeName());
			}
		}
		return optional;
	}

	IntersectableHashMap getEntries()
	{
		// Returns the live map, so changes through it affect this set and are not reflected in an
		// already cached hash.
		return this.entries;
	}

	AttributeSet intersectWith(Set restrictions)
	{
		return new AttributeSet((IntersectableHashMap) this.entries.intersect(restrictions));
	}

	AttributeSet subtract(Set commons)
	{
		return new AttributeSet((IntersectableHashMap) this.entries.minus(commons));
	}

	/**
	 * Builds a new set from the negation of every comparison, merged through addBinding; a
	 * ConstraintViolationException2 here becomes a RuntimeException.
	 */
	AttributeSet rename(Transaction transaction)
	{
		AttributeSet constraints = new AttributeSet();
		Iterator iterator = this.entries.values().iterator();
		while (iterator.hasNext())
		{
			Iterator iterator2 = ((LinkedList) iterator.next()).iterator();
			while (iterator2.hasNext())
			{
				Comparison comparison = (Comparison) iterator2.next();
				try
				{
					constraints.addBinding(comparison.negate(), transaction);
				}
				catch (ConstraintViolationException2 e)
				{
					throw new RuntimeException();
				}
			}
		}
		return constraints;
	}

	/**
	 * Stops at the first comparison that fails; an empty set matches every tuple. The last
	 * argument to matches is null.
	 */
	boolean matchesTuple(Tuple2 tuple, Transaction transaction, IntersectableMap elements)
	{
		Iterator iterator = this.entries.entrySet().iterator();
		Iterator iterator2;
		boolean isValid = true;
		while (iterator.hasNext() && isValid)
		{
			iterator2 = ((LinkedList) ((Map.Entry) iterator.next()).getValue()).iterator();
			boolean isInvalid = false;
			while (iterator2.hasNext() && !isInvalid)
				isInvalid = ((Comparison) iterator2.next()).matches(tuple, transaction, elements, null) == false;
			if (isInvalid)
				isValid = false;
		}
		return isValid;
	}

	AttributeSet union(AttributeSet other, Transaction transaction) throws ConstraintViolationException2
	{
		// Copies this set before adding, so neither this set nor other is changed.
		AttributeSet set = new AttributeSet(new IntersectableHashMap(this.entries));
		set.addAll(other, transaction);
		return set;
	}

	public boolean equals(Object other)
	{
		// The cached hashes are compared first, to reject most unequal sets before the maps are
		// compared.
		return other instanceof AttributeSet && ((AttributeSet)other).hashCode() == this.hashCode() && ((AttributeSet)other).entries.equals(this.entries);
	}

	public int hashCode()
	{
		int hash;
		if (this.cachedHash == Integer.MIN_VALUE)
			hash = this.cachedHash = this.entries.hashCode();
		else
			hash = this.cachedHash;
		return hash;
	}

	public String toString()
	{
		return super.toString() + " : " + this.entries.toString();
	}
}
