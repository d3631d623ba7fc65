/*
 * Describes one attribute of a record type by relvar name, record type name, ordinal position and
 * attribute name. It exposes these as database strings through the getters and reads them back
 * from strings through the FromDB setters. Every name is upper-cased, whichever way it arrives.
 * setPreUpdateState records a copy of the current values for getPreUpdateState.
 */
package be.LORVAFEN.client.jsba;

public final class RecordAttribute extends AbstractUpdatableDBObject implements DBObjectToRecordattribute, RecordattributeToDBObject
{
  private String attributeName;
  /**
   * Position of the attribute within its record type; the default constructor sets -1.
   */
  private int ordinal;
  private UpdatableDBObject preUpdateState;
  private String recordTypeName;
  private String relvarName;

  public RecordAttribute()
  {
    // Defaults to empty names and ordinal -1.
    this("", "", -1, "");
  }

  public RecordAttribute(String relvarName, String recordTypeName, int ordinal, String attributeName)
  {
    this.relvarName = relvarName.toUpperCase();
    this.recordTypeName = recordTypeName.toUpperCase();
    this.ordinal = ordinal;
    this.attributeName = attributeName.toUpperCase();
  }

  public final String getAttributeName()
  {
    return this.attributeName;
  }

  public final int getOrdinal() {
    return this.ordinal;
  }

  @Override
  public UpdatableDBObject getPreUpdateState()
  {
    return this.preUpdateState;
  }

  @Override
  public String getRecordattributeAttributename()
  {
    return this.attributeName;
  }

  @Override
  public String getRecordattributeOrdinal()
  {
    // Sent to the database as decimal text, for example 3 becomes "3".
    return Integer.toString(this.ordinal);
  }

  @Override
  public String getRecordattributeRecordtypename()
  {
    return this.recordTypeName;
  }

  @Override
  public String getRecordattributeRelvarname() { return this.relvarName; } 
  public final String getRecordTypeName() {
    return this.recordTypeName;
  }

  public final String getRelvarName() {
    return this.relvarName;
  }

  public final void setAttributeName(String attributeName)
  {
    this.attributeName = attributeName.toUpperCase();
  }

  @Override
  public void setAttributenameFromDB(String value)
  {
    // Names from the database are upper-cased as well, so they compare equal to names set in code.
    this.attributeName = value.toUpperCase();
  }

  public final void setOrdinal(int ordinal) {
    this.ordinal = ordinal;
  }

  @Override
  public void setOrdinalFromDB(String value)
  {
    // Integer.parseInt throws NumberFormatException for non-numeric or out-of-range text.
    this.ordinal = Integer.parseInt(value);
  }

  @Override
  public void setPreUpdateState()
  {
    // The copy goes through the upper-casing constructor, which leaves already upper-case names
    // unchanged.
    this.preUpdateState = new RecordAttribute(this.relvarName, this.recordTypeName, this.ordinal, this.attributeName);
  }

  public final void setRecordTypeName(String recordTypeName) {
    this.recordTypeName = recordTypeName.toUpperCase();
  }

  @Override
  public void setRecordtypenameFromDB(String value)
  {
    this.recordTypeName = value.toUpperCase();
  }

  public final void setRelvarName(String relvarName) {
    this.relvarName = relvarName.toUpperCase();
  }

  @Override
  public void setRelvarnameFromDB(String value)
  {
    this.relvarName = value.toUpperCase();
  }
}
