/*
 * Holds one constraint (its label, expression, error code and optional message text) and exchanges
 * it with two relvars, ASSIGNMENTCONSTRAINT and CONSTRAINTMESSAGETEXT. Getters named after a
 * relvar and attribute return the text form, with string attributes passed through
 * BracketParser.meta, and the FromDB setters take such text back in. setPreUpdateState copies the
 * current values into a separate instance. smartUpdateCommand then compares that copy's message
 * text with the current one to decide which commands to build, so setPreUpdateState must run
 * before it.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.client.DmlAddCommand;
import be.LORVAFEN.client.DmlAssignmentCommand;
import be.LORVAFEN.client.NoUpdatesException;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;

public final class AssignmentConstraint extends AbstractUpdatableDBObject implements AssignmentconstraintToDBObject,
        ConstraintmessagetextToDBObject, DBObjectToAssignmentconstraint, DBObjectToConstraintmessagetext
{

    private String constraintLabel;
    private String constraintExpression;
    private long errorCode;
    /**
     * Starts as empty rather than null; smartUpdateCommand treats null, empty and whitespace-only
     * text alike as no message.
     */
    private String constraintMessageText = "";
    /**
     * Null until setPreUpdateState is called; smartUpdateCommand reads its message text field
     * directly.
     */
    private AssignmentConstraint preUpdateState;

    /**
     * Leaves the label and expression null and the error code 0 until the setters or the FromDB
     * setters fill them.
     */
    public AssignmentConstraint()
    {
    }

    /**
     * @param constraintExpression
     * @param errorCode
     * @param constraintLabel
     */
    public AssignmentConstraint(String constraintExpression, long errorCode, String constraintLabel)
    {
        this.constraintExpression = constraintExpression;
        this.errorCode = errorCode;
        this.constraintLabel = constraintLabel;
    }

    /**
     * @param constraintExpression
     * @param errorCode
     * @param constraintLabel
     * @param constraintMessageText
     */
    public AssignmentConstraint(String constraintExpression, long errorCode, String constraintLabel, String constraintMessageText)
    {
        this(constraintExpression, errorCode, constraintLabel);
        this.constraintMessageText = constraintMessageText;
    }

    public String getAssignmentconstraintConstraintlabel()
    {
        return BracketParser.meta(this.constraintLabel);
    }

    public String getAssignmentconstraintErrorcode()
    {
        // The same error code text is returned for both relvars, here and by
        // getConstraintmessagetextErrorcode; for example, 1234 becomes "1234".
        return Long.toString(this.errorCode);
    }

    public String getAssignmentconstraintSp_expression()
    {
        return BracketParser.meta(this.constraintExpression);
    }

    public final String getConstraintExpression()
    {
        return constraintExpression;
    }

    public final String getConstraintLabel()
    {
        return constraintLabel;
    }

    public final String getConstraintMessageText()
    {
        return constraintMessageText;
    }

    public String getConstraintmessagetextConstraintmessagetext()
    {
        // A null message text yields an empty string instead of being passed to meta.
        return constraintMessageText == null ? "" : BracketParser.meta(constraintMessageText);
    }

    public String getConstraintmessagetextErrorcode()
    {
        return Long.toString(this.errorCode);
    }

    public final long getErrorCode()
    {
        return errorCode;
    }

    /**
     * Returned as UpdatableDBObject; smartUpdateCommand casts it back to AssignmentConstraint to
     * read its field.
     */
    public final UpdatableDBObject getPreUpdateState()
    {
        return preUpdateState;
    }

    public final void setConstraintExpression(String constraintExpression)
    {
        this.constraintExpression = constraintExpression;
    }

    public final void setConstraintLabel(String constraintLabel)
    {
        this.constraintLabel = constraintLabel;
    }

    /**
     * The two checked exceptions from unMeta are wrapped in RuntimeException because the interface
     * method declares none.
     */
    public void setConstraintlabelFromDB(String str)
    {
        try
        {
            this.constraintLabel = BracketParser.unMeta(str);
        }
        catch (InvalidEscapedCharacterException e1)
        {
            throw new RuntimeException(e1);
        }
        catch (MissingEscapedCharacterException e1)
        {
            throw new RuntimeException(e1);
        }
    }

    public final void setConstraintMessageText(String constraintMessageText)
    {
        this.constraintMessageText = constraintMessageText;
    }

    public void setConstraintmessagetextFromDB(String str)
    {
        try
        {
            this.constraintMessageText = BracketParser.unMeta(str);
        }
        catch (InvalidEscapedCharacterException e)
        {
            throw new RuntimeException(e);
        }
        catch (MissingEscapedCharacterException e)
        {
            throw new RuntimeException(e);
        }
    }

    public final void setErrorCode(long errorCode)
    {
        this.errorCode = errorCode;
    }

    public void setErrorcodeFromDB(String str)
    {
        // Long.parseLong throws NumberFormatException when the text is not a decimal long, for
        // example "12a".
        this.errorCode = Long.parseLong(str);
    }

    public final void setPreUpdateState()
    {
        // The copy holds the same String references, but later setters replace fields rather than
        // modify them, so the snapshot keeps the values as of this call.
        preUpdateState = new AssignmentConstraint(constraintExpression, errorCode, constraintLabel, this.constraintMessageText);
    }


    public void setSp_expressionFromDB(String str)
    {
        try
        {
            this.constraintExpression = BracketParser.unMeta(str);
        }
        catch (InvalidEscapedCharacterException e)
        {
            throw new RuntimeException(e);
        }
        catch (MissingEscapedCharacterException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds one or two commands: the ASSIGNMENTCONSTRAINT update comes first, then an add, delete
     * or update on CONSTRAINTMESSAGETEXT, chosen by whether the old and new message texts are
     * blank. If nothing is left to send, it throws NoUpdatesException.
     */
    public DmlAssignmentCommand[] smartUpdateCommand() throws NoUpdatesException
    {
        AssignmentConstraint preUpdateState = (AssignmentConstraint) getPreUpdateState();

        DmlAssignmentCommand[] cmdArr = null;

        boolean newIsMT;
        boolean oldIsMT;

        // Throws NullPointerException here if setPreUpdateState was never called.
        String oldCMT = preUpdateState.constraintMessageText;

        // For example, old text "  " and new text "Too big" give oldIsMT true and newIsMT false,
        // which leads to an add on CONSTRAINTMESSAGETEXT.
        newIsMT = this.constraintMessageText == null || this.constraintMessageText.trim().length() == 0;
        oldIsMT = oldCMT == null || oldCMT.trim().length() == 0;

        try
        {

            // If this throws NoUpdatesException, control skips to the catch below, which makes the
            // same four-way choice but without this command.
            DmlAssignmentCommand updateAcCmd = super.dbUpdateCommand("ASSIGNMENTCONSTRAINT");// if this fails no need to
            // continue

            if (oldIsMT)
            {
                if (newIsMT) // then no update needed.
                {
                    cmdArr = new DmlAssignmentCommand[] { updateAcCmd };
                }
                else
                // must be added to CONSTRAINTMESSAGETEXT relvar
                {
                    // Built from this object, so the current message text is the one added.
                    DmlAddCommand addCmtCmd = dbAddCommand("CONSTRAINTMESSAGETEXT");
                    cmdArr = new DmlAssignmentCommand[] { updateAcCmd, addCmtCmd };
                }
            }
            else
            // !oldIsMT -> may need to be deleted or updated in relvar
            // CONSTRAINTMESSAGETEXT
            {
                if (newIsMT) // must be deleted from
                // CONSTRAINTMESSAGETEXT relvar
                {
                    // The delete is built from the snapshot, so it carries the old message text
                    // rather than the now blank one.
                    DmlAssignmentCommand deleteCmtCmd = preUpdateState.dbDeleteCommand("CONSTRAINTMESSAGETEXT");
                    cmdArr = new DmlAssignmentCommand[] { updateAcCmd, deleteCmtCmd };
                }
                else // must be updated in the CONSTRAINTMESSAGETEXT relvar.
                {
                    try
                    {
                        DmlAssignmentCommand updCmtCmd = this.dbUpdateCommand("CONSTRAINTMESSAGETEXT");
                        cmdArr = new DmlAssignmentCommand[] { updateAcCmd, updCmtCmd };
                    }
                    catch (NoUpdatesException eccne)
                    {
                        // this means that the ASSIGNMENTCONSTRAINT instance was
                        // updated but the CONSTRAINTMESSAGETEXT instance wasn't
                        // which is fine.
                        cmdArr = new DmlAssignmentCommand[] { updateAcCmd };
                    }
                }
            }

        }
        catch (NoUpdatesException ecnue)
        {
            if (oldIsMT)
            {
                if (newIsMT) // then no update needed: throw this NUE.
                {
                    // Neither relvar changes, so the caller gets the original exception and no
                    // commands.
                    throw ecnue;
                }
                else
                // must be added to CONSTRAINTMESSAGETEXT relvar
                {
                    DmlAddCommand addCmtCmd = dbAddCommand("CONSTRAINTMESSAGETEXT");
                    cmdArr = new DmlAssignmentCommand[] { addCmtCmd };
                }
            }
            else
            // !oldIsMT -> must be deleted or updated in relvar
            // CONSTRAINTMESSAGETEXT
            {
                if (newIsMT) // must be deleted from
                // CONSTRAINTMESSAGETEXT relvar
                {
                    DmlAssignmentCommand deleteCmtCmd = preUpdateState.dbDeleteCommand("CONSTRAINTMESSAGETEXT");
                    cmdArr = new DmlAssignmentCommand[] { deleteCmtCmd };
                }
                else // must be updated in CONSTRAINTMESSAGETEXT relvar
                {
                    // if this fails too, throw the original NoUpdatesException.
                    try
                    {
                        DmlAssignmentCommand updCmtCmd = this.dbUpdateCommand("CONSTRAINTMESSAGETEXT");
                        cmdArr = new DmlAssignmentCommand[] { updCmtCmd };
                    }
                    catch (NoUpdatesException ecnue2)
                    {
                        // When the message text is also unchanged, the original exception from the
                        // ASSIGNMENTCONSTRAINT update is rethrown, not the second one.
                        throw ecnue;
                    }
                }
            }
        }

        // Every path above either assigns a one- or two-element array or throws, so this is never
        // null.
        return cmdArr;
    }

}
