package be.LORVAFEN.client.jsba;

import be.LORVAFEN.client.DmlCommand;
import be.LORVAFEN.client.DmlUpdateCommand;
import be.LORVAFEN.client.NoUpdatesException;

/**
 * An AbstractUpdatableDBObject adds basic features to a plain DBObject:
 * 
 * - It provides a method to create an update command for an AbstractUpdatableDBObject and
 * a relvarname, throwing a NoUpdatesException if no updates have been registered.
 */
public abstract class AbstractUpdatableDBObject
extends AbstractDBObject
implements UpdatableDBObject {
	/** Returns the DmlUpdateCommand for an AbstractUpdatableDBObject and a given relvar.
	 * @param relvarName The name of the relvar.
	 * @param updatableDBObject The object.
	 * @return The appropriate DmlUpdateCommand. 
	 * @throws NoUpdatesException No updates have been detected. */
	public static DmlUpdateCommand dbUpdateCommand(String relvarName, UpdatableDBObject updatableDBObject) throws NoUpdatesException {
		// Any NoUpdatesException comes from constructing the command. This method adds no check of
		// its own.
		return new DmlUpdateCommand(relvarName, updatableDBObject);
	}

	/**
	 * This constructor creates an AbstractUpdatableDBObject.
	 */
	public AbstractUpdatableDBObject() {
	}
	
	/** Returns the DmlUpdateCommand for the AbstractUpdatableDBObject and a given relvar.
	 * @param relvarName The name of the relvar.
	 * @return The appropriate DmlUpdateCommand. 
	 * @throws NoUpdatesException No updates have been detected. */
	public final DmlUpdateCommand dbUpdateCommand(String relvarName) throws NoUpdatesException {
		return new DmlUpdateCommand(relvarName, this);
	}

	/** Returns the DmlUpdateCommand for the AbstractUpdatableDBObject.
	 * Precondition: annotation of the object implementing this interface exists and relvarNames has a single element.
	 * @return The DmlUpdateCommand for the entity represented by this object.
	 * @throws NoUpdatesException No updates have been detected. 
	 * @throws DBObjectNotAnnotatedForASingleRelvarException The object is not annotated properly.
	 */
	public DmlCommand dbUpdateCommand() throws NoUpdatesException {
		// Unlike the single-relvar getters in AbstractDBObject, this method is not final and
		// returns DmlCommand, so subclasses may override it. As written, it throws for any class
		// annotated with more than one relvar, such as AssignmentConstraint.
		Relvars relvars = this.getClass().getAnnotation(Relvars.class); 
		if (relvars == null)
			throw new DBObjectNotAnnotatedForASingleRelvarException();
		String[] relvarNames = relvars.relvarNames();
		if (relvarNames.length != 1)
			throw new DBObjectNotAnnotatedForASingleRelvarException(relvarNames);
		return dbUpdateCommand(relvarNames[0]);
	}
}
