/*
 * Server exception built from a space name and message arguments, both handed unchanged to
 * ServerException2.
 */
package be.LORVAFEN.server;

final class IndexSpaceNotFoundException extends ServerException2
{
  private static final long serialVersionUID = -8137223099073737591L;

  IndexSpaceNotFoundException(String spaceName, String[] arguments)
  {
    super(spaceName, arguments);
  }
}
