/*
 * Produces the GROUP result from a compiled operand: it evaluates the operand, partitions the
 * tuples on the retained attributes, and turns each partition into one result tuple whose group
 * attributes hold relations built from that partition. The caller supplies the result heading,
 * group declarations, retained set and requested names. The requested names also decide which
 * attributes each output tuple keeps.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
* Evaluates GROUP over the tuples of the operand expression
*/

class GroupedCollection extends TupleCollectionExpression{

	private Map groupAttributes;
	private CompiledExpression expression;
	private Heading resultHeading;
	private NameIdentifier[] requestedAttributeNames;
	private Set retainedAttributes;
	private CollectionFactory collectionFactory;
	
	GroupedCollection(
		CompiledExpression expression,
		Heading resultHeading,
		Map groupAttributes,
		Set retainedAttributes,
		Set requestedAttributeNames,
		CollectionFactory collectionFactory
	){
		this.expression=expression;
		this.resultHeading=resultHeading;
		this.groupAttributes=groupAttributes;
		// A missing result heading fails at construction, because groupTuples reads its degree.
		if(resultHeading==null)
			throw new NullPointerException();
		this.retainedAttributes=retainedAttributes;
		// Requested names are turned into an array once, here, for the intersections in
		// groupTuples.
		this.requestedAttributeNames=(NameIdentifier[])(requestedAttributeNames.toArray(new NameIdentifier[0]));
		this.collectionFactory=collectionFactory;
	}

	@Override
	public TupleCollectionBuffer evaluateToTuples(Transaction t, Map externalBinds) {
	
		return(
			this.collectionFactory.toTupleCollection(
				groupTuples(
					(
						(TupleCollectionBuffer)
						(this.expression.evaluate(t,externalBinds))
					).getTupleBufferCollection(),
					this.retainedAttributes,
					this.groupAttributes,
					this.resultHeading,
					this.requestedAttributeNames,
					this.collectionFactory
				)
			)
		);
	}
	
	@Override
	public long count(Transaction t) {
		// Reports the operand's tuple count, not the number of groups.
		return(this.expression.count(t));
	}
	
	static Collection groupTuples(
		Collection tuples,
		Set retainedAttributes,
		Map groupAttributes,
		Heading resultHeading,
		NameIdentifier[] attrs,
		CollectionFactory collectionFactory
	){
		// True when fewer attributes were requested than the result heading has, so each output
		// tuple must be trimmed at the end.
		boolean fewerAttributesInResultThanInSource=attrs.length < resultHeading.getDegree();
		Collection result=collectionFactory.newCollection();
		// Creates one partition per distinct combination of retained values; for example, tuples
		// with A = 1, 1, 2 and retained {A} give two partitions and so two result tuples.
		Iterator i=(
			DbmsRelationImplementation.partitionByIdentifier(
				tuples,
				retainedAttributes
			).entrySet().iterator()
		);
		while(i.hasNext()){
			Map.Entry entry=(Map.Entry)(i.next());
			Map retainedAttributeBuffers=(Map)(entry.getKey());
			Collection correspondingTuples=(Collection)(entry.getValue());
			Map newTupleBindings=new HashMap();
			// Only retained values that were also requested are copied into the new tuple.
			Iterator j=(new HashMap(MyMap.intersect(retainedAttributeBuffers, attrs))).entrySet().iterator();
			while(j.hasNext()) {
				Map.Entry me=(Map.Entry)(j.next());
				newTupleBindings.put(
					(NameIdentifier)(me.getKey()),
					(ValueBuffer)(me.getValue())
				);
			}
			// Every group attribute is built for each partition, even unrequested ones. Each is
			// packed from the partition's tuples using the group heading's interval operator and
			// type maps.
			j=groupAttributes.entrySet().iterator();
			while(j.hasNext()){
				Map.Entry me=(Map.Entry)(j.next());
				Heading groupHeading=(
					((NonScalarTypeDeclaration)(me.getValue())).
					getHeading()
				);
				newTupleBindings.put(
					(NameIdentifier)(me.getKey()),
					new RelationBuffer(
						IntervalPackBuffer.
						packIntervalPartitions(
							correspondingTuples,
							groupHeading,
							IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(
								groupHeading,
								groupHeading.getAllIntervalTypedAttributeNameIdentifiersList()
							),
							IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(
								groupHeading,
								groupHeading.getAllIntervalTypedAttributeNameIdentifiersList()
							)
						)
					)
				);
			}
			// Trims unrequested group attributes; when every attribute is requested, the bindings
			// are used as built.
			result.add(
				new TupleBuffer(
					fewerAttributesInResultThanInSource ?
					MyMap.intersect(newTupleBindings,attrs) :
					newTupleBindings,
					0
				)
			);
		}
		return(result);
	}
}
