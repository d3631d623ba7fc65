/*
 * Int ids, several equal to the same-named IDS$RELVARIDS id, such as ATTRIBUTE 2 and RELVARID 54.
 * Each _LOCATOR id is one above a relvar id: ATTRIBUTE_LOCATOR 3 sits above ATTRIBUTE 2, and
 * RELVAR_LOCATOR 51 above RELVAR 50.
 */
package be.LORVAFEN.client;

public abstract interface IDS$STORAGESPACEIDS
{
  public static final int ATTRIBUTE = 2;
  public static final int ATTRIBUTE_LOCATOR = 3;

  /** @deprecated */
  public static final int ATTRIBUTEVALUEDISTRIBUTION = 56;

  /** @deprecated */
  public static final int ATTRIBUTEVALUEDISTRIBUTION_LOCATOR = 57;
  /**
   * CLIENT_LOCATOR 117 sits one above IDS$RELVARIDS.CLIENT 116.
   */
  public static final int CLIENT_LOCATOR = 117;
  public static final int DATAACTION_LOCATOR = 145;
  public static final int ERRORCODE = 10;

  /** @deprecated */
  public static final int HASHINGINDEXSPACE = 18;
  /**
   * INDEX_FILENAME 15 and INDEX_TYPENAME 65 are odd too but do not end in _LOCATOR, so parity
   * alone does not mark a locator.
   */
  public static final int INDEX_FILENAME = 15;
  public static final int INDEX_LOCATOR = 21;
  /**
   * INDEX_STORAGESPACE 22 is two above IDS$RELVARIDS.INDEX 20, an even value no relvar id uses.
   */
  public static final int INDEX_STORAGESPACE = 22;
  public static final int INDEX_TYPENAME = 65;

  /** @deprecated */
  public static final int INDEXCOMPONENT = 74;

  /** @deprecated */
  public static final int INDEXID = 76;

  /** @deprecated */
  public static final int INDEXID_ID = 78;

  /** @deprecated */
  public static final int KEY = 30;

  /** @deprecated */
  public static final int KEYATTRIBUTE = 32;

  /** @deprecated */
  public static final int MULTIHASHINGINDEXSPACE = 80;

  /** @deprecated */
  public static final int NEWATTRIBUTEDEFAULTVALUE = 48;

  /** @deprecated */
  public static final int NEWATTRIBUTEDEFAULTVALUE_LOCATOR = 49;

  /** @deprecated */
  public static final int RECORDTYPE_LOCATORINDEXNAME = 36;

  /** @deprecated */
  public static final int RECORDTYPEID_ID = 94;
  public static final int RELVAR_LOCATOR = 51;
  public static final int RELVARATTRIBUTE = 52;
  public static final int STATISTICS_LOCATOR = 17;
  public static final int RELVARID = 54;

  /** @deprecated */
  public static final int STORAGESPACE = 58;

  /** @deprecated */
  public static final int TABLE_DEE_LOCATOR = 73;

  /** @deprecated */
  public static final int TABLE_DUM_LOCATOR = 71;

  /** @deprecated */
  public static final int TREEINDEXSPACE = 62;
}
