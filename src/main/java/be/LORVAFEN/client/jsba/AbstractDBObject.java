package be.LORVAFEN.client.jsba;

import be.LORVAFEN.client.DmlAddCommand;
import be.LORVAFEN.client.DmlAssertCommand;
import be.LORVAFEN.client.DmlAssignmentCommand;
import be.LORVAFEN.client.DmlDeleteCommand;
import be.LORVAFEN.client.DmlMultipleAssignmentCommand;
import be.LORVAFEN.client.DmlUnassertCommand;

/**
 * An AbstractDBObject is a skeletal implementation of the DBObject interface
 * that provides utility methods to get the DmlAddCommand, DmlDeleteCommand, 
 * DmlAssertCommand and DmlUnassertCommand of an object.
 */
public abstract class AbstractDBObject
implements DBObject {
	/** Returns the DmlAddCommand for a given object and relvar name.
	 * @param relvarName The name of the relvar.
	 * @param dbObject The object
	 * @return The appropriate DmlAddCommand. */
	public static DmlAddCommand dbAddCommand(String relvarName, DBObject dbObject) {
		return new DmlAddCommand(relvarName, dbObject);
	}

	/** Returns the DmlAssertCommand for a given object and relvar name.
	 * @param relvarName The name of the relvar.
	 * @param dbObject The object
	 * @return The appropriate DmlAssertCommand. */
	public static DmlAssertCommand dbAssertCommand(String relvarName, DBObject dbObject) {
		return new DmlAssertCommand(relvarName, dbObject);
	}

	/** Returns the DmlDeleteCommand for a given object and relvar name.
	 * @param relvarName The name of the relvar.
	 * @param dbObject The object
	 * @return The appropriate DmlDeleteCommand. */
	public static DmlDeleteCommand dbDeleteCommand(String relvarName, DBObject dbObject) {
		return new DmlDeleteCommand(relvarName, dbObject);
	}

	/** Returns the DmlUnassertCommand for a given object and relvar name.
	 * @param relvarName The name of the relvar.
	 * @param dbObject The object
	 * @return The appropriate DmlUnassertCommand. */
	public static DmlUnassertCommand dbUnAssertCommand(String relvarName, DBObject dbObject) {
		return new DmlUnassertCommand(relvarName, dbObject);
	}

	/**
	 * This constructor creates an AbstractDBObject.
	 */
	public AbstractDBObject() {
	}
	
	/** Return the DmlAddCommand for the entity represented by this object.
	 * Precondition: the object is annotated and the relvarnames array contains a single element.
	 * @return The DmlAddCommand for the entity represented by this object.
	 * @throws DBObjectNotAnnotatedForASingleRelvarException The object is not annotated properly.
	 */
	public final DmlAddCommand dbAddCommand() {
		// The annotation is looked up on the runtime class of this object, so the concrete
		// subclass decides which relvars apply.
		Relvars relvars = this.getClass().getAnnotation(Relvars.class);
		// A missing annotation and a wrong name count raise the same exception type. Only the
		// second form receives the names that were found.
		if (relvars == null)
			throw new DBObjectNotAnnotatedForASingleRelvarException();
		String[] relvarNames = relvars.relvarNames();
		// Both zero names and several names are rejected here. Exactly one is required.
		if (relvarNames.length != 1)
			throw new DBObjectNotAnnotatedForASingleRelvarException(relvarNames);
		return dbAddCommand(relvarNames[0], this);
	}

	/** Return the DmlAddCommand for the entity represented by this object.
	 * @param relvarName The name of the relvar.
	 * @return The DmlAddCommand for the entity represented by this object.
	 */
	public final DmlAddCommand dbAddCommand(String relvarName) {
		return dbAddCommand(relvarName, this);
	}
	
	/** Returns the addcommand for all relvars mentioned in the Relvars annotation.
	 * @return The addcommand for all relvars mentioned in the Relvars annotation
	 * @throws DBObjectNotAnnotatedForASingleRelvarException If the object is not annotated properly.
	 */
	public final DmlAssignmentCommand dbAddCommandAll() {
		// The All variants accept any number of names, but a missing annotation still throws.
		Relvars relvars = this.getClass().getAnnotation(Relvars.class);
		if (relvars == null)
			throw new DBObjectNotAnnotatedForASingleRelvarException();
		String[] relvarNames = relvars.relvarNames();
		// With a single relvar, the plain add command is returned directly rather than wrapped in
		// a multiple assignment.
		if (relvarNames.length == 1)
			return dbAddCommand(relvarNames[0], this);
		// There is one add command per relvar, in annotation order. An empty name array yields a
		// multiple assignment with no commands.
		DmlAddCommand[] dmlAddCommands = new DmlAddCommand[relvarNames.length];
		for (int i = 0; i < relvarNames.length; i++)
			dmlAddCommands[i] = dbAddCommand(relvarNames[i], this);
		return new DmlMultipleAssignmentCommand(dmlAddCommands);
	}

	/** Returns the DmlAssertCommand for the entity represented by this object.
	 * Precondition: annotation of the object implementing this interface exists and relvarNames has a single element.
	 * @return The appropriate DmlAssertCommand.
	 * @throws DBObjectNotAnnotatedForASingleRelvarException The object is not annotated properly.
	 */
	public final DmlAssertCommand dbAssertCommand() {
		// This follows the same annotation rules as dbAddCommand(), except the command is
		// constructed directly rather than through the static helper.
		Relvars relvars = this.getClass().getAnnotation(Relvars.class);
		if (relvars == null)
			throw new DBObjectNotAnnotatedForASingleRelvarException();
		String[] relvarNames = relvars.relvarNames();
		if (relvarNames.length != 1)
			throw new DBObjectNotAnnotatedForASingleRelvarException(relvarNames);
		return new DmlAssertCommand(relvarNames[0], this);
	}

	/** Returns the DmlAssertCommand for a given relvarname.
	 * @param relvarName The name of the relvar.
	 * @return The appropriate DmlAssertCommand.
	 */
	public final DmlAssertCommand dbAssertCommand(String relvarName) {
		return new DmlAssertCommand(relvarName, this);
	}
	
	/** Returns the assertcommand for all relvars mentioned in the Relvars annotation.
	 * @return The assertcommand for all relvars mentioned in the Relvars annotation
	 * @throws DBObjectNotAnnotatedForASingleRelvarException If the object is not annotated properly.
	 */
	public final DmlAssignmentCommand dbAssertCommandAll() {
		Relvars relvars = this.getClass().getAnnotation(Relvars.class);
		if (relvars == null)
			throw new DBObjectNotAnnotatedForASingleRelvarException();
		String[] relvarNames = relvars.relvarNames();
		// With a single relvar, the plain assert command is returned unwrapped.
		if (relvarNames.length == 1)
			return new DmlAssertCommand(relvarNames[0], this);
		DmlAssertCommand[] dmlAssertCommands = new DmlAssertCommand[relvarNames.length];
		for (int i = 0; i < relvarNames.length; i++)
			dmlAssertCommands[i] = new DmlAssertCommand(relvarNames[i], this);
		return new DmlMultipleAssignmentCommand(dmlAssertCommands);
	}

	/** Returns the DmlDeleteCommand for the entity represented by this object.
	 * Precondition: annotation of the object implementing this interface exists and relvarNames has a single element.
	 * @return The DmlDeleteCommand for the entity represented by this object.
	 * @throws DBObjectNotAnnotatedForASingleRelvarException The object is not annotated properly.
	 */
	public final DmlDeleteCommand dbDeleteCommand() {
		// This follows the same annotation rules as dbAddCommand(): the annotation must exist and
		// name exactly one relvar.
		Relvars relvars = this.getClass().getAnnotation(Relvars.class);
		if (relvars == null)
			throw new DBObjectNotAnnotatedForASingleRelvarException();
		String[] relvarNames = relvars.relvarNames();
		if (relvarNames.length != 1)
			throw new DBObjectNotAnnotatedForASingleRelvarException(relvarNames);
		return dbDeleteCommand(relvarNames[0], this);
	}

	/** Returns the DmlDeleteCommand for a given relvar.
	 * @param relvarName The name of the relvar.
	  * @return The appropriate DmlDeleteCommand.
	 */
	public final DmlDeleteCommand dbDeleteCommand(String relvarName) {
		return dbDeleteCommand(relvarName, this);
	}
	
	/** Returns the deletecommand for all relvars mentioned in the Relvars annotation.
	 * @return The deletecommand for all relvars mentioned in the Relvars annotation
	 * @throws DBObjectNotAnnotatedForASingleRelvarException If the object is not annotated properly.
	 */
	public final DmlAssignmentCommand dbDeleteCommandAll() {
		Relvars relvars = this.getClass().getAnnotation(Relvars.class);
		if (relvars == null)
			throw new DBObjectNotAnnotatedForASingleRelvarException();
		String[] relvarNames = relvars.relvarNames();
		// With a single relvar, the plain delete command is returned unwrapped. Otherwise there is
		// one delete per relvar, in annotation order.
		if (relvarNames.length == 1)
			return dbDeleteCommand(relvarNames[0], this);
		DmlDeleteCommand[] dmlDeleteCommands = new DmlDeleteCommand[relvarNames.length];
		for (int i = 0; i < relvarNames.length; i++)
			dmlDeleteCommands[i] = dbDeleteCommand(relvarNames[i], this);
		return new DmlMultipleAssignmentCommand(dmlDeleteCommands);
	}

	/** Returns the DmlUnassertCommand for the entity represented by this object.
	 * Precondition: annotation of the object implementing this interface exists and relvarNames has a single element.
	 * @return The DmlUnassertCommand for the entity represented by this object.
	 * @throws DBObjectNotAnnotatedForASingleRelvarException The object is not annotated properly.
	 */
	public final DmlUnassertCommand dbUnAssertCommand() {
		// This follows the same annotation rules as dbAddCommand(): the annotation must exist and
		// name exactly one relvar.
		Relvars relvars = this.getClass().getAnnotation(Relvars.class);
		if (relvars == null)
			throw new DBObjectNotAnnotatedForASingleRelvarException();
		String[] relvarNames = relvars.relvarNames();
		if (relvarNames.length != 1)
			throw new DBObjectNotAnnotatedForASingleRelvarException(relvarNames);
		return new DmlUnassertCommand(relvarNames[0], this);
	}

	/** Returns the DmlUnassertCommand for the entity represented by this object and a given relvar. 
	 * @param relvarName The name of the relvar.
	 * @return The DmlUnassertCommand for the entity represented by this object.
	 */
	public final DmlUnassertCommand dbUnAssertCommand(String relvarName) {
		return new DmlUnassertCommand(relvarName, this);
	}
	
	/** Returns the unassertcommand for all relvars mentioned in the Relvars annotation.
	 * @return The unassertcommand for all relvars mentioned in the Relvars annotation
	 * @throws DBObjectNotAnnotatedForASingleRelvarException If the object is not annotated properly.
	 */
	public final DmlAssignmentCommand dbUnAssertCommandAll() {
		Relvars relvars = this.getClass().getAnnotation(Relvars.class);
		if (relvars == null)
			throw new DBObjectNotAnnotatedForASingleRelvarException();
		String[] relvarNames = relvars.relvarNames();
		// With a single relvar, the plain unassert command is returned unwrapped. Otherwise there
		// is one unassert per relvar, in annotation order.
		if (relvarNames.length == 1)
			return new DmlUnassertCommand(relvarNames[0], this);
		DmlUnassertCommand[] dmlUnassertCommands = new DmlUnassertCommand[relvarNames.length];
		for (int i = 0; i < relvarNames.length; i++)
			dmlUnassertCommands[i] = new DmlUnassertCommand(relvarNames[i], this);
		return new DmlMultipleAssignmentCommand(dmlUnassertCommands);
	}
}
