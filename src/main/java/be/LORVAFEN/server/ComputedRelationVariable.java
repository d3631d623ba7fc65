/*
 * Base for relation variables whose tuples come from a subclass's computeTuples, called again on
 * each evaluation. Compilation always returns the one ComputedRelationSource built for the
 * instance, so requested attributes and supplied conditions have no effect and evaluation yields
 * the whole computed set. Variable resolution and access setup throw, binding and preparation do
 * nothing, and size estimates and attribute statistics are fixed constants.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TypeDeclaration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

abstract class ComputedRelationVariable extends Relvar {

	/**
	 * One source per variable. compileAttributes hands back this same source whatever attributes
	 * or conditions are requested.
	 */
	private CompiledExpression tupleSource= new ComputedRelationSource(this);
	abstract Set computeTuples(Transaction ec);
	ComputedRelationVariable(NameIdentifier qualifiedName, final String name, Heading heading, ErrorKeyDef[] errorKeyDefs) {
		super(qualifiedName, name, heading, checkConstraints(heading,errorKeyDefs,qualifiedName),null);
	}
	final void setRelVarAccess(HashMap c) { throw new UnsupportedOperationException(); }

	final void resolveVariables(HashMap c) { throw new UnsupportedOperationException(); }

	final void bindParameters(Map c) { }

	final void prepareRelVars(HashMap c) { }

	final long estimatedSize(Transaction ec) {return 1;}

	final String describe() throws UnknownAttributeException {
		throw new UnknownAttributeException(getName());
	}

	final String describeFull() throws UnknownAttributeException {
		throw new UnknownAttributeException(getName());
	}

	final CompiledExpression compileAttributes(Set requiredAttributes, ConditionMap suppliedConditions, boolean useSuppliedConditionsOnly, Transaction ec, CollectionFactory collectionFactory) {
		return tupleSource;
	}

	final void prepare(Transaction ec) {
	}

	final boolean checkEmpty() {
		return false;
	}

	final boolean isLiteral() {
		return false;
	}

	/**
	 * Removes every attribute name of this heading from resultSoFar, leaving only names this
	 * variable does not supply; for example {A, B, X} with heading A, B leaves {X}.
	 */
	final void collectAttributes(Set resultSoFar) {
		Heading h= getHeading();
		for (Iterator i= h.getTypeDeclarations().iterator(); i.hasNext(); )
			resultSoFar.remove(((TypeDeclaration)i.next()).getTypeNameIdentifier().getString());
	}
	public final FrequencySample findAttribute(NameIdentifier name, Transaction ec) {
		return new FrequencySample(1,1.0,0);
	}

}
