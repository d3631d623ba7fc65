package be.LORVAFEN.client.jsba;

import be.LORVAFEN.client.DmlUpdateCommand;
import be.LORVAFEN.client.NoUpdatesException;

/**
 * Superclass for java objects that can be transferred to/from the dbms and can be
 * updated.
 * 
 */
public abstract class AbstractUpdatableDBObject extends AbstractDBObject implements UpdatableDBObject
{

    /**
     * Static form for updatable objects outside this hierarchy; the command constructor throws
     * NoUpdatesException when it finds nothing to update.
     */
    public static DmlUpdateCommand dbUpdateCommand(String relvarName, UpdatableDBObject obj) throws NoUpdatesException
    {
        return new DmlUpdateCommand(relvarName, obj);
    }

    /**
     * Returns a {@link DmlUpdateCommand} for an update operation on the indicated relvar.
     * 
     * @throws NoUpdatesException
     */
    public final DmlUpdateCommand dbUpdateCommand(String relvarName) throws NoUpdatesException
    {
        return new DmlUpdateCommand(relvarName, this);
    }
}
