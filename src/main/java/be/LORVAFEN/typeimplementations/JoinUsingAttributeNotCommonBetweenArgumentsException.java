package be.LORVAFEN.typeimplementations;

/**
 * Exception indicating that JOIN, USING has an attribute that is not present over the arguments.
 */
public class JoinUsingAttributeNotCommonBetweenArgumentsException extends RelationalAlgebraException
{
  /**
   * Serialization identifier of this exception class.
   */
  private static final long serialVersionUID = -6047004730828432159L;

  /**
   * The message is the name of the offending USING attribute.
   */
  public JoinUsingAttributeNotCommonBetweenArgumentsException(String identifierName)
  {
    super(identifierName);
  }
}
