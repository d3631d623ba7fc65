/*
 * String setters for the three check attributes, which AssignmentConstraintCheck parses into
 * numbers or upper-cases.
 */
package be.LORVAFEN.client.jsba;

public interface AssignmentconstraintcheckToDBObject extends DBObject
{
    public void setErrorcodeFromDB(String value);

    public void setOperationtypeFromDB(String value);

    public void setRelvarnameFromDB(String value);
}
