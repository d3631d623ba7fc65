/*
 * Three shared connection states, each holding the readable label that toString returns; the
 * private constructor stops other classes from creating further states.
 */
package be.LORVAFEN.server;

/**
 * State of a connection 
 */

final class ConnectionState
{
    private ConnectionState(String s)
    {
        label = s;
    }

    @Override
    public String toString()
    {
        return label;
    }

    static ConnectionState WAITING_FOR_INPUT = new ConnectionState("Waiting For Input");
    static ConnectionState ACTIVE = new ConnectionState("Active");
    static ConnectionState CANCELLED = new ConnectionState("Cancelled");
    private String label;
}
