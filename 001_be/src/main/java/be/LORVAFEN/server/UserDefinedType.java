/*
 * Builds a user-defined scalar type from its catalog tuple. A default physical possrep comes from
 * the POSSREPNAME, SP_EXPRESSION and PHYSICALPOSSREPCOMPONENTS attributes, plus one
 * NonPhysicalPossRep per tuple of NONPHYSICALPOSSREPS, all kept in one set and indexed by
 * component name. The type starts with a no-argument Ordering, which addOrderingOperator replaces
 * when the tuple holds an ordering expression. Every logical-size query answers 1, while the
 * physical size comes from the default possrep.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.TypeImplementation;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class UserDefinedType extends AbstractDataType implements TypeImplementation {
	static final int singleLogicalSize = 1;

	private PhysicalPossRep defaultPossrep;
	private Set possrepImplementations = new HashSet();
	private Map possrepByComponent = new HashMap();
	
	UserDefinedType(String name, Tuple2 typeTuple, Transaction t, boolean massInsertion) {
		super(name, new Ordering());
		this.defaultPossrep = new PhysicalPossRep(DbmsNameImplementation.getJavaString((ScalarValueBuffer)typeTuple.getAttributeValue("POSSREPNAME").getValue()), DbmsStringImplementation.getJavaString((ScalarValueBuffer)typeTuple.getAttributeValue("SP_EXPRESSION").getValue()), (Relation)((RelationBuffer)typeTuple.getAttributeValue("PHYSICALPOSSREPCOMPONENTS").getValue()).getRelation(), t, massInsertion);
		this.possrepImplementations.add(this.defaultPossrep);
		// Runs once the default possrep is in the set, but before the non-physical possreps are
		// built, and those receive this type while being built.
		this.initDefaultKeys(t);
		Iterable nonPhysicalPossreps = (Iterable)((RelationBuffer)typeTuple.getAttributeValue("NONPHYSICALPOSSREPS").getValue()).getRelation();
		for (Iterator i = nonPhysicalPossreps.iterator(); i.hasNext();) {
			this.possrepImplementations.add(new NonPhysicalPossRep(this, (Tuple)i.next(), t, massInsertion));
		}
		// index every possrep by each of its component names
		for (Iterator i = this.possrepImplementations.iterator(); i.hasNext();) {
			PossRepImplementation possrep = (PossRepImplementation)i.next();
			for (Iterator j = possrep.getComponentNameMap().keySet().iterator(); j.hasNext();) {
				// If two possreps share a component name, the one visited last wins, and HashSet
				// iteration order is unspecified. Such names must therefore be unique across
				// possreps for lookups to be predictable.
				this.possrepByComponent.put(j.next(), possrep);
			}
		}
		// Called last, after the component index is complete.
		this.initDefaultPossRep(t);
	}

	void addOrderingOperator(Tuple2 typeTuple, Transaction t, boolean massInsertion) {
		Relation ordOpRel = (Relation)((RelationBuffer)typeTuple.getAttributeValue("ORDERINGOPERATOREXPRESSION").getValue()).getRelation();
		// An empty relation leaves the constructor's Ordering in place. Otherwise only the first
		// tuple the iterator yields is compiled, with a fresh parameter map and StringInterner.
		if (ordOpRel.size() > 0) {
			this.initOrdering(new Ordering(new OrderingEntry(this, new UDTOrderingOperatorImplementation(Expression3.compile(((Tuple2)ordOpRel.iterator().next()).getStringAttribute("SP_EXPRESSION"), t, null, new IntersectableHashMap(), new StringInterner(), massInsertion), this), t)));
		}
	}

	String getTypeKind() {
		return this.getTypeName();
	}

	AbstractDataType coerceTo(AbstractDataType targetType) throws NotFoundException {
		return this.resolveType(targetType);
	}

	boolean hasComponent(String name) {
		return this.isNamed(name);
	}

	public PossRepImplementation getDefaultPossrepImplementation() {
		return this.defaultPossrep;
	}

	public int getDfltLogicalSize() {
		return UserDefinedType.singleLogicalSize;
	}

	public int getMaxLogicalSize() {
		return UserDefinedType.singleLogicalSize;
	}

	public int getMinLogicalSize() {
		return UserDefinedType.singleLogicalSize;
	}

	/**
	 * The logicalSize argument is ignored, in line with the fixed logical size of 1.
	 */
	public int getPhysicalSizeFor(int logicalSize) {
		return this.defaultPossrep.getPhysicalSize();
	}

	public PossRepImplementation getPossrepImplementation(String possrepComponent) {
		PossRepImplementation result = (PossRepImplementation)this.possrepByComponent.get(possrepComponent);
		// A component name absent from every possrep throws IllegalArgumentException instead of
		// returning null.
		if (result == null) {
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalTypeImplementation.UnknownCompoenent"), new String[]{possrepComponent, this.getClass().getName()}));
		}
		return result;
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public Set getPossrepImplementations() {
		return this.possrepImplementations;
	}
}
