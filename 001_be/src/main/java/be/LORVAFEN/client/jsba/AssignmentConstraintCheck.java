/*
 * Records a check entry made of a relvar name, an operation type and an error code. These are
 * exchanged as text through the Assignmentconstraintcheck getters and the FromDB setters. The
 * relvar name is upper-cased on every path that stores it, and setPreUpdateState keeps a separate
 * copy of the current values.
 */
package be.LORVAFEN.client.jsba;

public final class AssignmentConstraintCheck extends AbstractUpdatableDBObject implements AssignmentconstraintcheckToDBObject,
        DBObjectToAssignmentconstraintcheck
{

    private long errorCode;
    private int operationType;
    private AssignmentConstraintCheck preUpdateState;
    private String relvarName;

    public AssignmentConstraintCheck()
    {
        // The no-argument form stores an empty name and -1 for both numbers; the empty name passes
        // through toUpperCase unchanged.
        this("", -1, -1L);
    }

    /**
     * @param relvarName
     * @param operationType
     * @param errorCode
     */
    public AssignmentConstraintCheck(String relvarName, int operationType, long errorCode)
    {
        // A null name throws NullPointerException; "orders" is stored as "ORDERS".
        this.relvarName = relvarName.toUpperCase();
        this.operationType = operationType;
        this.errorCode = errorCode;
    }

    public String getAssignmentconstraintcheckErrorcode()
    {
        return Long.toString(this.errorCode);
    }

    public String getAssignmentconstraintcheckOperationtype()
    {
        return Integer.toString(this.operationType);
    }

    public String getAssignmentconstraintcheckRelvarname()
    {
        return this.relvarName;
    }

    public final long getErrorCode()
    {
        return errorCode;
    }

    public final int getOperationType()
    {
        return operationType;
    }

    public UpdatableDBObject getPreUpdateState()
    {
        return preUpdateState;
    }

    public final String getRelvarName()
    {
        return relvarName;
    }

    public final void setErrorCode(long errorCode)
    {
        this.errorCode = errorCode;
    }

    public void setErrorcodeFromDB(String arg)
    {
        this.errorCode = Long.parseLong(arg);
    }

    public final void setOperationType(int operationType)
    {
        this.operationType = operationType;
    }

    public void setOperationtypeFromDB(String arg)
    {
        // Integer.parseInt rejects text outside the int range, for example "3000000000", with
        // NumberFormatException.
        this.operationType = Integer.parseInt(arg);
    }

    public void setPreUpdateState()
    {
        // The copy goes through the constructor, so the already upper-cased name is upper-cased
        // again with no change.
        preUpdateState = new AssignmentConstraintCheck(relvarName, operationType, errorCode);
    }

    public final void setRelvarName(String relvarName)
    {
        this.relvarName = relvarName.toUpperCase();
    }

    public void setRelvarnameFromDB(String arg)
    {
        this.relvarName = arg.toUpperCase();
    }

}
