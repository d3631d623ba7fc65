/*
 * Relational UNGROUP operator over an expression and a comma-separated list of attribute names.
 * computeUngroup validates the heading through UNGROUP_RELATION and then evaluates directly on a
 * relation's buffer. getOperatorImplementation instead parses the generator arguments into a
 * heading and a name set, then builds an UNGROUP_RELATION through getInstance. Both paths pass the
 * sub-heading of the named attributes, taken from the outer heading, as an identifier mapping.
 * Each path reports all of its validation failures as a single exception type.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.DuplicateException;
import be.LORVAFEN.util.EvaluationException;
import be.LORVAFEN.util.MyHashSet;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyString;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * UNGROUP(
 * <exp>
 * , <attribute name>)
 */
@MonoRelationOperator
@OperatorGeneratorCharacteristics(name = "UNGROUP", minimumArgumentCount = 2, maximumArgumentCount = 2
		, signature = { OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.STRING })
public abstract class UNGROUP
		extends RelationalOperator {
	
	// Duplicate names are rejected by validateDistinctAndCreateSet and surface as
	// EvaluationException. The result heading comes from validation with an empty string and no
	// key definitions, and the body comes from ungrouping the outer relation's buffer.
	public static Relation computeUngroup(Relation pOuterRelation, NameIdentifier... pAttributeNames)
			throws EvaluationException {
		try {
			final Heading lOuterRelationHeading = pOuterRelation.getHeading();
			
			return new Relation(
					UNGROUP_RELATION
							.validateExpressionDetails(
									lOuterRelationHeading,
									MyHashSet.validateDistinctAndCreateSet(pAttributeNames),
									"" //$NON-NLS-1$
									, Arrays.asList(new KeyDef[0])).getHeading(),
					UNGROUP_RELATION.computeUngroup(
							pOuterRelation.getRelationBuffer(),
							lOuterRelationHeading
									.subHeadingIncluding(new HashSet(Arrays.asList(pAttributeNames)), false)
									.getAttributeIdentifiersMapping()));
		} catch (UnGroupAttributeIsNotRelationTypedException e) {
			throw new EvaluationException(e);
		} catch (UnGroupCausesDuplicateAttributeException e) {
			throw new EvaluationException(e);
		} catch (MultipleUngroupNotSupportedException e) {
			throw new EvaluationException(e);
		} catch (DuplicateException e) {
			throw new EvaluationException(e);
		} catch (NonExistingAttributeException e) {
			throw new EvaluationException(e);
		}
	}
	
	// Validates and builds the operator from a heading and a set that is already distinct; unlike
	// computeUngroup, the checked failures propagate to the caller.
	public static UNGROUP_RELATION getInstance(Heading pOuterRelationHeading, Set pAttributeNames)
			throws MultipleUngroupNotSupportedException, NonExistingAttributeException,
			UnGroupAttributeIsNotRelationTypedException, UnGroupCausesDuplicateAttributeException {
		return new UNGROUP_RELATION(
				UNGROUP_RELATION
						.validateExpressionDetails(
								pOuterRelationHeading,
								pAttributeNames,
								"" //$NON-NLS-1$
								).getHeading(),
				pOuterRelationHeading.subHeadingIncluding(pAttributeNames, false).getAttributeIdentifiersMapping());
	}
	
	@Override
	public final OperatorImplementation_V0105 getOperatorImplementation(
			OperatorGeneratorArgument[] pArguments) throws NotFoundException {
		try {
			// The second argument is split on commas with duplicates dropped, so "A,A" yields the
			// one name A, and each name is then turned into a NameIdentifier.
			return getInstance(
					getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument) pArguments[0]).getTypeDeclaration()),
					new CollectionTransformer(StringToNameIdentifierTransformer.getInstance())
							.transformToSet(MyString.getNamesInEntryOrderWithoutDuplicates(
									((NonScalarOperatorGeneratorTextArgument) pArguments[1]).getText(),
									',')));
		} catch (NonExistingAttributeException e) {
			// Every caught failure, including a TypeMismatchException, is reported as a
			// NotFoundException whose message carries the operator name, with the original
			// exception as the cause.
			throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), //$NON-NLS-1$
					new String[] { getName() }), e);
		} catch (UnGroupAttributeIsNotRelationTypedException e) {
			throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), //$NON-NLS-1$
					new String[] { getName() }), e);
		} catch (UnGroupCausesDuplicateAttributeException e) {
			throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), //$NON-NLS-1$
					new String[] { getName() }), e);
		} catch (MultipleUngroupNotSupportedException e) {
			throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), //$NON-NLS-1$
					new String[] { getName() }), e);
		} catch (TypeMismatchException e) {
			throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), //$NON-NLS-1$
					new String[] { getName() }), e);
		}
	}
}
