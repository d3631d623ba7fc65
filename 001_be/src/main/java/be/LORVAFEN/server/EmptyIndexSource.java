/*
 * Holds one shared operator set, built with a null first argument and a fresh attribute collector,
 * and returned by getInstance.
 */
package be.LORVAFEN.server;

final class EmptyIndexSource
    extends OperatorSet
{
    private static EmptyIndexSource instance = new EmptyIndexSource();

    final static EmptyIndexSource getInstance()
    {
        return instance;
    }

    private EmptyIndexSource()
    {
        super(null, new AddRelvarAttributeCollector());
    }
}
