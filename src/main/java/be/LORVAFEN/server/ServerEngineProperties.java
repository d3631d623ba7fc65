package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

import java.io.File;

/**
 * The settings for the server engine.
 * 
 */
public final class ServerEngineProperties extends MyProperties {
	private static final long serialVersionUID = 5617721190135378550L;
	
	private static final String backupDirName = "serverbackup";
	
	private static ServerEngineProperties instance = new ServerEngineProperties();
	
	static ServerEngineProperties getInstance() {return instance;}
	
	static final String serverDirName = "server";
	static final String appDirName = "SIRA_PRISE";
	static final String serverDirPath =
			System.getProperty("user.home") +
			File.separatorChar +
			appDirName +
			File.separatorChar +
			serverDirName;
	
	
	public static final String backupDirectoryKey = "BACKUPSDIRECTORY";
	public static final String defaultBackupDirectory =
			System.getProperty("user.home") +
			File.separatorChar +
			appDirName +
			File.separatorChar +
			backupDirName;
	/**
	 * This key's value must be in the format HH:MM:SS.
	 */
	public static final String backupWindowEndTimeKey = "BACKUPWINDOWENDTIME";
	public static final String backupWindowEndTimeDefault = "03:37:41";
	/**
	 * The interval is in the format HH:MM:SS.
	 */
	public static final String backupWindowRetryIntervalKey = "BACKUPWINDOWRETRYINTERVAL";
	public static final String backupWindowRetryIntervalDefault = "00:05:01";
	/**
	 * This key's value must be in the format HH:MM:SS.
	 */
	public static final String backupWindowStartTimeKey = "BACKUPWINDOWSTARTTIME";
	public static final String backupWindowStartTimeDefault = "01:37:41";
	@Deprecated
	public static final String catalogKey = "CATALOG";
	/**
	 * Maximum connection idle time.
	 */
	public static final String connectionIdleTimeMaxKey = "CONNECTIONIDLETIMEMAX";
	public static final String connectionIdleTimeMaxDefault = "120000";
	public static final int bufferSizeDefault = 2048;	
	/**
	 * How often a run of the connection pool cleanup is scheduled.
	 */
	public static final String connectionPoolCleanupIntervalKey = "CONNECTIONPOOLCLEANUPRUNTIMEINTERVAL";
	public static final String connectionPoolCleanupIntervalDefault = "300000";
	public static final String classLoaderResourcesDirectoryKey = "DBMSCLASSLOADERRESOURCESDIRECTORY";
	public static final String classLoaderResourcesDirectory =
			serverDirPath +
			File.separatorChar +
			"CLASSES";
	public static final String fileDirectoryKey = "DBMSFILEDIRECTORY";
	public static final String fileDirectory =
			serverDirPath +
			File.separatorChar +
			"DATABASES";
	public static final String journalsDirectoryKey = "DBMSJOURNALSDIRECTORY";
	public static final String journalsDirectory =
			serverDirPath +
			File.separatorChar +
			"JOURNALS";
	/**
	 * The directory where the logfiles are written.
	 */
	public static final String logsDirectoryKey = "DBMSLOGSDIRECTORY";
	public static final String logsDirectory =
			serverDirPath +
			File.separatorChar +
			"LOGS";
	/**
	 * The size limit per Java logfile, measured in bytes.
	 */
	public static final String logSizeLimitKey = "DBMSLOGSIZELIMIT";
	public static final String logSizeLimitDefault = "1000000";
	/**
	 * The number of logfiles before rotation.
	 */
	public static final String logRotateCountKey = "DBMSLOGSROTATECOUNT";
	public static final String logRotateCountDefault = "100";
	public static final String resourcesDirectoryKey = "DBMSRESOURCESDIRECTORY";
	public static final String resourcesDirectory =
			serverDirPath +
			File.separatorChar +
			"RESOURCES";
	public static final String engineStateDirectoryKey = "ENGINESTATEDIRECTORY";
	public static final String forceMetadataWithContentKey = "FORCEMETADATAWITHCONTENT";
	public static final String forceMetadataWithContentDefault = "FALSE";
	

	/**
	 * How often gap compression runs.
	 */
	public static final String gapCompressionIntervalKey = "GAPCOMPRESSIONRUNTIMEINTERVAL";
	public static final String gapCompressionIntervalDefault = "60000";	

