/*
 * Holds one tuple constraint (relvar name, numeric error code, expression and optional message
 * text). It converts these values to and from the string forms used for the TUPLECONSTRAINT and
 * CONSTRAINTMESSAGETEXT columns, through BracketParser and Long conversions. setPreUpdateState
 * snapshots the current values. smartUpdateCommand then compares the message text with that
 * snapshot and returns the DML commands needed for both tables. setPreUpdateState must run before
 * smartUpdateCommand, or the snapshot is null and the comparison throws NullPointerException.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.client.DmlAssignmentCommand;
import be.LORVAFEN.client.DmlUpdateCommand;
import be.LORVAFEN.client.NoUpdatesException;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;

public final class TupleConstraint extends AbstractUpdatableDBObject
        implements ConstraintmessagetextToDBObject, DBObjectToConstraintmessagetext,
        DBObjectToTupleconstraint, TupleconstraintToDBObject {

    private String expression;
    private long errorCode;
    private String messageText;
    /**
     * Snapshot made by setPreUpdateState; it stays null until then, and smartUpdateCommand reads
     * it without a null check.
     */
    private TupleConstraint preUpdateState;
    private String relvarName;

    public TupleConstraint() {
        super();
    }

    /**
     * Stores all four values as given; the relvar name is not upper-cased here, unlike in
     * setRelvarName and setRelvarnameFromDB.
     */
    public TupleConstraint(final String relvarName, final long errorCode, final String expression,
            final String messageText) {
        super();
        this.relvarName = relvarName;
        this.errorCode = errorCode;
        this.expression = expression;
        this.messageText = messageText;
    }

    public final String getConstraintExpression() {
        return expression;
    }

    @Override
    public String getConstraintmessagetextConstraintmessagetext() {
        // Message text goes out through BracketParser.meta, the counterpart of the unMeta call in
        // setConstraintmessagetextFromDB.
        return BracketParser.meta(messageText);
    }

    @Override
    public String getConstraintmessagetextErrorcode() {
        // Both table views render the error code the same way, e.g. 20001 becomes "20001".
        return Long.toString(errorCode);
    }

    public final long getErrorCode() {
        return errorCode;
    }

    public final String getMessageText() {
        return messageText;
    }

    public UpdatableDBObject getPreUpdateState() {
        return preUpdateState;
    }

    public final String getRelvarName() {
        return relvarName;
    }

    @Override
    public String getTupleconstraintSp_expression() {
        return BracketParser.meta(expression);
    }

    @Override
    public String getTupleconstraintErrorcode() {
        return Long.toString(errorCode);
    }

    @Override
    public String getTupleconstraintRelvarname() {
        return relvarName;
    }

    public final void setConstraintExpression(final String expression) {
        this.expression = expression;
    }

    public void setSp_expressionFromDB(final String value) {
        try {
            // unMeta's two checked escape exceptions are rethrown as RuntimeException, so a
            // malformed column value aborts the load instead of leaving the previous expression in
            // place.
            this.expression = BracketParser.unMeta(value);
        } catch (final InvalidEscapedCharacterException e) {
            throw new RuntimeException(e);
        } catch (final MissingEscapedCharacterException e) {
            throw new RuntimeException(e);
        }
    }

    public void setConstraintmessagetextFromDB(final String value) {
        try {
            this.messageText = BracketParser.unMeta(value);
        } catch (final InvalidEscapedCharacterException e) {
            throw new RuntimeException(e);
        } catch (final MissingEscapedCharacterException e) {
            throw new RuntimeException(e);
        }
    }
    
    public final void setErrorCode(final long errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorcodeFromDB(final String value) {
        // Long.parseLong throws NumberFormatException for null, empty or non-numeric text;
        // "-20001" gives -20001.
        this.errorCode = Long.parseLong(value);
    }

    public final void setMessageText(final String messageText) {
        this.messageText = messageText;
    }

    public void setPreUpdateState() {
        // Copies the current field values into a new object, so later setter calls on this object
        // do not alter the snapshot.
        preUpdateState = new TupleConstraint(relvarName, errorCode, expression, messageText);
    }

    public final void setRelvarName(final String relvarName) {
        // Upper-cased on the way in, so a null argument throws NullPointerException.
        this.relvarName = relvarName.toUpperCase();
    }

    public void setRelvarnameFromDB(final String value) {
        this.relvarName = value.toUpperCase();
    }

    /**
     * Returns one or two commands, with the TUPLECONSTRAINT update always first when present, and
     * throws NoUpdatesException only when neither table has anything to apply.
     */
    public DmlAssignmentCommand[] smartUpdateCommand()
            throws NoUpdatesException {
        DmlUpdateCommand command;
        DmlAssignmentCommand[] commands;
        // Casts the snapshot; without a prior setPreUpdateState this is null and the next line
        // throws NullPointerException.
        final TupleConstraint preUpdateState = (TupleConstraint) getPreUpdateState();
        final String preMessageText = preUpdateState.messageText;
        // Blank means null or whitespace only, so "  " counts as no message text.
        final boolean currentMessageTextBlank =
            messageText == null || (messageText.trim().length() == 0);
        final boolean preMessageTextBlank =
            preMessageText == null || (preMessageText.trim().length() == 0);
        try {
            // If this throws NoUpdatesException, control jumps to the catch below, which builds
            // message-text commands alone.
            command = dbUpdateCommand("TUPLECONSTRAINT");
            if (preMessageTextBlank) {
                if (currentMessageTextBlank) {
                    commands = new DmlAssignmentCommand[]{command};
                }
                else {
                    commands =
                        new DmlAssignmentCommand[]{command, dbAddCommand("CONSTRAINTMESSAGETEXT")};
                }
            }
            else {
                if (currentMessageTextBlank) {
                    // Old text present, new text blank: the message row is deleted, with the
                    // delete built from the snapshot's values rather than this object's.
                    commands =
                        new DmlAssignmentCommand[]{command,
                                preUpdateState.dbDeleteCommand("CONSTRAINTMESSAGETEXT")};
                }
                else {
                    // Both texts present: the message update may itself find nothing to change, in
                    // which case only the tuple command is returned.
                    try {
                        commands =
                            new DmlAssignmentCommand[]{command,
                                dbUpdateCommand("CONSTRAINTMESSAGETEXT")};
                    }
                    catch (final NoUpdatesException e) {
                        commands = new DmlAssignmentCommand[]{command};
                    }
                }
            }
        }
        catch (final NoUpdatesException e) {
            if (preMessageTextBlank) {
                if (currentMessageTextBlank) {
                    // Nothing changed in either table, so the original exception reaches the
                    // caller.
                    throw e;
                }
                else {
                    // Example: old text null, new text "Bad value", tuple unchanged, so the result
                    // is a single add command.
                    commands = new DmlAssignmentCommand[]{dbAddCommand("CONSTRAINTMESSAGETEXT")};
                }
            }
            else {
                if (currentMessageTextBlank) {
                    commands =
                        new DmlAssignmentCommand[]{preUpdateState
                                .dbDeleteCommand("CONSTRAINTMESSAGETEXT")};
                }
                else {
                    try {
                        commands = new DmlAssignmentCommand[]{dbUpdateCommand("CONSTRAINTMESSAGETEXT")};
                    }
                    catch (final NoUpdatesException e1) {
                        // Rethrows the first exception e, not e1, so the caller sees the tuple
                        // update's NoUpdatesException.
                        throw e;
                    }
                }
            }
        }
        return commands;
    }
}
