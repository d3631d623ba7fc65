/*
 * Gives catalog attribute names as shared constants. Each field is implicitly public, static and
 * final, and since a NameIdentifier is not a compile-time constant, each field is read from this
 * interface at run time rather than copied into the reading class. The first such read initializes
 * the interface and runs all the get calls at once. A class that implements the interface, as the
 * anonymous instance in NAMES does, sees the names unqualified.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.NameIdentifier;

/**
 * Names of catalog attributes, as NameIdentifiers; each constant X_I names attribute X.
 */
public interface NAMES$ATTRIBUTENAMES {
	/**
	 * The constants are sorted by their field names in character order, and each string equals its
	 * field name with the trailing _I removed; a new constant keeps the list consistent only by
	 * following both rules.
	 */
	NameIdentifier ALGORITHM_I = NameIdentifier.get("ALGORITHM");
	NameIdentifier ATTRIBUTENAMEINHEADING_I = NameIdentifier.get("ATTRIBUTENAMEINHEADING");
	NameIdentifier ATTRIBUTENAME_I = NameIdentifier.get("ATTRIBUTENAME");
	NameIdentifier BYPASSASSGCONSTRAINTS_I = NameIdentifier.get("BYPASSASSGCONSTRAINTS");
	NameIdentifier CARDINALITY_I = NameIdentifier.get("CARDINALITY");
	NameIdentifier CERTIFICATE_I = NameIdentifier.get("CERTIFICATE");
	NameIdentifier CLIENTID_I = NameIdentifier.get("CLIENTID");
	NameIdentifier COMPONENTNAME_I = NameIdentifier.get("COMPONENTNAME");
	NameIdentifier COMPONENTTYPENAME_I = NameIdentifier.get("COMPONENTTYPENAME");
	NameIdentifier CONSTRAINTLABEL_I = NameIdentifier.get("CONSTRAINTLABEL");
	NameIdentifier CONSTRAINTMESSAGETEXT_I = NameIdentifier.get("CONSTRAINTMESSAGETEXT");
	NameIdentifier CURRENTDATE_I = NameIdentifier.get("CURRENTDATE");
	NameIdentifier CURRENTTIME_I = NameIdentifier.get("CURRENTTIME");
	NameIdentifier DATAACTIONNAME_I = NameIdentifier.get("DATAACTIONNAME");
	/**
	 * ERRORCODE and RELVARNAME are the attributes in the example relation texts of the
	 * single-assignment commands.
	 */
	NameIdentifier ERRORCODE_I = NameIdentifier.get("ERRORCODE");
	NameIdentifier EXTENTSCOUNT_I = NameIdentifier.get("EXTENTSCOUNT");
	NameIdentifier FILENAME_I = NameIdentifier.get("FILENAME");
	NameIdentifier FREQUENCY_I = NameIdentifier.get("FREQUENCY");
	NameIdentifier GAPCOMPRESSIONTHRESHOLD_I = NameIdentifier.get("GAPCOMPRESSIONTHRESHOLD");
	NameIdentifier HASHMOD_I = NameIdentifier.get("HASHMOD");
	NameIdentifier INTERVALTYPENAME_I = NameIdentifier.get("INTERVALTYPENAME");
	NameIdentifier ISDISTINCT_I = NameIdentifier.get("ISDISTINCT");
	NameIdentifier ISORDERED_I = NameIdentifier.get("ISORDERED");
	NameIdentifier ISSCALAR_I = NameIdentifier.get("ISSCALAR");
	NameIdentifier MAXIMUMGAPS_I = NameIdentifier.get("MAXIMUMGAPS");
	NameIdentifier MAXIMUMLENGTH_I = NameIdentifier.get("MAXIMUMLENGTH");
	NameIdentifier OPERANDSIGNATURE_I = NameIdentifier.get("OPERANDSIGNATURE");
	NameIdentifier OPERATIONTYPE_I = NameIdentifier.get("OPERATIONTYPE");
	NameIdentifier OPERATORINVOCATIONNAME_I = NameIdentifier.get("OPERATORINVOCATIONNAME");
	NameIdentifier ORDINAL_I = NameIdentifier.get("ORDINAL");
	NameIdentifier PAGECOUNT_I = NameIdentifier.get("PAGECOUNT");
	NameIdentifier PAGESIZE_I = NameIdentifier.get("PAGESIZE");
	NameIdentifier POSSREPNAME_I = NameIdentifier.get("POSSREPNAME");
	NameIdentifier RECORDTYPEID_I = NameIdentifier.get("RECORDTYPEID");
	NameIdentifier RECORDTYPENAME_I = NameIdentifier.get("RECORDTYPENAME");
	NameIdentifier REFERENCEDRELVARNAME_I = NameIdentifier.get("REFERENCEDRELVARNAME");
	NameIdentifier RELVARID_I = NameIdentifier.get("RELVARID");
	/**
	 * RELVARNAME here is an attribute name; the relvar names are in NAMES$RELVARNAMES.
	 */
	NameIdentifier RELVARNAME_I = NameIdentifier.get("RELVARNAME");
	NameIdentifier RELVARPREDICATE_I = NameIdentifier.get("RELVARPREDICATE");
	/**
	 * The underscore inside SP_EXPRESSION is part of the name; only the final _I is the suffix.
	 */
	NameIdentifier SP_EXPRESSION_I = NameIdentifier.get("SP_EXPRESSION");
	NameIdentifier STDDEV_I = NameIdentifier.get("STDDEV");
	NameIdentifier STORAGESPACEID_I = NameIdentifier.get("STORAGESPACEID");
	NameIdentifier TARGETRELVARNAME_I = NameIdentifier.get("TARGETRELVARNAME");
	NameIdentifier TRIGGEREDOPERATIONTYPE_I = NameIdentifier.get("TRIGGEREDOPERATIONTYPE");
	NameIdentifier TRUSTAUTHENTICATION_I = NameIdentifier.get("TRUSTAUTHENTICATION");
	NameIdentifier TYPENAME_I = NameIdentifier.get("TYPENAME");
	NameIdentifier TYPESIZEHINT_I = NameIdentifier.get("TYPESIZEHINT");
	NameIdentifier USERID_I = NameIdentifier.get("USERID");
	NameIdentifier VALUECOUNT_I = NameIdentifier.get("VALUECOUNT");
}
