package be.LORVAFEN.server;

/**
 * Carries only the given name, handed to ServerException; adds no state.
 */
final class ConstraintViolationException extends ServerException
{
  private static final long serialVersionUID = 3025573854122339191L;

  ConstraintViolationException(String name)
  {
    super(name);
  }
}
