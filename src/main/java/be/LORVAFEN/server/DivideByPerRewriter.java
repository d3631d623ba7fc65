/*
 * Compiles DIVIDEBYPER by rewriting it as text into SEMIMINUS, MINUS, JOIN and PROJECT, parsing
 * that text and returning the definition of the parsed relation expression. The three argument
 * texts are parsed first only to get their headings. Validation of those headings gives the
 * attribute names for each projection. Incompatible headings become a DbmsRuntimeException with
 * code 453.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DIVIDEBYPER;
import be.LORVAFEN.typeimplementations.DIVIDEBYPERInvocationResultDetails;
import be.LORVAFEN.typeimplementations.DIVIDEBYPER_RELATION_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.DivideByPerIncompatibleDividendPerHeadings;
import be.LORVAFEN.typeimplementations.DivideByPerIncompatibleDivisorPerHeadings;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.util.MyString;

import java.util.HashMap;
import java.util.LinkedList;

final class DivideByPerRewriter extends DIVIDEBYPER implements BuiltinOperator {

    /**
     * Sole instance, returned by getInstance.
     */
    private static DivideByPerRewriter INSTANCE = new DivideByPerRewriter();

    private DivideByPerRewriter() {
    }

    // Rewrites DIVIDEBYPER into an equivalent expression of SEMIMINUS, MINUS, JOIN and PROJECT
    @Override
    public final RelationalOperation create(final LinkedList arguments, final NameIdentifier targetRelvarName,
                                            final ContextChain context, final HashMap variables,
                                            final boolean inVariableDeclaration,
                                            final Transaction transaction,
                                            final boolean wildcardAllowed) {
        // The arguments are source texts, not parsed expressions: the dividend, then the divisor,
        // then the per relation. They are spliced verbatim into the rewritten text, and a list
        // with fewer than three elements throws from LinkedList.get.
        final String heading = (String)arguments.getFirst();
        final String divisor = (String)arguments.get(1);
        final String per = (String)arguments.get(2);
        // Each argument is parsed with wildcard allowed set to true, whatever wildcardAllowed the
        // caller passed; only its return type is used afterwards.
        final BaseExpression headingExpression = BaseExpression.fromText(heading, targetRelvarName, context,
                                                                 variables, inVariableDeclaration,
                                                                 transaction, true);
        final BaseExpression divisorExpression = BaseExpression.fromText(divisor, targetRelvarName, context,
                                                                 variables, inVariableDeclaration,
                                                                 transaction, true);
        final BaseExpression perExpression = BaseExpression.fromText(per, targetRelvarName, context, variables,
                                                             inVariableDeclaration, transaction, true);
        // The casts assume each argument is relation-valued; a scalar-typed argument fails here
        // with ClassCastException.
        final Heading headHeading = ((NonScalarTypeDeclaration)headingExpression.getReturnTypeDeclaration()).getHeading();
        final Heading divHeading = ((NonScalarTypeDeclaration)divisorExpression.getReturnTypeDeclaration()).getHeading();
        final Heading perHeading = ((NonScalarTypeDeclaration)perExpression.getReturnTypeDeclaration()).getHeading();
        final DIVIDEBYPERInvocationResultDetails result;
        try {
            // Validation yields the name lists used for the three projections below. Either
            // incompatibility exception is wrapped together with all three printed headings, so
            // the error shows every heading involved.
            result = DIVIDEBYPER_RELATION_RELATION_RELATION.validateExpressionDetails(headHeading, divHeading,
                                                                                       perHeading);
        } catch (final DivideByPerIncompatibleDividendPerHeadings
                | DivideByPerIncompatibleDivisorPerHeadings e) {
            throw new DbmsRuntimeException(ErrorCodes.CODE_453, new String[]{headHeading.print(), divHeading.print(),
                                                                      perHeading.print()}, e);
        }
        final String xyArgs = MyString.asCSV(result.getDividendAttributeNames());
        final String yArgs = MyString.asCSV(result.getDivisorAttributeNames());
        final String zArgs = MyString.asCSV(result.getPerAttributeNames());
        // Trace with argument texts A, B, C and name lists "X,Y", "Y", "Z":
        // SEMIMINUS(A,MINUS(JOIN(PROJECT(A,(X,Y)),PROJECT(B,(Y))),PROJECT(C,(Z)))). The dividend
        // text appears twice, so it is parsed twice within this string.
        final String e = "SEMIMINUS(" + heading + ",MINUS(JOIN(PROJECT(" + heading + ",(" + xyArgs + ")),PROJECT(" + divisor + ",(" + yArgs + "))),PROJECT(" + per + ",(" + zArgs + "))))";
        // The rewritten text is parsed with the same target relvar, context, variables and
        // transaction as the original call. The cast assumes the parser yields a
        // RelationDefinitionExpression for this SEMIMINUS text.
        final RelationDefinitionExpression expression = (RelationDefinitionExpression)BaseExpression.fromText(e, targetRelvarName,
                                                                                          context, variables,
                                                                                          inVariableDeclaration,
                                                                                          transaction,
                                                                                          true);
        return expression.getDefinition();
    }

    static BuiltinOperator getInstance() {
        return INSTANCE;
    }
}
