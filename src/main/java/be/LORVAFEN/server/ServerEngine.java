package be.LORVAFEN.server;

import be.LORVAFEN.client.ServerCommand;
import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.client.ServerAddCommand;
import be.LORVAFEN.client.ServerAssertCommand;
import be.LORVAFEN.client.ServerDeleteCommand;
import be.LORVAFEN.client.ServerInquireCommand;
import be.LORVAFEN.client.ServerMultipleAssignmentCommand;
import be.LORVAFEN.client.ServerUnassertCommand;
import be.LORVAFEN.client.ServerUpdateCommand;
import be.LORVAFEN.messages.BackupMessage;
import be.LORVAFEN.messages.DBVerifyMessage;
import be.LORVAFEN.messages.DumpDBMessage;
import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessage;
import be.LORVAFEN.messages.FilePoolMessage;
import be.LORVAFEN.messages.GetOperatorImplementationMessage;
import be.LORVAFEN.messages.GetTypeImplementationMessage;
import be.LORVAFEN.messages.HotRestartMessage;
import be.LORVAFEN.messages.KillConnectionMessage;
import be.LORVAFEN.messages.LuwsMessage;
import be.LORVAFEN.messages.MemoryMessage;
import be.LORVAFEN.messages.PrintJournalsMessage;
import be.LORVAFEN.messages.PrintJournalsMessageTypeV1_0;
import be.LORVAFEN.messages.PrintJournalsParams;
import be.LORVAFEN.messages.RelvarPoolMessage;
import be.LORVAFEN.messages.ServerMessageType;
import be.LORVAFEN.messages.ServerMessageTypes;
import be.LORVAFEN.messages.ShutDownMessage;
import be.LORVAFEN.messages.SpaceCalcMessage;
import be.LORVAFEN.messages.StatisticsMessage;
import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.DbmsBitsImplementation;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.DbmsDateImplementation;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.FileNameIdentifier;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.typeimplementations.UDTPhysicalPossrepImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.JCECipher;
import be.LORVAFEN.util.MyB64;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyHashSet;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.MyProperties;
import be.LORVAFEN.util.MyResource;
import be.LORVAFEN.util.MyTreeMap;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.ProprietaryOrJCECipher;
import be.LORVAFEN.util.SPE;
import be.LORVAFEN.util.Version;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.TimeZone;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

/**
 * The server engine. It holds the engine-wide state that the server classes share: the
 * directories, the catalog (relvars, attributes, storage files), the connections and
 * transactions, the journal, the logger, the keys, and the background tasks.
 * <p>
 * {@link #getInstance()} only reads the settings; {@link #start()} opens the catalog and the
 * ports and sets the background tasks going; {@link #shutEngineDown()} and {@link #shutdown()}
 * undo it. SysGen uses the engine as a library: getInstance, registerDbmsFiles over the freshly
 * formatted files, the catalog lookups, and shutdown.
 */
public final class ServerEngine {

	/** The catalog file every installation has. */
	static final String CATALOG_FILE_NAME = "DATABASECATALOG.SPDB"; //$NON-NLS-1$

	private static ServerEngine instance;

	// ------------------------------------------------------------------ settings and directories

	/** Where the engine keeps its own state: keystore, queue files, BACKUPTASK.RST. */
	static String dataDirectory;
	/** Where the dbms files are (DBMSFILEDIRECTORY). */
	static String databaseDirectory;
	/** Where the journals are (DBMSJOURNALSDIRECTORY). */
	static String journalDirectory;
	/** Where the logs are (DBMSLOGSDIRECTORY). */
	static String logDirectory;
	/** Where attribute values kept in resource files are (DBMSRESOURCESDIRECTORY). */
	static String resourcesDirectory;
	/** The server's folder, for the verification reports. */
	static String serverPath;
	/** KEYSTOREPASSWORD: the password of the keystore in dataDirectory and of its keys. */
	static String keyStorePassword = ServerEngineProperties.keyStorePasswordDefault;
	/** FORCEMETADATAWITHCONTENT. */
	static boolean forceMetadata;
	/** LOCKDENIALRETRYCOUNT. */
	static int lockRetryCount;
	/** LOCKDENIALWAITTIME, in milliseconds. */
	static long waitTimeout;
	private static long connectionIdleTimeMax;
	private static Properties settings;
	private static LinkedList signatureAlgorithmNames = new LinkedList();
	/** CRYPTOALGORITHMS, upper case. */
	private static Set cryptoAlgorithmNames = new HashSet();

	/**
	 * ServerConnection synchronizes on these before it starts a transaction. They are held while
	 * the engine is starting up, and null once it runs.
	 */
	static Object firstStartLock;
	static Object secondStartLock;

	// ------------------------------------------------------------------ security

	static CertificateFactory certificateFactory;
	static final ServerKeys serverKeys = new ServerKeys();
	static final Installation installation = new Installation();
	/** The signature algorithm names this server accepts, sent in ServerHello. */
	static Set acceptedSignatureNames = new LinkedHashSet();

	// ------------------------------------------------------------------ running state

	static JournalFile journal;
	/** The error sent to a connection refused because the licensed connection count is reached. */
	static final ConnectionRefusal connectionRefused = new ConnectionRefusal(583);

	private static final Logger logger = Logger.getLogger("be.LORVAFEN.server"); //$NON-NLS-1$
	private static AsyncFileLogger fileLogger;
	private static ServerDbmsFile catalogFile;
	private static ServerDbmsFile[] dbmsFiles = new ServerDbmsFile[0];
	private static Timer timer;
	private static BackupSocketListener clientListener;
	private static ConnectionListener monitorListener;
	private static ServerSocketInfo clientPortInfo;
	private static ServerSocketInfo monitorPortInfo;
	private static volatile boolean shuttingDown = false;
	private static volatile boolean shutdownRequested = false;
	private static boolean started = false;
	/** Whether closing the dbms files marks them shut down: only once this run took them into use. */
	private static boolean markShutDownAtClose = false;
	private static long startTime;
	private static volatile long lastActivity;
	private static long lastCheckpointNr;
	private static long lastHotRestart;
	private static HotRestartWindow hotRestartWindow = new HotRestartWindow(ServerEngineProperties.hotRestartWindowStartTimeDefault,
			ServerEngineProperties.hotRestartWindowEndTimeDefault, ServerEngineProperties.hotRestartWindowRetryIntervalDefault,
			ServerEngineProperties.hotRestartWindowStartTimeDefault, ServerEngineProperties.hotRestartWindowEndTimeDefault,
			ServerEngineProperties.hotRestartWindowRetryIntervalDefault);
	private static long snapshotCounter;
	private static final EngineStatus status = new EngineStatus();
	private static final Map connections = Collections.synchronizedMap(new LinkedHashMap());
	private static final TransactionRegistry transactionRegistry = new TransactionRegistry();
	private static final ThreadRegistry threadRegistry = new ThreadRegistry();
	private static final ThreadLocal threadTransaction = new ThreadLocal();
	private static final Map commandTimings = Collections.synchronizedMap(new HashMap());

	// ------------------------------------------------------------------ catalog

	private static final Map relvars = Collections.synchronizedMap(new HashMap());
	private static final Map relvarsById = Collections.synchronizedMap(new HashMap());
	private static final Map attributes = Collections.synchronizedMap(new HashMap());
	private static final Map storageFiles = Collections.synchronizedMap(new HashMap());
	private static final Map attributeContainers = Collections.synchronizedMap(new HashMap());
	private static final Map userDefinedTypes = Collections.synchronizedMap(new HashMap());
	private static final Map constraintIndexes = Collections.synchronizedMap(new HashMap());
	private static final Map assignmentConstraints = new HashMap();
	private static final Map pageCopies = Collections.synchronizedMap(new HashMap());
	private static RelvarDefinitionMap systemRelvarDefinitions;
	private static Map builtinOperators;

	/* The system queries, compiled once the catalog is there. */
	static CompiledExpression userLookup;
	static CompiledExpression userCertificateLookup;
	static CompiledExpression clientsQuery;
	static CompiledExpression clientCertificatesQuery;
	static CompiledExpression recordTypeQuery;
	static CompiledExpression defaultValueQuery;
	static CompiledExpression attributeExpressionQuery;
	static CompiledExpression attributeLookup;
	static CompiledExpression typesRelvar;
	static CompiledExpression typeDefinitionExpression;
	private static CompiledExpression virtualRelvarQuery;
	private static CompiledExpression generatedOperatorsQuery;

	private static final Map monitorCommandHandlers = new LinkedHashMap();

	static {
		monitorCommandHandlers.put(DBVerifyMessage.class, DbVerifyCommand.getInstance());
		monitorCommandHandlers.put(DumpDBMessage.class, DumpDbCommand.getInstance());
		monitorCommandHandlers.put(GetTypeImplementationMessage.class, TypeImplementationDumpCommand.getInstance());
		monitorCommandHandlers.put(GetOperatorImplementationMessage.class, TypeImplementationDumpCommand.getInstance());
		monitorCommandHandlers.put(KillConnectionMessage.class, KillConnectionCommand.getInstance());
		monitorCommandHandlers.put(PrintJournalsMessage.class, PrintJournalsCommand.getInstance());
		monitorCommandHandlers.put(StatisticsMessage.class, RelvarStatisticsCommand.getInstance());
		monitorCommandHandlers.put(SpaceCalcMessage.class, SpaceCalcCommand.getInstance());
		monitorCommandHandlers.put(LuwsMessage.class, CurrentEngineStateCommand.getInstance());
		monitorCommandHandlers.put(MemoryMessage.class, SystemResourceCommand.getInstance());
		monitorCommandHandlers.put(RelvarPoolMessage.class, RelationStateCommand.getInstance());
		monitorCommandHandlers.put(FilePoolMessage.class, CurrentServerStatusCommand.getInstance());
		monitorCommandHandlers.put(ShutDownMessage.class, new MonitorCommandHandler() {
			@Override
			Relation evaluate(ExecuteCompiledMonitorCommandMessage m, UserId u) {
				shutEngineDown();
				return dee();
			}
		});
		monitorCommandHandlers.put(HotRestartMessage.class, new MonitorCommandHandler() {
			@Override
			Relation evaluate(ExecuteCompiledMonitorCommandMessage m, UserId u) {
				getInstance().hotRestart(false);
				return dee();
			}
		});
		monitorCommandHandlers.put(BackupMessage.class, new MonitorCommandHandler() {
			@Override
			Relation evaluate(ExecuteCompiledMonitorCommandMessage m, UserId u) {
				getInstance().backup(false);
				return dee();
			}
		});
	}

