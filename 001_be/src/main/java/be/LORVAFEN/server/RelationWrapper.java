/*
 * Presents a relational expression as a relvar that is not updatable, taking predicate, heading
 * and attribute list from it at construction. A constant expression is evaluated once into
 * resolved; while resolved is set, the tuple-collecting, adding, binding and removing calls do
 * nothing and isConstant reports true. Statistics, count, text forms, cursors and search plans go
 * straight to the source expression in every case.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class RelationWrapper extends Relvar {
	
	private RelationOperator source;
	private TypedValue resolved;

	RelationWrapper(TypedValue name, RelationOperator source, List keyList) {
		super(name, source.getPredicate(), source.getHeading(), keyList, source.getAttributeList());		
		this.source = source;
		
		// Evaluated with no transaction and no bindings, which is why this is done only for
		// constant sources.
		if (source.isConstant()) {
			resolved = source.evaluate((Transaction) null,(IntersectableMap)null);		
		}
	}
	
	@Override
	final void collectTuples(HashMap target) {
		if (resolved == null) {
			source.collectTuplesInto(target,true);
		}
	}
	
	@Override
	final void addTuples(HashMap argMap) {
		if (resolved == null) {
			source.addTuples(argMap);
		}
	}
	
	@Override
	final void addTuplesFromMap(Map target) {
		if (resolved == null) {
			source.applyBindings(target);
		}
	}
	
	@Override
	final void removeTuples(HashMap argMap) {
		if (resolved == null) {
			source.fillStub(argMap);
		}
	}
	
	@Override
	final Relation2 getAttribute(String attributeName) throws NotFoundException {
		return source.getStatistics(attributeName);
	}
	
	@Override
	final long getCount() {
		return source.getSize();
	}
	
	@Override
	final String getKindName() {
		return source.getExpressionText2();
	}
	
	@Override
	final String getDescription() {
		return source.getQueryText();
	}
	
	@Override
	final TupleVisitor createCursor(Transaction tran) {
		return source.createCursor(tran);
	}
	
	@Override
	final Operator2 search(Set finalAttributes, AttributeSet oldTuple, boolean force, Transaction transaction, RelationFactory factory) throws ConstraintViolationException2 {
		return source.createPlan(finalAttributes, oldTuple, force, transaction, factory);
	}
	
	final Expression3 getSourceRelation() {
		return source;
	}
	
	@Override
	final void onDrop(Transaction tran) {
	}
	
	@Override
	final boolean isUpdatable() {
		return false;
	}

	@Override
	boolean isConstant() {
		if (resolved != null) {
			return true;
		}
		
		return false;
	}

	@Override
	void setKeys(Set candidateKeys) {
		source.collectReferences(candidateKeys);
	}
}
