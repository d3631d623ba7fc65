/*
 * Numeric error codes held as long constants, one per name, with values from 2 to 167 and no two
 * alike, deprecated entries included. The list runs roughly alphabetical by name rather than by
 * value. As interface fields they are implicitly public, static and final compile-time constants,
 * so their numbers are inlined into callers, and those callers must be rebuilt when a value
 * changes.
 */
package be.LORVAFEN.client;

public abstract interface IDS$ERRORCODES
{
  /**
   * The three ASSIGNMENTCONSTRAINT codes take the consecutive values 125 to 127, but their order
   * here follows the names, as through most of the list, so adjacent lines need not hold adjacent
   * values.
   */
  public static final long ASSIGNMENTCONSTRAINTINVOCATIONASSIGNMENTCONSTRAINT = 126L;
  public static final long ASSIGNMENTCONSTRAINTINVOCATIONRELVAR = 125L;
  public static final long ASSIGNMENTCONSTRAINTOTHERCONSTRAINT = 127L;

  /** @deprecated */
  public static final long ATTRIBUTEATTRIBUTEPHYSICALLENGTH = 86L;

  /** @deprecated */
  public static final long ATTRIBUTECONSTRAINEDTYPESIZE = 71L;
  /**
   * Because these constants are long, none can be a case label in a Java switch; code that
   * branches on them must compare with == or use if chains, and an int code compared against one
   * is widened to long first.
   */
  public static final long ATTRIBUTELENGTHCONSTRAINTATTRIBUTE = 74L;

  /** @deprecated */
  public static final long ATTRIBUTEPHYSICALLENGTHATTRIBUTE = 87L;

  /** @deprecated */
  public static final long ATTRIBUTESIZE = 40L;

  /** @deprecated */
  public static final long ATTRIBUTESIZEMISSING = 72L;
  public static final long ATTRIBUTETYPE = 2L;
  public static final long ATTRIBUTEVALUEDISTRIBUTIONINDEXATTRIBUTE = 89L;
  public static final long CLIENTCERTIFICATECLIENT = 96L;
  public static final long CLIENTSYSTEMDEFINEDCLIENT = 95L;
  public static final long CONSTRAINEDTYPEANDTYPE = 69L;
  public static final long CONSTRAINEDTYPETYPE = 70L;
  public static final long CONSTRAINTINVOLVESRELVARASSIGNMENTCONSTRAINT = 141L;
  public static final long CONSTRAINTINVOLVESRELVARRELVARS = 140L;
  public static final long CONSTRAINTMESSAGETEXTCONSTRAINT = 44L;

  /** @deprecated */
  public static final long D_TYPEINTERVALTYPE = 128L;
  /**
   * The DATABASECONSTRAINTINVOCATION codes are 3 and 5; 4, like 1, is not used by any constant
   * here.
   */
  public static final long DATABASECONSTRAINTINVOCATIONDATABASECONSTRAINT = 3L;
  public static final long DATABASECONSTRAINTINVOCATIONRELATION = 5L;

  /** @deprecated */
  public static final long DATABASECONSTRAINTTRANSACTIONCONSTRAINT = 91L;
  public static final long DATABASECONSTRAINTTUPLECONSTRAINT = 43L;
  public static final long DBMSFILEPAGESIZE = 6L;
  public static final long DBMSFILESTORAGESPACE = 7L;
  public static final long EXTENTSCOUNT = 101L;

  /** @deprecated */
  public static final long HASHINGINDEXSPACESTORAGESPACE = 8L;
  /**
   * Entries with the I_D_ prefix take values from 108 to 160, scattered through the name order
   * rather than kept together by number.
   */
  public static final long I_D_ASSIGNMENTCONSTRAINTCHECK = 124L;

  /** @deprecated */
  public static final long I_D_ATTRIBUTEPHYSICALLENGTH = 108L;
  public static final long I_D_CONSTRAINTINVOLVESRELVAR = 142L;
  public static final long I_D_DATABASECONSTRAINTCHECK = 109L;
  public static final long I_D_INDEXATTRIBUTE = 112L;

  /** @deprecated */
  public static final long I_D_INDEXID = 113L;
  public static final long I_D_INTERVALTYPE = 114L;
  public static final long I_D_POSSREP = 115L;
  public static final long I_D_POSSREPCOMPONENT = 116L;
  public static final long I_D_RECORDTYPEID = 117L;
  public static final long I_D_RELVARID = 118L;
  public static final long I_D_SYSTEMDEFINEDCLIENT = 119L;
  public static final long I_D_SYSTEMDEFINEDCONSTRAINT = 135L;
  public static final long I_D_SYSTEMDEFINEDRELVAR = 132L;
  public static final long I_D_SYSTEMDEFINEDTYPE = 120L;
  public static final long I_D_SYSTEMDEFINEDUSER = 121L;
  /**
   * I_D_TABLE_DEE 110 is one below I_D_TABLE_DUM 111, the reverse of IDS$RELVARIDS, where
   * TABLE_DEE is 72 and TABLE_DUM is 70.
   */
  public static final long I_D_TABLE_DEE = 110L;
  public static final long I_D_TABLE_DUM = 111L;
  public static final long I_D_TRIGGEREDDATAACTION = 158L;