	/**
	 * This key's value must be in the format HH:MM:SS.
	 */
	public static final String hotRestartWindowEndTimeKey = "HOTRESTARTWINDOWENDTIME";
	public static final String hotRestartWindowEndTimeDefault = "04:30:00";
	/**
	 * The interval is in the format HH:MM:SS.
	 */
	public static final String hotRestartWindowRetryIntervalKey = "HOTRESTARTWINDOWRETRYINTERVAL";
	public static final String hotRestartWindowRetryIntervalDefault = "00:14:59";
	/**
	 * This key's value must be in the format HH:MM:SS.
	 */
	public static final String hotRestartWindowStartTimeKey = "HOTRESTARTWINDOWSTARTTIME";
	public static final String hotRestartWindowStartTimeDefault = "01:30:00";
	public static final String initialAssignmentConstraintPoolSizeKey = "INITIALASSIGNMENTCONSTRAINTPOOLSIZE";
	public static final String initialAssignmentConstraintPoolSizeDefault = "750";
	public static final String initialAttributePoolSizeKey = "INITIALATTRIBUTEPOOLSIZE";
	public static final String initialAttributePoolSizeDefault = "500";
	public static final String initialConnectionPoolSizeKey = "INITIALCONNECTIONPOOLSIZE";
	public static final String initialConnectionPoolSizeDefault = "5";
	@Deprecated
	public static final String initialDatabaseConstraintPoolSizeKey = "INITIALDATABASECONSTRAINTPOOLSIZE";
	@Deprecated
	public static final String initialDatabaseConstraintPoolSizeDefault = "750";
	@Deprecated
	public static final String initialOperatorPoolSizeKey = "INITIALOPERATORPOOLSIZE";
	@Deprecated
	public static final String initialOperatorPoolSizeDefault = "500";
	public static final String initialRelvarPoolSizeKey = "INITIALRELVARPOOLSIZE";
	public static final String initialRelvarPoolSizeDefault = "250";
	@Deprecated
	public static final String initialTypePoolSizeKey = "INITIALTYPEPOOLSIZE";
	@Deprecated
	public static final String initialTypePoolSizeDefault = "50";
	/**
	 * The key's value determines (in millis) the age threshold for removing a page from the pool.
	 */
	public static final String keepPageInPoolMillisKey = "KEEPPAGEINPOOLMILLIS";
	public static final String keepPageInPoolMillisDefault = "30000";
	/**
	 * The password of the server's keystore and of the keys in it; SysGen makes the keystore with it.
	 */
	public static final String keyStorePasswordKey = "KEYSTOREPASSWORD";
	public static final String keyStorePasswordDefault = ServerEngine.class.getSimpleName();
	public static final String lockDenialRetryCountKey = "LOCKDENIALRETRYCOUNT";
	public static final String lockDenialRetryCountDefault = "7";
	public static final String lockDenialWaitTimeKey = "LOCKDENIALWAITTIME";
	public static final String lockDenialWaitTimeDefault = "375";
	@Deprecated
	public static final String OPERATORIMPLEMENTATIONSSEARCHPATH = "OPERATORIMPLEMENTATIONSSEARCHPATH";
	@Deprecated
	public static final String OPERATORIMPLEMENTATIONSSEARCHPATHDEFAULT =
			"";
	/**
	 * How often the page pool cleanup will run.
	 */
	public static final String pagePoolCleanupIntervalKey = "PAGEPOOLCLEANUPRUNTIMEINTERVAL";
	public static final String pagePoolCleanupIntervalDefault = "60000";
	public static final String pagePoolGcThresholdKey = "PAGEPOOLGCTHRESHOLD";
	public static final String pagePoolGcThresholdDefault = "5000";
	/**
	 * How often the resource pool cleanup will run.
	 */
	public static final String resourcePoolCleanupIntervalKey = "RESOURCEPOOLCLEANUPRUNTIMEINTERVAL";
	public static final String resourcePoolCleanupIntervalDefault = "60000";
	public static final String signatureAlgorithmsKey = "SIGNATUREALGORITHMS";
	public static final String signatureAlgorithmsDefault = "SPS, MD5withRSA, MD2withRSA, SHA1withRSA, SHA1withDSA";
	/**
	 * The ciphers a client may have the connection encrypted with.
	 */
	public static final String cryptoAlgorithmsKey = "CRYPTOALGORITHMS";
	public static final String cryptoAlgorithmsDefault = "SPE, AES";
	/**
	 * How long the engine will wait
	 * for a socket connection request from a client.
	 */
	public static final String socketAcceptTimeoutKey = "SOCKETACCEPTTIMEOUT";
	public static final String socketAcceptTimeoutDefault = "3600000";
	public static final String traceTopConsumersKey = "TRACETOPCONSUMERS";
	public static final String traceTopConsumersDefault = "0";
	/**
	 * See {@link #traceTopConsumersKey}.
	 */
	public static final String traceTopConsumersThresholdKey = "TRACETOPCONSUMERSTHRESHOLD";
	public static final String traceTopConsumersThresholdDefault = "0";	
	@Deprecated
	public static final String TYPEIMPLEMENTATIONSSEARCHPATH = "TYPEIMPLEMENTATIONSSEARCHPATH";
	@Deprecated
	public static final String TYPEIMPLEMENTATIONSSEARCHPATHDEFAULT =
			"";
	public static final String emptyResourceDirectoriesCleanupIntervalKey = "EMPTYRESOURCEDIRECTORIESCLEANUPRUNTIMEINTERVAL";
	public static final String emptyResourceDirectoriesCleanupIntervalDefault = "900000";
	public static final String autoRecoverAfterFailedShutdownDefault = "false";
	public static final String autoRecoverAfterFailedShutdownKey = "AUTORECOVERAFTERFAILEDSHUTDOWN";
	
	private ServerEngineProperties(){
		super(true);
	}
}
