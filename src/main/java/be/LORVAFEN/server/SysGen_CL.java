/*
 * Builds a fresh data directory for the database server engine, then sizes, formats, writes and
 * checks its system catalog. main turns the command-line arguments into parameters and hands them
 * to createCatalog, which does all the work in one pass guarded by a severity flag. An existing
 * data directory is first moved aside, the five subdirectories are checked, and catalog table
 * sizes are derived from configurable counts and ratios. After that it creates the directories,
 * writes the properties files and renames old catalog files, while a key generator runs on its own
 * thread. It then saves the sizing counts, formats the files, writes the catalog and checks the
 * system constraints, and finally waits for the keys and collects statistics. The files are closed
 * and the engine is shut down in a finally block.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.OperatorImplementationsManagerFactory;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.Tuple;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeImplementationsManagerFactory;
import be.LORVAFEN.util.MyCommandLineParameters;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlySet;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.JProgressBar;

/**
 * This command-line program installs the databases server engine and initialises the data directory.
 */
public class SysGen_CL {
	/**
	 * Source of every configurable value; each read goes through getProperty(key, default), so a
	 * missing property falls back to the default given at that call.
	 */
	private MyCommandLineParameters parameters;
	
	/**
	 * The INSTALL_PATH key named here is the one createCatalog reads later for the install path,
	 * falling back to the working directory when it is absent.
	 */
	public static void main(String[] args) {
		MyCommandLineParameters parameters = MyCommandLineParameters.getCommandLineParameters(args, "INSTALL_PATH", SysGen_SWProperties.getInstance());
		SysGen_CL program = new SysGen_CL(parameters);
		program.createCatalog();
	}
	
