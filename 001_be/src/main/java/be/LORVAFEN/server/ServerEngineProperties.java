/*
 * Holds the server engine's configuration as one eagerly built Properties instance and publishes
 * its property names and their default values as public constants. Most settings come as a pair: a
 * constant ending in Key names the property, and one ending in Default gives its string value. The
 * directory keys sit beside paths built under one base folder in the user's home. A few keys, such
 * as CATALOG, ENGINESTATEDIRECTORY and TRACETOPCONSUMERSTHRESHOLD, have no default here.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

import java.io.File;
import java.util.Properties;

/**
 * Properties getter.
 */
public final class ServerEngineProperties extends MyProperties {
	private static final String serverFolderName = "server";
	private static final String productFolderName = "SIRA_PRISE";
	private static final String applicationDataFolderName = "Application Data";
	private static final String baseFolderPath = System.getProperty("user.home") + ((File.separatorChar == '\\') ? File.separatorChar + applicationDataFolderName : "") + File.separatorChar + productFolderName + File.separatorChar + serverFolderName;

	/**
	 * Declared after baseFolderPath, so that path is already set when this constructor runs.
	 * Static fields further down that are not compile-time constants, such as classesDirectory,
	 * are still null at that moment, so any field the constructor needs must stay above this line.
	 */
	private static Properties instance = new ServerEngineProperties();
	
	/**
	 * Package-private accessor for the single shared instance, typed as Properties; the private
	 * constructor makes this the only way to get one.
	 */
	static Properties getInstance() {
		return instance;
	}
	
	private ServerEngineProperties() {
		super(true);
	}

	/**
	 * Fixes the serialization version, since Properties is Serializable.
	 */
	private static final long serialVersionUID = 5617721190135378550L;

	public static final String catalogKey = "CATALOG";

	public static final String connectionIdleTimeMaxKey = "CONNECTIONIDLETIMEMAX";
	public static final String connectionIdleTimeMaxDefault = "120000";

	/**
	 * The only int constant here; every other value is a String, key or default alike.
	 */
	public static final int defaultBufferSize = 1024;
	
	public static final String connectionPoolCleanupIntervalKey = "CONNECTIONPOOLCLEANUPRUNTIMEINTERVAL";
	public static final String connectionPoolCleanupIntervalDefault = "300000";
	
	public static final String classLoaderResourcesDirectoryKey = "DBMSCLASSLOADERRESOURCESDIRECTORY";
	/**
	 * The CLASSES folder under the base folder, e.g. /home/u/SIRA_PRISE/server/CLASSES. The
	 * DATABASES, JOURNALS, LOGS and RESOURCES paths below follow the same pattern.
	 */
	public static final String classesDirectory = ServerEngineProperties.baseFolderPath + File.separatorChar + "CLASSES";
	
	public static final String fileDirectoryKey = "DBMSFILEDIRECTORY";
	public static final String databasesDirectory = ServerEngineProperties.baseFolderPath + File.separatorChar + "DATABASES";
	
	public static final String journalsDirectoryKey = "DBMSJOURNALSDIRECTORY";
	public static final String journalsDirectory = ServerEngineProperties.baseFolderPath + File.separatorChar + "JOURNALS";
	
	public static final String logsDirectoryKey = "DBMSLOGSDIRECTORY";
	public static final String logsDirectory = ServerEngineProperties.baseFolderPath + File.separatorChar + "LOGS";
	public static final String logSizeLimitKey = "DBMSLOGSIZELIMIT";
	public static final String logSizeLimitDefault = "1000000";
	public static final String logRotateCountKey = "DBMSLOGSROTATECOUNT";
	public static final String logRotateCountDefault = "100";
	
	public static final String resourcesDirectoryKey = "DBMSRESOURCESDIRECTORY";
	public static final String resourcesDirectory = ServerEngineProperties.baseFolderPath + File.separatorChar + "RESOURCES";
	
	public static final String engineStateDirectoryKey = "ENGINESTATEDIRECTORY";
	
	public static final String forceMetadataWithContentKey = "FORCEMETADATAWITHCONTENT";
	public static final String forceMetadataWithContentDefault = "FALSE";
	
	public static final String gapCompressionIntervalKey = "GAPCOMPRESSIONRUNTIMEINTERVAL";
	public static final String gapCompressionIntervalDefault = "60000";
	
