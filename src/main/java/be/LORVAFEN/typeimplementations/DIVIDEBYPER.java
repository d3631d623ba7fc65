package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.EvaluationException;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.ValidationException;

/**
 * Relational operator generator for the DIVIDEBYPER operation.
 */
@OperatorGeneratorCharacteristics(maximumArgumentCount = 3,
                                  minimumArgumentCount = 3,
                                  name = "DIVIDEBYPER", //$NON-NLS-1$
                                  signature = {OperatorGeneratorArgumentType.EXPRESSION,
                                               OperatorGeneratorArgumentType.EXPRESSION,
                                               OperatorGeneratorArgumentType.EXPRESSION})
public abstract class DIVIDEBYPER
  extends RelationalOperator {

    
  /**
   * The predefined empty zero size Name identifier array.
   */
  private static final NameIdentifier[] emptyNameIdentifiers =
    new NameIdentifier[0];
  
  /**
   * Compute <code>dividend</code> divided by <code>divisor</code>
   * per <code>per</code> and return.
   * 
   *  @return RESULT = DIVIDE dividend BY divisor PER per;
   *  @throws EvaluationException An exception is thrown if the evaluation fails.
   *  @throws ValidationException An exception is thrown if the headings of the
   * arguments are incompatible.
   */
  public static Relation computeDividebyper(Relation dividend,
                                            Relation divisor,
                                            Relation per)
    throws EvaluationException,
           ValidationException {
    // Validation also yields the names each projection below uses: the dividend's and divisor's
    // attributes shared with per.
    try {
      final DIVIDEBYPERInvocationResultDetails invocationResultDetails =   
        DIVIDEBYPER_RELATION_RELATION_RELATION
        .validateExpressionDetails(dividend.getHeading(), 
                                   divisor.getHeading(), 
                                   per.getHeading());
    
      // The cast to NameIdentifier[] needs an array of that element type, which is why the typed
      // empty array is passed.
      NameIdentifier[] dividendAttributeNames =
        (NameIdentifier[])invocationResultDetails
        .getDividendAttributeNames().toArray(emptyNameIdentifiers);
      NameIdentifier[] divisorAttributeNames =
        (NameIdentifier[])invocationResultDetails
        .getDivisorAttributeNames().toArray(emptyNameIdentifiers);
      NameIdentifier[] perAttributeNames =
        (NameIdentifier[])invocationResultDetails
        .getPerAttributeNames().toArray(emptyNameIdentifiers);
      
      // Joins the dividend and divisor projections, removes the combinations present in the
      // per projection, and keeps only the dividend tuples matching none of what remains.
      return (Relation)dividend.semiminus
        (dividend.project
         (dividendAttributeNames)
         .join(divisor.project(divisorAttributeNames))
         .minus(per.project(perAttributeNames)));
    } catch (DivideByPerIncompatibleDividendPerHeadings e) {
      // Incompatible headings on either side become a ValidationException with the original as
      // cause.
      throw new ValidationException(e);
    } catch (DivideByPerIncompatibleDivisorPerHeadings f) {
      throw new ValidationException(f);      
    }
  }

  /**
   * Validate the headings of the given arguments.
   *
   * @param arguments The operator generator arguments.
   *
   * @return Never returns normally; an UnsupportedOperationException is thrown
   * once the arguments are validated.
   * @throws NotFoundException The arguments are invalid.
   */
  public final OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] arguments)
    throws NotFoundException {
      try {
        // arguments[0], [1] and [2] are dividend, divisor and per. Each is a non-scalar expression
        // whose relation heading is checked, and the annotation allows exactly three.
        DIVIDEBYPER_RELATION_RELATION_RELATION
          .validateExpressionDetails
          (getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)
                               arguments[0]).getTypeDeclaration()), 
           getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)
                               arguments[1]).getTypeDeclaration()),
           getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)
                               arguments[2]).getTypeDeclaration()));
      } catch (TypeMismatchException e) {
        // All three failure kinds map to the same "RelationalOperator.Invalid" message, with the
        // original exception as cause.
        throw new NotFoundException(MyMessageFormat
                                    .format(Messages
                                            .getString
                                            ("RelationalOperator.Invalid"), //$NON-NLS-1$
                                            new String[]{getName()}),
                                    e);
      } catch (DivideByPerIncompatibleDividendPerHeadings f) {
        throw new NotFoundException(MyMessageFormat
                                    .format(Messages
                                            .getString
                                            ("RelationalOperator.Invalid"), //$NON-NLS-1$
                                            new String[]{getName()}),
                                     f);
      } catch (DivideByPerIncompatibleDivisorPerHeadings g) {
          throw new NotFoundException(MyMessageFormat
                                      .format(Messages
                                              .getString
                                              ("RelationalOperator.Invalid"), //$NON-NLS-1$
                                              new String[]{getName()}),
                                              g);
      }
      throw new UnsupportedOperationException();
   }
}
