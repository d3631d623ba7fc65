/*
 * Wraps an existing type's implementation so that each of its possreps is replaced by a
 * constrained counterpart carrying a condition. Size queries are passed on to the underlying type.
 * Possrep lookups use the set and the component-name map that the constructor fills once.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.TypeImplementation;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class ConstrainedTypeImplementation implements TypeImplementation {
	
//TYPE IMPLEMENTATION BEHAVIOR
	public Set getPossrepImplementations() {
		return possrepImplementations;
	}
  
	public int getMinLogicalSize() {
		return type.getMinSize();
	}
  
	public int getMaxLogicalSize() {
		return type.getMaxSize();
	}
  
	public int getDfltLogicalSize() {
		return type.getDefaultSize();
	}
  
	public int getPhysicalSizeFor(int logicalSize) {
		return type.getPhysicalSize(logicalSize);
	}
  
	public PossRepImplementation getDefaultPossrepImplementation() {
		return defaultPossrepImplementation;
	}
  
	public PossRepImplementation getPossrepImplementation(String componentName) {
		PossRepImplementation result = (PossRepImplementation) possrepByComponentName.get(componentName); 
		// An unknown component name raises IllegalArgumentException instead of returning null.
		if (result == null) { throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalTypeImplementation.UnknownCompoenent"), new String[] { componentName, this.getClass().getName() })); }
		return result;
	}
  
//DATA MEMBERS
	private AbstractDataType type;
	
	private Set possrepImplementations = new HashSet();
	private Map possrepByComponentName = new HashMap();
	private ConstrainedPossRepImplementation defaultPossrepImplementation;
	
//CONSTRUCTOR
	ConstrainedTypeImplementation(AbstractDataType type, Expression2 condition) {
		this.type = type;
		// The base type's default possrep is read once, so the loop can tell which wrapper becomes
		// this type's default.
		PossRepImplementation associatedPossRep = type.getTypeImplementation().getDefaultPossrepImplementation();
		for(Iterator iter = type.getTypeImplementation().getPossrepImplementations().iterator(); iter.hasNext();) {
			PossRepImplementation possRep = (PossRepImplementation) iter.next();
			ConstrainedPossRepImplementation newPossRep = new ConstrainedPossRepImplementation(type, condition, possRep);
			possrepImplementations.add(newPossRep);
			// Identity comparison picks the wrapper of the base default possrep; if none matches,
			// the default stays null.
			if (possRep == associatedPossRep) {
				defaultPossrepImplementation = newPossRep;
			}
			// Each component name maps to the wrapper that owns it; if two possreps share a name,
			// the one iterated last wins.
			for(Iterator keyiter = newPossRep.getComponentNameMap().keySet().iterator(); keyiter.hasNext();) {
				possrepByComponentName.put((String) keyiter.next(), newPossRep);
			}
		}
	}
  	
}
