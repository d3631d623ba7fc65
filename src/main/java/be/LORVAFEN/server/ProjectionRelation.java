/*
 * Evaluates a projection of a relation held in a local variable. The variable is looked up by name
 * in the binding passed to each evaluation, and its tuples are restricted to the chosen
 * attributes.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlySet;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class ProjectionRelation extends TupleCollectionExpression {

	private String relationName;
	private NameIdentifier[] attributeNames;
	private CollectionFactory mode;

	ProjectionRelation(String relationName, Set attributeNames, CollectionFactory mode) {
		this.relationName = relationName;
		this.mode = mode;
		// The array follows the iteration order of the given set.
		this.attributeNames = (NameIdentifier[]) attributeNames.toArray(new NameIdentifier[0]);
	}

	@Override
	public long count(Transaction transaction) {
		return 0;
	}

	@Override
	public TupleCollectionBuffer evaluateToTuples(Transaction transaction, Map localVariableBinding) {
		// Error 317 covers a missing binding map. Error 318 covers a binding that lacks this
		// relation name.
		if (localVariableBinding == null)
			throw new DbmsRuntimeException(317, new String[] {relationName});
		if (!localVariableBinding.containsKey(relationName))
			throw new DbmsRuntimeException(318, new String[] {relationName});
		MyReadOnlySet source = ((RelationBuffer) localVariableBinding.get(relationName)).getTupleBufferSet();
		// Only the first tuple's attribute count is compared, so for an example source whose
		// tuples have 3 attributes and a projection onto 3 names, the per-tuple loop is skipped.
		if (source.size() > 0 && ((TupleBuffer) source.iterator().next()).getAttributeIdentifierValueMap().size() == attributeNames.length) // first tuple buffer already holds exactly the projected attributes
			return mode.toTupleCollection(source);
		Collection result = mode.newCollection();
		Iterator iterator = source.iterator();
		while (iterator.hasNext()) {
			TupleBuffer next = (TupleBuffer) iterator.next();
			// Each tuple's identifier-to-value map is intersected with the projected names, and a
			// new TupleBuffer is built from that map.
			result.add(new TupleBuffer(true, (MyMap.intersect(next.getAttributeIdentifierValueMap(), attributeNames))));
		}
		return mode.toTupleCollection(result);
	}

}