	public SysGen_CL(MyCommandLineParameters parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * Runs the whole installation and returns nothing; progress and failures are only printed. The
	 * severity flag starts at 0, and any check that sets it to 1 skips every creation step below.
	 */
	void createCatalog() {
		int severity = 0;
		// A trailing separator is stripped so that the suffixes appended later join cleanly. For
		// example "/srv/data/" becomes "/srv/data", which gives "/srv/data.OLD1" and
		// "/srv/data/DATABASES" rather than paths built on "/srv/data/". trim() is applied only in
		// that case.
		String dataDirectoryPath = this.parameters.getProperty(SysGen_SWProperties.dataDirectory, ServerEngineProperties.serverDirPath);
		if (dataDirectoryPath.endsWith(File.separator)) {
			dataDirectoryPath = dataDirectoryPath.substring(0, dataDirectoryPath.length() - 1).trim();
		}
		
		File dataDirectory = new File(dataDirectoryPath);
		
		// A plain file at the data path sets severity to 1 and is left untouched; only an existing
		// directory is moved aside.
		if (dataDirectory.exists()) {
			if (!dataDirectory.isDirectory()) {
				severity = 1;
			} else {
				System.out.println(Messages.getString("SysGen.RenamingExistingDataDirectory"));
					int i = 1;
					File f;
					// Picks the first unused numbered suffix. If data.OLD1 and data.OLD2 both
					// exist, the post-increment makes the third pass test data.OLD3, and that name
					// is used.
					do {
						f = new File(new StringBuilder(String.valueOf(dataDirectoryPath)).append(".OLD").append(i++).toString());
					} while (f.exists());
					// On success the original path no longer exists, so the creation step below
					// makes a new, empty data directory there.
					boolean renameSuccessful = dataDirectory.renameTo(f);
					if (renameSuccessful) {
						System.out.println("OK ...   ");
					} else {
						System.out.println(Messages.getString("SysGen.RenamingExistingDataDirectoryFailed"));
						severity = 1;
					}
			}
		}
		
		File databaseDirectory = null, logDirectory = null, journalDirectory = null, resourceDirectory = null, backupDirectory = null;
		String databaseDirectoryPath = null, logDirectoryPath = null, journalDirectoryPath = null, resourceDirectoryPath = null, backupDirectoryPath = null;
		// The five subdirectory paths are built only when no error has occurred yet; otherwise
		// they stay null, and they are used only inside the later severity == 0 block.
		if (severity == 0) {
			databaseDirectoryPath = new StringBuilder(String.valueOf(dataDirectoryPath)).append(File.separatorChar).append("DATABASES").toString();
			databaseDirectory = new File(databaseDirectoryPath);
			// An existing directory at a subdirectory path is accepted and reused; only a
			// non-directory with that name stops the install.
			if (databaseDirectory.exists() && !databaseDirectory.isDirectory()) {
				severity = 1;
			}
			
			logDirectoryPath = new StringBuilder(String.valueOf(dataDirectoryPath)).append(File.separatorChar).append("LOGS").toString();
			logDirectory = new File(logDirectoryPath);
			if (logDirectory.exists() && !logDirectory.isDirectory()) {
				severity = 1;
			}
			
			journalDirectoryPath = new StringBuilder(String.valueOf(dataDirectoryPath)).append(File.separatorChar).append("JOURNALS").toString();
			journalDirectory = new File(journalDirectoryPath);
			if (journalDirectory.exists() && !journalDirectory.isDirectory()) {
				severity = 1;
			}
			
			resourceDirectoryPath = new StringBuilder(String.valueOf(dataDirectoryPath)).append(File.separatorChar).append("RESOURCES").toString();
			resourceDirectory = new File(resourceDirectoryPath);
			if (resourceDirectory.exists() && !resourceDirectory.isDirectory()) {
				severity = 1;
			}
			
			backupDirectoryPath = new StringBuilder(String.valueOf(dataDirectoryPath)).append(File.separatorChar).append("BACKUPS").toString();
			backupDirectory = new File(backupDirectoryPath);
			if (backupDirectory.exists() && !backupDirectory.isDirectory()) {
				severity = 1;
			}
		}
		
		
		// Integer.parseInt throws NumberFormatException on a non-numeric property value, and no
		// code here catches it. The file count is floored at 1.
		int fileCount = Math.max(1, Integer.parseInt(this.parameters.getProperty(SysGen_SWProperties.defaultFilesCount, SysGen_SWProperties.defaultFilesCountValue)));
		// Total storage spaces are files times spaces per file, each floored at 1. For example, 2
		// files with 10 spaces each give 20.
		int storageSpaceCount = fileCount * Math.max(1, Integer.parseInt(this.parameters.getProperty(SysGen_SWProperties.defaultStorageSpacesPerDbmsFileCount, SysGen_SWProperties.defaultStorageSpacesPerDbmsFileCountValue)));
		// Clustered and hashed record spaces are each 65% of all storage spaces, truncated: 20
		// storage spaces give 13 of each.
		int clusteredRecordSpaceCount = (int)(storageSpaceCount * 0.65D);
		int hashedRecordSpaceCount = (int)(storageSpaceCount * 0.65D);
		// The relvar count is the larger of the configured default and the configured minimum, and
		// the minimum itself is never below 10. A minimum of 10 with a default of 50 gives 50.
		int baseRelvarCount = Math.max(Math.max(10, Integer.parseInt(this.parameters.getProperty(SysGen_SWProperties.minBaseRelvarCount, SysGen_SWProperties.minBaseRelvarCountValue))), Integer.parseInt(this.parameters.getProperty(SysGen_SWProperties.defaultBaseRelvarCount, SysGen_SWProperties.defaultBaseRelvarCountValue)));
		// When no minimum is configured, the literal "75" is used as the minimum; the hard floor
		// is 25.
		int virtualRelvarCount = Math.max(Math.max(25, Integer.parseInt(this.parameters.getProperty(SysGen_SWProperties.minVirtualRelvarCount, "75"))), Integer.parseInt(this.parameters.getProperty(SysGen_SWProperties.defaultVirtualRelvarCount, SysGen_SWProperties.defaultVirtualRelvarCountValue)));
		int attributeCount = Math.max(Math.max(100, Integer.parseInt(this.parameters.getProperty(SysGen_SWProperties.minAttributesCount, "250"))), Integer.parseInt(this.parameters.getProperty(SysGen_SWProperties.defaultAttributesCount, SysGen_SWProperties.defaultAttributesCountValue)));
		// The average attributes per base relvar is capped at 4 and then doubled. With 250
		// attributes and 50 relvars: 249/50 = 4.98 is capped to 4, doubled to 8, so
		// relvarAttributeCount is 8 × 50 = 400.
		double relvarToAttributesAverage = Math.min(4.0D, (attributeCount - 1.0D) / baseRelvarCount);
		relvarToAttributesAverage *= 2.0D;
		int relvarAttributeCount = (int)(relvarToAttributesAverage * baseRelvarCount);
		// The 0.75 floor applies before truncation to int, so a ratio times relvar count below 1
		// still yields 0 keys. A ratio of 1.5 with 50 relvars gives 75 keys.
		int keyCount = (int)Math.max(0.75D, Float.parseFloat(this.parameters.getProperty(SysGen_SWProperties.defaultKeysPerRelvarCount, SysGen_SWProperties.defaultKeysPerRelvarCountValue)) * baseRelvarCount);
		double attributesPerKeyCount = Math.max(0.75D, Float.parseFloat(this.parameters.getProperty(SysGen_SWProperties.defaultAttributesPerKeyCount, SysGen_SWProperties.defaultAttributesPerKeyCountValue)));
		// Key attributes are keys times attributes per key, truncated. With 75 keys and 1.5
		// attributes per key this gives 112.
		int keyAttributeCount = (int)(attributesPerKeyCount * keyCount);
		// At least one record type per base relvar, because the per-relvar ratio is floored at
		// 1.0.
		int recordTypeCount = (int)(baseRelvarCount * Math.max(1.0D, Float.parseFloat(this.parameters.getProperty(SysGen_SWProperties.defaultRecordTypesPerRelvarCount, SysGen_SWProperties.defaultRecordTypesPerRelvarCountValue))));
		// Record attributes are record types times the doubled attribute average times a
		// percentage floored at 5. With 50 record types, an average of 8 and 20%, this gives 50 ×
		// 8 × 20 / 100 = 80.
		int recordAttributeCount = (int)(recordTypeCount * relvarToAttributesAverage * Math.max(5, Integer.parseInt(this.parameters.getProperty(SysGen_SWProperties.defaultRecordAttributesPercentage, SysGen_SWProperties.defaultRecordAttributesPercentageValue))) / 100.0D);
		int recordIndexModAttributeCount = 2 * recordTypeCount;
		// Two index entries are assumed per record type, each with the attributes-per-key count:
		// 50 record types and 1.5 give 100 × 1.5 = 150.
		int recordIndexAttributeCount = (int)(recordIndexModAttributeCount * attributesPerKeyCount);
		int javaBackedTypeCount = Math.max(Math.max(1, Integer.parseInt(this.parameters.getProperty(SysGen_SWProperties.minJavaDatatypes, SysGen_SWProperties.minJavaDatatypesValue))), Integer.parseInt(this.parameters.getProperty(SysGen_SWProperties.defaultJavaDatatypesCount, SysGen_SWProperties.defaultJavaDatatypesCountValue)));
		// The minimum named-type count defaults to the literal "5" when unset and is never below
		// 1.
		int namedTypeCount = Math.max(Math.max(1, Integer.parseInt(this.parameters.getProperty(SysGen_SWProperties.minNonJavaDatatypes, "5"))), Integer.parseInt(this.parameters.getProperty(SysGen_SWProperties.defaultNonJavaDatatypesCount, SysGen_SWProperties.defaultNonJavaDatatypesCountValue)));
		float constrainedTypeRatio = Float.parseFloat(this.parameters.getProperty(SysGen_SWProperties.defaultConstrainedTypesRatio, SysGen_SWProperties.defaultConstrainedTypesRatioValue));
		// Provisional value. It is recomputed further down once the system-defined types are
		// counted, and only that later value is saved and used for sizing.
		int constrainedTypeCount = (int)(constrainedTypeRatio * (javaBackedTypeCount + namedTypeCount));
		float possrepRatio = Float.parseFloat(this.parameters.getProperty(SysGen_SWProperties.defaultPossrepsPerTypeRatio, SysGen_SWProperties.defaultPossrepsPerTypeRatioValue));
		// Provisional as well; it is recomputed further down with the system types included and a
		// factor of 1.5 instead of 1.75.
		int possrepCount = (int)(possrepRatio * javaBackedTypeCount + 1.75D * javaBackedTypeCount);
		// Counts possreps beyond the first for each named type. A ratio of 2.0 with 5 named types
		// gives 5, and a ratio of 1.0 gives 0.
		int namedPossrepCount = (int)((possrepRatio - 1.0F) * namedTypeCount);
		float componentRatio = Float.parseFloat(this.parameters.getProperty(SysGen_SWProperties.defaultComponentsPerPossrepRatio, SysGen_SWProperties.defaultComponentsPerPossrepRatioValue));
		int javaBackedComponentCount = (int)(componentRatio * possrepCount);
		// namedPossrepComponentCount and namedPossrepSelectorCount come from the same product, so
		// they are equal; namedPpcCount scales the named type count instead.
		int namedPossrepComponentCount = (int)(componentRatio * namedPossrepCount);
		int namedPpcCount = (int)(componentRatio * namedTypeCount);
		int namedPossrepSelectorCount = (int)(namedPossrepCount * componentRatio);
		int tupleConstraintCount = (int)(baseRelvarCount * Float.parseFloat(this.parameters.getProperty(SysGen_SWProperties.defaultTupleConstraintsPerRelvarRatio, SysGen_SWProperties.defaultTupleConstraintsPerRelvarRatioValue)));
		int databaseConstraintRelvarCount = (int)(baseRelvarCount * Float.parseFloat(this.parameters.getProperty(SysGen_SWProperties.defaultDatabaseConstraintsPerRelvarRatio, SysGen_SWProperties.defaultDatabaseConstraintsPerRelvarRatioValue)));
		// Divides the relvars involved in database constraints by relvars per constraint. For
		// example, 50 relvars at 0.4 give 20, and 20 / 2.0 gives 10 constraints. A ratio of 0
		// gives Infinity, which the int cast turns into Integer.MAX_VALUE.
		int databaseConstraintCount = (int)(databaseConstraintRelvarCount / Float.parseFloat(this.parameters.getProperty(SysGen_SWProperties.defaultRelvarsPerDatabaseConstraintRatio, SysGen_SWProperties.defaultRelvarsPerDatabaseConstraintRatioValue)));
		int assignmentConstraintCount = (int)(baseRelvarCount * Float.parseFloat(this.parameters.getProperty(SysGen_SWProperties.defaultAssignmentConstraintsPerRelvarRatio, SysGen_SWProperties.defaultAssignmentConstraintsPerRelvarRatioValue)));
		int triggeredActionCount = (int)(baseRelvarCount * Float.parseFloat(this.parameters.getProperty(SysGen_SWProperties.defaultTriggeredActionsPerRelvarRatio, SysGen_SWProperties.defaultTriggeredActionsPerRelvarRatioValue)));
		
		// Client and user counts are floored at 1 by Math.max.
		int clientCount = Math.max(1, Integer.parseInt(this.parameters.getProperty(SysGen_SWProperties.defaultClientsCount, SysGen_SWProperties.defaultClientsCountValue)));
		if (clientCount < 0) {
			severity = 1;
		}
		int userCount = Math.max(1, Integer.parseInt(this.parameters.getProperty(SysGen_SWProperties.defaultUsersCount, SysGen_SWProperties.defaultUsersCountValue)));
		if (userCount < 0) {
			severity = 1;
		}
		
		// Every step below, including directory creation, runs only when no earlier check set
		// severity; otherwise the method returns without creating anything.
		if (severity == 0) {
			// mkdirs also creates missing parent directories. A success message is printed only
			// when it returns true; a false result is not reported here.
			if (!dataDirectory.exists()) {
				boolean createSuccessful = dataDirectory.mkdirs();
				if (createSuccessful) {
					System.out.println(MyMessageFormat.format(Messages.getString("SysGen.DirectoryCreated"), new String[] { dataDirectory.getAbsolutePath() }));
				}
			}
			if (!databaseDirectory.exists()) {
				boolean createSuccessful = databaseDirectory.mkdirs();
				if (createSuccessful) {
					System.out.println(MyMessageFormat.format(Messages.getString("SysGen.DirectoryCreated"), new String[] { databaseDirectory.getAbsolutePath() }));
				}
			}
			if (!logDirectory.exists()) {
				boolean createSuccessful = logDirectory.mkdirs();
				if (createSuccessful) {
					System.out.println(MyMessageFormat.format(Messages.getString("SysGen.DirectoryCreated"), new String[] { logDirectory.getAbsolutePath() }));
				}
			}
			if (!journalDirectory.exists()) {
				boolean createSuccessful = journalDirectory.mkdirs();
				if (createSuccessful) {
					System.out.println(MyMessageFormat.format(Messages.getString("SysGen.DirectoryCreated"), new String[] { journalDirectory.getAbsolutePath() }));
				}
			}
			if (!resourceDirectory.exists()) {
				boolean createSuccessful = resourceDirectory.mkdirs();
				if (createSuccessful) {
					System.out.println(MyMessageFormat.format(Messages.getString("SysGen.DirectoryCreated"), new String[] { resourceDirectory.getAbsolutePath() }));
				}
			}
			if (!backupDirectory.exists()) {
				boolean createSuccessful = backupDirectory.mkdirs();
				if (createSuccessful) {
					System.out.println(MyMessageFormat.format(Messages.getString("SysGen.DirectoryCreated"), new String[] { backupDirectory.getAbsolutePath() }));
				}
			}
			
			// Falls back to the JVM working directory when no install path was supplied on the
			// command line.
			String installPath = this.parameters.getProperty("INSTALL_PATH", System.getProperty("user.dir"));
			try {
				// These static class names are set before any properties file or catalog work, so
				// later requests to the two factories name the server-side manager classes.
				TypeImplementationsManagerFactory.typeImplementationsManagerClassName = ServerSideTypeImplementationsManager.class.getName();
				OperatorImplementationsManagerFactory.operatorImplementationsManagerClassName = ServerSideOperatorImplementationsManager.class.getName();
				
				System.out.println(Messages.getString("SysGen.CreatingPropertiesFile"));
				// Each write call returns a message string, which is printed as-is.
				System.out.println(SysGen_SW.writeDatabaseProperties(installPath, databaseDirectoryPath, logDirectoryPath, journalDirectoryPath, resourceDirectoryPath, backupDirectoryPath));
				System.out.println(SysGen_SW.writeTypeProperties(installPath));
				System.out.println(SysGen_SW.writeOperatorProperties(installPath));
				
				// A message is printed only when deactivation reports success; a false result is
				// passed over silently.
				boolean deactivateSuccessful = SysGen_SW.deactivateLicense(installPath);
				if (deactivateSuccessful) {
					System.out.println(Messages.getString("SysGen_SW.ExistingLicenseDeactivated"));
				}
				
				System.out.println("\r\n OK ...   ");
			} catch (Exception e) {
				System.out.println(MyMessageFormat.format(Messages.getString("SysGen.FailedWith"), new String[] { e.getClass().getName(), e.getMessage(), installPath }));
			}
			
			File mainCatalogFileWriteInProgress = new File(new StringBuilder(String.valueOf(databaseDirectoryPath)).append(File.separatorChar).append(ServerEngine.CATALOG_FILE_NAME).append(".WRK").toString());
			// Removes any leftover in-progress catalog copy. File.delete returns false when there
			// is no such file, and that result is ignored.
			mainCatalogFileWriteInProgress.delete();
			
			
			SystemDefinedFilesProperties systemFilesProperties = new SystemDefinedFilesProperties();
			// Each key of the system files properties is a catalog file name inside DATABASES. An
			// existing file with that name is moved to the first free name.OLDn, using the same
			// suffix search as for the data directory. A failed rename is printed but does not
			// stop the install.
			Iterator it = systemFilesProperties.keySet().iterator();
			while (it.hasNext()) {
				String fileName = (String)it.next();
				File catalogFile = new File(new StringBuilder(String.valueOf(databaseDirectoryPath)).append(File.separatorChar).append(fileName).toString());
				if (catalogFile.exists()) {
					System.out.println(Messages.getString("SysGen.RenamingExistingCatalog"));
					
					int i = 1;
					File f;
					do {
						f = new File(new StringBuilder(String.valueOf(databaseDirectoryPath)).append(File.separatorChar).append(fileName).append(".OLD").append(i++).toString());
					} while (f.exists());
					boolean renameSuccessful = catalogFile.renameTo(f);
					if (renameSuccessful) {
						System.out.println("OK ...   ");
					} else {
						System.out.println("Failed ...   ");
					}
				}
			}
			
			
			ServerEngine serverEngine = ServerEngine.getInstance();
			
			System.out.println(Messages.getString("SysGen.KeysGenerationStarted"));
			KeyStoreManager keyStoreManager = new KeyStoreManager();
			// Key generation runs on its own thread while the catalog is built; the synchronized
			// wait on keyStoreManager further down blocks until it reports completion.
			new Thread(keyStoreManager).start();
			
			SaltMineWriter saltMine = new SaltMineWriter();
			
			SystemDefinedTypesProperties systemTypesProperties = new SystemDefinedTypesProperties();
			LinkedList systemTypeNames = systemTypesProperties.getTypeNames();
			// Each system type name is counted twice in the Java-backed type total.
			int systemTypeCount = 2 * systemTypeNames.size();
			
			
			int totalJavaBackedTypeCount = javaBackedTypeCount + systemTypeCount;
			
			// Recomputed with the system types included; these values replace the earlier
			// provisional ones for the salt mine and the table sizes.
			constrainedTypeCount = (int)(constrainedTypeRatio * (totalJavaBackedTypeCount + namedTypeCount));
			
			// With 10 total types and a possrep ratio of 1.0: 1.0 × 10 + 1.5 × 10 = 25 possreps,
			// and then componentRatio × 25 components.
			possrepCount = (int)(possrepRatio * totalJavaBackedTypeCount + 1.5D * totalJavaBackedTypeCount);
			javaBackedComponentCount = (int)(componentRatio * possrepCount);
			
			// Every derived count is handed to the salt mine before it is saved into the RESOURCES
			// directory.
			saltMine.setFileCount(fileCount);
			saltMine.setBaseRelvarCount(baseRelvarCount);
			saltMine.setVirtualRelvarCount(virtualRelvarCount);
			saltMine.setAttributeCount(attributeCount);
			saltMine.setRelvarAttributeCount(relvarAttributeCount);
			saltMine.setKeyCount(keyCount);
			saltMine.setKeyAttributeCount(keyAttributeCount);
			saltMine.setRecordTypeCount(recordTypeCount);
			saltMine.setRecordAttributeCount(recordAttributeCount);
			saltMine.setIndexAttributeCount(recordIndexAttributeCount);
			saltMine.setClusteredRecordSpaceCount(clusteredRecordSpaceCount);
			saltMine.setHashedRecordSpaceCount(hashedRecordSpaceCount);
			saltMine.setTypes(totalJavaBackedTypeCount);
			saltMine.setUserDefinedTypeCount(namedTypeCount);
			saltMine.setConstrainedTypeCount(constrainedTypeCount);
			saltMine.setPossrepCount(possrepCount);
			saltMine.setUdtPossrepCount(namedPossrepCount);
			saltMine.setPossrepComponentCount(javaBackedComponentCount);
			saltMine.setUdtPossrepComponentCount(namedPossrepComponentCount);
			saltMine.setUdtPhysicalPossrepComponentCount(namedPpcCount);
			saltMine.setUdtPpcValueSelectorCount(namedPossrepSelectorCount);
			saltMine.setDatabaseConstraintCount(databaseConstraintCount);
			saltMine.setTupleConstraintCount(tupleConstraintCount);
			saltMine.setAssignmentConstraintCount(assignmentConstraintCount);
			saltMine.setTriggeredActionCount(triggeredActionCount);
			saltMine.setClientCount(clientCount);
			saltMine.setUserCount(userCount);
			saltMine.save(resourceDirectoryPath);
			
			
			SystemDefinedAttributesProperties systemAttributesProperties = new SystemDefinedAttributesProperties();
			
			DbConstraintMap systemDbConstraints = new DbConstraintMap();
			TupleConstraintMap systemTupleConstraints = new TupleConstraintMap();
			SystemConstraintsMap systemConstraints = new SystemConstraintsMap();
			// Sums the three system constraint maps; the SYSTEMDEFINEDCONSTRAINT entry below
			// reserves three rows for each of these constraints.
			int systemConstraintCount = systemTupleConstraints.size() + systemDbConstraints.size() + systemConstraints.size();
			
			RelvarDefinitionMap systemRelvarDefinitionMap = new RelvarDefinitionMap();
			int systemRelvarDefCount = systemRelvarDefinitionMap.size();
			// Table sizes for relvars and attributes add the system-defined entries to the
			// user-configured counts.
			int totalRelvarCount = baseRelvarCount + systemRelvarDefCount;
			
			SystemAttributesMap systemAttributesMap = SystemAttributesMap.getInstance();
			int totalAttributeCount = attributeCount + systemAttributesMap.size();
			
			OperatorMap operators = OperatorMap.getInstance();
			
			// Maps each catalog table name to an expected row count. computeStorageSpaceSizes
			// reads this map to size the storage spaces, so a table missing from it gets no size
			// from here.
			HashMap tableSizes = new HashMap();
			tableSizes.put(NameIdentifier.get("DBMSFILE"), new Long(fileCount));
			tableSizes.put(NameIdentifier.get("STORAGESPACE"), new Long(storageSpaceCount));
			tableSizes.put(NameIdentifier.get("CLUSTEREDRECORDSPACE"), new Long(clusteredRecordSpaceCount));
			tableSizes.put(NameIdentifier.get("CLUSTEREDRECORDSPACELOCATTRS"), new Long((long)(clusteredRecordSpaceCount * attributesPerKeyCount)));
			tableSizes.put(NameIdentifier.get("HASHEDRECORDSPACE"), new Long(hashedRecordSpaceCount));
			tableSizes.put(NameIdentifier.get("HASHEDRECORDSPACEHASHMOD"), new Long(hashedRecordSpaceCount));
			tableSizes.put(NameIdentifier.get("JAVABACKEDTYPE"), new Long(totalJavaBackedTypeCount));
			tableSizes.put(NameIdentifier.get("SYSTEMDEFINEDTYPE"), new Long(systemTypeCount));
			tableSizes.put(NameIdentifier.get("INTERVALTYPE"), new Long(totalJavaBackedTypeCount));
			tableSizes.put(NameIdentifier.get("CONSTRAINEDTYPE"), new Long(constrainedTypeCount));
			tableSizes.put(NameIdentifier.get("POSSREP"), new Long(possrepCount));
			tableSizes.put(NameIdentifier.get("POSSREPCOMPONENT"), new Long(javaBackedComponentCount));
			tableSizes.put(NameIdentifier.get("USERDEFINEDTYPE"), new Long(namedTypeCount));
			tableSizes.put(NameIdentifier.get("UDTPOSSREP"), new Long(namedPossrepCount));
			tableSizes.put(NameIdentifier.get("UDTPOSSREPCOMPONENT"), new Long(namedPossrepComponentCount));
			tableSizes.put(NameIdentifier.get("UDTPHYSICALPOSSREPCOMPONENT"), new Long(namedPpcCount));
			tableSizes.put(NameIdentifier.get("UDTORDERINGOPERATOR"), new Long(namedTypeCount));
			tableSizes.put(NameIdentifier.get("UDTPPCVALUESELECTOR"), new Long(namedPossrepSelectorCount));
			// Fifteen operators are reserved per Java-backed type; for example, 20 total types
			// give 300 rows each for OPERATOR and GENERATEDOPERATOR.
			tableSizes.put(NameIdentifier.get("OPERATOR"), new Long(15 * totalJavaBackedTypeCount));
			tableSizes.put(NameIdentifier.get("GENERATEDOPERATOR"), new Long(15 * totalJavaBackedTypeCount));
			// Type space hints allow one row per named type and two per Java-backed type: 5 and 20
			// give 45.
			tableSizes.put(NameIdentifier.get("TYPESPACECALCHINT"), new Long(namedTypeCount + totalJavaBackedTypeCount * 2));
			tableSizes.put(NameIdentifier.get("ATTRIBUTE"), new Long(totalAttributeCount));
			
			tableSizes.put(NameIdentifier.get("ATTRIBUTELENGTHCONSTRAINT"), new Long(totalAttributeCount));
			
			tableSizes.put(NameIdentifier.get("RELVAR"), new Long(totalRelvarCount));
			tableSizes.put(NameIdentifier.get("VIRTUALRELVAR"), new Long(virtualRelvarCount));
			tableSizes.put(NameIdentifier.get("RELVARID"), new Long(totalRelvarCount));
			tableSizes.put(NameIdentifier.get("RELVARATTRIBUTE"), new Long(relvarAttributeCount));
			tableSizes.put(NameIdentifier.get("KEY"), new Long(keyCount));
			tableSizes.put(NameIdentifier.get("KEYATTRIBUTE"), new Long(keyAttributeCount));
			// Four references are reserved per virtual relvar, so 75 virtual relvars give 300.
			tableSizes.put(NameIdentifier.get("VIRTUALRELVARREFERENCES"), new Long(4 * virtualRelvarCount));
			
			tableSizes.put(NameIdentifier.get("SYSTEMDEFINEDRELVAR"), new Long(2 * systemRelvarDefCount));
			
			tableSizes.put(NameIdentifier.get("TRIGGEREDDATAACTION"), new Long(triggeredActionCount));
			tableSizes.put(NameIdentifier.get("DATAACTIONREFERENCES"), new Long(triggeredActionCount * 4));
			
			tableSizes.put(NameIdentifier.get("TUPLECONSTRAINT"), new Long(tupleConstraintCount));
			
			tableSizes.put(NameIdentifier.get("DATABASECONSTRAINT"), new Long(databaseConstraintCount));
			
			tableSizes.put(NameIdentifier.get("CONSTRAINTMESSAGETEXT"), new Long(tupleConstraintCount + databaseConstraintCount + assignmentConstraintCount));
			tableSizes.put(NameIdentifier.get("DATABASECONSTRAINTCHECK"), new Long(databaseConstraintRelvarCount));
			tableSizes.put(NameIdentifier.get("ASSIGNMENTCONSTRAINT"), new Long(assignmentConstraintCount));
			tableSizes.put(NameIdentifier.get("CONSTRAINTINVOLVESRELVAR"), new Long(2 * assignmentConstraintCount));
			
			tableSizes.put(NameIdentifier.get("ASSIGNMENTCONSTRAINTCHECK"), new Long(2 * assignmentConstraintCount));
			// Three rows per system constraint: with 12 system constraints this is 36.
			tableSizes.put(NameIdentifier.get("SYSTEMDEFINEDCONSTRAINT"), new Long(3 * systemConstraintCount));
			tableSizes.put(NameIdentifier.get("RECORDTYPE"), new Long(recordTypeCount));
			tableSizes.put(NameIdentifier.get("RECORDTYPEID"), new Long(recordTypeCount));
			tableSizes.put(NameIdentifier.get("RECORDATTRIBUTE"), new Long(recordAttributeCount));
			tableSizes.put(NameIdentifier.get("INDEXATTRIBUTE"), new Long(recordIndexAttributeCount));
			tableSizes.put(NameIdentifier.get("RELVARCARDINALITY"), new Long(totalRelvarCount));
			tableSizes.put(NameIdentifier.get("ATTRIBUTEVALUEDISTRIBUTION"), new Long(relvarAttributeCount));
			
			// Integer division: 400 relvar attributes give 40 rows, and fewer than 10 give 0.
			tableSizes.put(NameIdentifier.get("NEWATTRIBUTEDEFAULTVALUE"), new Long(relvarAttributeCount / 10));
			tableSizes.put(NameIdentifier.get("CLIENT"), new Long(clientCount));
			tableSizes.put(NameIdentifier.get("CLIENTCERTIFICATE"), new Long(clientCount));
			tableSizes.put(NameIdentifier.get("USER"), new Long(userCount));
			tableSizes.put(NameIdentifier.get("USERCERTIFICATE"), new Long(userCount));
			
			// These system-defined tables get fixed sizes that do not depend on any setting.
			tableSizes.put(NameIdentifier.get("SYSTEMDEFINEDCLIENT"), new Long(4L));
			tableSizes.put(NameIdentifier.get("SYSTEMDEFINEDUSER"), new Long(4L));
			tableSizes.put(NameIdentifier.get("SYSTEMDEFINEDDBMSFILE"), new Long(1L));
			
			tableSizes.put(NameIdentifier.get("VIRTUALRELVARDEPENDSONTYPE"), new Long(virtualRelvarCount));
			tableSizes.put(NameIdentifier.get("NONSCALARATTRIBUTEATTRIBUTES"), new Long(totalAttributeCount / 5));
			
			System.out.println(Messages.getString("SysGen.FormattingCatalog"));
			
			// The order matters: files are created, storage sizes computed from tableSizes,
			// storage spaces filled in, and the files registered with the engine before each one
			// is formatted.
			ServerDbmsFile[] defaultFiles = SysGen_SW.createDatabaseFiles(systemFilesProperties);
			HashMap storageSpaceSizes = SysGen_SW.computeStorageSpaceSizes(tableSizes, systemFilesProperties, systemRelvarDefinitionMap, systemAttributesMap);
			SysGen_SW.populateStorageSpaces(defaultFiles, storageSpaceSizes, null);
			serverEngine.registerDbmsFiles(defaultFiles);
			
			for (int i = 0; i < defaultFiles.length; i++) {
				defaultFiles[i].format();
			}
			// Confirms formatting only; any exception thrown by format() propagates out of
			// createCatalog, because the try below has not started yet.
			System.out.println("OK ...   ");
			try {
				System.out.println(Messages.getString("SysGen.WritingCatalog"));
				// This session is used both to write the catalog and to evaluate every constraint
				// check below, and it is committed only after all the checks pass.
				ClientSession session = new NoOpDdlLogger("SysGen");
				
				SysGen_SW.writeCatalog(session, storageSpaceSizes, systemFilesProperties, systemRelvarDefinitionMap, systemTypeNames, null, systemDbConstraints, systemTupleConstraints, systemConstraints, systemAttributesProperties, operators);
				
				System.out.println("OK ...   ");
				System.out.println(Messages.getString("SysGen.CatalogCreated"));
				
				// Every system-defined constraint is checked against the freshly written catalog; a non-empty result means a violation.
				ContextChain topChain = new ContextChain(null, RelvarNameRegistry.forContext(null));
				// A new TupleConstraintMap is built for the checks. Each constraint's relvar name
				// and expression text are turned into a check expression, parsed in the top
				// context chain, compiled and evaluated against the new catalog.
				Iterator tupleConstraintIterator = new TupleConstraintMap().entrySet().iterator();
				while (tupleConstraintIterator.hasNext()) {
					Map.Entry constraint = (Map.Entry)tupleConstraintIterator.next();
					BaseExpression expression = BaseExpression.fromText(ServerEngine.getTupleConstraintCheckExpression(((ConstraintDescriptor)constraint.getValue()).getRelvarName(), ((ConstraintDescriptor)constraint.getValue()).getConstraintExpressionText()), null, topChain, null, false, session, true);
					RelationBuffer relationBuffer = (RelationBuffer)expression.compileValue(session).evaluate(session, null);
					MyReadOnlySet<TupleBuffer> tupleBuffers = relationBuffer.getTupleBufferSet();
					if (tupleBuffers.size() > 0)
						throw new ErrorNumberException(Tuple.getPropositionText(((ConstraintDescriptor)constraint.getValue()).getConstraintMessageText(), tupleBuffers.iterator().next(), ((NonScalarTypeDeclaration) expression.getReturnTypeDeclaration()).getHeading()), (Long)constraint.getKey());
				}
				// Key constraints are checked for each system relvar, using the relvar as the
				// engine returns it after the catalog write.
				Iterator entryIterator = systemRelvarDefinitionMap.entrySet().iterator();
				while (entryIterator.hasNext()) {
					NameIdentifier relvarName = (NameIdentifier) ((Map.Entry)entryIterator.next()).getKey();
					Relvar relvar = ServerEngine.getRelvar(relvarName, null);
					Iterator keyIterator = relvar.getConstraints().entrySet().iterator();
					while (keyIterator.hasNext()) {
						Map.Entry<Long, ErrorKeyDef> constraint = (Map.Entry<Long, ErrorKeyDef>)keyIterator.next();
						BaseExpression expression = BaseExpression.fromText(ServerEngine.keyConstraintCheckExpression(relvar, constraint.getValue()), null, topChain, null, false, session, true);
						RelationBuffer relationBuffer = (RelationBuffer)expression.compileValue(session).evaluate(session, null);
						MyReadOnlySet<TupleBuffer> tupleBuffers = relationBuffer.getTupleBufferSet();
						
						// A key violation is reported with the relvar's predicate as the message
						// text and the key constraint's number.
						if (tupleBuffers.size() > 0)
							throw new ErrorNumberException(Tuple.getPropositionText(relvar.getPredicate(), tupleBuffers.iterator().next(), ((NonScalarTypeDeclaration) expression.getReturnTypeDeclaration()).getHeading()), constraint.getKey());
					}
				}
				// Database constraints are checked using their own expression text directly, with
				// no wrapper expression built around it.
				DbConstraintMap systemDbConstraintsMap = new DbConstraintMap();
				entryIterator = systemDbConstraintsMap.entrySet().iterator();
				while (entryIterator.hasNext()) {
					Map.Entry constraint = (Map.Entry)entryIterator.next();
					BaseExpression expression = BaseExpression.fromText(((ConstraintDefinition)constraint.getValue()).getConstraintExpressionText(), null, topChain, null, false, session, true);
					RelationBuffer relationBuffer = (RelationBuffer)expression.compileValue(session).evaluate(session, null);
					MyReadOnlySet<TupleBuffer> tupleBuffers = relationBuffer.getTupleBufferSet();
					if (tupleBuffers.size() > 0) {
						throw new ErrorNumberException(Tuple.getPropositionText(((ConstraintDefinition)constraint.getValue()).getConstraintMessageText(), tupleBuffers.iterator().next(), ((NonScalarTypeDeclaration) expression.getReturnTypeDeclaration()).getHeading()), (Long)constraint.getKey());
					}
				}
				// Reached only when every tuple, key and database constraint check returned an
				// empty relation.
				session.commit((JProgressBar) null);
				System.out.println("OK ...   ");
				System.out.println(Messages.getString("SysGen.WaitingForKeysGeneratorToComplete"));
				// wait() needs the monitor of keyStoreManager, hence the synchronized block. The
				// loop checks isComplete again after each wake-up and stops once it is true.
				synchronized (keyStoreManager) {
					while (!keyStoreManager.isComplete()) {
						keyStoreManager.wait();
					}
				}
				System.out.println("OK ...   ");
				// System-defined clients and users are populated only when key generation
				// succeeded. Otherwise the failure and any stored exception are printed, and the
				// catalog is kept without them.
				if (keyStoreManager.isSuccessful()) {
					System.out.println(Messages.getString("SysGen.PopulatingSystemDefinedClientsUsers"));
					
					SysGen_SW.populateSystemDefinedClientsUsers();
					
					System.out.println("OK ...   ");
				} else {
					System.out.println(Messages.getString("SysGen.KeysGenerationNotSuccessful"));
					Exception e = keyStoreManager.getException();
					if (e != null) {
						System.out.println(e.getClass().getName());
						System.out.println(e.getMessage());
					}
				}
				// Called on both paths, whether or not key generation succeeded.
				keyStoreManager.loadKeys();
				
				
				System.out.println(Messages.getString("SysGen.CollectingStatistics"));
				// Statistics use a second session, separate from the one that wrote the catalog,
				// and it is committed on its own.
				ClientSession statisticsSession = new DdlLogger(getClass().getName());
				
				// Only stored system relvars get their cardinality updated; other relvar kinds are
				// skipped.
				for (NameIdentifier name : (Set<NameIdentifier>) systemRelvarDefinitionMap.keySet()) {
					Relvar relvar = ServerEngine.getRelvar(name, null);
					if (relvar instanceof StoredRelvar) {
						((StoredRelvar)relvar).updateCardinality(statisticsSession);
					}
				}
				
				// The two statistics relvars are refreshed again after the loop, looked up through
				// their escaped external names.
				NameIdentifier name = NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("RELVARCARDINALITY", null));
				((StoredRelvar) ServerEngine.getRelvar(name, null)).updateCardinality(statisticsSession);
				
				name = NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("ATTRIBUTEVALUEDISTRIBUTION", null));
				((StoredRelvar) ServerEngine.getRelvar(name, null)).updateCardinality(statisticsSession);
				
				// This commit covers only the cardinality updates made through the statistics
				// session.
				statisticsSession.commit((JProgressBar) null);
				System.out.println("OK ...   ");
				
				System.out.println(Messages.getString("SysGen.Completed"));
			} catch (Exception e) {
				// Any exception from writing, checking, key handling or statistics ends up here.
				// It is logged, and then its class name and any message are printed.
				SysGen_SW.logGenerationFailure(e);
				System.out.println(MyMessageFormat.format(Messages.getString("SysGen.Exception"), new String[] { e.getClass().getName() }));
				String msg = e.getMessage();
				if (msg != null) {
					System.out.println(MyMessageFormat.format(Messages.getString("SysGen.ExceptionDetail"), new String[] { msg }));
				}
			} finally {
				// Runs on success and on failure alike. Every formatted file is closed and the
				// engine shut down, and defaultFiles is always set here because it was assigned
				// before the try.
				for (int i = 0; i < defaultFiles.length; i++) {
					defaultFiles[i].close();
				}
				ServerEngine.shutdown();
			}
		}
	}
}
