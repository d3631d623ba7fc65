/*
 * Deprecated index ids; KEY, KEYATTRIBUTE, INDEXID_ID and RECORDTYPEID_ID repeat the values of the
 * same-named IDS$STORAGESPACEIDS constants.
 */
package be.LORVAFEN.client;

/** @deprecated */
public abstract interface IDS$INDEXIDS
{
  public static final int COMPONENTTYPENAME = 44;
  public static final long UDTPHYSICALCOMPONENTTYPENAME = 136L;
  public static final long TRIGGEREDDATAACTION_ACTIONNAME = 146L;
  public static final long INDEXID_ID = 78L;
  public static final long RECORDTYPEID_ID = 94L;
  public static final long KEY = 30L;
  public static final long KEYATTRIBUTE = 32L;
}
