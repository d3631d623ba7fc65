/*
 * String setters, one per assignment constraint attribute, which AssignmentConstraint implements
 * by decoding or parsing the value.
 */
package be.LORVAFEN.client.jsba;

public interface AssignmentconstraintToDBObject extends DBObject
{
    public void setConstraintlabelFromDB(String value);

    public void setSp_expressionFromDB(String value);

    public void setErrorcodeFromDB(String value);

}
