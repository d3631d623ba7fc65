/*
 * Final server exception that forwards a numeric message code and its parameters to
 * AbstractServerException.
 */
package be.LORVAFEN.server;

final class ServerErrorException2 extends AbstractServerException {

  private static final long serialVersionUID = -8072731407283288191L;

  ServerErrorException2(long messageCode, Object[] params) {
    super(messageCode,params);
  }

}
