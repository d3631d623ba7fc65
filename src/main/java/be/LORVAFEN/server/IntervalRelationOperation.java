/*
 * Computes an interval-aware difference. Primary tuples are grouped by their non-interval
 * attributes. For each group, the secondary expression is evaluated with that group's values bound
 * as "__C" plus suffix plus name parameters, restricted by the conditions, and then subtracted
 * range by range over the interval attributes and packed. The constructor decides which attributes
 * count as interval attributes and which ones partition the tuples. count adds the secondary's
 * count, scaled by weight, to the primary's count.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.MINUSUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyCollection;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

class IntervalRelationOperation extends TupleCollectionExpression {
   
   private CompiledExpression primary, secondary;
   /**
    * Both maps are built for the same chosen interval attributes and are passed together to the
    * range difference.
    */
   private Map typesByAttribute;
   private MyReadOnlyLinkedHashMap operatorsByAttribute;
   
   private ConditionMap conditions;
   
   private CollectionFactory resultFactory;
   
   private NameIdentifier[] attributes;
   
   private String suffix;
   private Set nonIntervalAttributes;
   private long weight;

   IntervalRelationOperation(CompiledExpression primary,
			     CompiledExpression secondary,
			     ConditionMap conditions,
			     Heading type, LinkedList explicitAttributes,
			     CollectionFactory resultFactory,
			     Set plannedAttributeNames,
			     long weight, String suffix) {
      this.primary = primary;
      this.secondary = secondary;
      this.conditions = conditions;
      this.resultFactory = resultFactory;
      this.attributes = (NameIdentifier[]) plannedAttributeNames
			  .toArray(new NameIdentifier[0]);
      this.weight = weight;
      // With no explicit list, every interval-typed attribute of the heading takes part in the
      // difference, and the non-interval-typed ones form the partition key.
      if (explicitAttributes == null) {
	 operatorsByAttribute = IntervalMapsForHeading
				   .getAttributeIntervalOperatorImplementationsMap(
								      type,
								      type
    .getAllIntervalTypedAttributeNameIdentifiersList());
	 typesByAttribute = IntervalMapsForHeading
			       .getAttributeIntervalTypeImplementationsMap(
								      type,
								      type
    .getAllIntervalTypedAttributeNameIdentifiersList());

	 nonIntervalAttributes = type
				    .getAllNonIntervalTypedAttributeNameIdentifiers();
      } else {
	 operatorsByAttribute = IntervalMapsForHeading
				   .getAttributeIntervalOperatorImplementationsMap(
								      type,
								      explicitAttributes);
	 typesByAttribute = IntervalMapsForHeading
			       .getAttributeIntervalTypeImplementationsMap(
								      type,
								      explicitAttributes);

	 // Copied before removeAll so the heading's own set is not modified; for example, heading {A,
	 // B, DURING} with explicit [DURING] partitions on {A, B}.
	 nonIntervalAttributes = new HashSet(type.getAttributeNameIdentifiers());
	 nonIntervalAttributes.removeAll(explicitAttributes);
      }
      this.suffix = suffix;
   }

   @Override
    public TupleCollectionBuffer evaluateToTuples(Transaction transaction,
	  Map parameters) {
      TupleCollectionBuffer packed = (TupleCollectionBuffer) primary
						    .evaluate(transaction,
							      parameters);
      Collection result;
      MyReadOnlyCollection primaryTuples = packed.getTupleBufferCollection();
      // An empty primary returns TABLE_DUM at once, without evaluating the secondary or using the
      // result factory.
      if (primaryTuples.size() < 1)
	 return DbmsRelationImplementation.TABLE_DUM;
      Map subParameters = parameters == null ? new HashMap() : new HashMap(
							      parameters);
      // The first tuple decides projection for all of them: project only when it has more
      // attributes than were planned.
      boolean shouldProject = ((TupleBuffer) primaryTuples.iterator().next())
				      .getAttributeIdentifierValueMap().size() > attributes.length;
      result = resultFactory.newCollection();
      // partition the primary tuples on their non-interval attributes
      Map partition = DbmsRelationImplementation.partitionByIdentifier(
							primaryTuples, nonIntervalAttributes);
      for (Iterator i = partition.entrySet().iterator(); i.hasNext();) {
	 Map.Entry next = (Map.Entry) i.next();
	 // This loop variable shadows the attributes field; the projection further down is outside
	 // this loop and uses the field.
	 for (Iterator attributes = ((Map) next.getKey()).entrySet().iterator(); attributes
											    .hasNext();) {
	    Map.Entry nextAttribute = (Map.Entry) attributes.next();
	    // subParameters is shared across partitions, and each partition overwrites the keys set by
	    // the one before.
	    subParameters.put(
			      new StringBuilder("__C").append(suffix)
				 .append(nextAttribute.getKey()).toString(),
			      (ValueBuffer) nextAttribute.getValue());
	 }

	 // The secondary is evaluated once per partition, each time with that partition's values
	 // bound.
	 TupleCollectionBuffer conditionResult = (TupleCollectionBuffer) secondary
    .evaluate(transaction, subParameters);
	 MyReadOnlyCollection secondaryTuples = conditionResult
					 .getTupleBufferCollection();
	 // The conditions are applied with the same parameters, so they can refer to the current
	 // partition's values.
	 secondaryTuples = RestrictOperation.filterTuples(secondaryTuples,
							  conditions,
							  subParameters,
							  transaction)
					.getTupleBufferCollection();
	 // The entry value holds the primary tuples of this partition, which are the ones whose ranges
	 // are reduced by the secondary tuples.
	 Collection differenceTuples = MINUSUSING_RELATION_RELATION
    .computeRangeDifferenceOnSamePartitionRelationsAndPack(
							   (Collection) next
									.getValue(),
							   secondaryTuples,
							   operatorsByAttribute,
    typesByAttribute);
	 if (!shouldProject) {
	    result.addAll(differenceTuples);
	 } else {
	    for (Iterator tuples = differenceTuples.iterator(); tuples.hasNext();) {
	       TupleBuffer nextTuple = (TupleBuffer) tuples.next();
	       result.add(new TupleBuffer(
					  MyMap.intersect(
							  nextTuple
							     .getAttributeIdentifierValueMap(),
							  attributes), 0));
	    }
	 }
      }

      return resultFactory.toTupleCollection(result);
   }

   @Override
    public long count(Transaction transaction) {
      return primary.count(transaction)
	  + weight * secondary.count(transaction);
   }
}
