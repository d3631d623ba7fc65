package be.LORVAFEN.client.jsba;

import be.LORVAFEN.client.DmlAssignmentCommand;
import be.LORVAFEN.client.DmlUpdateCommand;
import be.LORVAFEN.client.NoUpdatesException;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;

/**
 * An AssignmentConstraint represents a tuple in the ASSIGNMENTCONSTRAINT and CONSTRAINTMESSAGETEXT relvars.
 */
@Relvars(relvarNames = {"ASSIGNMENTCONSTRAINT", "CONSTRAINTMESSAGETEXT"})
public final class AssignmentConstraint
extends AbstractUpdatableDBObject {
	/** The expression text. */
	private String constraintExpressionText;
	/** The label. */
	private String constraintLabel;
	/** The message to display in case of constraint violation. */
	private String constraintMessageText = "";
	/** The error code. */
	private long errorCode;
	/** The pre-update state. */
	private AssignmentConstraint preUpdateState;

	/**
	 * This constructor creates an uninitialized AssignmentConstraint.
	 */
	public AssignmentConstraint() {
	}
	
	/**
	 * This constructor creates an AssignmentConstraint containing the given values.
	 *   
	 * @param constraintExpressionText The expression text.
	 * @param errorCode The error code.
	 * @param constraintLabel The label.
	 */
	public AssignmentConstraint(String constraintExpressionText, 
			long errorCode, 
			String constraintLabel) {
		// The message text keeps its initial "" here, which smartUpdateCommand treats as having no
		// CONSTRAINTMESSAGETEXT tuple.
		this.constraintExpressionText = constraintExpressionText;
		this.errorCode = errorCode;
		this.constraintLabel = constraintLabel;
	}
	/**
	 * This constructor creates an AssignmentConstraint containing the given values.
	 *   
	 * @param constraintExpressionText The expression text.
	 * @param errorCode The error code.
	 * @param constraintLabel The label.
	 * @param constraintMessageText The message to display in case of constraint violation.
	 */
	public AssignmentConstraint(String constraintExpressionText, 
			long errorCode, 
			String constraintLabel, 
			String constraintMessageText) {
		this(constraintExpressionText, 
				errorCode,
				constraintLabel);
		this.constraintMessageText = constraintMessageText;
	}

	/** Returns the expression text.
	 * @return The expression text. */
	@GetterMethod(attributeDefs = {@AttributeDef(attributeName = "SP_EXPRESSION", requiresEscaping = true, typeName = "STRING")}, relvarNames = {"ASSIGNMENTCONSTRAINT"})
	public final String getConstraintExpressionText() {
		return constraintExpressionText;
	}

	/** Returns the label.
	 * @return The label. */
	@GetterMethod(attributeDefs = {@AttributeDef(attributeName = "CONSTRAINTLABEL", requiresEscaping = true, typeName = "STRING")}, relvarNames = {"ASSIGNMENTCONSTRAINT"})
	public final String getConstraintLabel() {
		return constraintLabel;
	}

	/** Returns the message to display in case of constraint violation.
	 * @return The message to display in case of constraint violation. */
	@GetterMethod(attributeDefs = {@AttributeDef(attributeName = "CONSTRAINTMESSAGETEXT", requiresEscaping = true, typeName = "STRING")}, relvarNames = {"CONSTRAINTMESSAGETEXT"})
	public final String getConstraintMessageText() {
		return constraintMessageText;
	}

	/** Returns the error code.
	 * @return The error code. */
	@GetterMethod(attributeDefs = {@AttributeDef(attributeName = "ERRORCODE", requiresEscaping = false, typeName = "LONG")}, relvarNames = {"ASSIGNMENTCONSTRAINT", "CONSTRAINTMESSAGETEXT"})
	public final long getErrorCode() {
		return errorCode;
	}

	/** Returns the pre-update state.
	 * @return The pre-update state. */
	@Override
	public final UpdatableDBObject getPreUpdateState() {
		return preUpdateState;
	}  

	/** Sets the expression text.
	 * @param constraintExpressionText The expression text. */
	public final void setConstraintExpressionText(String constraintExpressionText) {
		this.constraintExpressionText = constraintExpressionText;
	}

	/** Sets the expression text starting from an appropriate buffer.
	 * @param constraintExpressionText The expression text. */
	@AttributeDef(attributeName = "SP_EXPRESSION", requiresEscaping = true, typeName = "STRING")
	public final void setConstraintExpressionText(ValueBuffer constraintExpressionText) {
		this.constraintExpressionText = DbmsStringImplementation.getJavaString(constraintExpressionText);
	}

	/** Sets the label.
	 * @param constraintLabel The label. */
	public final void setConstraintLabel(String constraintLabel) {
		this.constraintLabel = constraintLabel;
	}

	/** Sets the label starting from an appropriate buffer.
	 * @param constraintLabel The label. */
	@AttributeDef(attributeName = "CONSTRAINTLABEL", requiresEscaping = true, typeName = "STRING")
	public final void setConstraintLabel(ValueBuffer constraintLabel) {
		this.constraintLabel = DbmsStringImplementation.getJavaString(constraintLabel);
	}

	/** Sets the message to display in case of constraint violation.
	 * @param constraintMessageText The message to display in case of constraint violation. */
	public final void setConstraintMessageText(String constraintMessageText) {
		this.constraintMessageText = constraintMessageText;
	}


	/** Sets the message text starting from an appropriate buffer.
	 * @param constraintMessageText The message to display in case of constraint violation. */	
	@AttributeDef(attributeName = "CONSTRAINTMESSAGETEXT", requiresEscaping = true, typeName = "STRING")
	public final void setConstraintMessageText(ValueBuffer constraintMessageText) {
		this.constraintMessageText = DbmsStringImplementation.getJavaString(constraintMessageText);
	}

	/** Sets the error code.
	 * @param errorCode The error code. */
	public final void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}

	/** Sets the errorcode starting from an appropriate buffer.
	 * @param errorCode The error code. */	
	@AttributeDef(attributeName = "ERRORCODE", requiresEscaping = false, typeName = "LONG")
	public final void setErrorCode(ValueBuffer errorCode) {
		this.errorCode = DbmsLongImplementation.getJavaLong(errorCode);
	}

	/** Stores a copy of current object as the preupdatestate for the object. */
	@Override
	public final void setPreUpdateState() {
		// The snapshot is a fresh object holding the four current values. Its own preUpdateState
		// stays null.
		this.preUpdateState = new AssignmentConstraint(constraintExpressionText, errorCode, constraintLabel, constraintMessageText);
	}

	/** Create the appropriate update command, depending on the precise changes made to the 
	 * object. The constraint message text tuple is inserted, deleted or updated depending 
	 * on the precise changes.
	 * @return The appropriate update command.
	 * @throws NoUpdatesException No updates have been detected. */
	public DmlAssignmentCommand[] smartUpdateCommand() throws NoUpdatesException {
		// setPreUpdateState must have been called first. Otherwise preUpdateState is null and
		// reading its message text throws NullPointerException.
		final AssignmentConstraint preUpdateState = (AssignmentConstraint) getPreUpdateState();
		final String preConstraintMessageText = preUpdateState.constraintMessageText;
		// A message that is null, empty or only whitespace counts as virtual, meaning no
		// CONSTRAINTMESSAGETEXT tuple. For example, "  " is virtual.
		final boolean previousConstraintIsVirtual = preConstraintMessageText == null || preConstraintMessageText.trim().length() == 0;
		final boolean newConstraintIsVirtual = constraintMessageText == null || constraintMessageText.trim().length() == 0;
		DmlAssignmentCommand[] dmlAssignmentCommands;
		try {
			// The ASSIGNMENTCONSTRAINT update is built first. If it has no changes, control moves
			// to the outer catch, which decides from the message alone.
			final DmlUpdateCommand dmlAssignmentConstraintUpdateCommand = dbUpdateCommand("ASSIGNMENTCONSTRAINT");
			if (previousConstraintIsVirtual) {
				if (newConstraintIsVirtual) {
					dmlAssignmentCommands = new DmlAssignmentCommand[1];
					dmlAssignmentCommands[0] = dmlAssignmentConstraintUpdateCommand;
				} else {
					dmlAssignmentCommands = new DmlAssignmentCommand[2];
					dmlAssignmentCommands[0] = dmlAssignmentConstraintUpdateCommand;
					// The message was absent and is now present, so its tuple is added.
					dmlAssignmentCommands[1] = dbAddCommand("CONSTRAINTMESSAGETEXT");
				}
			} else {
				if (newConstraintIsVirtual) {
					dmlAssignmentCommands = new DmlAssignmentCommand[2];
					dmlAssignmentCommands[0] = dmlAssignmentConstraintUpdateCommand;
					// The delete is built from the pre-update state, so the removed tuple carries
					// the old message.
					dmlAssignmentCommands[1] = preUpdateState.dbDeleteCommand("CONSTRAINTMESSAGETEXT");
				} else {
					try {
						dmlAssignmentCommands = new DmlAssignmentCommand[2];
						dmlAssignmentCommands[0] = dmlAssignmentConstraintUpdateCommand;
						dmlAssignmentCommands[1] = dbUpdateCommand("CONSTRAINTMESSAGETEXT");
					} catch(NoUpdatesException e) {
						dmlAssignmentCommands = new DmlAssignmentCommand[1];
						dmlAssignmentCommands[0] = dmlAssignmentConstraintUpdateCommand;
					}
				}
			}
		} catch(NoUpdatesException e1) {
			if (previousConstraintIsVirtual) {
				if (newConstraintIsVirtual) {
					// Nothing changed in either relvar, so the caller gets the original
					// NoUpdatesException.
					throw e1;
				} else {
					dmlAssignmentCommands = new DmlAssignmentCommand[1];
					dmlAssignmentCommands[0] = dbAddCommand("CONSTRAINTMESSAGETEXT");
				}
			} else {
				if (newConstraintIsVirtual) {
					dmlAssignmentCommands = new DmlAssignmentCommand[1];
					dmlAssignmentCommands[0] = preUpdateState.dbDeleteCommand("CONSTRAINTMESSAGETEXT");
				} else 
					try {
						dmlAssignmentCommands = new DmlAssignmentCommand[1];
						dmlAssignmentCommands[0] = dbUpdateCommand("CONSTRAINTMESSAGETEXT");
					} catch (NoUpdatesException e) {
						// Neither relvar changed. The outer exception is rethrown rather than the
						// inner one.
						throw e1;
					}
			}
		}
		// The result always holds one or two commands, with the ASSIGNMENTCONSTRAINT update first
		// whenever there is one.
		return dmlAssignmentCommands;
	}
}
