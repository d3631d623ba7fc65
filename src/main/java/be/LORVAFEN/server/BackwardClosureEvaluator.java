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
 * An evaluator for the transitive closure that extends the found tuples from right to left
 */
class BackwardClosureEvaluator extends TupleCollectionExpression {
	/**
	 * All 'left' attributes with their matching 'right' attribute
	 */
	private HashMap leftToRight;
	
	/**
	 * All 'right' attributes with their matching 'left' attribute
	 */
	private HashMap rightToLeft;
	
	/**
	 * The expression giving the initial tuples
	 */
	private CompiledExpression r;
	
	/**
	 * The parameterized expression giving the matching tuples
	 */
	private CompiledExpression rcs;
	
	/**
	 * The computed attributes, mapping to the expressions computing their values
	 */
	private HashMap expressions;
	
	/**
	 * The attributes to keep in the result
	 */
	private Set resultAttributes;
	
	/**
	 * The evaluator creating the result collection
	 */
	private CollectionFactory resultFactory;
	
	/**
	 * The prefix used for the parameter names of the matching expression
	 */
	private String ckey;
	
	/**
	 * The scope within which the computed attribute expressions are resolved
	 */
	private ContextChain nestedHeading;
	
	/**
	 * The pair maps and computed expressions are kept by reference, shared with the operator that
	 * created this evaluator.
	 */
	BackwardClosureEvaluator(CompiledExpression backwardClosureRecursion, CompiledExpression rexp, HashMap leftToRight, HashMap rightToLeft, HashMap initialvalues, ContextChain header, Set resultAttributes, CollectionFactory resultFactory, String ckey) {
		this.rightToLeft = rightToLeft;
		this.leftToRight = leftToRight;
		this.resultAttributes = resultAttributes;
		this.resultFactory = resultFactory;
		this.expressions = initialvalues;
		this.nestedHeading = header;
		this.ckey = ckey;
		this.r = backwardClosureRecursion;
		this.rcs = rexp;		
	}
		
	/**
	 * Mirrors the forward evaluator, but each round looks up the tuples leading into those found
	 * in the previous round, until a round yields nothing to follow.
	 */
	@Override
	public TupleCollectionBuffer evaluateToTuples(Transaction contextTuple, Map values) {
		MyReadOnlyCollection initialTuples = ((TupleCollectionBuffer)r.evaluate(contextTuple, values)).getTupleBufferCollection();

		// the accumulated set of all tuples found so far
		Collection accumulatedSet = new HashSet(initialTuples);
		
		// the tuples found in the previous round, from which the next round starts
		HashSet lastNodes = new HashSet(initialTuples);
		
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
				
				// the right-hand side is parameterized with the values of the left attributes of the current tuple
				for (Iterator j = rightToLeft.entrySet().iterator(); j.hasNext(); ) {
					Map.Entry ctCurrent = (Map.Entry)j.next();
					NameIdentifier lft = (NameIdentifier)ctCurrent.getKey();
					NameIdentifier rt = (NameIdentifier)ctCurrent.getValue();			
					// The keys are right attribute names and receive the current tuple's left
					// values, so rcs returns the tuples whose right values equal them.
					rhsEvalCtx.put("__C" + ckey + lft, current.valueBuffer(rt));
				}

				// evaluate the right-hand side
				TupleCollectionBuffer calculationBuf = (TupleCollectionBuffer)rcs.evaluate(contextTuple, rhsEvalCtx);
				
				for (Iterator i2 = calculationBuf.getTupleBufferCollection().iterator(); i2.hasNext();) {
					TupleBuffer next = (TupleBuffer)i2.next();
					
					// the right attributes come from the current tuple, the left attributes from the matching one
					relValAttrEvalCtx.putAll(new HashMap(MyMap.intersect(current.getAttributeIdentifierValueMap(), rightToLeft.keySet())));
					relValAttrEvalCtx.putAll(new HashMap(MyMap.intersect(next.getAttributeIdentifierValueMap(), leftToRight.keySet())));

					// Here the matching tuple supplies the __L__ values and the current tuple the
					// __R__ values. This is the reverse of the forward evaluator, so __L__ always
					// denotes the earlier step of the path.
					Map m = new HashMap();
					for (Iterator j = next.getAttributeIdentifierValueMap().entrySet().iterator(); j.hasNext();) {
						Map.Entry crc = (Map.Entry)j.next();
						m.put(NameIdentifier.get(ClosureAttributeCatalog.leftPrefix + ((NameIdentifier)crc.getKey()).getString()), (ValueBuffer)crc.getValue());
					}
					for (Iterator j = current.getAttributeIdentifierValueMap().entrySet().iterator(); j.hasNext();) {
						Map.Entry crc = (Map.Entry)j.next();
						m.put(NameIdentifier.get(ClosureAttributeCatalog.rightPrefix + ((NameIdentifier)crc.getKey()).getString()), (ValueBuffer)crc.getValue());
					}

					// Must precede the computed expressions, which read these values through the
					// context, since they are evaluated with a null value map.
					contextTuple.putValues(nestedHeading.getContext(), m);

					// and run the expressions to do the actual calculation for each computed attribute
					for (Iterator n = expressions.entrySet().iterator(); n.hasNext();) {
						Map.Entry crc = (Map.Entry)n.next();
						relValAttrEvalCtx.put((NameIdentifier)crc.getKey(), ((BaseExpression)crc.getValue()).evaluate(contextTuple, null));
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
							// current & next are reversed here
							isEndNode &= next.valueBuffer((NameIdentifier)left.getKey()).equals(current.valueBuffer((NameIdentifier)left.getValue()));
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
			if (((TupleBuffer)accumulatedSet.iterator().next()).getAttributeIdentifierValueMap().size() > resultAttributes.size()) {
				Collection newResultSet = resultFactory.newCollection();
				for (Iterator i = accumulatedSet.iterator(); i.hasNext();) {
					TupleBuffer current = (TupleBuffer)i.next();
					newResultSet.add(new TupleBuffer(MyMap.intersect(current.getAttributeIdentifierValueMap(), resultAttributes), 0));
				}
				accumulatedSet = newResultSet;
			}
		}
		
		return resultFactory.toTupleCollection(accumulatedSet);
	}
	
	@Override
	public long count(Transaction contextTuple) {
		// the cost of the initial rows plus the cost of the repeated right-hand side evaluations
		return r.count(contextTuple) + (3 + (long)Math.signum(expressions.size()) * 2 - 1) * 3 * rcs.count(contextTuple);
	}
}