  /** @deprecated */
  public static final long I_D_TUPLECONSTRAINTATTRIBUTE = 122L;

  /** @deprecated */
  public static final long I_D_TYPEPROPERTIES = 123L;
  public static final long I_SYSTEMDEFINEDCONSTRAINT = 137L;
  public static final long INDEXATTRIBUTEINDEXCOMPONENT = 9L;
  public static final long INDEXATTRIBUTERECORDATTRIBUTE = 14L;
  public static final long INDEXCOMPONENTINDEX = 60L;
  public static final long INDEXCOMPONENTORDINAL = 59L;

  /** @deprecated */
  public static final long INDEXIDINDEX = 63L;

  /** @deprecated */
  public static final long INDEXINDEXID = 62L;
  public static final long INDEXINDEXSPACE = 11L;
  public static final long INDEXINSINGLEINDEXSPACEUNIQUE = 67L;
  public static final long INDEXRECORDTYPE = 56L;
  public static final long INTERVALLOCATORCOMPONENT = 61L;
  public static final long INTERVALTYPEBASETYPE = 15L;
  public static final long INTERVALTYPETYPE = 16L;
  public static final long KEYATTRIBUTEKEY = 17L;
  public static final long KEYATTRIBUTERELVARATTRIBUTE = 24L;
  public static final long KEYRELVAR = 21L;
  public static final long MULTIHASHINGINDEXSPACECOMPRESSIONTHRESHOLD = 81L;
  public static final long MULTIHASHINGINDEXSPACEMAXIMUMGAPS = 82L;

  /** @deprecated */
  public static final long MULTIHASHINGINDEXSPACESTORAGESPACE = 73L;
  public static final long NEWATTRIBUTEDEFAULTVALUE = 26L;
  /**
   * STORAGESPACESIZEUPDATEWHILEINUSE, like KEYTUPLECONSTRAINT further down, is out of alphabetical
   * place; position has no effect, since each constant is reached by its name.
   */
  public static final long STORAGESPACESIZEUPDATEWHILEINUSE = 97L;
  public static final long POSSREPCOMPONENTPOSSREP = 20L;
  public static final long POSSREPCOMPONENTTYPE = 22L;
  public static final long POSSREPCOMPONENTTYPENAMES = 23L;
  public static final long POSSREPTYPE = 25L;
  public static final long RECORDATTRIBUTERELVARATTRIBUTE = 27L;
  public static final long RECORDSIZEPAGESIZE = 85L;
  /**
   * RECORDTYPEIDRECORDTYPE 80 and RECORDTYPERECORDTYPEID 79 are consecutive codes for the two
   * orderings of the same pair of names, as are INDEXIDINDEX 63 and INDEXINDEXID 62.
   */
  public static final long RECORDTYPEIDRECORDTYPE = 80L;
  public static final long RECORDTYPEINDEX = 19L;
  public static final long RECORDTYPERECORDTYPEID = 79L;
  public static final long RECORDTYPERELVAR = 36L;
  public static final long RELVARATTRIBUTEATTRIBUTE = 28L;
  public static final long RELVARATTRIBUTERELVAR = 29L;
  public static final long RELVARDARDINALITYRECORDTYPE = 88L;
  public static final long RELVARIDRELVAR = 31L;
  public static final long RELVARKEY = 34L;
  public static final long RELVARVIRTUALRELVAR = 103L;
  /**
   * The six STORAGESPACEBOTH codes cover each pair drawn from HASH, MULTIHASH, TREE and DATA
   * exactly once, using the values 53 to 55 and 64 to 66.
   */
  public static final long STORAGESPACEBOTHHASHANDDATA = 54L;
  public static final long STORAGESPACEBOTHHASHANDMULTIHASH = 66L;
  public static final long STORAGESPACEBOTHHASHANDTREE = 53L;
  public static final long STORAGESPACEBOTHMULTIHASHANDDATA = 65L;
  public static final long STORAGESPACEBOTHMULTIHASHANDTREE = 64L;
  public static final long STORAGESPACEBOTHTREEANDDATA = 55L;
  public static final long STORAGESPACEEXTENTSTORAGESPACE = 102L;
  public static final long STORAGESPACEID = 46L;
  public static final long STORAGESPACEPAGECOUNT = 45L;
  public static final long STORAGESPACETYPEUNSPECIFIED = 37L;
  public static final long SYSTEMDEFINEDCONSTRAINTCONSTRAINTS = 134L;
  public static final long SYSTEMDEFINEDRELVARRELVARVIRTUALRELVAR = 131L;
  public static final long SYSTEMDEFINEDTYPETYPE = 84L;

