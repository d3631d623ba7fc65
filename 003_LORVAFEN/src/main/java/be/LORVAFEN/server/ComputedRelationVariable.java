package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TypeDeclaration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A relation variable whose tuples are produced by computeTuples on each evaluation rather than
 * read from stored buffers.
 */
abstract class ComputedRelationVariable extends RelationVariable2 {

	/**
	 * One source per variable. createCursor hands back this same source whatever ordering or
	 * restriction is requested.
	 */
	private RelationExpression tupleSource= new ComputedRelationSource(this);
	abstract Set computeTuples(EvaluationContext ec);
	ComputedRelationVariable(NameIdentifier qualifiedName, final String name, Heading heading, ErrorKeyDef[] errorKeyDefs) {
		super(qualifiedName, name, heading, checkConstraints(heading,errorKeyDefs,qualifiedName),null);
	}
	/**
	 * Buffer preparation and filling are unsupported because nothing is stored. fillMap and
	 * bindBuffers are no-ops, so buffer collection passes over this variable.
	 */
	final void prepareBuffers(HashMap c) { throw new UnsupportedOperationException(); }

	final void fillBuffers(HashMap c) { throw new UnsupportedOperationException(); }

	final void fillMap(Map c) { }

	final void bindBuffers(HashMap c) { }

	final long size2(EvaluationContext ec) {return 1;}

	final String describe() throws ExpressionException {
		throw new ExpressionException(getName());
	}

	final String describeFull() throws ExpressionException {
		throw new ExpressionException(getName());
	}

	final RelationExpression createCursor(Set allAttributesInContext, OrderSpecification ordering, boolean ordinalityRequired, EvaluationContext ec, Evaluator restriction) {
		return tupleSource;
	}

	final void prepare(EvaluationContext ec) {
	}

	final boolean checkEmpty() {
		return false;
	}

	final boolean isLiteral() {
		return false;
	}

	/**
	 * Removes every attribute name in this heading from the set, comparing by name string.
	 */
	final void removeAttributes(Set resultSoFar) {
		Heading h= getHeading();
		for (Iterator i= h.getTypeDeclarations().iterator(); i.hasNext(); )
			resultSoFar.remove(((TypeDeclaration)i.next()).getTypeNameIdentifier().getString());
	}
	public final RelationCost estimateAttributeCost(NameIdentifier name, EvaluationContext ec) {
		return new RelationCost(1,1.0,0);
	}

}
