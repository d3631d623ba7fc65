package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.client.IRelation;
import be.LORVAFEN.util.EvaluationException;
import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/** 
 * Computes the INTERSECT_RELATION_RELATION of two relations.
 */

@OperatorGeneratorCharacteristics
	(
	    name="INTERSECT",
		signature=
		{
		    OperatorGeneratorArgumentType.EXPRESSION,
		    OperatorGeneratorArgumentType.EXPRESSION
		},
	    maximumArgumentCount=256,
	    minimumArgumentCount=2
	)
public abstract class INTERSECT extends RelationalOperator {
	
	/**
	 * Computes the INTERSECT operation of two relations, i.e. two relations with identical headings
	 * are compared attribute-by-attribute, and only when all attributes are equal, the tuple will
	 * be included in the resulting relation
	 * 
	 * @param relation Relation to be compared
	 * @param otherRelation Relation to compare with
	 * @return Resulting relation
	 */
	public static Relation computeIntersect(Relation relation, Relation otherRelation) 
		throws
			EvaluationException
	{
		
		// Get the headings of the two relations
		Heading relationHeading = relation.getHeading();
		// Both headings are handed to validateExpressionDetails, which throws if they cannot be
		// intersected.
		Heading otherHeading = otherRelation.getHeading();

		// Each key list holds a single key made of all attributes of one heading. The list for
		// otherHeading is passed before the one for relationHeading. The buffers of both relations
		// are intersected directly.
		try {
			
			// Construct result relation whose heading is retrieved by validation of expression details 
			// by specifying all relation attributes as the partitioning attributes
			Relation result =
				new Relation(
					INTERSECT_RELATION_RELATION.validateExpressionDetails(
		
						relationHeading,
						otherHeading,			
						
						new LinkedHashSet(),		// empty using-attributes list
						"",							// empty topView predicate
						"",							// empty INNERVIEW predicate
						
						Arrays.asList(				// Set all attributes of the other heading as partitioning attributes
								new KeyDef[] {new KeyDef(otherHeading.getAttributeNameIdentifiers(), false)	}
						),
						Arrays.asList(				// Set all attributes of the current heading as partitioning attributes
								new KeyDef[] {new KeyDef(relationHeading.getAttributeNameIdentifiers(), false) }
						)
					).getHeading(),
					INTERSECT_RELATION_RELATION.computeIntersect(relation.getRelationBuffer(), otherRelation.getRelationBuffer())
			);
			// The result takes its heading from the validation details, not from either argument.
			return result;
		}
		catch(
				IncompatibleJoinHeadingsException
				| AttributeNotIntervalTypedException
				| JoinUsingAttributeNotCommonBetweenArgumentsException e
		) {
			// The three heading-validation exceptions are rethrown as EvaluationException, keeping
			// the original as the cause.
			throw new EvaluationException(e);
		}
	}
	
    // The LinkedHashSet keeps the using attributes in the order given. Both interval maps receive
    // them as a list in that same order.
    public static IRelation computeIntersectUsing(Relation relation, Relation otherRelation, LinkedHashSet usingAttributes) 
    	throws
    		EvaluationException
	{
		// Get the headings of the two relations
		Heading argHeading0 = relation.getHeading();
		Heading argHeading1 = otherRelation.getHeading();

		// The non-using attributes and both interval maps are derived from the first relation's
		// heading only. subHeadingExcluding is called with verify set to true.
		try {
			
			// Construct result relation whose heading is retrieved by validation of expression details 
			// by specifying all relation attributes as the partitioning attributes
			Relation result =
				new Relation(
					INTERSECT_RELATION_RELATION.validateExpressionDetails(
		
						argHeading0,
						argHeading1,			
						
						usingAttributes,	// Specify passed using-attributes list
						"",					// empty topView predicate
						"",					// empty INNERVIEW predicate
						
						Arrays.asList(				// Set all attributes of argHeading1 as partitioning attributes
								new KeyDef[] {new KeyDef(argHeading1.getAttributeNameIdentifiers(),false)	}
						),
						Arrays.asList(				// Set all attributes of argHeading0 as partitioning attributes
								new KeyDef[] {new KeyDef(argHeading0.getAttributeNameIdentifiers(),false)	}
						)
					).getHeading(), 
					INTERSECT_RELATION_RELATION.computeIntersectUsing(
							relation.getRelationBuffer(),
							otherRelation.getRelationBuffer(),
							argHeading0.subHeadingExcluding(
									usingAttributes,
									true
							).getAttributeNameIdentifiers(),
							IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(
									argHeading0,
									new LinkedList(usingAttributes)
							),
							IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(
									argHeading0,
									new LinkedList(usingAttributes)
							)
					)
			);
			return result;
		}
		catch(
				IncompatibleJoinHeadingsException
				| AttributeNotIntervalTypedException
				| JoinUsingAttributeNotCommonBetweenArgumentsException e
		) {
			throw new EvaluationException(e);
		}
    }
    
	
	/**
	 * Override superclass implementation:
	 * here both arguments are treated as relations.
	 */
	@Override
	public final OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] argumentExpressionTypeDefinitions)
	throws NotFoundException {
		
		// The heading at index 1 is passed second and the one at index 0 first, so the operator's
		// argument order is preserved.
		try {
			Heading heading = this.getRelationHeading(
					((NonScalarOperatorGeneratorExpressionArgument)argumentExpressionTypeDefinitions[1]).getTypeDeclaration()
			);
			Heading otherHeading = this.getRelationHeading(
					((NonScalarOperatorGeneratorExpressionArgument)argumentExpressionTypeDefinitions[0]).getTypeDeclaration()
			);

			// The using attributes are all interval-typed attributes of the first argument, in the
			// sorted order of its cached list. When it has none, the using set is empty.
			return INTERSECT_RELATION_RELATION.getInstance(
					INTERSECT_RELATION_RELATION.validateExpressionDetails(
	
						otherHeading,
						heading,
						
						new LinkedHashSet(
								otherHeading.getAllIntervalTypedAttributeNameIdentifiersList()
						),	// Set all interval typed attributes of the other heading as using attributes
						"",					// Empty topView predicate
						"",					// Empty INNERVIEW predicate
						
						MyLinkedList.createList(				// Set all attributes of the other heading as partitioning attributes
								new KeyDef[] {new KeyDef(otherHeading.getAttributeNameIdentifiers(),false)	}
						),
						MyLinkedList.createList(				// Set all attributes of the current heading as partitioning attributes
								new KeyDef[] {new KeyDef(heading.getAttributeNameIdentifiers(),false) }
						)
					).getHeading()
			);
		} catch (
			IncompatibleJoinHeadingsException
			| AttributeNotIntervalTypedException
			| JoinUsingAttributeNotCommonBetweenArgumentsException
			| TypeMismatchException e
		) {
			// This also catches TypeMismatchException from the heading lookups. Every failure is
			// reported as NotFoundException with a message naming INTERSECT and the original as
			// its cause.
			throw new NotFoundException(
					MyMessageFormat.format(
							Messages.getString(
									"RelationalOperator.Invalid" //$NON-NLS-1$
							),
							new String[] {
									"INTERSECT"
							}			
					),
					e
			);
		}
	}

}