	/**
	 * Window times are HH:mm:ss strings; the defaults span 01:30:00 to 04:30:00, three hours, with
	 * 00:14:59 as the retry interval default.
	 */
	public static final String hotRestartWindowEndTimeKey = "HOTRESTARTWINDOWENDTIME";
	public static final String hotRestartWindowEndTimeDefault = "04:30:00"; // 4:30am

	public static final String hotRestartWindowRetryIntervalKey = "HOTRESTARTWINDOWRETRYINTERVAL";
	public static final String hotRestartWindowRetryIntervalDefault = "00:14:59"; // 15min -1s
	
	public static final String hotRestartWindowStartTimeKey = "HOTRESTARTWINDOWSTARTTIME";
	public static final String hotRestartWindowStartTimeDefault = "01:30:00"; // 1:30am
	
	public static final String initialAssignmentConstraintPoolSizeKey = "INITIALASSIGNMENTCONSTRAINTPOOLSIZE";
	public static final String initialAssignmentConstraintPoolSizeDefault = "750";

	public static final String initialAttributePoolSizeKey = "INITIALATTRIBUTEPOOLSIZE";
	public static final String initialAttributePoolSizeDefault = "500";

	public static final String initialConnectionPoolSizeKey = "INITIALCONNECTIONPOOLSIZE";
	public static final String initialConnectionPoolSizeDefault = "5";

	public static final String initialDatabaseConstraintPoolSizeKey = "INITIALDATABASECONSTRAINTPOOLSIZE";
	public static final String initialDatabaseConstraintPoolSizeDefault = "750";

	public static final String initialOperatorPoolSizeKey = "INITIALOPERATORPOOLSIZE";
	public static final String initialOperatorPoolSizeDefault = "500";

	public static final String initialRelvarPoolSizeKey = "INITIALRELVARPOOLSIZE";
	public static final String initialRelvarPoolSizeDefault = "250";

	public static final String initialTypePoolSizeKey = "INITIALTYPEPOOLSIZE";
	public static final String initialTypePoolSizeDefault = "50";

	public static final String keepPageInPoolMillisKey = "KEEPPAGEINPOOLMILLIS";
	public static final String keepPageInPoolMillisDefault = "30000";
	
	public static final String lockDenialRetryCountKey = "LOCKDENIALRETRYCOUNT";
	public static final String lockDenialRetryCountDefault = "7";

	public static final String lockDenialWaitTimeKey = "LOCKDENIALWAITTIME";
	public static final String lockDenialWaitTimeDefault = "375";

	public static final String operatorImplementationsSearchPathKey = "OPERATORIMPLEMENTATIONSSEARCHPATH";
	public static final String operatorImplementationsSearchPathDefault = "";
	
	public static final String pagePoolCleanupIntervalKey = "PAGEPOOLCLEANUPRUNTIMEINTERVAL";
	public static final String pagePoolCleanupIntervalDefault = "60000";
	public static final String pagePoolGcThresholdKey = "PAGEPOOLGCTHRESHOLD";
	public static final String pagePoolGcThresholdDefault = "5000";

	public static final String resourcePoolCleanupIntervalKey = "RESOURCEPOOLCLEANUPRUNTIMEINTERVAL";
	public static final String resourcePoolCleanupIntervalDefault = "60000";
	
	public static final String signatureAlgorithmsKey = "SIGNATUREALGORITHMS";
	/**
	 * One string holding a comma-and-space separated list, so splitting on commas alone leaves a
	 * leading space on every name but the first.
	 */
	public static final String signatureAlgorithmsDefault = "SPS, MD5withRSA, MD2withRSA, SHA1withRSA, SHA1withDSA";

	public static final String socketAcceptTimeoutKey = "SOCKETACCEPTTIMEOUT";
	public static final String socketAcceptTimeoutDefault = "3600000";

	public static final String typeImplementationsSearchPathKey = "TYPEIMPLEMENTATIONSSEARCHPATH";
	public static final String typeImplementationsSearchPathDefault = "";

	/**
	 * Shared zero default, reused by traceTopConsumersDefault below.
	 */
	public static final String defaultZero = "0";

	public static final String traceTopConsumersKey = "TRACETOPCONSUMERS";
	public static final String traceTopConsumersDefault = defaultZero;
	
	/**
	 * Has no matching default constant in this class.
	 */
	public static final String traceTopConsumersThresholdKey = "TRACETOPCONSUMERSTHRESHOLD";
}
