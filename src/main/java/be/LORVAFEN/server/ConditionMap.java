/*
 * Keeps, per attribute name, a list of constraints in a TreeMap sorted by name, and prunes each
 * list of constraints that another one makes redundant. addCondition compares a new constraint
 * with the stored ones through checkImplication: a stored constraint that implies the new one
 * causes the new one to be dropped, and stored constraints implied by the new one are removed.
 * Restrictive (positive) and non-restrictive (negative) constraints drive getPositiveNames,
 * getNegativeNames and evaluate. intersect, minus and union build new maps with copied lists, and
 * the hash code is cached after its first computation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.MyMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

// maps each NameIdentifier to the list of conditions on it
final class ConditionMap {
	/**
	 * Key NameIdentifier, value LinkedList of Constraint; sorted keys give a fixed iteration
	 * order.
	 */
	private TreeMap conditions;
	/**
	 * Integer.MIN_VALUE marks the hash as not yet computed; a map whose real hash equals MIN_VALUE
	 * is recomputed on every call.
	 */
	private int cachedHashCode;

	ConditionMap() {
		this.conditions = new TreeMap();
		this.cachedHashCode = Integer.MIN_VALUE;
	}

	private ConditionMap(Map conditions) {
		this.conditions = new TreeMap();
		for (Iterator i = conditions.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry)i.next();
			// Each list is copied, so changes to the new map leave the source lists untouched; the
			// constraint objects themselves are shared.
			this.conditions.put((NameIdentifier)entry.getKey(), new LinkedList((Collection)entry.getValue()));
		}
		this.cachedHashCode = Integer.MIN_VALUE;
	}
	
	// A condition attributename=variable is added for each attribute name in attributeNames, the variable name being based on the prefix 
	@Deprecated
	ConditionMap(Set attributeNames, ExpressionContext alphoraContext, Transaction context, String prefix) {
		this.conditions = new TreeMap();
		for (Iterator i = attributeNames.iterator(); i.hasNext();) {
			try {
				String attributeName = (String)i.next();
				// For example, prefix "X" and attribute "A" give the variable "__CXA".
				String variableName = "__C" + prefix + attributeName; //$NON-NLS-1$
				addCondition(new EqualityComparison(new AttributeExpression(attributeName, alphoraContext, context), new VariableReference(variableName, alphoraContext.getTypeOf(NameIdentifier.get(attributeName), context), variableName)), context);
			} catch (ServerException e) {
				throw new InternalErrorException(e);
			}
		}
		this.cachedHashCode = Integer.MIN_VALUE;
	}

	// A condition attributename=variable is added for each NameIdentifier in attributeNames, the variable name being based on the prefix 
	ConditionMap(String prefix, Set attributeNames, ExpressionContext alphoraContext, Transaction context) {
		this.conditions = new TreeMap();
		for (Iterator i = attributeNames.iterator(); i.hasNext();) {
			try {
				NameIdentifier attributeName = (NameIdentifier)i.next();
				String attributeNameString = attributeName.getString();
				String variableName = "__C" + prefix + attributeNameString; //$NON-NLS-1$
				addCondition(new EqualityComparison(new AttributeExpression(attributeNameString, alphoraContext, context), new VariableReference(variableName, alphoraContext.getTypeOf(attributeName, context), variableName)), context);
			} catch (ServerException e) {
				throw new InternalErrorException(e);
			}
		}
		this.cachedHashCode = Integer.MIN_VALUE;
	}

	void addAll(ConditionMap conditionsShell, Transaction context) throws ServerException {
		for (Iterator i = conditionsShell.conditions.values().iterator(); i.hasNext();) {
			for (Iterator j = ((LinkedList)i.next()).iterator(); j.hasNext();) {
				Constraint condition = (Constraint)j.next();
				addCondition(condition, context);
			}
		}
	}

	void addCondition(Constraint condition, Transaction context) throws ServerException {
		NameIdentifier possibleName = condition.getNameIdentifier();
		if (conditions.containsKey(possibleName)) {
			LinkedList conditionsList = (LinkedList)conditions.get(possibleName);
			boolean implication = false;
			// The scan stops at the first stored constraint that implies the new one, so stored
			// constraints after it are not compared.
			for (Iterator j = conditionsList.iterator(); j.hasNext() && !implication;) {
				Constraint storedCondition = (Constraint)j.next();
				try {
					ImplicationResult result = storedCondition.checkImplication(condition, context);
					if (result == ImplicationResult.IMPLIES_TRIVIALLY) {
						implication = true;
					}
					if (result == ImplicationResult.IMPLIED_TRIVIALLY) {
						// Removal goes through the iterator so the scan can continue without a
						// ConcurrentModificationException.
						j.remove(); // eliminate the stored condition from the condition list
					}
				} catch (CommandAbortedException e) {/**implies nothing to us*/}
			}
			if (!implication) {
				conditionsList.addLast(condition);
			}
		} else {
			// First constraint for this name, so there is nothing to compare against.
			LinkedList newConditionsList = new LinkedList();
			conditions.put(possibleName, newConditionsList);
			newConditionsList.addLast(condition);
		}
	}
	
	HashSet getPositiveNames() {
		HashSet positiveNames = new HashSet();
		for (Iterator i = conditions.values().iterator(); i.hasNext();) {
			for (Iterator j = ((LinkedList)i.next()).iterator(); j.hasNext();) {
				Constraint condition = (Constraint)j.next();
				if (condition.isRestrictive()) {
		  			positiveNames.add(condition.getNameIdentifier());
		  		}
			}
		}
		return positiveNames;
	}
	
	HashSet getNegativeNames() {
		HashSet negativeNames = new HashSet();
		for (Iterator i = conditions.values().iterator(); i.hasNext();) {
			for (Iterator j = ((LinkedList)i.next()).iterator(); j.hasNext();) {
				Constraint condition = (Constraint)j.next();
				if (!condition.isRestrictive()) {
		  			negativeNames.add(condition.getNameIdentifier());
		  		}
			}
		}
		return negativeNames;
	}

	Map getConditions(){
		return conditions;
	}
  
	ConditionMap intersect(Set names) {
		// The result is built by the private constructor, which copies each list.
		return new ConditionMap(MyMap.intersect(conditions, names));
	}

	ConditionMap minus(Set names) {
		return new ConditionMap(MyMap.minus(conditions, names));
	}

	ConditionMap complementConditions(Transaction context) {
		// build a map holding the complement of each condition
		ConditionMap inverse = new ConditionMap();
		for (Iterator i = conditions.values().iterator(); i.hasNext();) {
			for (Iterator j = ((LinkedList)i.next()).iterator(); j.hasNext();) {
				try {
					// Complements are added through addCondition, so they are pruned against each
					// other just like new constraints.
					inverse.addCondition(((Constraint)j.next()).getComplement(), context);
				} catch (ServerException e) {
					// A ServerException here is rethrown unchecked, with no message or cause.
					throw new RuntimeException();
				}
			}
		}
		return inverse;
	}	

	/**
	 * Every constraint must hold; a map with no constraints matches any tuple.
	 */
	boolean matches(TupleBuffer tuple, Transaction context, Map params) {
		for (Iterator i = conditions.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry)i.next();
			for (Iterator j = ((LinkedList)entry.getValue()).iterator(); j.hasNext();) { // look for a single condition which is false
				Constraint condition = (Constraint)j.next();
				if (!condition.isSatisfiedBy(tuple, context, params)) {
					return false;
				}
	  		}
		}
		return true;
	}
	
	ConditionMap union(ConditionMap conditionsShell, Transaction context) throws ServerException {
		// The copy leaves this map unchanged, and adding through addAll applies implication
		// pruning to the other map's constraints.
		ConditionMap result = new ConditionMap(conditions);
		result.addAll(conditionsShell, context);
		return result;
	}

	public boolean equals(Object o) {
		if (o instanceof ConditionMap) {
			return sameAs((ConditionMap)o);
		} else {
			return false;
		}
	}

	// same hash code and same conditions
	boolean sameAs(ConditionMap b) {
		// Hash codes are compared first as a quick reject; equal hashes still require equal
		// condition maps.
		if (b.hashCode() != hashCode()) return false;
		if (b.conditions.equals(conditions)) {
			return true;
		} else {
			return false;
		}
	}

	public int hashCode() {
		if (cachedHashCode == Integer.MIN_VALUE) {
			// Computed once and stored; later calls return the stored value.
			return (cachedHashCode = conditions.hashCode()); 
		}
		return cachedHashCode;
	}

	public String toString() {
		return super.toString() + " : " + conditions.toString(); //$NON-NLS-1$
	}
	
	// evaluate all the positive bindings in the map (skip negative bindings)
	Map evaluate(Transaction context, Map parameters) {
		HashMap result = new HashMap();
		for (Iterator i = conditions.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry)i.next(); 
			for (Iterator j = ((LinkedList)entry.getValue()).iterator(); j.hasNext();) {
				Constraint condition = (Constraint) j.next();
				if (condition.isRestrictive()) {
					// If a name has several restrictive constraints, the last one's evaluated
					// value is the one kept in the result.
					result.put((NameIdentifier)entry.getKey(), condition.getEvaluator(context).evaluate(context, parameters));
				}
			}
		}
		return result;
	}
}