	/**
	 * Reads the settings. Nothing is opened or started: SysGen and StopServerEngine use the
	 * engine only for its statics.
	 */
	private ServerEngine() {
		// The settings are read again here: SysGen writes the properties file just before it
		// calls getInstance, after ServerEngineProperties has already loaded.
		Properties p = new Properties(ServerEngineProperties.getInstance());
		try (InputStream in = MyResource.getResourceInputStream(ServerEngineProperties.class,
				MyProperties.getPropertiesBaseName(ServerEngineProperties.class))) {
			p.load(in);
			for (Iterator i = new HashSet(p.keySet()).iterator(); i.hasNext();) {
				String key = (String) i.next();
				p.setProperty(key, MyProperties.resolveSystemPropertyRefs(p.getProperty(key)));
			}
		} catch (NotFoundException | IOException e) {
			// the settings ServerEngineProperties loaded stand
		}
		settings = p;
		String base = ServerEngineProperties.serverDirPath;
		databaseDirectory = p.getProperty(ServerEngineProperties.fileDirectoryKey, ServerEngineProperties.fileDirectory);
		journalDirectory = p.getProperty(ServerEngineProperties.journalsDirectoryKey, ServerEngineProperties.journalsDirectory);
		logDirectory = p.getProperty(ServerEngineProperties.logsDirectoryKey, ServerEngineProperties.logsDirectory);
		resourcesDirectory = p.getProperty(ServerEngineProperties.resourcesDirectoryKey, ServerEngineProperties.resourcesDirectory);
		// The engine's own state goes next to the properties it was started with, so the
		// keystore that SysGen makes is found there by the signers (user.dir).
		dataDirectory = p.getProperty(ServerEngineProperties.engineStateDirectoryKey, System.getProperty("user.dir")); //$NON-NLS-1$
		keyStorePassword = p.getProperty(ServerEngineProperties.keyStorePasswordKey, ServerEngineProperties.keyStorePasswordDefault);
		serverPath = new File(databaseDirectory).getParent() == null ? base : new File(databaseDirectory).getParent();
		forceMetadata = Boolean.valueOf(p.getProperty(ServerEngineProperties.forceMetadataWithContentKey,
				ServerEngineProperties.forceMetadataWithContentDefault).trim()).booleanValue();
		lockRetryCount = Integer.parseInt(p.getProperty(ServerEngineProperties.lockDenialRetryCountKey,
				ServerEngineProperties.lockDenialRetryCountDefault).trim());
		waitTimeout = Long.parseLong(p.getProperty(ServerEngineProperties.lockDenialWaitTimeKey,
				ServerEngineProperties.lockDenialWaitTimeDefault).trim());
		connectionIdleTimeMax = Long.parseLong(p.getProperty(ServerEngineProperties.connectionIdleTimeMaxKey,
				ServerEngineProperties.connectionIdleTimeMaxDefault).trim());
		StringTokenizer names = new StringTokenizer(p.getProperty(ServerEngineProperties.signatureAlgorithmsKey,
				ServerEngineProperties.signatureAlgorithmsDefault), ", "); //$NON-NLS-1$
		while (names.hasMoreTokens()) {
			String name = names.nextToken().toUpperCase();
			signatureAlgorithmNames.add(name);
			acceptedSignatureNames.add(name);
		}
		names = new StringTokenizer(p.getProperty(ServerEngineProperties.cryptoAlgorithmsKey,
				ServerEngineProperties.cryptoAlgorithmsDefault), ", "); //$NON-NLS-1$
		while (names.hasMoreTokens()) {
			cryptoAlgorithmNames.add(names.nextToken().toUpperCase());
		}
		try {
			certificateFactory = CertificateFactory.getInstance("X.509"); //$NON-NLS-1$
		} catch (CertificateException e) {
			throw new DbmsRuntimeException(482L, new String[] {e.getMessage()}, e);
		}
	}

	/**
	 * The engine. The first call reads the settings; nothing is started.
	 */
	static synchronized ServerEngine getInstance() {
		if (instance == null) {
			instance = new ServerEngine();
		}
		return instance;
	}

	// ================================================================== lifecycle

	/**
	 * Opens the catalog, the logger and the journal, starts the queues and timer tasks, and
	 * opens the client port and the monitor port that the licence gives.
	 */
	void start() {
		synchronized (ServerEngine.class) {
			if (started) {
				return;
			}
			firstStartLock = new Object();
			secondStartLock = new Object();
		}
		synchronized (firstStartLock) {
			synchronized (secondStartLock) {
				try {
					prepareEngine();
					catalogFile.resumeRunning();
					markShutDownAtClose = true;
					startTasks();
					LicenseProperties license = LicenseProperties.getInstance();
					if (license.getExpiresAt() > 0 && license.getExpiresAt() < System.currentTimeMillis()) {
						throw new DbmsRuntimeException(584L, new String[] {new Date(license.getExpiresAt()).toString()});
					}
					InetAddress address = license.getServerAddress();
					clientListener = new BackupSocketListener(address, license.getPort(), 50);
					clientPortInfo = new ServerSocketInfo(address, license.getPort());
					new Thread(clientListener, "ServerEngine client port " + license.getPort()).start(); //$NON-NLS-1$
					monitorListener = new ConnectionListener(address, license.getMonitorPort(), 50);
					monitorPortInfo = new ServerSocketInfo(address, license.getMonitorPort());
					new Thread(monitorListener, "ServerEngine monitor port " + license.getMonitorPort()).start(); //$NON-NLS-1$
					started = true;
					startTime = System.currentTimeMillis();
					log(MyMessageFormat.format(Messages.getString("ServerEngine.Started"), //$NON-NLS-1$
							new String[] {String.valueOf(address), String.valueOf(license.getPort()), String.valueOf(license.getMonitorPort())}));
				} catch (Throwable e) {
					// a start that fails half-way leaves the database shut down, as it found it (a file
					// not shut down fails with the checked WrongEngineStatusException, thrown unchecked)
					shutdown();
					throw e;
				}
			}
		}
		firstStartLock = null;
		secondStartLock = null;
	}

	/**
	 * start() without the ports and the timer: the logger, the catalog file, the catalog and the
	 * journal.
	 */
	static synchronized void prepareEngine() {
		getInstance();
		shuttingDown = false;
		shutdownRequested = false;
		startLogger();
		// Without a database the catalog file does not exist, and opening it fails (error 122).
		// Each start opens the file afresh and makes that the instance open() hands out.
		markShutDownAtClose = false;
		loadSystemAttributes();
		catalogFile = ServerDbmsFile.create(CATALOG_FILE_NAME);
		dbmsFiles = new ServerDbmsFile[] {catalogFile};
		storageFiles.put(catalogFile.getFileName(), catalogFile);
		bootstrapCatalog();
		journal = new JournalFile();
	}

