/*
 * Builds a type implementation that wraps each possible representation of an underlying type in a
 * ConstrainedPossRepImplementation carrying an extra constraint. Possrep lookups are then answered
 * from those wrappers. The constructor builds the wrapped set, a component-name index and the
 * default possrep once, and later calls only read them.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.ConstrainedTypeImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlySet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class PossrepConstrainedType extends ConstrainedTypeImplementation {
	
	PossrepConstrainedType(NameIdentifier name, AbstractTypeImplementation_V0105 arep, BaseExpression innerConstraint) {
		super(name, arep);
		Set possreps = new HashSet();
		PossRepImplementation defaultPossrep = arep.getDefaultPossrepImplementation();
		for (final Iterator possrepIt = arep.getPossrepImplementations().iterator(); possrepIt.hasNext();) {
			final PossRepImplementation curImplementation = (PossRepImplementation)possrepIt.next();
			final ConstrainedPossRepImplementation curPossrep =
				new ConstrainedPossRepImplementation(innerConstraint, curImplementation, name);
			possreps.add(curPossrep);
			// The default is matched by reference identity against the underlying type's default
			// possrep, not by equals.
			if (curImplementation == defaultPossrep) {
				this.defaultPossrep = curPossrep;
			}
			// Each component name maps to the wrapper that declares it. If two possreps share a
			// component name, the one iterated later overwrites the earlier entry.
			for (final Iterator componentNameIt = curPossrep.getComponentNameMap().keySet().iterator();
			componentNameIt.hasNext();) {
				this.componentToPossrep.put(componentNameIt.next(), curPossrep);
			}
		}
		this.possrepSet = new MyReadOnlySet(possreps);
	}
	
	/**
	 * A candidate is checked only against the default possrep's constraint, not against every
	 * possrep.
	 */
	boolean isValid(ValueBuffer candidateValue) {
		return this.defaultPossrep.satisfiesConstraint(candidateValue);
	}
	
	@Override
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this.defaultPossrep;
	}
	
	@Override
	public PossRepImplementation getPossrepImplementation(String componentName) {
		// Unknown component names raise IllegalArgumentException naming the component and this
		// class, instead of returning null.
		PossRepImplementation result = (PossRepImplementation)componentToPossrep.get(componentName);
		if (result == null) {
			throw new IllegalArgumentException(
					MyMessageFormat.format(
							Messages.getString("TypeImplementation.UnknownComponent"), //$NON-NLS-1$
							new String[]{
									componentName,
									getClass().getName()}));
		}
		return result;
	}
	
	@Override
	public MyReadOnlySet getPossrepImplementations() {
		return this.possrepSet;
	}
	
	private MyReadOnlySet possrepSet;
	
	/* keys: component names
	 * values: PossRepImplementations
	 */
	private Map componentToPossrep = new HashMap();
	
	private ConstrainedPossRepImplementation defaultPossrep;
}
