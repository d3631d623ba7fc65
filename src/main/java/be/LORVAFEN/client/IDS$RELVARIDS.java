/*
 * Relvar ids as int constants, one per name, all even and distinct, from 2 to 144.
 * IDS$KEYERRORCODES builds most of its codes by adding 200 to these, and IDS$STORAGESPACEIDS
 * repeats several of them under the same names. That interface's _LOCATOR ids use the odd value
 * one above a relvar id, which no relvar id here takes because every one is even.
 */
package be.LORVAFEN.client;

public abstract interface IDS$RELVARIDS
{
  public static final int ASSIGNMENTCONSTRAINT = 46;
  public static final int ASSIGNMENTCONSTRAINTCHECK = 60;
  public static final int ATTRIBUTE = 2;
  public static final int ATTRIBUTELENGTHCONSTRAINT = 86;

  /** @deprecated */
  public static final int ATTRIBUTEPHYSICALLENGTH = 96;
  public static final int ATTRIBUTEVALUEDISTRIBUTION = 56;
  public static final int CLIENT = 116;
  public static final int CLIENTCERTIFICATE = 110;
  public static final int CONSTRAINEDTYPE = 84;
  public static final int CONSTRAINTINVOLVESRELVAR = 124;
  public static final int CONSTRAINTMESSAGETEXT = 68;
  public static final int CURRENTCONTEXT = 106;
  public static final int CURRENTDATE = 4;
  public static final int CURRENTUPDATE = 108;
  public static final int CURRENTUSER = 98;
  /**
   * DATAACTIONREFERENCES 144 is the highest id; IDS$STORAGESPACEIDS.DATAACTION_LOCATOR takes 145,
   * just above it.
   */
  public static final int DATAACTIONREFERENCES = 144;
  public static final int DATABASECONSTRAINT = 8;
  public static final int DATABASECONSTRAINTCHECK = 10;
  public static final int DBMSFILE = 14;

  /** @deprecated */
  public static final int HASHINGINDEXSPACE = 18;
  public static final int INDEX = 20;
  public static final int INDEXATTRIBUTE = 24;

  /** @deprecated */
  public static final int INDEXCOMPONENT = 74;
  /**
   * INDEXID is 76, while IDS$STORAGESPACEIDS.INDEXID_ID is 78, an even value that no relvar id
   * here uses.
   */
  public static final int INDEXID = 76;
  public static final int INTERVALTYPE = 26;
  public static final int KEY = 30;
  public static final int KEYATTRIBUTE = 32;

  /** @deprecated */
  public static final int MULTIHASHINGINDEXSPACE = 80;
  public static final int NEWATTRIBUTEDEFAULTVALUE = 48;
  public static final int POSSREP = 40;
  public static final int POSSREPCOMPONENT = 42;
  public static final int RECORDATTRIBUTE = 44;
  public static final int RECORDTYPE = 88;
  public static final int RECORDTYPEID = 92;
  public static final int RELVAR = 50;
  public static final int RELVARATTRIBUTE = 52;
  /**
   * RELVARCARDINALITY 16 has key code 216, and one above it sits
   * IDS$STORAGESPACEIDS.STATISTICS_LOCATOR 17, whose name differs from this one.
   */
  public static final int RELVARCARDINALITY = 16;
  public static final int RELVARID = 54;
  public static final int STORAGESPACE = 58;
  public static final int STORAGESPACEEXTENTS = 28;
  public static final int SYSTEMDEFINEDCLIENT = 118;
  public static final int SYSTEMDEFINEDCONSTRAINT = 104;
  public static final int SYSTEMDEFINEDRELVAR = 102;
  public static final int SYSTEMDEFINEDTYPE = 94;
  public static final int SYSTEMDEFINEDUSER = 120;
  public static final int TABLE_DEE = 72;
  public static final int TABLE_DUM = 70;
  /**
   * TRANSACTIONCONSTRAINT 100 has no key code under the offset rule, since no IDS$KEYERRORCODES
   * entry equals 300.
   */
  public static final int TRANSACTIONCONSTRAINT = 100;

  /** @deprecated */
  public static final int TREEINDEXSPACE = 62;
  public static final int TRIGGEREDDATAACTION = 142;
  public static final int TUPLECONSTRAINT = 6;

  /** @deprecated */
  public static final int TUPLECONSTRAINTATTRIBUTE = 82;
  public static final int TUPLEINDEX = 90;
  /**
   * JAVABACKEDTYPE 64 maps to key code IDS$KEYERRORCODES.TYPE 264 rather than to an entry of the
   * same name.
   */
  public static final int JAVABACKEDTYPE = 64;
  public static final int TYPEPROPERTIES = 66;
  public static final int UDTORDERINGOPERATOR = 138;
  public static final int UDTPHYSICALPOSSREPCOMPONENT = 134;
  public static final int UDTPOSSREP = 130;
  public static final int UDTPOSSREPCOMPONENT = 132;
  public static final int UDTPPCVALUESELECTOR = 140;
  public static final int USER = 114;
  public static final int USERCERTIFICATE = 112;
  public static final int USERDEFINEDTYPE = 128;
  public static final int VIRTUALRELVAR = 38;
  public static final int VIRTUALRELVARREFERENCES = 122;
}
