/*
 * Evaluates the primary expression and keeps each tuple for which the membership check does not
 * report a match, so the result is the primary minus whatever the filter tests. Before each check,
 * the tuple's attribute values are added to a copied parameter map under keys made of "__C", the
 * suffix and the attribute name, where the filter can read them. Kept tuples are projected onto
 * the planned attributes when there are fewer of those than the first tuple has. count adds the
 * filter's cost, scaled by weight, to the primary's count.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.AssertObject;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyCollection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class DifferenceRelationOperation extends TupleCollectionExpression {
   
   private CompiledExpression primary;
   
   private TupleMembershipCheck filter;
   
   private CollectionFactory resultFactory;
   
   private NameIdentifier[] attributes;
   
   private long weight;
   
   private String suffix;

   DifferenceRelationOperation(CompiledExpression primary,
			 TupleMembershipCheck filter,
			 CollectionFactory resultFactory,
			 Set plannedAttributeNames,
			 long weight, String suffix) {
      this.primary = (CompiledExpression) AssertObject.assertObject(primary);
      this.filter = (TupleMembershipCheck) AssertObject.assertObject(filter);
      this.resultFactory = resultFactory;
      this.attributes = (NameIdentifier[]) plannedAttributeNames
			     .toArray(new NameIdentifier[0]);
      this.weight = weight;
      this.suffix = suffix;
   }

   @Override
    public TupleCollectionBuffer evaluateToTuples(Transaction k_Transaction,
	  Map parameters) {
      Collection result = resultFactory.newCollection();
      MyReadOnlyCollection collection = ((TupleCollectionBuffer) primary
								  .evaluate(k_Transaction,
									    parameters))
					     .getTupleBufferCollection();
      // Decided once from the first tuple, so every tuple is assumed to share its heading; for
      // example 3 attributes in the first tuple and 2 planned means every kept tuple is projected.
      // An empty collection gives false and the iterator is never read.
      boolean shouldProject = collection.size() > 0
	  && attributes.length < ((TupleBuffer) collection.iterator().next())
		     .getAttributeIdentifierValueMap().size();
      // A copy keeps the caller's map unchanged; the same copy is reused for every tuple, so each
      // tuple overwrites the keys the previous one set.
      Map newParameters = parameters == null ? new HashMap() : new HashMap(
							      parameters);
      for (Iterator tuples = collection.iterator(); tuples.hasNext();) {
	 TupleBuffer next = (TupleBuffer) tuples.next();
	 for (Iterator fields = next.getAttributeIdentifierValueMap().entrySet()
					     .iterator(); fields.hasNext();) {
	    Map.Entry field = (Map.Entry) fields.next();
	    newParameters
		   .put(
			new StringBuilder("__C").append(suffix)
			   .append(((NameIdentifier) field.getKey()).getString())
    .toString(),
			(ValueBuffer) field.getValue());
	 }
	 if (!filter
    .contains2(next, k_Transaction, newParameters)) {
	    // Without projection the original tuple object is added as is.
	    result
		  .add(shouldProject ? new TupleBuffer(
						       MyMap
							  .intersect(
								     next.getAttributeIdentifierValueMap(),
								     attributes), 0)
			   : next);
	 }
      }

      return resultFactory.toTupleCollection(result);
   }

   @Override
    public long count(Transaction k_Transaction) {
      return primary.count(k_Transaction)
	  + weight * filter.getCost(k_Transaction);
   }
}
