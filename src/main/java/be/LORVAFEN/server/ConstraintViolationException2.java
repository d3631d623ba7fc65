/*
 * Server exception that carries only a name, passed to ServerException2.
 */
package be.LORVAFEN.server;

final class ConstraintViolationException2 extends ServerException2
{
  private static final long serialVersionUID = 3025573854122339191L;

  ConstraintViolationException2(String name)
  {
    super(name);
  }
}
