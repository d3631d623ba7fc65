package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;

/**
 * Validate arguments for the divideby operator with
 * a dividend relation argument, a divisor relation argument and a
 * per relation argument.
 */
public class DIVIDEBYPER_RELATION_RELATION_RELATION {
  
  /**
   * Validate the headings of the dividend, divisor and per arguments.
   *
   * @throws DivideByPerIncompatibleDividendPerHeadings thrown if the heading of
   * dividend and the heading of per do not have common supertypes for their
   * common attributes.
   * @throws DivideByPerIncompatibleDivisorPerHeadings thrown if the heading of 
   * divisor and the heading of per do not have common supertypes for their
   * common attributes.
   * @return DIVIDEBYPERInvocationResultDetails which contains the heading of 
   * the result relation, the names of the attributes in common between dividend
   * and per, and between divisor and per.
   */
  public static DIVIDEBYPERInvocationResultDetails validateExpressionDetails
              (Heading dividendHeading,
               Heading divisorHeading,
               Heading perHeading)
    throws DivideByPerIncompatibleDividendPerHeadings,
           DivideByPerIncompatibleDivisorPerHeadings {
    // Each side is cut down to the attributes it shares with per, taken from both headings, so
    // only shared attributes are type-checked.
    Heading dividendPerHeading = 
      dividendHeading.subHeadingIncluding(perHeading.getAttributeNameIdentifiers(),
                                          false);
    Heading perDividendHeading = 
      perHeading.subHeadingIncluding(dividendHeading.getAttributeNameIdentifiers(),
                                         false);
    MyReadOnlySet dividendCommonAttributes;
    try {
      // Shared attributes need a common supertype. Otherwise the lookup's NotFoundException is
      // rethrown as the dividend-specific exception.
      dividendCommonAttributes = 
        perDividendHeading.getCommonSuperTypesHHeading(dividendPerHeading)
                          .getAttributeNameIdentifiers();
    } catch (NotFoundException e) {
      throw new DivideByPerIncompatibleDividendPerHeadings(e);
    }

    // The same check for the divisor side, reported with its own exception type so callers can
    // tell which side failed.
    Heading divisorPerHeading = 
      divisorHeading.subHeadingIncluding(perHeading.getAttributeNameIdentifiers(),
                                         false);
    Heading perDivisorHeading = 
      perHeading.subHeadingIncluding(divisorHeading.getAttributeNameIdentifiers(),
                                         false);
    MyReadOnlySet divisorCommonAttributes;
    try {
      divisorCommonAttributes = 
        perDivisorHeading.getCommonSuperTypesHHeading(divisorPerHeading)
                         .getAttributeNameIdentifiers();
    } catch (NotFoundException e) {
      throw new DivideByPerIncompatibleDivisorPerHeadings(e);
    }

    // The result keeps the dividend's heading, with an empty predicate and no keys.
    return new DIVIDEBYPERInvocationResultDetails(dividendHeading,
                                                  "",
                                                  Arrays.asList(new KeyDef[0]),
                                                  dividendCommonAttributes,
                                                  divisorCommonAttributes);
  }
}
