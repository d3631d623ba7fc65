/*
 * Builds a value of a type from its possible-representation components. Each supplied component
 * text becomes either a constant raw value or a sub-expression. When no sub-expression remains,
 * the whole value is composed once at construction, stored in constantValue, and the component
 * maps are set to null. isConstant just tests constantValue, and the other methods check it before
 * touching the maps, since in constant mode those maps are null. Evaluation merges the constant
 * components with the resolved sub-expression values and asks the possRep to compose the value.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class PossRepSelector extends Expression2 {
	private PossRepImplementation possRep;

	/**
	 * Maps a component name to its non-constant sub-expression; null in constant mode.
	 */
	private HashMap componentExpressions = new HashMap();

	/**
	 * Maps a component name to a raw value (the value inside a TypedValue, not the TypedValue
	 * itself); null in constant mode.
	 */
	private HashMap constantComponents = new HashMap();

	/**
	 * Maps a component name to its resolved type; null in constant mode.
	 */
	private HashMap componentTypes = new HashMap();

	/**
	 * Non-null exactly when the selector is constant.
	 */
	private TypedValue constantValue;

	PossRepSelector(
		Map components,
		String name,
		AbstractDataType type,
		PossRepImplementation possRep,
		Scope scope,
		Transaction transaction,
		IntersectableHashMap localScope,
		NameResolver nameResolver,
		boolean strict) {
		super(name, type);
		this.possRep = possRep;
		Map componentTypeNames = possRep.getComponentNameMap();
		// Walks the components the possRep declares, not the supplied map, so supplied names it
		// does not declare are ignored and declared components with no supplied text are left out
		// of every map.
		for (Iterator entries = componentTypeNames.entrySet().iterator(); entries.hasNext();) {
			Map.Entry entry = (Map.Entry) entries.next();
			String componentName = (String) entry.getKey();
			String componentTypeName = (String) entry.getValue();
			AbstractDataType componentType = ServerEngine.resolveType(componentTypeName, transaction);
			String assignedValue = (String) components.get(componentName);
			if (assignedValue != null) {
				// Text containing '(' is parsed as a nested expression, for example "POINT(1,2)";
				// other text is tried first as a name in scope and then as a literal of the
				// component type.
				int parenIndex = assignedValue.indexOf('(');
				if (parenIndex >= 0) {
					Expression2 parsed = (Expression2) Expression3.parse(assignedValue, transaction, scope, localScope, nameResolver, strict);
					// The parsed expression's type must have a component named by this component's
					// type name, otherwise error 430 is raised with the text and type.
					if (parsed.getScope().hasComponent(componentTypeName)) {
						if (parsed.isConstant()) {
							// A constant sub-expression is evaluated immediately with null
							// transaction and bindings, and only its raw value is kept.
							this.constantComponents
								.put(componentName, parsed.resolveValue((Transaction) null, (IntersectableMap) null).getValue());
						} else {
							componentExpressions.put(componentName, parsed);
						}
						componentTypes.put(componentName, componentType);
					} else {
						throw new DbmsRuntimeException(430L, new Object[] { assignedValue, componentType });
					}
				} else {
					try {
						// With no scope there is nothing to look up, so this jumps straight to
						// literal parsing in the catch below.
						if (scope == null) {
							throw new EngineException(assignedValue);
						}
						// The name is looked up upper-cased; a match whose type lacks the
						// component also throws EngineException and so falls through to literal
						// parsing.
						Expression3 expr = scope.findExpression(assignedValue.toUpperCase());
						if (expr.getScope().hasComponent(componentTypeName)) {
							componentExpressions.put(componentName, (Expression2) expr);
							componentTypes.put(componentName, componentType);
						} else {
							throw new EngineException(assignedValue);
						}
					} catch (EngineException exc) {
						try {
							// Literal text is parsed by the component type; if it is not valid
							// there either, error 430 is raised.
							TypedValue parsed = componentType.parseExternalValue(new String(assignedValue));
							this.constantComponents.put(componentName, parsed.getValue());
							componentTypes.put(componentName, componentType);

						} catch (InvalidValueException exc2) {
							throw new DbmsRuntimeException(430L, new Object[] { assignedValue, componentType });
						}
					}
				}
			}
		}
		// When every supplied component turned out constant, or none was supplied, the value is
		// composed now. resolveValue must run before the maps are nulled because it reads
		// constantComponents, and it does not short-circuit because constantValue is still null.
		if (componentExpressions.size() < 1) {
			constantValue = resolveValue((Transaction) null, (IntersectableMap) null);
			this.constantComponents = null;
			this.componentExpressions = null;
			this.componentTypes = null;
		}
	}

	/**
	 * Parses the entire selector text as an external value of the type, so a selector built this
	 * way is always constant.
	 */
	PossRepSelector(String selectorName, String name, AbstractDataType type) {
		super(name, type);
		try {
			constantValue = type.parseExternalValue(selectorName);
			constantComponents = null;
			componentExpressions = null;
			componentTypes = null;
		} catch (InvalidValueException exc) {
			throw new DbmsRuntimeException(430L, new Object[] { selectorName, type });
		}
	}

	@Override
	void collectAttributes(Set result) {
		// first check if this selector is a constant ; in that
		// case just return, because we're not interested in any
		// attributes
		if (!isConstant()) {
			for (Iterator values = componentExpressions.values().iterator(); values.hasNext();) {
				Expression2 e = (Expression2) values.next();
				e.collectAttributes(result);
			}
		}
	}

	@Override
	void fillKeyMap(Map result) {
		// first check if this selector is a constant ; in that
		// case just return, because we're not interested in any
		// attributes
		if (!isConstant()) {
			for (Iterator values = componentExpressions.values().iterator(); values.hasNext();) {
				Expression3 e = (Expression3) values.next();
				e.fillKeyMap(result);
			}
		}
	}

	@Override
	void collectNames(Set names) {
		// Adds the domain name of the selector's own type, not any component names, and does so in
		// constant mode as well.
		names.add(this.getScope().getDomainName());
	}

	@Override
	boolean isValid() {
		// first check if this selector is a constant ; in that
		// case just return, because we're not interested in any
		// attributes
		if (!isConstant()) {
			// True as soon as any component expression is valid; a constant selector reports
			// false.
			for (Iterator values = componentExpressions.values().iterator(); values.hasNext();) {
				Expression2 e = (Expression2) values.next();
				if (e.isValid()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when any component expression refers to at least one attribute, as reported by its
	 * collectAttributes.
	 */
	boolean hasNonEmptyComponent() {
		// first check if this selector is a constant ; in that
		// case just return, because we're not interested in any
		// attributes
		if (!isConstant()) {
			for (Iterator values = componentExpressions.values().iterator(); values.hasNext();) {
				Expression2 e = (Expression2) values.next();
				Set names = new HashSet();
				e.collectAttributes(names);
				if (names.size() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	TypedValue evaluateJoin(Transaction transaction, IntersectableMap bindings, IntersectableMap extraBindings) {
		if (this.isConstant()) {
			return this.constantValue;
		}
		// create a substitution list for all expressions, resolve them, then compose the
		// selector
		HashMap substitutions = this.isConstant() ? this.constantComponents : new HashMap(this.constantComponents);
		for (Iterator entries = componentExpressions.entrySet().iterator(); entries.hasNext();) {
			Map.Entry entry = (Map.Entry) entries.next();
			String componentName = (String) entry.getKey();
			Expression2 expr = (Expression2) entry.getValue();
			TypedValue value = expr.evaluateJoin(transaction, bindings, extraBindings);
			// A sub-expression value overwrites a constant entry of the same name, and only raw
			// values are passed on.
			substitutions.put(componentName, value.getValue());
		}
		AbstractDataType type = getScope();
		// The components are composed within the type's maximum size.
		return new TypedValue(type, possRep.valueFromComponentValues(substitutions, type.getMaxSize()));
	}

	@Override
	void prepareCursor(AttributeSet attributes, Transaction transaction) {
	}

	@Override
	void collectFrom(PredicateLookup lookup, Set result) {
		if (!isConstant()) {
			for (Iterator components = componentExpressions.values().iterator(); components.hasNext();) {
				Expression2 expr = (Expression2) components.next();
				expr.collectFrom(lookup, result);
			}
		}
	}

	@Override
	void fillMap(HashMap map, boolean negated) {
		// intentionally empty
	}

	@Override
	void fillMapDefault(HashMap map) {
		if (!isConstant()) {
			for (Iterator components = componentExpressions.values().iterator(); components.hasNext();) {
				Expression3 expr = (Expression3) components.next();
				expr.fillMapDefault(map);
			}
		}
	}

	@Override
	int getDegree() {
		// The degree is the type's physical size at its maximum size.
		return this.getScope().getPhysicalSize(this.getScope().getMaxSize());
	}

	@Override
	boolean isTargetAttribute(PredicateLookup lookup) {
		// special case: if this selector is a scope for an operator,
		// then it is the target if any of its components are an
		// attribute of the lookup, otherwise we treat this selector
		// as any other, and see if any of its components are the
		// target attribute
		if (this.getScope() instanceof OperatorDescriptor) {
			HashSet proxy = new HashSet();
			collectFrom(lookup, proxy);
			if (proxy.size() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			if (!isConstant()) {
				boolean result = false;
				for (Iterator components = componentExpressions.values().iterator(); !result && components.hasNext();) {
					Expression2 expr = (Expression2) components.next();
					result = expr.isTargetAttribute(lookup);
				}
				return result;
			} else {
				return false;
			}
		}
	}

	@Override
	boolean isParameterized() {
		if (!isConstant()) {
			for (Iterator components = componentExpressions.values().iterator(); components.hasNext();) {
				Expression3 expr = (Expression3) components.next();
				if (expr.isParameterized()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	boolean isConstant() {
		if (constantValue != null) {
			return true;
		}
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
		if (this.isConstant()) {
			return constantValue;
		}
		// create a substitution list for all expressions, resolve them, then compose the
		// selector
		HashMap substitutions = new HashMap(this.constantComponents);
		for (Iterator entries = componentExpressions.entrySet().iterator(); entries.hasNext();) {
			Map.Entry entry = (Map.Entry) entries.next();
			String componentName = (String) entry.getKey();
			Expression2 expr = (Expression2) entry.getValue();
			TypedValue value = expr.resolveValue(transaction, bindings);
			substitutions.put(componentName, value.getValue());
		}
		AbstractDataType type = getScope();
		return new TypedValue(type, possRep.valueFromComponentValues(substitutions, type.getMaxSize()));
	}

	@Override
	ValueResolver resolveFor(Transaction transaction) {
		// A constant selector yields a fixed provider. Otherwise one resolver is captured per
		// component expression, and the constant components map itself is handed over together
		// with them.
		if (isConstant()) {
			return new ConstantValueProvider(constantValue);
		}
		Map components = new HashMap();
		for (Iterator entries = componentExpressions.entrySet().iterator(); entries.hasNext();) {
			Map.Entry entry = (Map.Entry) entries.next();
			String componentName = (String) entry.getKey();
			Expression2 expr = (Expression2) entry.getValue();
			ValueResolver capture = expr.resolveFor(transaction);
			components.put(componentName, capture);
		}
		return new ComponentValueExpression(constantComponents, components, possRep, getScope());
	}
}