	/**
	 * Replays the journals written since the catalog file was last shut down, then marks the
	 * catalog file shut down again.
	 */
	static synchronized void recoverEngine() {
		// a halted engine left its file running: the last backup copy takes its place
		File[] backups = new File(settings.getProperty(ServerEngineProperties.backupDirectoryKey,
				ServerEngineProperties.defaultBackupDirectory)).listFiles();
		if (backups != null && backups.length > 0) {
			Arrays.sort(backups);
			File copy = new File(backups[backups.length - 1], CATALOG_FILE_NAME);
			shutdown();
			try {
				Files.copy(copy.toPath(), new File(databaseDirectory, CATALOG_FILE_NAME).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new DbmsRuntimeException(459L, new String[] {databaseDirectory}, e);
			}
			prepareEngine();
		}
		// the journals since the file's last state change (its backup), read before recovery marks it
		JournalFileFilter filter = new JournalFileFilter(catalogFile.getTimestamp());
		catalogFile.startRecovery();
		File[] journals = new File(journalDirectory).listFiles(filter);
		if (journals != null) {
			Arrays.sort(journals);
			log(MyMessageFormat.format(Messages.getString("ServerEngine.JournalFilesFound"), new String[] {String.valueOf(journals.length)})); //$NON-NLS-1$
			for (int i = 0; i < journals.length; i++) {
				JournalFile replayed = new JournalFile(journals[i].getName());
				RecoveryProgressDialog dialog = GraphicsEnvironment.isHeadless() ? null : new RecoveryProgressDialog(replayed);
				if (dialog != null) {
					dialog.setVisible(true);
				}
				long begin = System.currentTimeMillis();
				try {
					while (true) {
						replay(replayed.readNext(), journals[i].getName());
						if (dialog != null) {
							dialog.updateProgress(replayed.getPosition(), System.currentTimeMillis() - begin);
						}
					}
				} catch (EOFException e) {
					// the end of this journal
				} finally {
					replayed.close();
					if (dialog != null) {
						dialog.dispose();
					}
				}
			}
		}
		markShutDownAtClose = true;
		shutdown();
	}

	/**
	 * Applies one journalled transaction again, each statement as a session of the live server
	 * applies it: per relvar its deleted tuples, then its inserted ones; a catalog change then runs
	 * its actions and drops the relvars it names, built anew for the statements after it.
	 */
	private static void replay(JournalTransaction transaction, String journalName) {
		// not journalled again: the journal replayed stays the record of it
		ClientSession session = new NoOpDdlLogger(ServerEngine.class.getName());
		for (Iterator i = transaction.getEntries().iterator(); i.hasNext();) {
			JournalEntry entry = (JournalEntry) i.next();
			for (Iterator r = entry.getRelvars().keySet().iterator(); r.hasNext();) {
				NameIdentifier relvarName = (NameIdentifier) r.next();
				// a user's relvar is built from the catalog as the transactions replayed before left it
				if (!relvars.containsKey(relvarName) && loadStoredRelvar(relvarName, session) == null) {
					throw new DbmsRuntimeException(409L, new Object[] {relvarName, journalName});
				}
			}
			session.beginTentative(entry.getRelvars());
			session.endTentative();
		}
		session.commit(null);
	}

	/**
	 * Installs the catalog upgrade that fits the version of the catalog file.
	 */
	void upgrade() throws NotFoundException {
		prepareEngine();
		try {
			// the upgraders do their work in run(); their install() is empty
			SystemCatalogInstaller.forVersion(catalogFile.getVersion()).run();
		} finally {
			shutdown();
		}
	}

	/**
	 * Prints every journal of this installation, offline, to a text file beside it (the work of
	 * the monitor command PrintJournals over all time).
	 */
	void printJournals() {
		PrintJournalsCommand.getInstance().evaluate(PrintJournalsMessageTypeV1_0.getInstance().message(
				new PrintJournalsParams("", new Date(0L), new Date()), new byte[0], "", false, ""), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * The monitor and JMX shutdown: stops accepting connections and undoes start().
	 */
	static void shutEngineDown() {
		shutdownRequested = true;
		shuttingDown = true;
		log(Messages.getString("ServerEngine.ShuttingDown")); //$NON-NLS-1$
		wakeListener(clientPortInfo);
		wakeListener(monitorPortInfo);
		// The shutdown runs on its own thread, so the monitor connection that asked for it can
		// send its answer first.
		Thread closer = new Thread(new Runnable() {
			@Override
			public void run() {
				shutdown();
			}
		}, "ServerEngine shutdown"); //$NON-NLS-1$
		closer.start();
	}

	/**
	 * Stops what start() (or registerDbmsFiles) set going; parts that never started are skipped.
	 */
	static synchronized void shutdown() {
		shuttingDown = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (started) {
			BackupTask.shutDown();
			PageCompressionQueue.getInstance().shutDown();
			DataPageLostSpaceRecoveryQueue.getInstance().shutDown();
			RemovedResourceFilesQueue.getInstance().shutDown();
		}
		if (journal != null) {
			journal.close();
			journal = null;
		}
		for (int i = 0; i < dbmsFiles.length; i++) {
			try {
				if (markShutDownAtClose) {
					dbmsFiles[i].close();
				} else {
					// a file this run did not take into use keeps the state it had
					dbmsFiles[i].closeWithoutMarking();
				}
			} catch (RuntimeException e) {
				log(e, Level.SEVERE);
			}
		}
		dbmsFiles = new ServerDbmsFile[0];
		catalogFile = null;
		storageFiles.clear();
		relvars.clear();
		relvarsById.clear();
		attributes.clear();
		if (started) {
			log(Messages.getString("ServerEngine.ShutDown")); //$NON-NLS-1$
		}
		started = false;
		if (fileLogger != null) {
			fileLogger.close();
			fileLogger = null;
		}
	}

	/**
	 * Registers the freshly formatted dbms files of a new installation (SysGen) and builds the
	 * system catalog in memory over them, so the catalog can be written.
	 */
	void registerDbmsFiles(ServerDbmsFile[] files) {
		// the files stay the caller's: SysGen closes them itself before shutdown()
		for (int i = 0; i < files.length; i++) {
			storageFiles.put(files[i].getFileName(), files[i]);
			if (CATALOG_FILE_NAME.equals(files[i].getFileName().getString())) {
				catalogFile = files[i];
			}
		}
		bootstrapCatalog();
		// what SysGen writes after the catalog (statistics) is journalled as any transaction is
		journal = new JournalFile();
	}

	/**
	 * Copies the dbms files into a folder of their own under BACKUPSDIRECTORY. The files are
	 * marked BACKUP_IN_PROGRESS meanwhile, so a copy can be recovered with the journals that the
	 * checkpoint starts.
	 */
	void backup(boolean scheduled) {
		if (catalogFile == null) {
			return;
		}
		log(MyMessageFormat.format(Messages.getString("ServerEngine.BackupStarted"), new String[] {String.valueOf(scheduled)})); //$NON-NLS-1$
		synchronized (ServerEngine.class) {
			catalogFile.startBackup();
			try {
				checkpoint(false);
				File target = new File(settings.getProperty(ServerEngineProperties.backupDirectoryKey,
						ServerEngineProperties.defaultBackupDirectory), getTimestamp());
				target.mkdirs();
				for (int i = 0; i < dbmsFiles.length; i++) {
					dbmsFiles[i].forceToDisk();
					String name = dbmsFiles[i].getFileName().getString();
					Files.copy(new File(databaseDirectory, name).toPath(), new File(target, name).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (IOException e) {
				log(e, Level.SEVERE);
				if (!scheduled)
					throw new DbmsRuntimeException(459L, new String[] {databaseDirectory}, e);
			} finally {
				catalogFile.markUpAndRunning();
			}
		}
	}

	/**
	 * Closes the current journal file and starts a new one; the checkpoint number counts them.
	 */
	synchronized void checkpoint(boolean scheduled) {
		if (journal == null) {
			return;
		}
		journal.close();
		journal = new JournalFile();
		lastCheckpointNr++;
	}

	/**
	 * Restarts the engine in place when no transaction is open (always when not forced by the
	 * hot-restart window).
	 */
	void hotRestart(boolean windowed) {
		if (windowed) {
			long timeOfDay = System.currentTimeMillis() % (24L * 3600 * 1000);
			if (hotRestartWindow.spansMidnight() && timeOfDay < hotRestartWindow.getStartTime()) {
				timeOfDay += 24L * 3600 * 1000;
			}
			if (timeOfDay < hotRestartWindow.getStartTime() || timeOfDay > hotRestartWindow.getEndTime()
					|| lastHotRestart > System.currentTimeMillis() - (hotRestartWindow.getEndTime() - hotRestartWindow.getStartTime())
					|| transactionRegistry.hasOpenTransaction(false)) {
				return;
			}
		}
		log(Messages.getString("ServerEngine.HotRestart")); //$NON-NLS-1$
		synchronized (ServerEngine.class) {
			checkpoint(false);
			relvars.clear();
			relvarsById.clear();
			attributes.clear();
			bootstrapCatalog();
			lastHotRestart = System.currentTimeMillis();
		}
	}

	void registerActivity() {
		lastActivity = System.currentTimeMillis();
	}

	static boolean isShuttingDown() {
		return shuttingDown;
	}

	/**
	 * Makes a requested shutdown visible to isShuttingDown.
	 */
	static void updateShutdownStatus() {
		if (shutdownRequested) {
			shuttingDown = true;
		}
	}

	static EngineStatus getStatus() {
		return status;
	}

	static long getLastCheckpointNr() {
		return lastCheckpointNr;
	}

	// ------------------------------------------------------------------ timer callbacks

	/**
	 * The engine's heartbeat: connections that have waited for input past their expiry time are
	 * cancelled (a running command is left alone).
	 */
	static void tick() {
		long now = System.currentTimeMillis();
		Object[] all = connections.values().toArray();
		for (int i = 0; i < all.length; i++) {
			ServerConnection c = (ServerConnection) all[i];
			if (c.getState() == SessionState.WAITING_FOR_INPUT && c.getExpiryTime() < now) {
				try {
					c.cancel();
				} catch (CancelRejectedException e) {
					// a command started meanwhile
				}
			}
		}
	}

	/**
	 * Starts a new log file.
	 */
	static synchronized void splitLog() {
		if (fileLogger == null) {
			return;
		}
		AsyncFileLogger old = fileLogger;
		fileLogger = null;
		startLogger();
		old.close();
	}

	/**
	 * The daily work after the log split: logs older than a week are zipped away.
	 */
	static void runDailyTasks() {
		new Thread(new OldLogsZipper(new Date(System.currentTimeMillis() - 7L * 24 * 3600 * 1000)), "OldLogsZipper").start(); //$NON-NLS-1$
	}

	static void beforeMemoryCleanup() {
		log(MyMessageFormat.format(Messages.getString("ServerEngine.MemoryBefore"), //$NON-NLS-1$
				new String[] {String.valueOf(Runtime.getRuntime().freeMemory() / 1024)}), ServerEngine.class.getName(), Level.FINE);
	}

	static void afterMemoryCleanup() {
		log(MyMessageFormat.format(Messages.getString("ServerEngine.MemoryAfter"), //$NON-NLS-1$
				new String[] {String.valueOf(Runtime.getRuntime().freeMemory() / 1024)}), ServerEngine.class.getName(), Level.FINE);
	}

	/**
	 * Forgets the copies of pages whose transaction is gone.
	 */
	static void expireIdlePages() {
		synchronized (pageCopies) {
			for (Iterator i = pageCopies.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				if (!transactionRegistry.isRegistered((Transaction) ((Object[]) e.getValue())[0])) {
					i.remove();
				}
			}
		}
	}

	/**
	 * Forgets the file containers that no transaction holds any more.
	 */
	static void releaseUnusedResources() {
		synchronized (attributeContainers) {
			attributeContainers.clear();
		}
	}

	static void relieveMemoryPressure(Transaction context) {
		if (Runtime.getRuntime().freeMemory() < Runtime.getRuntime().totalMemory() / 10) {
			releaseUnusedResources();
			expireIdlePages();
		}
	}

	// ================================================================== logging

	static void log(String message) {
		logger().info(message);
	}

	static void log(String message, String className, Level level) {
		logger().logp(level, className, null, message);
	}

	static void log(Throwable t, Level level) {
		logger().log(level, String.valueOf(t.getMessage()), t);
	}

	/**
	 * The engine's log file once start() opened it, else the console.
	 */
	private static Logger logger() {
		Logger l = fileLogger;
		return l != null ? l : logger;
	}

	/**
	 * The part of the log file names that tells this engine run apart.
	 */
	static String getLogFileInfix() {
		return getTimestamp();
	}

	static String getJournalTimestamp() {
		// JournalFileFilter reads 8 date digits, a separator and 6 time digits, in UTC
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd.HHmmss"); //$NON-NLS-1$
		format.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		return format.format(new Date());
	}

	/**
	 * The current time as yyyyMMddHHmmssSSS, used in file names.
	 */
	static String getTimestamp() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()); //$NON-NLS-1$
	}

	private static void startLogger() {
		if (fileLogger != null || logDirectory == null || !new File(logDirectory).isDirectory()) {
			return;
		}
		Properties p = settings;
		fileLogger = new AsyncFileLogger(logDirectory,
				Integer.parseInt(p.getProperty(ServerEngineProperties.logSizeLimitKey, ServerEngineProperties.logSizeLimitDefault).trim()),
				Integer.parseInt(p.getProperty(ServerEngineProperties.logRotateCountKey, ServerEngineProperties.logRotateCountDefault).trim()));
	}

	// ================================================================== catalog

	/**
	 * Builds the system relvars and attributes from their definitions, and compiles the system
	 * queries.
	 */
	private static void bootstrapCatalog() {
		systemRelvarDefinitions = new RelvarDefinitionMap();
		loadSystemAttributes();
		for (Iterator i = systemRelvarDefinitions.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			NameIdentifier name = (NameIdentifier) e.getKey();
			RelvarState state = (RelvarState) e.getValue();
			StoredRelvar relvar = new StoredRelvar(name, state, null, false, UpdateSubject.CATALOG);
			relvars.put(name, relvar);
			relvarsById.put(new Long(state.getRelvarId()), relvar);
		}
		Relvar[] computed = new Relvar[] {CurrentDateRelvar.getCurrentDateRelvar(), CurrentUserRelvar.getCurrentUserRelvar(),
				LuwDateTimeRelvar.getLuwDateTimeRelvar(), NullaryRelvar.TABLE_DEE, NullaryRelvar.TABLE_DUM};
		for (int i = 0; i < computed.length; i++) {
			relvars.put(computed[i].getNameIdentifier(), computed[i]);
		}
		compileSystemQueries();
	}

	/**
	 * The system attributes; opening a dbms file needs them (the orderings of its B-trees).
	 */
	private static void loadSystemAttributes() {
		for (Iterator i = SystemAttributesMap.getInstance().keySet().iterator(); i.hasNext();) {
			NameIdentifier attributeName = (NameIdentifier) i.next();
			attributes.put(attributeName, systemAttribute(attributeName));
		}
	}

	private static NamedTypedDescriptor systemAttribute(NameIdentifier attributeName) {
		TypeDescriptor descriptor = (TypeDescriptor) SystemAttributesMap.getInstance().get(attributeName);
		Heading heading = null;
		if (descriptor instanceof ValueListTypeDescriptor) {
			Map headingMap = new TreeMap();
			for (Iterator i = ((ValueListTypeDescriptor) descriptor).getElements().iterator(); i.hasNext();) {
				NameIdentifier element = (NameIdentifier) i.next();
				headingMap.put(element, systemAttribute(element).getTypeDeclaration());
			}
			heading = new Heading(headingMap, false);
		}
		TypeDeclaration type = TypeDeclaration.getTypeDeclaration(heading, descriptor.getTypeName());
		if (type instanceof NonScalarTypeDeclaration) {
			return new TypeTable(attributeName, (NonScalarTypeDeclaration) type, descriptor.getMaximumLength());
		}
		return new ScalarValueHolder(attributeName, (ScalarTypeDeclaration) type, descriptor.getMaximumLength());
	}

	private static void compileSystemQueries() {
		Properties q = ServerEngineSystemDefinedQueriesProperties.getInstance();
		userLookup = compileQuery(q, "userLookup"); //$NON-NLS-1$
		userCertificateLookup = compileQuery(q, "userCertificateLookup"); //$NON-NLS-1$
		clientsQuery = compileQuery(q, "clientsQuery"); //$NON-NLS-1$
		clientCertificatesQuery = compileQuery(q, "clientCertificatesQuery"); //$NON-NLS-1$
		recordTypeQuery = compileQuery(q, "recordTypeQuery"); //$NON-NLS-1$
		defaultValueQuery = compileQuery(q, "defaultValueQuery"); //$NON-NLS-1$
		attributeExpressionQuery = compileQuery(q, "attributeExpressionQuery"); //$NON-NLS-1$
		attributeLookup = compileQuery(q, "attributeLookup"); //$NON-NLS-1$
		typesRelvar = compileQuery(q, "typesRelvar"); //$NON-NLS-1$
		typeDefinitionExpression = compileQuery(q, "typeDefinitionExpression"); //$NON-NLS-1$
		virtualRelvarQuery = compileQuery(q, "virtualRelvarQuery"); //$NON-NLS-1$
		generatedOperatorsQuery = compileQuery(q, "generatedOperatorsQuery"); //$NON-NLS-1$
	}

	private static CompiledExpression compileQuery(Properties q, String key) {
		return compileQuery(q.getProperty(key));
	}

	private static CompiledExpression compileQuery(String text) {
		// Compiled without a session, against the system relvar names only, as the other system
		// queries are (StoredRelvar's Q_RTNAV for one).
		return BaseExpression.fromText(text, null,
				new ContextChain(null, RelvarNameRegistry.forContext(null)), new HashMap(), false, null, true)
				.compileValue(null);
	}

	/**
	 * The relvar of that name. The system relvars are built at start; others are looked up in
	 * the catalog once and kept.
	 */
	static <T extends Relvar> T getRelvar(NameIdentifier relvarName, Transaction context) {
		Relvar relvar = (Relvar) relvars.get(relvarName);
		if (relvar == null && isNameValue(relvarName)) {
			relvar = loadStoredRelvar(relvarName, context);
			if (relvar == null) {
				relvar = loadVirtualRelvar(relvarName, context);
			}
		}
		if (relvar == null) {
			throw new DbmsRuntimeException(546L, new String[] {relvarName.getString()});
		}
		return (T) relvar;
	}

	/**
	 * Whether the name is a NAME value; a mistyped one (e.g. "KEY,EQ") is not, and so names
	 * nothing in the catalog.
	 */
	private static boolean isNameValue(NameIdentifier name) {
		try {
			name.getValueBuffer();
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * A user base relvar, built from its catalog tuples as RelvarDefinitionMap builds a system one:
	 * RELVAR and RELVARID (predicate, id), RELVARATTRIBUTE (heading), KEY and KEYATTRIBUTE (error
	 * keys), RECORDTYPE, RECORDTYPEID and RECORDATTRIBUTE (access paths, ordered on their
	 * INDEXATTRIBUTE attributes, else on the first key they hold). It is kept once built. Null if
	 * the catalog has no such stored relvar.
	 */
	private static Relvar loadStoredRelvar(NameIdentifier relvarName, Transaction context) {
		Collection relvarTuples = catalogTuples("RELVAR", relvarName, context); //$NON-NLS-1$
		Collection idTuples = catalogTuples("RELVARID", relvarName, context); //$NON-NLS-1$
		if (relvarTuples.isEmpty() || idTuples.isEmpty()) {
			return null;
		}
		Set attributeNames = new HashSet();
		for (Iterator i = catalogTuples("RELVARATTRIBUTE", relvarName, context).iterator(); i.hasNext();) { //$NON-NLS-1$
			attributeNames.add(NameIdentifier.get(((TupleBuffer) i.next()).valueBuffer(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I)));
		}
		LinkedList keys = catalogKeys(relvarName, context);
		LinkedList accessPaths = new LinkedList();
		Collection recordAttributes = catalogTuples("RECORDATTRIBUTE", relvarName, context); //$NON-NLS-1$
		Collection recordTypeIds = catalogTuples("RECORDTYPEID", relvarName, context); //$NON-NLS-1$
		Collection indexAttributes = catalogTuples("INDEXATTRIBUTE", relvarName, context); //$NON-NLS-1$
		for (Iterator i = catalogTuples("RECORDTYPE", relvarName, context).iterator(); i.hasNext();) { //$NON-NLS-1$
			TupleBuffer recordType = (TupleBuffer) i.next();
			ValueBuffer recordTypeName = recordType.valueBuffer(NAMES$ATTRIBUTENAMES.RECORDTYPENAME_I);
			LinkedHashSet stored = tupleNames(recordAttributes, NAMES$ATTRIBUTENAMES.RECORDTYPENAME_I, recordTypeName, NAMES$ATTRIBUTENAMES.ORDINAL_I);
			Collection recordTypeId = tupleNames(recordTypeIds, NAMES$ATTRIBUTENAMES.RECORDTYPENAME_I, recordTypeName, NAMES$ATTRIBUTENAMES.RECORDTYPEID_I);
			LinkedHashSet ordering = tupleNames(indexAttributes, NAMES$ATTRIBUTENAMES.RECORDTYPENAME_I, recordTypeName, NAMES$ATTRIBUTENAMES.ORDINAL_I);
			if (ordering.isEmpty()) {
				ordering = stored;
			}
			for (Iterator k = keys.iterator(); k.hasNext() && ordering == stored;) {
				Set keyNames = ((ErrorKeyDef) k.next()).getAttributeNames();
				if (stored.containsAll(keyNames)) {
					ordering = new LinkedHashSet(stored);
					ordering.retainAll(keyNames);
				}
			}
			accessPaths.add(new StorageDescriptor(DbmsLongImplementation.getJavaLong((ValueBuffer) recordTypeId.iterator().next()), recordTypeName,
					new FileNameIdentifier(recordType.valueBuffer(NAMES$ATTRIBUTENAMES.FILENAME_I)),
					DbmsIntImplementation.getJavaInt(recordType.valueBuffer(NAMES$ATTRIBUTENAMES.STORAGESPACEID_I)), stored, ordering,
					DbmsIntImplementation.getJavaInt(recordType.valueBuffer(NAMES$ATTRIBUTENAMES.MAXIMUMLENGTH_I))));
		}
		TupleBuffer relvarTuple = (TupleBuffer) relvarTuples.iterator().next();
		RelvarState state = new RelvarState(DbmsLongImplementation.getJavaLong(((TupleBuffer) idTuples.iterator().next())
				.valueBuffer(NAMES$ATTRIBUTENAMES.RELVARID_I)), relvarTuple.valueBuffer(NAMES$ATTRIBUTENAMES.RELVARPREDICATE_I),
				attributeNames, keys, accessPaths);
		StoredRelvar relvar = new StoredRelvar(relvarName, state, context, false, UpdateSubject.DATA);
		relvars.put(relvarName, relvar);
		relvarsById.put(new Long(state.getRelvarId()), relvar);
		return relvar;
	}

	/**
	 * The keys of a relvar (KEY and KEYATTRIBUTE).
	 */
	private static LinkedList catalogKeys(NameIdentifier relvarName, Transaction context) {
		LinkedList keys = new LinkedList();
		Collection keyAttributes = catalogTuples("KEYATTRIBUTE", relvarName, context); //$NON-NLS-1$
		for (Iterator i = catalogTuples("KEY", relvarName, context).iterator(); i.hasNext();) { //$NON-NLS-1$
			ValueBuffer errorCode = ((TupleBuffer) i.next()).valueBuffer(NAMES$ATTRIBUTENAMES.ERRORCODE_I);
			keys.add(new ErrorKeyDef(tupleNames(keyAttributes, NAMES$ATTRIBUTENAMES.ERRORCODE_I, errorCode, null),
					DbmsLongImplementation.getJavaLong(errorCode)));
		}
		return keys;
	}

	/**
	 * The tuples of a catalog relvar for one relvar (its RELVARNAME).
	 */
	private static Collection catalogTuples(String catalogRelvarName, NameIdentifier relvarName, Transaction context) {
		Map parameters = new HashMap();
		parameters.put("RELVARNAME", relvarName.getValueBuffer()); //$NON-NLS-1$
		return ((RelationBuffer) compileQuery("RESTRICT(" + catalogRelvarName + ",EQ(RELVARNAME,PARAMETER(RELVARNAME(NAME))))") //$NON-NLS-1$ //$NON-NLS-2$
				.evaluate(context, parameters)).getTupleBufferCollection();
	}

	/**
	 * The ATTRIBUTENAME of the tuples whose matchName is matchValue, in the order of their
	 * orderName (entry order without one); with ATTRIBUTENAME as orderName, the value itself.
	 */
	private static LinkedHashSet tupleNames(Collection tuples, NameIdentifier matchName, ValueBuffer matchValue, NameIdentifier orderName) {
		TreeMap ordered = new TreeMap();
		for (Iterator i = tuples.iterator(); i.hasNext();) {
			TupleBuffer t = (TupleBuffer) i.next();
			if (t.valueBuffer(matchName).equals(matchValue)) {
				ordered.put(new Integer(orderName == NAMES$ATTRIBUTENAMES.ORDINAL_I ? DbmsIntImplementation.getJavaInt(t.valueBuffer(orderName))
						: ordered.size()), orderName == NAMES$ATTRIBUTENAMES.RECORDTYPEID_I ? (Object) t.valueBuffer(orderName)
						: NameIdentifier.get(t.valueBuffer(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I)));
			}
		}
		return new LinkedHashSet(ordered.values());
	}

	/**
	 * A virtual relvar: its expression from the system definitions or, for one a user defined,
	 * from VIRTUALRELVAR. It is kept once built. Null if there is no such virtual relvar.
	 */
	private static Relvar loadVirtualRelvar(NameIdentifier relvarName, Transaction context) {
		String expressionText = new SystemDefinedVirtualRelvarsProperties().getProperty(relvarName.getString());
		LinkedList keys = new LinkedList();
		if (expressionText == null && virtualRelvarQuery != null) {
			Map parameters = new HashMap();
			parameters.put("RELVARNAME", relvarName.getValueBuffer()); //$NON-NLS-1$
			RelationBuffer definition = (RelationBuffer) virtualRelvarQuery.evaluate(context, parameters);
			if (definition.getTupleBufferCollection().size() > 0) {
				expressionText = DbmsStringImplementation.getJavaString(((TupleBuffer) definition.getTupleBufferCollection().iterator().next())
						.valueBuffer(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I));
				keys = catalogKeys(relvarName, context);
			}
		}
		if (expressionText == null) {
			return null;
		}
		BaseExpression expression = BaseExpression.fromText(expressionText, null,
				new ContextChain(null, RelvarNameRegistry.forContext(context)), new HashMap(), false, context, true);
		Relvar relvar = new LiteralExpression(DbmsNameImplementation.getValueBufferWithoutException(relvarName.getString()), expression,
				keys, context);
		relvars.put(relvarName, relvar);
		return relvar;
	}

	/**
	 * Forgets what was read from the catalog for a relvar whose catalog tuples changed: a user
	 * relvar is built again when next named, and every constraint set when next asked for. The
	 * dropped relvar, or null (the system relvars stay).
	 */
	static Relvar dropRelvar(NameIdentifier relvarName) {
		synchronized (assignmentConstraints) {
			assignmentConstraints.clear();
		}
		Relvar relvar = (Relvar) relvars.get(relvarName);
		if (relvar instanceof LiteralExpression || relvar instanceof StoredRelvar && ((StoredRelvar) relvar).getUpdateSubject() == UpdateSubject.DATA) {
			relvars.remove(relvarName);
			relvarsById.values().remove(relvar);
			return relvar;
		}
		return null;
	}

	/**
	 * The relvar with that id (the id that its records carry). A user relvar not built yet (its
	 * records share pages with those of other relvars) is found by its RELVARID tuple.
	 */
	static <T extends Relvar> T getRelvar(long relvarId, Transaction context) {
		Relvar relvar = (Relvar) relvarsById.get(new Long(relvarId));
		if (relvar == null && context != null) {
			Map parameters = new HashMap();
			parameters.put("RELVARID", DbmsLongImplementation.getValueBuffer(relvarId)); //$NON-NLS-1$
			Collection found = ((RelationBuffer) compileQuery("RESTRICT(RELVARID,EQ(RELVARID,PARAMETER(RELVARID(LONG))))") //$NON-NLS-1$
					.evaluate(context, parameters)).getTupleBufferCollection();
			if (!found.isEmpty()) {
				relvar = getRelvar(NameIdentifier.get(((TupleBuffer) found.iterator().next()).valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I)), context);
			}
		}
		if (relvar == null) {
			throw new DbmsRuntimeException(546L, new String[] {String.valueOf(relvarId)});
		}
		return (T) relvar;
	}

	/**
	 * The attribute of that name.
	 */
	static NamedTypedDescriptor getAttributeDescriptor(NameIdentifier attributeName, Transaction context) {
		NamedTypedDescriptor attribute = (NamedTypedDescriptor) attributes.get(attributeName);
		if (attribute == null && attributeLookup != null && context != null) {
			// A user attribute: its type from ATTRIBUTE, kept once read.
			Map parameters = new HashMap();
			parameters.put("ATTRIBUTENAME", attributeName.getValueBuffer()); //$NON-NLS-1$
			Collection found = ((RelationBuffer) attributeLookup.evaluate(context, parameters)).getTupleBufferCollection();
			if (found.size() > 0) {
				attribute = new ScalarValueHolder(attributeName, (ScalarTypeDeclaration) TypeDeclaration.getTypeDeclaration(null,
						NameIdentifier.get(((TupleBuffer) found.iterator().next()).valueBuffer(NAMES$ATTRIBUTENAMES.TYPENAME_I))), Integer.MIN_VALUE);
				attributes.put(attributeName, attribute);
			}
		}
		if (attribute == null) {
			throw new DbmsRuntimeException(546L, new String[] {attributeName.getString()});
		}
		return attribute;
	}

	/**
	 * The same, for a relvar being defined at commit time, when the attribute may be one that
	 * the committing transaction itself added.
	 */
	static NamedTypedDescriptor getAttributeDescriptor(NameIdentifier attributeName, Transaction context, boolean onCommitTime) {
		return getAttributeDescriptor(attributeName, context);
	}

	/**
	 * The operators of that name as a transaction names them (Transaction.getOperatorSignatures: the
	 * candidates of an operator invocation in an expression evaluated by name, e.g. a key check
	 * built at commit time), as getOperators gives them.
	 */
	static LinkedList getOperatorSignatures(NameIdentifier operatorName, Transaction context) {
		return new LinkedList(getOperators(operatorName, context));
	}

	static StorageFile getStorageFile(FileNameIdentifier fileName, Transaction context) {
		StorageFile file = (StorageFile) storageFiles.get(fileName);
		if (file == null) {
			file = new StorageFile(fileName, context);
			storageFiles.put(fileName, file);
		}
		return file;
	}

	/**
	 * The file below {@link #resourcesDirectory} that holds an attribute value too long for its record.
	 */
	static FileAttributeValueContainer getAttributeValueContainer(String path, Transaction context) {
		synchronized (attributeContainers) {
			FileAttributeValueContainer container = (FileAttributeValueContainer) attributeContainers.get(path);
			if (container == null) {
				container = new FileAttributeValueContainer(path);
				attributeContainers.put(path, container);
			}
			return container;
		}
	}

	/**
	 * A type that no class on the type search path implements: a user-defined type, built from
	 * its catalog definition (typeDefinitionExpression, as __UDTERRORS builds it) in the thread's
	 * transaction when first named, and kept. Without a transaction (SysGen, the start) there is none.
	 */
	static AbstractTypeImplementation_V0105 findTypeImplementation(NameIdentifier typeName, boolean onCommitTime,
			boolean forUpdate) throws NotFoundException {
		AbstractTypeImplementation_V0105 type = (AbstractTypeImplementation_V0105) userDefinedTypes.get(typeName);
		Transaction context = getCurrentTransaction();
		if (type == null && context != null && typeDefinitionExpression != null && isNameValue(typeName)) {
			Map parameters = new HashMap();
			parameters.put("__TYPENAME", typeName.getValueBuffer()); //$NON-NLS-1$
			parameters.put("__POSTUPDATE", DbmsRelationImplementation.TABLE_DEE); //$NON-NLS-1$
			Collection definition = ((RelationBuffer) typeDefinitionExpression.evaluate(context, parameters)).getTupleBufferCollection();
			if (!definition.isEmpty()) {
				type = __UDTERRORS_NAME.buildType(typeName.getValueBuffer(), (TupleBuffer) definition.iterator().next(), context);
				userDefinedTypes.put(typeName, type);
			}
		}
		if (type == null) {
			throw new NotFoundException(typeName.getString());
		}
		return type;
	}

	static AbstractTypeImplementation_V0105 getTypeImplementation(NameIdentifier typeName) {
		return TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(typeName);
	}

	/**
	 * The assignment constraints that a delete from (DELETE) or insert into (INSERT) the relvar
	 * must check, as a set callers synchronize on; built by the relvar when first asked for.
	 */
	static Set getConstraints(StoredRelvar relvar, ChangeKind kind, Transaction context) {
		Map byKind;
		synchronized (assignmentConstraints) {
			byKind = (Map) assignmentConstraints.get(relvar.getNameIdentifier());
			if (byKind == null) {
				byKind = new HashMap();
				assignmentConstraints.put(relvar.getNameIdentifier(), byKind);
			}
			if (byKind.get(kind) != null) {
				return (Set) byKind.get(kind);
			}
		}
		// Built outside the lock: building reads the catalog, which may wait for page locks.
		Set constraints = relvar.loadConstraints(kind, context);
		synchronized (assignmentConstraints) {
			if (byKind.get(kind) == null) {
				byKind.put(kind, constraints);
			}
			return (Set) byKind.get(kind);
		}
	}

	/**
	 * The inclusion constraints of a relvar: per kind of change, the list of those that carry
	 * the change on to other relvars.
	 */
	static Map getConstraintIndex(NameIdentifier relvarName) {
		synchronized (constraintIndexes) {
			Map index = (Map) constraintIndexes.get(relvarName);
			if (index == null) {
				index = new HashMap();
				constraintIndexes.put(relvarName, index);
			}
			return index;
		}
	}

	/**
	 * The components of a physical possrep (tuples of COMPONENTNAME, COMPONENTTYPENAME,
	 * ORDINAL) as name to type declaration, in ordinal order.
	 */
	static LinkedHashMap buildComponentMap(Set componentTuples) {
		TreeMap byOrdinal = new TreeMap();
		for (Iterator i = componentTuples.iterator(); i.hasNext();) {
			TupleBuffer t = (TupleBuffer) i.next();
			byOrdinal.put(new Integer(DbmsIntImplementation.getJavaInt(t.valueBuffer(NAMES$ATTRIBUTENAMES.ORDINAL_I))), t);
		}
		LinkedHashMap components = new LinkedHashMap();
		for (Iterator i = byOrdinal.values().iterator(); i.hasNext();) {
			TupleBuffer t = (TupleBuffer) i.next();
			components.put(NameIdentifier.get(t.valueBuffer(NAMES$ATTRIBUTENAMES.COMPONENTNAME_I)),
					TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(t.valueBuffer(NAMES$ATTRIBUTENAMES.COMPONENTTYPENAME_I))));
		}
		return components;
	}

	/**
	 * The non-physical possreps of a type, one per tuple, over its physical possrep.
	 */
	static MyReadOnlySet buildPossrepImplementations(Collection possrepTuples, boolean idTypesAllowed, Transaction context,
			UDTPhysicalPossrepImplementation physicalPossrep, boolean requireCompilations) {
		Set possreps = new LinkedHashSet();
		for (Iterator i = possrepTuples.iterator(); i.hasNext();) {
			possreps.add(new NonPhysicalPossrepImplementation(physicalPossrep, (TupleBuffer) i.next(), context, idTypesAllowed,
					requireCompilations));
		}
		return new MyReadOnlySet(possreps);
	}

	/**
	 * The operators of that name, one entry each: its operand type names (key) and its return
	 * type name (value).
	 */
	static Collection getOperators(NameIdentifier operatorName, Transaction context) {
		LinkedList signatures = new LinkedList();
		Collection operators = (Collection) OperatorMap.getInstance().get(operatorName);
		if (operators != null) {
			for (Iterator i = operators.iterator(); i.hasNext();) {
				RelationHeader operator = (RelationHeader) i.next();
				signatures.add(new MyReadOnlyEntry(operator.getAttributes(), operator.getTypeName()));
			}
		} else if (context != null && generatedOperatorsQuery != null && isNameValue(operatorName)) {
			// Operators generated for the types, e.g. the possrep component operators THE_..., are in GENERATEDOPERATOR.
			Map parameters = new TreeMap();
			parameters.put("__OPERATORNAME", operatorName.getValueBuffer()); //$NON-NLS-1$
			for (Iterator i = ((RelationBuffer) generatedOperatorsQuery.evaluate(context, parameters)).getTupleBufferCollection().iterator(); i.hasNext();) {
				TupleBuffer operator = (TupleBuffer) i.next();
				TreeMap operandTypes = new TreeMap();
				for (Iterator j = ((RelationBuffer) operator.valueBuffer(NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I)).getTupleBufferCollection().iterator(); j.hasNext();) {
					TupleBuffer operand = (TupleBuffer) j.next();
					operandTypes.put(DbmsIntImplementation.getJavaInt(operand.valueBuffer(NAMES$ATTRIBUTENAMES.ORDINAL_I)), NameIdentifier.get(operand.valueBuffer(NAMES$ATTRIBUTENAMES.TYPENAME_I)));
				}
				signatures.add(new MyReadOnlyEntry(new LinkedList(operandTypes.values()), NameIdentifier.get(operator.valueBuffer(NAMES$ATTRIBUTENAMES.TYPENAME_I))));
			}
		}
		return signatures;
	}

	/**
	 * The built-in relational operator of that name.
	 */
	static BuiltinOperator getBuiltinOperator(String name) throws NotFoundException {
		BuiltinOperator operator = (BuiltinOperator) builtinOperators().get(name.toUpperCase());
		if (operator == null) {
			throw new NotFoundException(name);
		}
		return operator;
	}

	private static synchronized Map builtinOperators() {
		if (builtinOperators == null) {
			BuiltinOperator[] all = new BuiltinOperator[] {AggregateFactory.getInstance(), DivideByPerRewriter.getInstance(),
					ExtendFactory.getInstance(), GroupFactory.getInstance(), GroupOperator.getInstance(), IntersectFactory.getInstance(),
					IntersectUsingFactory.getInstance(), JoinOperation.getInstance(), JoinUsingOperation.getInstance(),
					LeftJoinOperation.getInstance(), LeftJoinUsingOperation.getInstance(), MinusOperation.getInstance(),
					MinusUsingOperation.getInstance(), PackOperation.getInstance(), ProjectOperation.getInstance(),
					RenameOperation.getInstance(), RestrictOperation.getInstance(), SemijoinMinusOperator.getInstance(),
					SemijoinMinusUsingOperator.getInstance(), SemijoinOperator.getInstance(), SemijoinUsingOperator.getInstance(),
					TransformOperator.getInstance(), TransitiveCloseOperator.getInstance(), TransitiveClosureFactory.getInstance(),
					UngroupOperator.getInstance(), UnionOperator.getInstance(), UnionUsingOperator.getInstance(),
					UnpackOperator.getInstance(), XminusOperator.getInstance(), XminusUsingOperator.getInstance(),
					DeletesOperator.getInstance(), DeletesBacOperator.getInstance(), DeletesSacOperator.getInstance(),
					InsertOperator.getInstance(), InsertBacOperator.getInstance(), InsertSacOperator.getInstance()};
			Map map = new HashMap();
			for (int i = 0; i < all.length; i++) {
				map.put(all[i].getName().toUpperCase(), all[i]);
			}
			builtinOperators = map;
		}
		return builtinOperators;
	}

	/**
	 * Checks that a constraint expression yields a relation (a database constraint holds when
	 * it is empty), and gives it back.
	 */
	static BaseExpression compileConstraint(BaseExpression expression) throws NamedReturnTypeException {
		if (!(expression.getReturnTypeDeclaration() instanceof NonScalarTypeDeclaration)) {
			throw new NamedReturnTypeException(expression.getReturnTypeDeclaration().getTypeNameIdentifier().getString());
		}
		return expression;
	}

	// ------------------------------------------------------------------ constraint texts

	/**
	 * The tuples of the relvar for which the tuple constraint does not hold.
	 */
	static String getTupleConstraintCheckExpression(NameIdentifier relvarName, String constraintExpression) {
		return "RESTRICT(" + relvarName.getString() + ",NOT(" + constraintExpression + "))"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * The tuples of the relvar that share their key values with another tuple: the relvar
	 * joined on the key with a copy whose other attributes are renamed, restricted to the pairs
	 * that differ in those attributes. A key over all attributes can not be violated.
	 */
	static String keyConstraintCheckExpression(Relvar relvar, ErrorKeyDef key) {
		String name = relvar.getName();
		Set keyAttributes = key.getAttributeNameIdentifiers();
		StringBuilder renames = new StringBuilder();
		String condition = null;
		for (Iterator i = relvar.getHeading().getAttributeNameIdentifiers().iterator(); i.hasNext();) {
			NameIdentifier attribute = (NameIdentifier) i.next();
			if (keyAttributes.contains(attribute)) {
				continue;
			}
			String a = attribute.getString();
			if (renames.length() > 0) {
				renames.append(',');
			}
			renames.append(a).append(",__").append(a); //$NON-NLS-1$
			String equal = "EQ(" + a + ",__" + a + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			condition = condition == null ? equal : "AND(" + condition + "," + equal + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (condition == null) {
			return "SEMIMINUS(" + name + "," + name + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return "RESTRICT(JOIN(" + name + ",RENAME(" + name + ",(" + renames + "))),NOT(" + condition + "))"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	// ================================================================== sessions and transactions

	static void registerTransaction(Transaction transaction) {
		transactionRegistry.register(transaction);
		threadTransaction.set(transaction);
	}

	/**
	 * The end of a piece of work on this thread: the thread's transaction is forgotten.
	 */
	static void transactionEnded() {
		Transaction t = (Transaction) threadTransaction.get();
		if (t != null) {
			transactionRegistry.unregister(t);
			threadTransaction.remove();
		}
	}

	/**
	 * The end of a run of a background queue.
	 */
	static void backgroundTaskEnded() {
		transactionEnded();
	}

	static Transaction getCurrentTransaction() {
		return (Transaction) threadTransaction.get();
	}

	/**
	 * The context of the work on this thread: its transaction, or a new internal session.
	 */
	static Transaction getEvaluationContext() {
		Transaction t = (Transaction) threadTransaction.get();
		return t != null ? t : new NoOpDdlLogger(Thread.currentThread().getName());
	}

	static Long newSnapshotId() {
		synchronized (ServerEngine.class) {
			return new Long(++snapshotCounter);
		}
	}

	static TransactionRegistry getTransactionRegistry() {
		return transactionRegistry;
	}

	static ThreadRegistry getThreadRegistry() {
		return threadRegistry;
	}

	/**
	 * The handler for a statement: inquiries, assignments, and the other commands.
	 */
	static CommandHandler getExecutor(ServerCommand command) {
		if (command instanceof ServerInquireCommand) {
			return InquireRelationCommand.getInstance();
		}
		if (command instanceof ServerAddCommand) {
			return DistinctFlag.getInstance();
		}
		if (command instanceof ServerDeleteCommand) {
			return DistinctOperation.getInstance();
		}
		if (command instanceof ServerAssertCommand) {
			return NonDistinctFlag.getInstance();
		}
		if (command instanceof ServerUnassertCommand) {
			return NonDistinctAggregate.getInstance();
		}
		if (command instanceof ServerUpdateCommand) {
			return RelvarAssignmentHandler.getInstance();
		}
		if (command instanceof ServerMultipleAssignmentCommand) {
			return CommandDispatcher.getInstance();
		}
		throw new DbmsRuntimeException(110L, new String[] {command.getClass().getName()});
	}

	static void recordTiming(long millis, ServerCommand command) {
		String key = command.getClass().getSimpleName();
		synchronized (commandTimings) {
			long[] timing = (long[]) commandTimings.get(key);
			if (timing == null) {
				timing = new long[2];
				commandTimings.put(key, timing);
			}
			timing[0]++;
			timing[1] += millis;
		}
	}

	// ------------------------------------------------------------------ connections

	/**
	 * Admits a connection while the licence allows more.
	 */
	static boolean addConnection(ServerConnection connection) {
		synchronized (connections) {
			if (connections.size() >= LicenseProperties.getInstance().getConnections()) {
				return false;
			}
			connections.put(connection.toString(), connection);
			return true;
		}
	}

	static void clientConnectionEnded(ClientConnection connection) {
		connections.remove(connection.toString());
	}

	/**
	 * Ends the connection with that id (its address and port, as the engine state shows it).
	 */
	static void killConnection(String connectionID) {
		ServerConnection connection = (ServerConnection) connections.get(connectionID);
		if (connection == null) {
			throw new DbmsRuntimeException(546L, new String[] {connectionID});
		}
		connection.kill();
	}

	// ------------------------------------------------------------------ pages

	static CachedBufferPage requestPage(PagedStorageSpace space, int extent, int pageNumber, Transaction context,
			LockMode lockMode) {
		return space.createPageAccess(new IntKey(pageNumber), extent, context, lockMode);
	}

	static CachedBufferPage getPage(PageId pageId, Transaction context, LockMode lockMode) {
		// a PageId holds the extent mask and the page number within the space
		return requestPage(pageId.getStorageSpace(), pageId.getExtentMask(), pageId.getRelativePageNumber(), context, lockMode);
	}

	static void registerPageCopy(PageId pageId, Transaction transaction, CachedBufferPage copy) {
		pageCopies.put(pageId, new Object[] {transaction, copy});
	}

	/**
	 * A version as the word at the start of a dbms file's first page: bits 8-17 hold the major
	 * version (5 bits up) and the minor version, as CachedBufferPage.decodeVersion reads them,
	 * under the file marker bits that StorageFile writes there for a new file (2893310 = 1.5 + 254).
	 */
	static int encodeVersion(Version version) {
		return 0x2C0000 | ((version.getMajorVersion() << 5 | version.getMinorVersion() & 0x1F) & 0x3FF) << 8;
	}

	// ================================================================== security

	/**
	 * The version both sides speak: the lower of the client's and this server's.
	 */
	static Version negotiateVersion(Version clientVersion) {
		return clientVersion.getLowest(ServerMessageTypes.getInstance().getThisPackagesLorvaFenVersion());
	}

	static long negotiateIdleTime(long clientIdleTime) {
		return clientIdleTime <= 0 ? connectionIdleTimeMax : Math.min(clientIdleTime, connectionIdleTimeMax);
	}

	/**
	 * The message type in the form the version asks; before a version is negotiated (a failed
	 * handshake) the 1.0 form, as closeWithError uses.
	 */
	static ServerMessageType getServerMessageTypeForLorvaFenVersion(int messageTypeID, Version version) {
		try {
			return ServerMessageTypes.getInstance().getServerMessageTypeForLorvaFenVersion(messageTypeID,
					version == null ? Version.ONE_ZERO : version);
		} catch (NotFoundException e) {
			throw new DbmsRuntimeException(585L, new String[] {String.valueOf(messageTypeID), String.valueOf(version)}, e);
		}
	}

	/**
	 * The first of the client's cipher names that this server supports and its CRYPTOALGORITHMS
	 * setting accepts; null for none.
	 */
	static ProprietaryOrJCECipher negotiateCipher(Collection clientCipherNames) {
		for (Iterator i = clientCipherNames.iterator(); i.hasNext();) {
			String name = (String) i.next();
			if (!cryptoAlgorithmNames.contains(name.toUpperCase())) {
				continue;
			}
			if ("SPE".equalsIgnoreCase(name)) { //$NON-NLS-1$
				return new SPE();
			}
			try {
				return new JCECipher(Cipher.getInstance(name));
			} catch (Exception e) {
				// not available here, try the next one
			}
		}
		return null;
	}

	/**
	 * The first of the client's signature names that this server accepts and for which the
	 * client has a registered certificate.
	 */
	static SignedCertificate findClientSignature(Collection clientSignatureNames, String clientId) throws NotFoundException {
		for (Iterator i = clientSignatureNames.iterator(); i.hasNext();) {
			String name = ((String) i.next()).toUpperCase();
			if (!signatureAlgorithmNames.contains(name)) {
				continue;
			}
			Signature signature;
			try {
				signature = Signature.getInstance(name);
			} catch (NoSuchAlgorithmException e) {
				continue;
			}
			X509Certificate certificate = null;
			boolean trusted = false;
			if (clientCertificatesQuery != null) {
				Map parameters = new HashMap();
				parameters.put("CLIENTID", DbmsNameImplementation.getValueBufferWithoutException(clientId)); //$NON-NLS-1$
				parameters.put("ALGORITHM", DbmsNameImplementation.getValueBufferWithoutException(name)); //$NON-NLS-1$
				Transaction session = new SessionImpl(ServerEngine.class.getName(), null);
				try {
					RelationBuffer result = (RelationBuffer) clientCertificatesQuery.evaluate(session, parameters);
					if (result.getTupleBufferCollection().size() > 0) {
						certificate = certificateFromTuple((TupleBuffer) result.getTupleBufferCollection().iterator().next());
					}
					RelationBuffer client = (RelationBuffer) clientsQuery.evaluate(session, parameters);
					if (client.getTupleBufferCollection().size() > 0) {
						trusted = DbmsBooleanImplementation.getJavaBoolean(((TupleBuffer) client.getTupleBufferCollection().iterator().next())
								.valueBuffer(NAMES$ATTRIBUTENAMES.TRUSTAUTHENTICATION_I));
					}
				} catch (CertificateException e) {
					throw new DbmsRuntimeException(482L, new String[] {clientId}, e);
				} finally {
					session.commit(null);
					transactionEnded();
				}
			}
			return new SignedCertificate(signature, certificate, trusted);
		}
		throw new NotFoundException(clientId);
	}

	/**
	 * The X.509 certificate held in a CERTIFICATE attribute.
	 */
	static X509Certificate certificateFromTuple(TupleBuffer tuple) throws CertificateException {
		ByteBuffer bytes = tuple.valueBuffer(NAMES$ATTRIBUTENAMES.CERTIFICATE_I).getByteBuffer();
		byte[] encoded = new byte[bytes.remaining()];
		bytes.duplicate().get(encoded);
		return (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(encoded));
	}

	static void checkX509Certificate(ByteBuffer encoded) throws CertificateException {
		byte[] bytes = new byte[encoded.remaining()];
		encoded.duplicate().get(bytes);
		((X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(bytes))).checkValidity();
	}

	/**
	 * The key that signs licences, from the vendor certificate resource.
	 */
	static RSAPublicKey getPublicKey() throws CertificateException, NotFoundException, IOException {
		InputStream in = MyResource.getResourceInputStream(LicenseProperties.class, LicenseProperties.class.getName() + ".crt"); //$NON-NLS-1$
		try {
			return (RSAPublicKey) CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey(); //$NON-NLS-1$
		} finally {
			in.close();
		}
	}

	/**
	 * Registers a client's certificate (CLIENT + CLIENTCERTIFICATE): name, algorithm, encoded
	 * certificate. The client is not trusted to vouch for its users.
	 */
	static void registerCertificate(EntityReference client) throws IOException {
		registerCertificate("CLIENT", "CLIENTCERTIFICATE", NAMES$ATTRIBUTENAMES.CLIENTID_I, client.getEntityName(), //$NON-NLS-1$ //$NON-NLS-2$
				client.getTableName(), client.getAlias());
	}

	/**
	 * Registers a user's certificate (USER + USERCERTIFICATE).
	 */
	static void registerCertificate(EntityDescriptor user) throws IOException {
		registerCertificate("USER", "USERCERTIFICATE", NAMES$ATTRIBUTENAMES.USERID_I, user.getEntityName(), //$NON-NLS-1$ //$NON-NLS-2$
				user.getTableName(), user.getAlias());
	}

	/**
	 * Inserts the entity and its certificate into the catalog, offline, the way SysGen registers
	 * the system clients.
	 */
	private static void registerCertificate(String relvarName, String certificateRelvarName, NameIdentifier idAttribute, String id,
			String algorithm, String encodedCertificate) throws IOException {
		prepareEngine();
		try {
			DdlLogger session = new DdlLogger(ServerEngine.class.getName());
			Map values = new HashMap();
			values.put(idAttribute, DbmsNameImplementation.getValueBufferWithoutException(id));
			if (NAMES$ATTRIBUTENAMES.CLIENTID_I.equals(idAttribute)) {
				values.put(NAMES$ATTRIBUTENAMES.TRUSTAUTHENTICATION_I, DbmsBooleanImplementation.falseValue);
			}
			((StoredRelvar) getRelvar(NameIdentifier.get(relvarName), session)).insert(new TupleBuffer(values, 0), session);
			values.remove(NAMES$ATTRIBUTENAMES.TRUSTAUTHENTICATION_I);
			values.put(NAMES$ATTRIBUTENAMES.ALGORITHM_I, DbmsNameImplementation.getValueBufferWithoutException(algorithm));
			values.put(NAMES$ATTRIBUTENAMES.CERTIFICATE_I,
					DbmsBitsImplementation.getValueBuffer(BracketParser.unMetaWithoutException(encodedCertificate)));
			((StoredRelvar) getRelvar(NameIdentifier.get(certificateRelvarName), session)).insert(new TupleBuffer(values, 0), session);
			session.commit(null);
		} finally {
			shutdown();
		}
	}

	/**
	 * Writes a licence request (the installation id and the asked values) next to the
	 * properties, and gives the file's name.
	 */
	static String writeLicenseRequestFile(Map parameters) {
		// the installation id is read from the catalog file, which opens over the system attributes
		prepareEngine();
		File file = new File(System.getProperty("user.dir"), "LicenseRequest." + getTimestamp() + ".txt"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try (PrintStream out = new PrintStream(new FileOutputStream(file))) {
			out.println(LicenseProperties.INSTALLATION_ID_KEY + '=' + installation.getInstallationId());
			for (Iterator i = new TreeMap(parameters).entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				out.println(String.valueOf(e.getKey()) + '=' + e.getValue());
			}
		} catch (IOException e) {
			throw new DbmsRuntimeException(459L, new String[] {file.getPath()}, e);
		} finally {
			shutdown();
		}
		return file.getPath();
	}

	// ================================================================== monitor

	/**
	 * The handler for a monitor message, matched on the message's class or a superclass.
	 */
	static MonitorCommandHandler getMonitorCommandHandler(Class messageClass) throws NotFoundException {
		for (Iterator i = monitorCommandHandlers.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			if (((Class) e.getKey()).isAssignableFrom(messageClass)) {
				return (MonitorCommandHandler) e.getValue();
			}
		}
		throw new NotFoundException(messageClass.getName());
	}

	/**
	 * The open transactions: name, user, start time.
	 */
	static Relation getCurrentEngineState() {
		return transactionRegistry.toRelation();
	}

	/**
	 * One tuple: when the engine started, the connection count and the last activity.
	 */
	static Relation getCurrentServerStatus() {
		NameIdentifier started = NameIdentifier.get("STARTEDAT"); //$NON-NLS-1$
		NameIdentifier count = NameIdentifier.get("CONNECTIONS"); //$NON-NLS-1$
		NameIdentifier activity = NameIdentifier.get("LASTACTIVITY"); //$NON-NLS-1$
		return new Relation(new Heading(MyTreeMap.createMap(new MyReadOnlyEntry(started, TypeDeclaration.getTypeDeclaration(null, "LONG")), //$NON-NLS-1$
				new MyReadOnlyEntry(count, TypeDeclaration.INT), new MyReadOnlyEntry(activity, TypeDeclaration.getTypeDeclaration(null, "LONG"))), false), //$NON-NLS-1$
				new RelationBuffer(MyHashSet.createSet(new TupleBuffer[] {new TupleBuffer(true, MyHashMap.createMap(
						new MyReadOnlyEntry(started, DbmsLongImplementation.getValueBuffer(startTime)),
						new MyReadOnlyEntry(count, DbmsIntImplementation.getValueBuffer(connections.size())),
						new MyReadOnlyEntry(activity, DbmsLongImplementation.getValueBuffer(lastActivity))))})));
	}

	/**
	 * The relvars the engine holds, by name.
	 */
	static Relation getStateRelation() {
		NameIdentifier relvarName = NAMES$ATTRIBUTENAMES.RELVARNAME_I;
		Set tuples = new HashSet();
		synchronized (relvars) {
			for (Iterator i = relvars.keySet().iterator(); i.hasNext();) {
				tuples.add(new TupleBuffer(true, MyHashMap.createMap(new MyReadOnlyEntry(relvarName, ((NameIdentifier) i.next()).getValueBuffer()))));
			}
		}
		return new Relation(new Heading(MyTreeMap.createMap(new MyReadOnlyEntry(relvarName, TypeDeclaration.NAME)), false), new RelationBuffer(tuples));
	}

	/**
	 * CURRENTDATE's one tuple.
	 */
	static Set getCurrentDateTuples() {
		return MyHashSet.createSet(new TupleBuffer[] {new TupleBuffer(true, MyHashMap.createMap(new MyReadOnlyEntry(
				NAMES$ATTRIBUTENAMES.CURRENTDATE_I, DbmsDateImplementation.getValueBuffer(new Date()))))});
	}

	private static Relation dee() {
		return new Relation(new Heading(new TreeMap(), false), DbmsRelationImplementation.TABLE_DEE);
	}

	private static void startTasks() {
		Properties p = settings;
		PageCompressionQueue.getInstance();
		DataPageLostSpaceRecoveryQueue.getInstance();
		RemovedResourceFilesQueue.getInstance();
		timer = new Timer("ServerEngine timer", true); //$NON-NLS-1$
		timer.schedule(new ServerEngineTimerTask(), 1000L, 1000L);
		long gapInterval = Long.parseLong(p.getProperty(ServerEngineProperties.gapCompressionIntervalKey, ServerEngineProperties.gapCompressionIntervalDefault).trim());
		timer.schedule(new MaintenanceTask(), gapInterval, gapInterval);
		timer.schedule(new LoggingTimerTask(), gapInterval, gapInterval);
		long pageInterval = Long.parseLong(p.getProperty(ServerEngineProperties.pagePoolCleanupIntervalKey, ServerEngineProperties.pagePoolCleanupIntervalDefault).trim());
		timer.schedule(new MaintenanceTask2(), pageInterval, pageInterval);
		long resourceInterval = Long.parseLong(p.getProperty(ServerEngineProperties.resourcePoolCleanupIntervalKey, ServerEngineProperties.resourcePoolCleanupIntervalDefault).trim());
		timer.schedule(new MemoryCleanupTask(), resourceInterval, resourceInterval);
		long emptyDirInterval = Long.parseLong(p.getProperty(ServerEngineProperties.emptyResourceDirectoriesCleanupIntervalKey, ServerEngineProperties.emptyResourceDirectoriesCleanupIntervalDefault).trim());
		timer.schedule(new EngineTaskRunner(), emptyDirInterval, emptyDirInterval);
		long day = 24L * 3600 * 1000;
		long now = System.currentTimeMillis();
		// the logs switch at midnight UTC
		timer.schedule(new DailyLogRotationTask(), new Date(now - now % day + day), day);
		timer.schedule(new PeriodicCheckpointTask(), 3600L * 1000, 3600L * 1000);
		HotRestartWindow backupWindow = new HotRestartWindow(
				p.getProperty(ServerEngineProperties.backupWindowStartTimeKey, ServerEngineProperties.backupWindowStartTimeDefault),
				p.getProperty(ServerEngineProperties.backupWindowEndTimeKey, ServerEngineProperties.backupWindowEndTimeDefault),
				p.getProperty(ServerEngineProperties.backupWindowRetryIntervalKey, ServerEngineProperties.backupWindowRetryIntervalDefault),
				ServerEngineProperties.backupWindowStartTimeDefault, ServerEngineProperties.backupWindowEndTimeDefault,
				ServerEngineProperties.backupWindowRetryIntervalDefault);
		long backupStart = now - now % day + backupWindow.getStartTime();
		timer.schedule(new BackupTask(), new Date(backupStart > now ? backupStart : backupStart + day), day);
		hotRestartWindow = new HotRestartWindow(
				p.getProperty(ServerEngineProperties.hotRestartWindowStartTimeKey, ServerEngineProperties.hotRestartWindowStartTimeDefault),
				p.getProperty(ServerEngineProperties.hotRestartWindowEndTimeKey, ServerEngineProperties.hotRestartWindowEndTimeDefault),
				p.getProperty(ServerEngineProperties.hotRestartWindowRetryIntervalKey, ServerEngineProperties.hotRestartWindowRetryIntervalDefault),
				ServerEngineProperties.hotRestartWindowStartTimeDefault, ServerEngineProperties.hotRestartWindowEndTimeDefault,
				ServerEngineProperties.hotRestartWindowRetryIntervalDefault);
		// tried every retry interval; hotRestart(true) acts once per window, when no transaction is open
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					getInstance().hotRestart(true);
				} catch (Throwable t) {
					log(t, Level.SEVERE);
				}
			}
		}, hotRestartWindow.getRetryInterval(), hotRestartWindow.getRetryInterval());
		BackupTask.checkBackupDue(0L);
	}

	/**
	 * Connects once to a listening port so its accept loop sees the shutdown flag.
	 */
	private static void wakeListener(ServerSocketInfo info) {
		if (info == null) {
			return;
		}
		try {
			new java.net.Socket(info.address, info.port).close();
		} catch (IOException e) {
			// nothing listens any more
		}
	}

	// ================================================================== small holders

	/**
	 * The engine's state as the monitor sees it.
	 */
	static final class EngineStatus {
		/**
		 * True while the engine runs (and, when asked, has not been asked to shut down).
		 */
		boolean check(boolean includeRequests) {
			return !shuttingDown && (!includeRequests || !shutdownRequested);
		}
	}

	/**
	 * The error number sent to a connection that is refused.
	 */
	static final class ConnectionRefusal {
		private final int errorText;

		ConnectionRefusal(int errorText) {
			this.errorText = errorText;
		}

		int getErrorText() {
			return errorText;
		}
	}

	/**
	 * The server's RSA key parts, loaded from its keystore.
	 */
	static final class ServerKeys {
		private BigInteger privateExponent;
		private BigInteger modulus;
		private BigInteger publicExponent;

		synchronized void setKeys(BigInteger privateExponent, BigInteger modulus, BigInteger publicExponent) {
			this.privateExponent = privateExponent;
			this.modulus = modulus;
			this.publicExponent = publicExponent;
		}

		synchronized BigInteger getPrivateExponent() {
			return privateExponent;
		}

		synchronized BigInteger getModulus() {
			return modulus;
		}

		synchronized BigInteger getPublicExponent() {
			return publicExponent;
		}
	}

	/**
	 * This installation's identity, from the key fields of its catalog file.
	 */
	static final class Installation {
		BigInteger getCipherKey() {
			return catalog().getSigningKey();
		}

		BigInteger getCipherSalt() {
			return catalog().getMinorVersion();
		}

		String getInstallationId() {
			return MyB64.getUUencodedString(catalog().getSigningKey().toByteArray());
		}

		private ServerDbmsFile catalog() {
			if (catalogFile == null) {
				catalogFile = ServerDbmsFile.open(CATALOG_FILE_NAME);
			}
			return catalogFile;
		}
	}

	/**
	 * The transactions the engine knows of.
	 */
	static final class TransactionRegistry {
		private final Set transactions = new LinkedHashSet();

		synchronized void register(Transaction t) {
			transactions.add(t);
		}

		synchronized void unregister(Transaction t) {
			transactions.remove(t);
		}

		synchronized boolean isRegistered(Transaction t) {
			return transactions.contains(t);
		}

		/**
		 * Whether a transaction of a client (or, with internalToo, any transaction) is open.
		 */
		synchronized boolean hasOpenTransaction(boolean internalToo) {
			for (Iterator i = transactions.iterator(); i.hasNext();) {
				Transaction t = (Transaction) i.next();
				if (internalToo || !t.isInternal()) {
					return true;
				}
			}
			return false;
		}

		synchronized Relation toRelation() {
			NameIdentifier name = NameIdentifier.get("TRANSACTIONNAME"); //$NON-NLS-1$
			NameIdentifier id = NameIdentifier.get("TRANSACTIONID"); //$NON-NLS-1$
			Set tuples = new HashSet();
			for (Iterator i = transactions.iterator(); i.hasNext();) {
				Transaction t = (Transaction) i.next();
				tuples.add(new TupleBuffer(true, MyHashMap.createMap(
						new MyReadOnlyEntry(name, DbmsStringImplementation.getValueBuffer(t.getName())),
						new MyReadOnlyEntry(id, DbmsLongImplementation.getValueBuffer(t.getTransactionID())))));
			}
			return new Relation(new Heading(MyTreeMap.createMap(new MyReadOnlyEntry(name, TypeDeclaration.STRING),
					new MyReadOnlyEntry(id, TypeDeclaration.getTypeDeclaration(null, "LONG"))), false), new RelationBuffer(tuples)); //$NON-NLS-1$
		}
	}

	/**
	 * The threads that asked to be known to the engine.
	 */
	static final class ThreadRegistry {
		private final Set threads = new LinkedHashSet();

		synchronized void register(Thread t) {
			threads.add(t);
		}
	}

	private static final class ServerSocketInfo {
		final InetAddress address;
		final int port;

		ServerSocketInfo(InetAddress address, int port) {
			this.address = address;
			this.port = port;
		}
	}
}
