package be.LORVAFEN.messages;

import be.LORVAFEN.client.ServerCommand;

/**
 * <p>Subclasses of this message type factory should also
 * implement this interface.</p>
 *
 */
public interface ExecuteDMLMessageTypesV14 {
    /**
     * Builds a message from a generic command; implementations may cast it to their own command
     * type.
     */
    public ServerMessage message(ServerCommand command);
}
