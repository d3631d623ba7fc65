package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyCollection;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * An evaluator for the transitive closure that extends the found tuples from left to right
 */
class ForwardClosureEvaluator extends TupleCollectionExpression {
	private HashMap leftToRight;
	private HashMap rightToLeft;
	private CompiledExpression r;
	private CompiledExpression rcs;
	private Set requestedAttributes;
	private CollectionFactory collectionFactory;
	private HashMap expressions;
	private String ckey;
	private ContextChain nestedHeading;
	
	/**
	 * The pair maps and computed expressions are kept by reference, shared with the operator that
	 * created this evaluator.
	 */
	ForwardClosureEvaluator(CompiledExpression forwardClosureRecursion, CompiledExpression rexp, HashMap leftToRight, HashMap rightToLeft, HashMap initialvalues, ContextChain header, Set requestedAttributes, CollectionFactory collectionFactory, String ckey) {
		this.leftToRight = leftToRight;
		this.rightToLeft = rightToLeft;
		this.r = forwardClosureRecursion;
		this.rcs = rexp;
		this.expressions = initialvalues;
		this.nestedHeading = header;
		this.ckey = ckey;
		this.requestedAttributes = requestedAttributes;
		this.collectionFactory = collectionFactory;
	}
	
	/**
	 * Works in rounds. Each round matches every tuple found in the previous round against the
	 * right-hand side, extending the found paths by one step, until a round yields nothing to
	 * follow.
	 */
	@Override
	public TupleCollectionBuffer evaluateToTuples(Transaction transaction, Map values) {
		MyReadOnlyCollection initialTuples = ((TupleCollectionBuffer)r.evaluate(transaction, values)).getTupleBufferCollection();

		// the accumulated set of all tuples found so far
		Collection accumulatedSet = new HashSet(initialTuples);
		
		// the tuples found in the previous round, from which the next round starts
		Set lastNodes = new HashSet(initialTuples);
		
		// the parameter values for evaluating the right-hand side
		Map rhsEvalCtx = new HashMap(values);
		
		// the attribute values of the tuple being generated
		Map relValAttrEvalCtx = new HashMap();

		Set currentNodes = new HashSet();
		
		do {
			
			for (Iterator i = lastNodes.iterator(); i.hasNext(); ) {
				TupleBuffer current = (TupleBuffer)i.next();
				
				// The incoming values and the __C parameters set below are passed to the
				// right-hand side.
				rhsEvalCtx.clear();
				rhsEvalCtx.putAll(values);

				// the right-hand side is parameterized with the values of the right attributes of the current tuple
				for (Iterator j = leftToRight.entrySet().iterator(); j.hasNext(); ) {
					Map.Entry ctCurrent = (Map.Entry)j.next();
					NameIdentifier lft = (NameIdentifier)ctCurrent.getKey();
					NameIdentifier rt = (NameIdentifier)ctCurrent.getValue();
					rhsEvalCtx.put("__C" + ckey + lft.getString(), current.valueBuffer(rt));
				}
				
				// evaluate the right-hand side
				TupleCollectionBuffer calculationBuf = (TupleCollectionBuffer)rcs.evaluate(transaction, rhsEvalCtx);
				
				for (Iterator i2 = calculationBuf.getTupleBufferCollection().iterator(); i2.hasNext();) {
					TupleBuffer rightCurrent = (TupleBuffer)i2.next();
					
					// the left attributes come from the current tuple, the right attributes from the matching one
					relValAttrEvalCtx.putAll(new HashMap(MyMap.intersect(current.getAttributeIdentifierValueMap(), leftToRight.keySet())));
					relValAttrEvalCtx.putAll(new HashMap(MyMap.intersect(rightCurrent.getAttributeIdentifierValueMap(), rightToLeft.keySet())));
					
					// The current tuple supplies the __L__ values and the matching tuple the __R__
					// values, so a computed attribute such as a running total reads its value so
					// far as __L__X and the step's value as __R__X.
					Map m = new HashMap();
					for (Iterator j = current.getAttributeIdentifierValueMap().entrySet().iterator(); j.hasNext();) {
						Map.Entry crc = (Map.Entry)j.next();
						m.put(NameIdentifier.get(ClosureAttributeCatalog.leftPrefix + ((NameIdentifier)crc.getKey()).getString()), (ValueBuffer)crc.getValue());
					}
					for (Iterator j = rightCurrent.getAttributeIdentifierValueMap().entrySet().iterator(); j.hasNext();) {
						Map.Entry crc = (Map.Entry)j.next();
						m.put(NameIdentifier.get(ClosureAttributeCatalog.rightPrefix + ((NameIdentifier)crc.getKey()).getString()), (ValueBuffer)crc.getValue());
					}
					
					// Must precede the computed expressions, which read these values through the
					// context, since they are evaluated with a null value map.
					transaction.putValues(nestedHeading.getContext(), m);
					
					// and run the expressions to do the actual calculation for each computed attribute
					for (Iterator n = expressions.entrySet().iterator(); n.hasNext();) {
						Map.Entry crc = (Map.Entry)n.next();
						relValAttrEvalCtx.put((NameIdentifier)crc.getKey(), ((BaseExpression)crc.getValue()).evaluate(transaction, null));
					}
					
					TupleBuffer tuple = new TupleBuffer(relValAttrEvalCtx, 0);
					// Only tuples not found before are followed; this is what ends the loop once a
					// round adds nothing new.
					if (!accumulatedSet.contains(tuple)) {
						accumulatedSet.add(tuple);
						// a tuple whose left values equal the matching right values yields no new tuples, so it is not followed further
						boolean isEndNode = true;
						for (Iterator j = leftToRight.entrySet().iterator(); j.hasNext() && isEndNode;) {
							Map.Entry left = (Map.Entry)j.next();
							isEndNode &= current.valueBuffer((NameIdentifier)left.getKey()).equals(rightCurrent.valueBuffer((NameIdentifier)left.getValue()));
						}

						if (!isEndNode) {
							currentNodes.add(tuple);
						}
					}
				}
			}

			lastNodes.clear();
			lastNodes.addAll(currentNodes);
			currentNodes.clear();
		} while (lastNodes.size() > 0);
		
		// project away the attributes that were not requested
		if (accumulatedSet.size() > 0) {
			// All tuples share one heading, so the width of the first tuple decides whether
			// projection is needed.
			if (((TupleBuffer)accumulatedSet.iterator().next()).getAttributeIdentifierValueMap().size() > requestedAttributes.size()) {
				Collection newResultSet = collectionFactory.newCollection();
				for (Iterator i = accumulatedSet.iterator(); i.hasNext();) {
					TupleBuffer current = (TupleBuffer)i.next();
					newResultSet.add(new TupleBuffer(MyMap.intersect(current.getAttributeIdentifierValueMap(), requestedAttributes), 0));
				}
				accumulatedSet = newResultSet;
			}
		}
		
		return collectionFactory.toTupleCollection(accumulatedSet);
	}
	
	@Override
	public long count(Transaction transaction) {
		// the cost of the initial rows plus the cost of the repeated right-hand side evaluations
		return r.count(transaction) + (3 + (long)Math.signum(expressions.size()) * 2 - 1) * 3 * rcs.count(transaction);
	}
}