  /** @deprecated */
  public static final long TRANSACTIONCONSTRAINTRELVAR = 92L;
  public static final long KEYTUPLECONSTRAINT = 90L;

  /** @deprecated */
  public static final long TREEINDEXSPACESTORAGESPACE = 49L;
  /**
   * The TRIGGEREDDATAACTION codes are the consecutive values 104 to 106, and the two RELVAR
   * entries differ only by their trailing digit.
   */
  public static final long TRIGGEREDDATAACTIONOPERATIONTYPE = 104L;
  public static final long TRIGGEREDDATAACTIONRELVAR1 = 105L;
  public static final long TRIGGEREDDATAACTIONRELVAR2 = 106L;

  /** @deprecated */
  public static final long TUPLECONSTRAINTATTRIBUTERELVARATTRIBUTE = 68L;
  public static final long TUPLECONSTRAINTRELVAR = 30L;
  public static final long TUPLEINDEXINDEX = 75L;
  public static final long TUPLEINDEXREQUIREDFORMULTIRECORDRELVARS = 77L;
  public static final long TUPLEINDEXWITHCOMPONENTS = 78L;
  public static final long TYPEPOSSREP = 38L;

  /** @deprecated */
  public static final long TYPEPROPERTIESTYPE = 41L;

  /** @deprecated */
  public static final long TYPETYPEPROPERTIES = 42L;
  public static final long U_ATTRIBUTE = 129L;
  public static final long U_CONSTRAINEDTYPE = 130L;
  /**
   * U_CONSTRAINEDTYPE_2 holds 156, separate from U_CONSTRAINEDTYPE at 130, so a caller comparing
   * codes sees two distinct codes despite the shared name stem.
   */
  public static final long U_CONSTRAINEDTYPE_2 = 156L;
  public static final long U_SYSTEMDEFINEDCONSTRAINT = 136L;
  public static final long U_SYSTEMDEFINEDRELVAR = 133L;
  public static final long U_USERDEFINEDTYPE = 157L;
  /**
   * The UDT-prefixed names take every value from 145 to 155, one each, including the deprecated
   * UDTPHYSICALPOSSREPCOMPONENTTYPEPROPERTIES.
   */
  public static final long UDTORDERINGOPERATORUSERDEFINEDTYPE = 150L;
  public static final long UDTPHYSICALPOSSREPCOMPONENTTYPENAMES = 146L;

  /** @deprecated */
  public static final long UDTPHYSICALPOSSREPCOMPONENTTYPEPROPERTIES = 155L;
  public static final long UDTPHYSICALPOSSREPCOMPONENTTYPES = 151L;
  public static final long UDTPHYSICALPOSSREPCOMPONENTUSERDEFINEDTYPE = 147L;
  public static final long UDTPOSSREPCOMPONENTUDTPHYSICALPOSSREPCOMPONENT = 149L;
  public static final long UDTPOSSREPCOMPONENTUDTPOSSREP = 148L;
  public static final long UDTPOSSREPUSERDEFINEDTYPE = 145L;
  public static final long UDTPPCVALUESELECTORSCOMPLETEPERPOSSREP = 154L;
  public static final long UDTPPCVALUESELECTORUDTPHYSICALPOSSREPCOMPONENT = 153L;
  public static final long UDTPPCVALUESELECTORUDTPOSSREP = 152L;

  /** @deprecated */
  public static final long UNIQUEKEY = 39L;
  public static final long USERCERTIFICATEUSER = 94L;
  public static final long USERDEFINEDTYPETYPES = 143L;
  public static final long USERDEFINEDTYPEUDTPOSSREP = 144L;
  public static final long USERSYSTEMDEFINEDUSER = 93L;
  public static final long VIRTUALRELVARREFERENCESRELVAR = 139L;
  public static final long VIRTUALRELVARREFERENCESVIRTUALRELVAR = 138L;
  /**
   * These nine entries, 159 to 167, break the alphabetical order and run by value instead; 167 is
   * the highest code in the list, so every value above it is unused.
   */
  public static final long I_D_DATAACTIONREFERENCES = 159L;
  public static final long I_D_VIRTUALRELVARREFERENCES = 160L;
  public static final long I_TYPESNAMEDINTERVAL = 161L;
  public static final long UDTTYPENAMECOMPONENTNAME = 162L;
  public static final long POSSREPCOMPONENTTYPENAMECOMPONENTNAME = 163L;
  public static final long I_VIRTUALRELVAR = 164L;
  public static final long DBMSFILEPAGERESIZE = 165L;
  public static final long I_TRIGGEREDDATAACTION = 166L;
  public static final long I_TUPLECONSTRAINT = 167L;
}
