/*
 * Holds the settings for system generation as string keys with default values, on one shared
 * MyProperties object. Each setting has a key constant whose text is the constant's name in upper
 * case. Most keys are paired with a constant ending in Value that holds the default as text. Some
 * defaults are fractional, so they need a floating-point parse, and a few settings have a second
 * value or no default at all. The only instance is built when the class loads and is reached
 * through getInstance.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

final class SysGen_SWProperties extends MyProperties
{
    /**
     * Created during class initialisation and handed to every caller of getInstance, so a setting
     * stored on it is seen by all of them.
     */
    private static final SysGen_SWProperties defaultInstance = new SysGen_SWProperties();

    /**
     * Properties objects are Serializable, and a fixed identifier keeps a serialized instance
     * readable after this class is recompiled.
     */
    private static final long serialVersionUID = -1388092631953315816L;

    /**
     * @serial Ratio of assignment constraints to relvars
     */
    static final String defaultAssignmentConstraintsPerRelvarRatio = "DEFAULTASSIGNMENTCONSTRAINTSPERRELVARRATIO";

    static final String defaultAssignmentConstraintsPerRelvarRatioValue = "12";

    /**
     * @serial E.g. <code>25000</code>
     */
    static final String defaultAttributesCount = "DEFAULTATTRIBUTESCOUNT";

    static final String defaultAttributesCountValue = "25000";

    /**
     * @serial E.g. <code>2</code>
     */
    static final String defaultAttributesPerKeyCount = "DEFAULTATTRIBUTESPERKEYCOUNT";

    static final String defaultAttributesPerKeyCountValue = "2";

    /**
     * @serial E.g. <code>7500</code>
     */
    static final String defaultBaseRelvarCount = "DEFAULTBASERELVARCOUNT";

    static final String defaultBaseRelvarCountValue = "7500";

    /**
     * @serial E.g. "100" (client sessions)
     */
    static final String defaultClientsCount = "DEFAULTCLIENTSCOUNT";

    static final String defaultClientsCountValue = "100";

    /**
     * @serial E.g. "5"
     */
    static final String defaultComponentsPerPossrepRatio = "DEFAULTCOMPONENTSPERPOSSREPRATIO";

    static final String defaultComponentsPerPossrepRatioValue = "5";

    /**
     * @serial E.g. "5"
     */
    static final String defaultConstrainedTypesRatio = "DEFAULTCONSTRAINEDTYPESRATIO";

    static final String defaultConstrainedTypesRatioValue = "5";

    /**
     * @serial Ratio of constraints to relvars
     */
    static final String defaultDatabaseConstraintsPerRelvarRatio = "DEFAULTDATABASECONSTRAINTSPERRELVARRATIO";

    static final String defaultDatabaseConstraintsPerRelvarRatioValue = "8";

    /**
     * @serial Ratio of Storage Spaces to DBMS Files
     */
    static final String defaultStorageSpacesPerDbmsFileCount = "DEFAULTSTORAGESPACESPERDBMSFILECOUNT";

    static final String defaultStorageSpacesPerDbmsFileCountValue = "10";

    /**
     * @serial E.g. <code>150</code>
     */
    static final String defaultFilesCount = "DEFAULTFILESCOUNT";

    static final String defaultFilesCountValue = "150";

    /**
     * @serial E.g. 3.5
     */
    @Deprecated
    static final String defaultIndexesPerRecordTypeCount = "DEFAULTINDEXESPERRECORDTYPECOUNT";

    @Deprecated
    static final String defaultIndexesPerRecordTypeCountValue = "3.5";

    /**
     * @serial E.g. "50"
     */
    static final String defaultJavaDatatypesCount = "DEFAULTJAVADATATYPESCOUNT";

    static final String defaultJavaDatatypesCountValue = "50";

    /**
     * @serial E.g. 2.5
     */
    static final String defaultKeysPerRelvarCount = "DEFAULTKEYSPERRELVARCOUNT";

    /**
     * This default is fractional: Integer.parseInt("2.5") throws NumberFormatException, while
     * Double.parseDouble("2.5") gives 2.5.
     */
    static final String defaultKeysPerRelvarCountValue = "2.5";

    /**
     * @serial E.g. "500"
     */
    static final String defaultNonJavaDatatypesCount = "DEFAULTNONJAVADATATYPESCOUNT";

    static final String defaultNonJavaDatatypesCountValue = "500";

    /**
     * @serial E.g. 32768
     */
    static final String defaultPageSize = "DEFAULTPAGESIZE";

    static final String defaultPageSizeValue = "32768";

    /**
     * @serial E.g. "2"
     */
    static final String defaultPossrepsPerTypeRatio = "DEFAULTPOSSREPSPERTYPERATIO";

    static final String defaultPossrepsPerTypeRatioValue = "2";

    /**
     * @serial E.g. "<code>60</code>";
     */
    static final String defaultRecordAttributesPercentage = "DEFAULTRECORDATTRIBUTESPERCENTAGE";

    static final String defaultRecordAttributesPercentageValue = "60";

    /**
     * @serial E.g. <code>3.5</code>
     */
    static final String defaultRecordTypesPerRelvarCount = "DEFAULTRECORDTYPESPERRELVARCOUNT";

    /**
     * Also fractional (3.5 record types per relvar), so it too needs a floating-point parse.
     */
    static final String defaultRecordTypesPerRelvarCountValue = "3.5";

    /**
     * @serial Ratio of Relvars to database constraints
     */
    static final String defaultRelvarsPerDatabaseConstraintRatio =
        "DEFAULTRELVARSPERDATABASECONSTRAINTRATIO";

    static final String defaultRelvarsPerDatabaseConstraintRatioValue = "3";

    /**
     * @serial Ratio of Actions to Relvars
     */
    static final String defaultTriggeredActionsPerRelvarRatio =
        "DEFAULTTRIGGEREDACTIONSPERRELVARRATIO";

    static final String defaultTriggeredActionsPerRelvarRatioValue = "4";

    /**
     * @serial E.g. "500"
     */
    static final String defaultUsersCount = "DEFAULTUSERSCOUNT";

    static final String defaultUsersCountValue = "500";

    /**
     * @serial E.g. "45000"
     */
    static final String defaultVirtualRelvarCount = "DEFAULTVIRTUALRELVARCOUNT";

    static final String defaultVirtualRelvarCountValue = "45000";

    /**
     * @serial Ratio of Tuple Constraints to Relvars
     */
    static final String defaultTupleConstraintsPerRelvarRatio =
        "DEFAULTTUPLECONSTRAINTSPERRELVARRATIO";

    static final String defaultTupleConstraintsPerRelvarRatioValue = "4";

    /**
     * @serial E.g. "15"
     */
    static final String minFilesCount = "MINFILESCOUNT";

    static final String minFilesCountValue = "15";

    /**
     * This is a second default for the MINFILESCOUNT key, 5 instead of the 15 in
     * minFilesCountValue; it has no key of its own.
     */
    static final String minFilesCountAltValue = "5";

    /**
     * @serial E.g. "255"
     */
    static final String minStorageSpacesPerDbmsFile = "MINSTORAGESPACESPERDBMSFILE";

    static final String minStorageSpacesPerDbmsFileValue = "255";

    /**
     * Key only: no default constant is declared for it, so getProperty returns null for it unless
     * an entry was loaded or set.
     */
    static final String maxStorageSpacesPerDbmsFile = "MAXSTORAGESPACESPERDBMSFILE";

    /**
     * @serial E.g. <code>25</code>
     */
    static final String minBaseRelvarCount = "MINBASERELVARCOUNT";

    static final String minBaseRelvarCountValue = "25";

    /**
     * This is a higher alternative default for the MINBASERELVARCOUNT key, 75 against the 25 in
     * minBaseRelvarCountValue.
     */
    static final String minBaseRelvarCountHighValue = "75";

    /**
     * @serial E.g. <code>250</code>
     */
    static final String minVirtualRelvarCount = "MINVIRTUALRELVARCOUNT";

    static final String minVirtualRelvarCountValue = "250";

    /**
     * @serial E.g. <code>5</code>
     */
    static final String minAttributesCount = "MINATTRIBUTESCOUNT";

    static final String minAttributesCountValue = "5";

    /**
     * @serial E.g. "5"
     */
    static final String minJavaDatatypes = "MINJAVADATATYPES";

    static final String minJavaDatatypesValue = "5";

    /**
     * Key only, with no default constant; a lookup gives null unless the object holds an entry for
     * it.
     */
    static final String minNonJavaDatatypes = "MINNONJAVADATATYPES";

    /**
     * Key only, with no default value here; getProperty returns null for it unless the entry is
     * present.
     */
    static final String dataDirectory = "DATADIRECTORY";

    /**
     * Returns the same shared object on every call; it never creates a new one.
     */
    static SysGen_SWProperties getInstance()
    {
        return defaultInstance;
    }

    /**
     * Private, so defaultInstance stays the only instance of this final class.
     */
    private SysGen_SWProperties()
    {
        super();
    }
}
