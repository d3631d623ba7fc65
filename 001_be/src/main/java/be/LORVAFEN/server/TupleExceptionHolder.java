package be.LORVAFEN.server;

/**
 * A ServerException that carries a type and the tuple involved
 */
final class TupleExceptionHolder extends ServerException
{
  private static final long serialVersionUID = -1341487651557655059L;
  private AbstractDataType source;
  private Tuple2 tuple;

  /**
   * t must not be null, since its type name becomes the exception's message; the type and tuple
   * stay reachable through the getters.
   */
  TupleExceptionHolder(AbstractDataType t, Tuple2 tup)
  {
    super(t.getTypeName());
    source = t;
    tuple = tup;
  }

  final AbstractDataType getSource()
  {
    return source;
  }

  final Tuple2 getTuple()
  {
    return tuple;
  }
}
