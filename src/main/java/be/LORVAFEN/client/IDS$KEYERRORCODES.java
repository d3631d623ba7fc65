/*
 * Key error codes as int constants, all even except CURRENTTIME, which is also the only long.
 * Because int compile-time constants may serve as switch case labels, a caller can branch on any
 * single one of these directly, while CURRENTTIME needs a comparison instead.
 */
package be.LORVAFEN.client;

/**
 * Key error codes, held as int constants. Most sit 200 above the IDS$RELVARIDS id of the same
 * name, e.g. ATTRIBUTE 202 = 2 + 200 and CLIENT 316 = 116 + 200. The _ID and _LOCATORINDEXNAME
 * entries keep the same offset from the IDS$STORAGESPACEIDS value, e.g. INDEXID_ID 278 = 78 + 200
 * and RECORDTYPE_LOCATORINDEXNAME 236 = 36 + 200, except RECORDTYPEID_ID 374, which like
 * RECORDATTRIBUTE_ORD 372 is the code the server gives that relvar's second key. The values are
 * inlined into callers at compile time, so changing one means rebuilding those callers.
 */
public abstract interface IDS$KEYERRORCODES
{
  public static final int ASSIGNMENTCONSTRAINT = 246;
  public static final int ASSIGNMENTCONSTRAINTCHECK = 260;
  public static final int ATTRIBUTE = 202;
  public static final int ATTRIBUTELENGTHCONSTRAINT = 286;

  /** @deprecated */
  public static final int ATTRIBUTEPHYSICALLENGTH = 296;
  public static final int ATTRIBUTEVALUEDISTRIBUTION = 256;
  public static final int CLIENT = 316;
  public static final int CLIENTCERTIFICATE = 310;
  public static final int CONSTRAINEDTYPE = 284;
  public static final int CONSTRAINTINVOLVESRELVAR = 324;
  public static final int CONSTRAINTMESSAGETEXT = 268;
  public static final int CURRENTCONTEXT = 306;
  public static final int CURRENTDATE = 204;
  public static final int CURRENTUPDATE = 308;
  public static final int CURRENTUSER = 298;
  public static final int DATABASECONSTRAINT = 208;
  public static final int DATABASECONSTRAINTCHECK = 210;

  /** @deprecated */
  public static final int DATASPACE = 212;
  public static final int DBMSFILE = 214;
  /**
   * TABLE_DEE 272 and TABLE_DUM 270 keep the offset from IDS$RELVARIDS ids 72 and 70, so DUM has
   * the lower code even though it is listed second.
   */
  public static final int TABLE_DEE = 272;
  public static final int TABLE_DUM = 270;

  /** @deprecated */
  public static final int HASHINGINDEXSPACE = 218;

  /** @deprecated */
  public static final int INDEX = 220;
  public static final int INDEXATTRIBUTE = 224;

  /** @deprecated */
  public static final int INDEXCOMPONENT = 274;

  /** @deprecated */
  public static final int INDEXID = 276;

  /** @deprecated */
  public static final int INDEXID_ID = 278;
  public static final int INTERVALTYPE = 226;
  public static final int INTERVALTYPE_SOURCE = 228;
  public static final int KEY = 230;
  public static final int KEYATTRIBUTE = 232;

  /** @deprecated */
  public static final int MULTIHASHINGINDEXSPACE = 280;
  public static final int NEWATTRIBUTEDEFAULTVALUE = 248;
  public static final int POSSREP = 240;
  public static final int POSSREPCOMPONENT = 242;
  public static final int RECORDATTRIBUTE = 244;
  public static final int RECORDATTRIBUTE_ORD = 372;
  public static final int RECORDTYPE = 288;
  public static final int RECORDTYPE_LOCATORINDEXNAME = 236;
  public static final int RECORDTYPEID = 292;
  public static final int RECORDTYPEID_ID = 374;
  public static final int RELVAR = 250;
  public static final int RELVARATTRIBUTE = 252;
  public static final int RELVARCARDINALITY = 216;
  /**
   * RELVARID_NAME 370 is not 200 above any IDS$RELVARIDS id; it sits in the 370 range alongside
   * RECORDATTRIBUTE_ORD 372 and RECORDTYPEID_ID 374.
   */
  public static final int RELVARID_NAME = 370;
  public static final int RELVARID = 254;
  public static final int STORAGESPACE = 258;
  public static final int STORAGESPACEEXTENTS = 228;
  public static final int SYSTEMDEFINEDCLIENT = 318;
  public static final int SYSTEMDEFINEDCONSTRAINT = 304;
  public static final int SYSTEMDEFINEDRELVAR = 302;
  public static final int SYSTEMDEFINEDTYPE = 294;
  public static final int SYSTEMDEFINEDUSER = 320;

  /** @deprecated */
  public static final int TREEINDEXSPACE = 262;
  public static final int TRIGGEREDDATAACTION = 342;
  /**
   * DATAACTIONREFERENCES 344 is 200 above relvar id 144, whose odd neighbour 145 is
   * IDS$STORAGESPACEIDS.DATAACTION_LOCATOR.
   */
  public static final int DATAACTIONREFERENCES = 344;
  public static final int TUPLECONSTRAINT = 206;
  public static final int TUPLECONSTRAINTATTRIBUTE = 282;

  /** @deprecated */
  public static final int TUPLEINDEX = 290;
  /**
   * TYPE 264 is 200 above IDS$RELVARIDS.JAVABACKEDTYPE 64; that interface has no entry named TYPE.
   */
  public static final int TYPE = 264;

  /** @deprecated */
  public static final int TYPEPROPERTIES = 266;
  public static final int UDTORDERINGOPERATOR = 338;
  /**
   * UDTPHYSICALPOSSREPCOMPONENTORDINAL 336 is not 200 above any IDS$RELVARIDS id, unlike
   * UDTPHYSICALPOSSREPCOMPONENT 334 just above it.
   */
  public static final int UDTPHYSICALPOSSREPCOMPONENTORDINAL = 336;
  public static final int UDTPHYSICALPOSSREPCOMPONENT = 334;
  public static final int UDTPOSSREP = 330;
  public static final int UDTPOSSREPCOMPONENT = 332;
  public static final int UDTPPCVALUESELECTOR = 340;
  public static final int USER = 314;
  public static final int USERCERTIFICATE = 312;
  public static final int USERDEFINEDTYPE = 328;
  public static final int VIRTUALRELVAR = 238;
  public static final int VIRTUALRELVARREFERENCES = 322;
  /**
   * CURRENTTIME is long and odd; 205 is not 200 above any IDS$RELVARIDS id, and an int compared
   * with it is widened to long.
   */
  public static final long CURRENTTIME = 205L;
}
