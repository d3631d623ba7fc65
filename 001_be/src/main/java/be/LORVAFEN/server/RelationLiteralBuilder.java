/*
 * Parses the body text of a relation literal into tuples for a given heading. A tuple whose
 * attributes are all constant scalars is evaluated at once and merged into body, while any other
 * tuple is kept in parsedTuples as a CompoundExpressionImpl for later evaluation. The remaining
 * methods read these two stores: planning hands body and the evaluated pending tuples to a
 * FixpointOperator, the traversal methods walk only the children of pending tuples, and the text
 * forms work only when nothing is pending. Relation-valued attributes written as BODY(...) are
 * parsed recursively by a nested builder.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Heading;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NameValuePair;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class RelationLiteralBuilder extends PredicatelessRelation {
	
	/**
	 * Filled on the first getStatistics call from the tuples in body and reused afterwards; body
	 * is not changed after construction.
	 */
	private Map statisticsCache;
	
	/**
	 * Constant tuples already evaluated; for keyed headings this reference is replaced by each
	 * unionTuples result rather than changed in place.
	 */
	private Relation body;
	
	/**
	 * Tuples with a non-constant scalar or any relation-valued attribute, kept in parse order.
	 */
	private LinkedList parsedTuples = new LinkedList();
	
	/**
	 * Text errors surface as DbmsRuntimeException: 300 for unbalanced or badly escaped body text,
	 * 389 when a tuple's attribute names differ from the heading's, and 390 wrapping escape,
	 * bracket or duplicate-name failures inside one tuple.
	 */
	RelationLiteralBuilder(Heading2 heading, String bodyText, String relationLiteralText, Transaction transaction, IntersectableHashMap bindings, StringInterner internedStrings, Scope scope, boolean queryFlag) {
		super(relationLiteralText);
		
		body = new Relation(heading);
		
		// Scratch one-tuple relation, cleared before each use, that feeds unionTuples for keyed
		// headings.
		Relation temp = new Relation(heading);
		
		String trimmedText = bodyText.trim();
		
		LinkedList tupleTextList = null;
		
		try {
			// Splits the trimmed body into one bracketed text per tuple.
			tupleTextList = BracketParser.createListFromEscaped(trimmedText);
		} catch (NoClosingBracketException caughtException) {
			throw new DbmsRuntimeException(300L, new String[] {trimmedText}, caughtException);
		} catch (InvalidEscapedCharacterException caughtException) {
			throw new DbmsRuntimeException(300L, new String[] {trimmedText}, caughtException);
		} catch (MissingEscapedCharacterException caughtException) {
			throw new DbmsRuntimeException(300L, new String[] {trimmedText}, caughtException);
		} catch (NoOpeningBracketException caughtException) {
			throw new DbmsRuntimeException(300L, new String[] {trimmedText}, caughtException);
		}
		
		Iterator ti = tupleTextList.iterator();
		
		while (ti.hasNext()) {
			String tupleText = (String) ti.next();
			
			try {
				Map tupleMap = BracketParser.createMapFromEscapedString(tupleText.trim(), true);
				
				// The tuple's set of attribute names must equal the heading's; a missing or extra
				// name is rejected, never defaulted.
				if (!tupleMap.keySet().equals(heading.keySet())) {
					throw new DbmsRuntimeException(389L, new Object[]{tupleMap.keySet(), heading.keySet()});
				}
				
				// Stays true only while every attribute parsed so far is a scalar whose expression
				// is constant.
				boolean constant = true;
				
				IntersectableHashMap expressions = new IntersectableHashMap();
				
				IntersectableHashMap constants = new IntersectableHashMap();
				
				Iterator ai = heading.keySet().iterator();
				
				// Walks the heading attributes; the exit branch at the top runs once after the
				// last attribute and decides where the finished tuple goes.
				while(true) {
					if (ai.hasNext() == false) {
						if (constant == true) {
							IntersectableHashMap argMap = new IntersectableHashMap();
							
							argMap.putAll(constants);
							
							Tuple2 tupleArgument = new Tuple2(argMap, heading);
							
							// Keyed headings merge through unionTuples, which yields a new body.
							// Without keys, a tuple already in body is skipped, so duplicate
							// tuples in the text collapse into one.
							if (heading.hasKeys() == true) {
								temp.clear();
								
								temp.addTupleWithoutHeadingCheck(tupleArgument);
								
								body = UnionOperation3.unionTuples(body, temp, heading);
							} else {
								if (body.containsTuple(tupleArgument) == false) {
									body.addTupleWithoutHeadingCheck(tupleArgument);
								}								
							}
							break;							
						} else {
							// A pending tuple keeps its evaluated constants and its unevaluated
							// expressions side by side for later evaluation.
							parsedTuples.add(new CompoundExpressionImpl(tupleText, expressions, constants, heading));
							
							break;
						}
					}
					
					String attributeName = (String) ai.next();
					
					Attribute attribute = heading.findAttribute(attributeName);
					
					AbstractDataType attributeDataType = attribute.getType();
					
					String attributeExpressionText = (String) tupleMap.get(attributeName);
					
					// A scalar's text is read as Name(value): as the attribute's type, as one of
					// its possible representations, or otherwise as a general expression; text
					// without brackets is taken as a name in scope.
					if (attribute.isScalar() == true) {
						String attributeDataTypeName = attributeDataType.getTypeName();
						
						Expression3 expression = null;
						
						try {
							NameValuePair pair = BracketParser.getNameAndMandatoryValueFromEscaped(attributeExpressionText, 0).getNameValuePair();
						
							try {
								String pairName = pair.getName();
								
								// If the name is the attribute's type, only the inner value is
								// parsed. Otherwise findPossRep must accept the name, and the
								// whole text is parsed as the type's argument: type T with text
								// R(1,2) is parsed as T(R(1,2)).
								if (attributeDataTypeName.equalsIgnoreCase(pairName)) {
									expression = attributeDataType.parseValue(pair.getValue(), pair.getValue(), attributeExpressionText, scope, bindings, internedStrings, transaction, queryFlag);
								} else {
									attributeDataType.findPossRep(pairName);
								
									expression = attributeDataType.parseValue(attributeExpressionText, attributeExpressionText, attributeDataTypeName + "(" + attributeExpressionText + ")", scope, bindings, internedStrings, transaction, queryFlag); //$NON-NLS-1$ //$NON-NLS-2$												
								}								
							} catch (NotFoundException caughtException) {
								// When findPossRep fails, the text is parsed as a general
								// expression whose result type must pass hasComponent for the
								// attribute's type name, or error 441 is raised.
								expression = Expression3.parse(attributeExpressionText, transaction, scope, bindings, internedStrings, queryFlag);
								
								if (expression.getScope().hasComponent(attribute.getType().getTypeName()) == false) {
									throw new DbmsRuntimeException(441L, new String[]{tupleText, attribute.getType().getTypeName(), attribute.getAttributeName(), expression.getScope().getTypeName(), attributeExpressionText});
								}
							}
						} catch (NoOpeningBracketException caughtException) {
							// Bracket-free text is looked up in scope; with no scope, or if the
							// lookup throws EngineException, it is parsed as a literal of the
							// attribute's type.
							try {
								if (scope == null) {
									throw new EngineException(attributeExpressionText);
								}
								
								expression = scope.lookup(attributeExpressionText);
								
								// If the looked-up value does not fit but the type's possible
								// representation has exactly one component whose mapped name does
								// fit, the text is wrapped in that component's name: x becomes
								// C(x) and is parsed as T(C(x)).
								if (expression.getScope().hasComponent(attributeDataTypeName) == false) {
									Map componentNameMap = attributeDataType.getPossRep().getComponentNameMap();
									
									if (componentNameMap.size() == 1) {
										Map.Entry componentEntry = (Map.Entry) componentNameMap.entrySet().iterator().next();
										
										String alsoPossible = (String) componentEntry.getValue();
										
										if (expression.getScope().hasComponent(alsoPossible) == true) {
											String componentName = (String) componentEntry.getKey();
											
											String wrappedExpression = componentName + '(' + attributeExpressionText + ')';
											
											expression = attributeDataType.parseValue(wrappedExpression, wrappedExpression, attributeDataTypeName + "(" + wrappedExpression + ")", scope, bindings, internedStrings, transaction, queryFlag); //$NON-NLS-1$ //$NON-NLS-2$
										} else {
											expression = attributeDataType.parseValue(attributeExpressionText, attributeExpressionText, attributeDataTypeName + "(" + attributeExpressionText + ")", scope, bindings, internedStrings, transaction, queryFlag); //$NON-NLS-1$ //$NON-NLS-2$						
										}
									} else {
										expression = attributeDataType.parseValue(attributeExpressionText, attributeExpressionText, attributeDataTypeName + "(" + attributeExpressionText + ")", scope, bindings, internedStrings, transaction, queryFlag); //$NON-NLS-1$ //$NON-NLS-2$										
									}
								}
							} catch (EngineException caughtExcep) {
								expression = attributeDataType.parseValue(attributeExpressionText, attributeExpressionText, attributeDataTypeName + "(" + attributeExpressionText + ")", scope, bindings, internedStrings, transaction, queryFlag); //$NON-NLS-1$ //$NON-NLS-2$										
							}
						} catch (NoClosingBracketException caughtException) {
							throw new DbmsRuntimeException(300L, new String[] {attributeExpressionText}, caughtException);
						} catch (InvalidEscapedCharacterException caughtException) {
							throw new EscapeException(attributeExpressionText, caughtException);
						} catch (MissingEscapedCharacterException caughtException) {
							throw new EscapeException(attributeExpressionText, caughtException);
						}
						
						// Constant expressions are evaluated now, with no transaction and no
						// bindings; the others are stored unevaluated.
						boolean isConstant = expression.isConstant();
						
						constant = constant & isConstant;
						
						if (isConstant == true) {
							constants.put(attributeName, expression.evaluate((Transaction) null, (IntersectableMap) null));
						} else {
							expressions.put(attributeName, expression);							
						}
					} else {
						// A relation-valued attribute always makes the tuple pending, even when
						// its value is constant.
						constant = false;
						
						Expression3 expression = null;
						
						try {
							NameValuePair pair = BracketParser.getNameAndMandatoryValueFromEscaped(attributeExpressionText, 0).getNameValuePair();
							
							// A BODY(...) value is parsed by a nested builder with the attribute's
							// own heading; any other form is parsed as a general expression with
							// the query flag forced to true.
							if (pair.getName().equalsIgnoreCase("BODY")) { //$NON-NLS-1$
								expression = new RelationLiteralBuilder((Heading2) ((ComputedAttribute) attribute).getHeading(), pair.getValue(), attributeExpressionText, transaction, bindings, internedStrings, scope, queryFlag);								
							} else {
								expression = Expression3.parse(attributeExpressionText, transaction, scope, bindings, internedStrings, true);																
							}
						} catch (NoOpeningBracketException caughtException) {
							expression = Expression3.parse(attributeExpressionText, transaction, scope, bindings, internedStrings, true);							
						} catch (NoClosingBracketException caughtException) {
							throw new DbmsRuntimeException(440L, new String[] {attributeExpressionText, attribute.getAttributeName()});
						} catch (InvalidEscapedCharacterException caughtException) {
							throw new EscapeException(attributeExpressionText, caughtException);
						} catch (MissingEscapedCharacterException caughtException) {
							throw new EscapeException(attributeExpressionText, caughtException);
						}
						
						AbstractDataType expressionDataType = expression.getScope();
						
						// The parsed value must have the very same type object as the attribute
						// (compared by reference) and a heading strictly union-compatible with the
						// attribute's, or error 391 or 439 follows.
						if (expressionDataType != attributeDataType) {
							throw new DbmsRuntimeException(391L, new Object[]{expressionDataType, attributeExpressionText, attributeDataType, attributeName, tupleText});
						}
						
						Heading componentHeading = ((ComputedAttribute) attribute).getHeading();
						
						Heading2 relationHeading = ((RelationOperator) expression).getHeading();
						
						if (!relationHeading.isStrictUnionCompatibleWith(componentHeading)) {
							throw new DbmsRuntimeException(439L, new Object[] {relationHeading, attributeExpressionText, attributeName, componentHeading});
						}
						
						expressions.put(attributeName, expression);						
					}										
				}
			} catch (EscapeException caughtException) {
				throw new DbmsRuntimeException(390L, new String[] {caughtException.getMessage(), tupleText}, caughtException);
			} catch (NoClosingBracketException caughtException) {
				throw new DbmsRuntimeException(390L, new String[] {caughtException.getMessage(), tupleText}, caughtException);
			} catch (InvalidEscapedCharacterException caughtException) {
				throw new DbmsRuntimeException(390L, new String[] {caughtException.getMessage(), tupleText}, caughtException);
			} catch (MissingEscapedCharacterException caughtException) {
				throw new DbmsRuntimeException(390L, new String[] {caughtException.getMessage(), tupleText}, caughtException);
			} catch (NoOpeningBracketException caughtException) {
				throw new DbmsRuntimeException(390L, new String[] {caughtException.getMessage(), tupleText}, caughtException);
			} catch (DuplicateNameException caughtException) {
				throw new DbmsRuntimeException(390L, new String[] {caughtException.getMessage(), tupleText}, caughtException);
			}
		}
	}
	
	/**
	 * Only pending tuples contribute nodes; the constant tuples in body hold no expressions to
	 * visit.
	 */
	@Override
	void collectNodes(Set nodes) {
		Iterator it = parsedTuples.iterator();
		
		while (it.hasNext()) {
			CompoundExpressionImpl e = (CompoundExpressionImpl) it.next();
			
			Iterator it2 = e.getChildren().entrySet().iterator();
			
			while (it2.hasNext()) {
				Map.Entry mapEntry = (Map.Entry) it2.next();
				
				Expression3 expression = (Expression3) mapEntry.getValue();
				
				expression.collectNodes(nodes);
			}
		}		
	}
	
	/**
	 * Adds the heading's attributes first, then those used by each pending tuple's expressions.
	 */
	@Override
	void collectAttributes(Set attributes) {
		getHeading().collectHeadingAttributes(attributes);
		
		Iterator i = parsedTuples.iterator();
		
		while (i.hasNext()) {
			CompoundExpressionImpl constructorCallExpression = (CompoundExpressionImpl) i.next();
			
			constructorCallExpression.collectAttributes(attributes);
		}
	}
	
	@Override
	Heading2 getHeading2() {
		return (Heading2) body.getHeading();
	}
	
	/**
	 * Returns a one-element list whose Argument carries the whole set of heading attribute names.
	 */
	@Override
	LinkedList getKeyList() {
		return new LinkedList(Arrays.asList(new Argument[]{new Argument(1L, ((Heading2) body.getHeading()).keySet())}));
	}
	
	@Override
	void collectTuplesFrom(PredicateLookup predicateLookup, Set nodes) {
		Iterator it = parsedTuples.iterator();
		
		while (it.hasNext()) {
			CompoundExpressionImpl tupleExpression = (CompoundExpressionImpl) it.next();
			
			Iterator childrenIterator = tupleExpression.getChildren().entrySet().iterator();
			
			while (childrenIterator.hasNext()) {
				Map.Entry mapEntry = (Map.Entry) childrenIterator.next();
				
				Expression3 tupleChildExpression = (Expression3) mapEntry.getValue();
				
				tupleChildExpression.collectTuplesFrom(predicateLookup, nodes);
			}
		}		
	}
	
	@Override
	void fillStub(HashMap target) {
	}
	
	/**
	 * Throws NotFoundException when body is empty or holds no statistics for the attribute; the
	 * estimate comes only from constant tuples, scaled up to allow for the pending ones.
	 */
	@Override
	Relation2 getStatistics(String attributeName) throws NotFoundException {
		if (body.size() < 1) {
			throw new NotFoundException();
		}
		
		if (statisticsCache == null) {
			statisticsCache = new FrequencyStatistics(body).getStatistics();
		}
		
		if (statisticsCache.containsKey(attributeName)) {
			Relation2 attributeStatistics = (Relation2) statisticsCache.get(attributeName);
			
			long nrTuples = attributeStatistics.getCount();
			
			double nrDistinct = attributeStatistics.getFrequency();
			
			double average = attributeStatistics.getAverage();
			
			// The quotient is integer division: 3 pending and 2 constant tuples give 3/2 = 1 and a
			// factor of sqrt(2), about 1.41, while 1 pending and 2 constant give 1/2 = 0 and a
			// factor of 1.
			double mulFactor = Math.sqrt(1 + parsedTuples.size()/body.size());
			
			return new Relation2((long) (nrTuples * mulFactor), nrDistinct * mulFactor,
					average * mulFactor);
		}
		
		throw new NotFoundException();
	}
	
	/**
	 * Only a literal with nothing pending can be printed, and then only as its heading with an
	 * empty BODY(); otherwise NotSupportedException is thrown.
	 */
	@Override
	String getExpressionText2() {
		if (parsedTuples.size() > 0) {
			throw new NotSupportedException(getExpressionText());
		}
		
		return "RELATION(" + body.getHeading().print() + "BODY())"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	String getQueryText() {
		if (parsedTuples.size() > 0) {
			throw new NotSupportedException(getExpressionText());
		}
		
		return "RELATION(" + body.getHeading().print() + "BODY())"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Constant tuples plus pending ones, counted before any pending tuple is evaluated.
	 */
	@Override
	long getSize() {
		return body.size() + parsedTuples.size();
	}
	
	/**
	 * Returns the field itself, so callers share the pending list rather than a copy.
	 */
	final LinkedList getParsedTuples() {
		return parsedTuples;
	}

	/**
	 * Evaluates the relation in tran and hands the result to TupleMembershipTest.
	 */
	@Override
	TupleVisitor createCursor(Transaction tran) {
		return new TupleMembershipTest(evaluateRelation(tran));
	}

	/**
	 * Each pending tuple is evaluated in the given transaction, and these results go with the
	 * constant body and the heading to a FixpointOperator.
	 */
	@Override
	Operator2 createPlan(Set attributes, AttributeSet retries, boolean forceExecution, Transaction transaction, RelationFactory factory) {
		LinkedList input = new LinkedList();
		
		Iterator i = parsedTuples.iterator();
		
		while (i.hasNext()) {
			CompoundExpressionImpl relationValuedAttribute = (CompoundExpressionImpl) i.next();
			
			input.add(relationValuedAttribute.evaluateRelation(transaction));
		}
		
		return new FixpointOperator(attributes, factory, getHeading(), body, input);
	}
	
	/**
	 * True as soon as any child expression of a pending tuple matches; the constant tuples are
	 * never checked.
	 */
	@Override
	boolean containsMatch(PredicateLookup predicateLookup) {
		Iterator i = parsedTuples.iterator();
		
		while (i.hasNext()) {
			CompoundExpressionImpl relationValuedAttribute = (CompoundExpressionImpl) i.next();
			
			Iterator i2 = relationValuedAttribute.getChildren().values().iterator();
			
			while (i2.hasNext()) {
				Expression3 child = (Expression3) i2.next();
				
				if (child.containsMatch(predicateLookup) == true) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * True if any child expression of a pending tuple is derived, so a literal with nothing
	 * pending is never derived.
	 */
	@Override
	boolean isDerived() {
		Iterator i = parsedTuples.iterator();
		
		while (i.hasNext()) {
			CompoundExpressionImpl relationValuedAttribute = (CompoundExpressionImpl) i.next();
			
			Iterator i2 = relationValuedAttribute.getChildren().values().iterator();
			
			while (i2.hasNext()) {
				Expression3 child = (Expression3) i2.next();
				
				if (child.isDerived()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Constant exactly when nothing is pending, even if body is empty.
	 */
	@Override
	boolean isConstant() {
		if (parsedTuples.size() < 1) {
			return true;
		}
		
		return false;
	}

	@Override
	void collectReferences(Set references) {
	}
}
