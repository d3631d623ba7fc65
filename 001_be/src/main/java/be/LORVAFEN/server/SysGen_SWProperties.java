/*
 * Keeps one eagerly built instance of this MyProperties subtype and defines package-private
 * constants for sizing figures. Each figure has a key whose text starts with Default and a string
 * default value. The figures are counts (attributes, relvars, users, files), ratios per relvar,
 * possrep or type, a page size and a percentage. Unlike ServerEngineProperties, getInstance
 * returns the concrete type, and the constants are not public.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

/**
 * Structure size constants getter.
 */
final class SysGen_SWProperties extends MyProperties {
	/**
	 * Created at class initialisation; the private constructor below keeps it the only instance.
	 */
	private static final SysGen_SWProperties instance = new SysGen_SWProperties();
	
	static SysGen_SWProperties getInstance() {
		return instance;
	}
	
	private SysGen_SWProperties() {
		super();
	}

	private static final long serialVersionUID = -1388092631953315816L;

	/**
	 * Key strings here are mixed case, unlike the upper-case keys in ServerEngineProperties.
	 * Properties keys are case-sensitive, so lookups must match this case exactly.
	 */
	static final String assignmentConstraintsPerRelvarRatioKey = "DefaultAssignmentConstraintsPerRelvarRatio";
	static final String assignmentConstraintsPerRelvarRatioDefault = "12";

	static final String attributesCountKey = "DefaultAttributesCount";
	static final String attributesCountDefault = "25000";

	static final String attributesPerKeyCountKey = "DefaultAttributesPerKeyCount";
	static final String attributesPerKeyCountDefault = "2";

	static final String baseRelvarCountKey = "DefaultBaseRelvarCount";
	static final String baseRelvarCountDefault = "7500";

	static final String clientsCountKey = "DefaultClientsCount";
	static final String clientsCountDefault = "100";

	static final String componentsPerPossrepRatioKey = "DefaultComponentsPerPossrepRatio";
	static final String componentsPerPossrepRatioDefault = "5";

	static final String constrainedTypesRatioKey = "DefaultConstrainedTypesRatio";
	static final String constrainedTypesRatioDefault = "5";

	static final String databaseConstraintsPerRelvarRatioKey = "DefaultDatabaseConstraintsPerRelvarRatio";
	static final String databaseConstraintsPerRelvarRatioDefault = "8";

	static final String dataSpaceCountKey = "DefaultDataSpaceCount";
	static final String dataSpaceCountDefault = "1500";

	static final String filesCountKey = "DefaultFilesCount";
	static final String filesCountDefault = "150";

	static final String indexesPerRecordtypeCountKey = "DefaultIndexesPerRecordtypeCount";
	/**
	 * The only default in this class that is not a whole number, so it needs a decimal parse
	 * rather than an integer one.
	 */
	static final String indexesPerRecordtypeCountDefault = "3.5";

	static final String javaDataTypesCountKey = "DefaultJavaDataTypesCount";
	static final String javaDataTypesCountDefault = "50";

	static final String keysCountKey = "DefaultKeysCount";
	static final String keysCountDefault = "2";

	static final String nonJavaDataTypesCountKey = "DefaultNonJavaDataTypesCount";
	static final String nonJavaDataTypesCountDefault = "500";

	static final String pageSizeKey = "DefaultPageSize";
	/**
	 * 32768 equals 32 × 1024, a power of two.
	 */
	static final String pageSizeDefault = "32768";

	static final String possrepsPerTypeRatioKey = "DefaultPossrepsPerTypeRatio";
	static final String possrepsPerTypeRatioDefault = "2";

	/**
	 * A percentage, 75 out of 100, unlike the neighbouring counts and ratios.
	 */
	static final String recordAttributesPercentageKey = "DefaultRecordAttributesPercentage";
	static final String recordAttributesPercentageDefault = "75";

	static final String recordtypesPerRelvarCountKey = "DefaultRecordtypesPerRelvarCount";
	static final String recordtypesPerRelvarCountDefault = "3";

	/**
	 * Reads the other way from databaseConstraintsPerRelvarRatio above: relvars per constraint,
	 * not constraints per relvar.
	 */
	static final String relvarsPerDatabaseConstraintRatioKey = "DefaultRelvarsPerDatabaseConstraintRatio";
	static final String relvarsPerDatabaseConstraintRatioDefault = "3";

	static final String triggeredActionsPerRelvarRatioKey = "DefaultTriggeredActionsPerRelvarRatio";
	static final String triggeredActionsPerRelvarRatioDefault = "4";

	static final String usersCountKey = "DefaultUsersCount";
	static final String usersCountDefault = "500";

	static final String virtualRelvarCountKey = "DefaultVirtualRelvarCount";
	static final String virtualRelvarCountDefault = "45000";

	static final String tupleConstraintsPerRelvarRatioKey = "DefaultTupleConstraintsPerRelvarRatio";
	static final String tupleConstraintsPerRelvarRatioDefault = "4";
}
