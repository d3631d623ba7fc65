/*
 * Declares the RENAME relational operator, which takes an expression and a string, and offers a
 * static helper that renames a relation's attributes through RENAME_RELATION.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.EvaluationException;

import java.util.Arrays;
import java.util.Map;

@MonoRelationOperator
@OperatorGeneratorCharacteristics(name = "RENAME", signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.STRING}, minimumArgumentCount = 2, maximumArgumentCount = 2)
public abstract class RENAME extends RelationalOperator {
    // No operator implementation is built from generator arguments; every call throws.
    @Override
    public final OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] arguments) {
        throw new UnsupportedOperationException();
    }

    // Validates renameMap against the heading, with an empty expression and no keys, and then
    // builds the renamed relation. An empty map still gets validated, but the same relation object
    // is returned. Unknown source names and name clashes surface as EvaluationException: with
    // attributes A and B, renaming A to B clashes.
    public static Relation computeRename(Relation relation, Map renameMap) throws EvaluationException {
        try{
            RENAMEInvocationResultDetails returnDetails = RENAME_RELATION.validateExpressionDetails(relation.getHeading(), renameMap, "", Arrays.asList(new KeyDef[0]));

            return (renameMap.size() > 0)?new Relation(returnDetails.getHeading(), RENAME_RELATION.computeRename(relation.getRelationBuffer(), renameMap, returnDetails.getRetainedAttributeNames())):relation;
        } catch (NonExistingAttributeException e) {
            throw new EvaluationException(e);
        } catch (DuplicateAttributeException e) {
            throw new EvaluationException(e);
        }
    }
}
