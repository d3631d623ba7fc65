package be.LORVAFEN.server;

import be.LORVAFEN.client.ClientSideOperatorImplementationsManager;
import be.LORVAFEN.client.ClientSideTypeImplementationsManager;
import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.client.NAMES$VARIOUSNAMES;
import be.LORVAFEN.client.LorvaFenWebClient;
import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.BitPatternComparisonOperatorImplementation;
import be.LORVAFEN.typeimplementations.DbmsBitsImplementation;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.DbmsFilenameImplementation;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.FileNameIdentifier;
import be.LORVAFEN.typeimplementations.IntervalTypeImplementation;
import be.LORVAFEN.typeimplementations.MyOperatorImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.OperatorGenerator;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.OperatorImplementationsManager;
import be.LORVAFEN.typeimplementations.OperatorImplementationsManagerFactory;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.Tuple;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.typeimplementations.TypeImplementationsManagerFactory;
import be.LORVAFEN.typeimplementations.TypeIsNotOrderedException;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.MyCommandLineParameters;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyProperties;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.MyResource;
import be.LORVAFEN.util.MyUniqueID;
import be.LORVAFEN.util.NotFoundException;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;

import lombok.SneakyThrows;

/*
 * Provides a swing window for generating a new server installation: the
 * properties files, the catalog files and the contents of the system catalog.
 */
public class SysGen_SW {
    /**
     * Suffix appended to class-based resource names when populateSystemDefinedClientsUsers loads
     * the built-in X.509 certificates.
     */
    final static String CERTIFICATE_SUFFIX = ".crt";
    /**
     * Serves two estimates. In getAttributeEncodingLength it scales a variable-length attribute's
     * maximum length to an expected fill. In install() it derives both the clustered and the
     * hashed storage space counts from the total, so 30 spaces give (int) 19.5 = 19 of each.
     */
    private final static double VARLENGTH_FACTOR = 0.65;
    /**
     * A relative name, so logGenerationFailure writes the stack trace into the working directory
     * and replaces any log of the same name.
     */
    private final static String LOG_FILE_NAME = "SystemGeneration.log";
    /**
     * Command-line property naming the directory that receives the properties files. The
     * constructor only displays it, while install() falls back to the user.dir system property
     * when it is absent.
     */
    final static String INSTALL_PATH_KEY = "INSTALL_PATH";
    final static int SMALL_SIZE_A = 2;
    final static int SMALL_SIZE_B = 2;
    final static int MEDIUM_SIZE_A = 4;
    final static int MEDIUM_SIZE_B = 4;
    private JButton cancelButton;
    private MyCommandLineParameters commandLineParameters;
    private JButton chooseDirectoryButton;
    private JLabel pathNameLabel;
    /**
     * Holds the repository path as plain text. chooseDataDirectory replaces it and install() reads
     * it back, so this label is the only record of the chosen directory.
     */
    private JLabel dataDirectoryValue;
    JFrame frame;
    private JScrollPane installationScrollPane;
    private JTextArea installationTextArea;
    private JButton installButton;
    /**
     * Turns the install button into a close button. install() sets it once the catalog phase has
     * ended, whether that phase succeeded or ended in a caught exception, and the next press then
     * only disposes the frame.
     */
    private boolean installCompleted = false;
    private JLabel attributesLabel;
    private JSpinner attributesSpinner;
    private JLabel baseRelvarCountLabel;
    private JSpinner baseRelvarCountSpinner;
    private JLabel clientsCountLabel;
    private JSpinner clientsCountSpinner;
    private JLabel filesCountLabel;
    private JSpinner filesCountSpinner;
    private JLabel javaDataTypesLabel;
    private JSpinner javaDataTypesSpinner;
    private JLabel nonJavaDataTypesLabel;
    private JSpinner nonJavaDataTypesSpinner;
    private JLabel storageSpacesLabel;
    private JSpinner storageSpacesSpinner;
    private JLabel usersCountLabel;
    private JSpinner usersCountSpinner;
    private JLabel virtualRelvarCountLabel;
    private JSpinner virtualRelvarCountSpinner;
    /**
     * One bar is shared by the formatting, catalog, constraint-check and statistics phases. Each
     * phase resets minimum, maximum and value before using it, and writeCatalog also accepts a
     * null bar.
     */
    private JProgressBar progressBar;
    private JPanel sizeEstimatesPanel;
    private JLabel sizeEstimatesPanelLabel;
    private JLabel statusMessageLabel;

    /**
     * Estimates the encoding length of a system-defined attribute.
     * 
     * @param attribute is the name of the attribute used to determine the
     * encoding length
     */
    static int getAttributeEncodingLength(SystemAttributesMap systemAttributesMap, NameIdentifier attribute) {
        // The attribute must be present in the map. Its type descriptor supplies both the type
        // name used to find the implementation and the declared maximum length.
        TypeDescriptor typeDescriptor = (TypeDescriptor) systemAttributesMap.get(attribute);
        String typeName = typeDescriptor.getTypeName().getString();
        int maximumLength = typeDescriptor.getMaximumLength();
        // Integer.MIN_VALUE marks an attribute without a declared maximum. It is widened to
        // Integer.MAX_VALUE, and the double product below then narrows back to Integer.MAX_VALUE,
        // because Java saturates a large double cast to int.
        if (maximumLength == Integer.MIN_VALUE) {
            maximumLength = Integer.MAX_VALUE;
        }
        try {
            AbstractTypeImplementation_V0105 typeImplementation = TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(typeName));
            if (typeImplementation.hasVariableLengthEncoding()) {
                // The expected length is maximum length × 0.65 × bytes per unit from
                // getVarLengthEstimate, truncated. A string attribute of maximum length 100 gives
                // 100 × 0.65 × 2 = 130; a name attribute of maximum length 40 gives 26.
                return (int) (maximumLength * VARLENGTH_FACTOR * getVarLengthEstimate(typeImplementation.getClass()));
            } else {
                // Fixed-length types ignore the maximum length and report their exact encoding
                // size.
                return typeImplementation.getEncodingLength();
            }
        } catch (NotFoundException e) {
            // A system attribute whose type has no implementation means the built-in definitions
            // disagree, so the checked exception becomes an unchecked internal error.
            throw new InternalErrorException(e);
        }
    }

    /**
     * Maps each attribute name to the ordering operator of its type, or to the
     * bit pattern comparison if the type is not ordered.
     */
    private static LinkedHashMap buildOrderingOperators(LinkedHashSet attributeNames) {
        // Insertion order follows attributeNames, so the operator map lines up one-to-one with the
        // locator attribute sequence that populateStorageSpaces hands to
        // createStorageSpaceFromMap.
        LinkedHashMap orderingOperators = new LinkedHashMap();
        for (Iterator iter = attributeNames.iterator(); iter.hasNext();) {
            NameIdentifier attributeName = (NameIdentifier) iter.next();
            Object orderingOperator;
            try {
                // The type comes from the attribute's descriptor in SystemAttributesMap. An
                // unordered type is reported by TypeIsNotOrderedException from
                // getOrderingOperatorImplementation rather than by a return value.
                orderingOperator = TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(((TypeDescriptor) SystemAttributesMap.getInstance().get(attributeName)).getTypeName()).getOrderingOperatorImplementation();
            } catch (TypeIsNotOrderedException e) {
                // Unordered types fall back to the bit pattern comparison singleton, so every
                // locator attribute still gets a comparator.
                orderingOperator = BitPatternComparisonOperatorImplementation.getInstance();
            }
            orderingOperators.put(attributeName, orderingOperator);
        }
        return orderingOperators;
    }

    /**
     * Creates a handle for each system-defined DBMS file, with its page size
     * kept between 4096 and 65536.
     */
    static ServerDbmsFile[] createDatabaseFiles(SystemDefinedFilesProperties systemDefinedFilesProperties) {
        ServerDbmsFile[] databaseFiles;
        // The array length equals the number of file entries and dbi advances once per entry, so
        // the array order is the properties iteration order.
        databaseFiles = new ServerDbmsFile[systemDefinedFilesProperties.size()];
        int dbi = 0;
        for (Iterator iter = systemDefinedFilesProperties.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Each entry maps a DBMS file name to its page-size value, of which clampedPageSize
            // keeps only the part before a comma.
            String dbmsFileNameString = (String) entry.getKey();
            databaseFiles[dbi++] = new ServerDbmsFile(new FileNameIdentifier(dbmsFileNameString), clampedPageSize((String) entry.getValue()));
        }
        return databaseFiles;
    }

    // Formats the storage spaces of each DBMS file with their computed page counts.
    static void populateStorageSpaces(ServerDbmsFile[] databaseFiles, HashMap storageSpaceSizes, JProgressBar progressBar) {
        StorageSpaceMap storageSpaceMap = StorageSpaceMap.getInstance();
        for (int dbi = 0; dbi < databaseFiles.length; dbi++) {
            ServerDbmsFile databaseFile = databaseFiles[dbi];
            // StorageSpaceMap is keyed by file name and yields a map from Integer storage space ID
            // to that space's settings; every formatted file needs such an entry.
            Map storageSpaces = (Map) storageSpaceMap.get(databaseFile.getFileName());
            for (Iterator spaceIter = storageSpaces.entrySet().iterator(); spaceIter.hasNext();) {
                Map.Entry spaceEntry = (Map.Entry) spaceIter.next();
                StorageSpaceSettings storageSpaceSettings = (StorageSpaceSettings) spaceEntry.getValue();
                int storageSpaceID = ((Integer) spaceEntry.getKey()).intValue();
                // Page counts are looked up by storage space ID alone, so IDs are expected to be
                // distinct across files. computeStorageSpaceSizes gives every configured ID a
                // count; without one, the unboxing would throw. install() sets the bar's maximum
                // to the sum of these counts before this call.
                databaseFile.appendRecord(StorageSpaceType.fromName(storageSpaceSettings.getTypeName()).createStorageSpaceFromMap(databaseFile, storageSpaceID, ((Integer) storageSpaceSizes.get(new Integer(storageSpaceID))).intValue(), storageSpaceSettings.getExtentsCount(), storageSpaceSettings.getMaxGaps(), storageSpaceSettings.getGapCompressionThreshold(), SysGen_SW.buildOrderingOperators(storageSpaceSettings.getLocatorAttributeNames())), progressBar);
            }
        }
    }

    /**
     * Records in the catalog a relvar that has no stored records: a RELVAR tuple with name and
     * predicate, a SYSTEMDEFINEDRELVAR tuple, one RELVARATTRIBUTE tuple per heading attribute and,
     * for each constraint, a KEY tuple plus one KEYATTRIBUTE tuple per key attribute. writeCatalog
     * calls it for the three status relvars and the two nullary relvars.
     */
    static void registerUnstoredRelvar(ComputedRelationVariable relvar, ClientSession transaction) {
        // Catalog relvar names are parsed into name value buffers and then wrapped as identifiers
        // before the engine is asked for the relvar. The same pattern recurs for every catalog
        // table below.
        StoredRelvar relvarTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("RELVAR", null)), null);
        Map valueBufferMap = new HashMap();
        valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, relvar.getNameIdentifier().getValueBuffer());
        NamedTypedDescriptor predicateDescriptor = ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.RELVARPREDICATE_I, null);
        // The predicate text is converted by the RELVARPREDICATE attribute's own type
        // implementation, using the heading from its descriptor.
        valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARPREDICATE_I, predicateDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException(relvar.getPredicate(), predicateDescriptor.getHeading()));
        relvarTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
        // One map serves several tuples. The RELVAR tuple is inserted while the predicate is still
        // in the map; removing the predicate then leaves only the name for the SYSTEMDEFINEDRELVAR
        // tuple.
        valueBufferMap.remove(NAMES$ATTRIBUTENAMES.RELVARPREDICATE_I);
        ((StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("SYSTEMDEFINEDRELVAR", null)), null)).insert(new TupleBuffer(valueBufferMap, 0), transaction);
        StoredRelvar relvarAttributeTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("RELVARATTRIBUTE", null)), null);
        for (Iterator iter = relvar.getHeading().getAttributeNameIdentifiers().iterator(); iter.hasNext();) {
            NameIdentifier attributeName = (NameIdentifier) iter.next();
            // The map is cleared on each pass because a leftover key would give the inserted tuple
            // the wrong heading.
            valueBufferMap.clear();
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, relvar.getNameIdentifier().getValueBuffer());
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I, attributeName.getValueBuffer());
            relvarAttributeTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
        }
        StoredRelvar keyTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("KEY", null)), null);
        StoredRelvar keyAttributeTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("KEYATTRIBUTE", null)), null);
        for (Iterator iter = relvar.getConstraints().values().iterator(); iter.hasNext();) {
            // Every entry of getConstraints() is expected to be an ErrorKeyDef; any other kind
            // would fail this cast.
            ErrorKeyDef key = (ErrorKeyDef) iter.next();
            valueBufferMap.clear();
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, relvar.getNameIdentifier().getValueBuffer());
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.ERRORCODE_I, DbmsLongImplementation.getValueBuffer(key.getErrorCode()));
            keyTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            // The KEY tuple is inserted before ATTRIBUTENAME is added. Each pass then overwrites
            // ATTRIBUTENAME while name and error code stay, so a key on A and B yields KEY (R,
            // code) and KEYATTRIBUTE (R, code, A) and (R, code, B).
            for (Iterator attrIter = key.getAttributeNameIdentifiers().iterator(); attrIter.hasNext();) {
                NameIdentifier attributeName = (NameIdentifier) attrIter.next();
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I, attributeName.getValueBuffer());
                keyAttributeTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            }
        }
    }

    // The page size is the part of a file property value before any comma, trimmed (without a
    // comma the whole value, as written). It is kept between 65536 / 16 = 4096 and 65536: "1024"
    // gives 4096, "100000" gives 65536, and "8192, anything" gives 8192. A value that is not an
    // integer throws NumberFormatException.
    private static int clampedPageSize(String pageSizeString) {
        int comma = pageSizeString.indexOf(',');
        if (comma != -1) {
            pageSizeString = pageSizeString.substring(0, comma).trim();
        }
        int maxPageSize = 65536;
        return Math.min(Math.max(Integer.parseInt(pageSizeString), maxPageSize / 16), maxPageSize);
    }

    // Sums, per storage space, the pages needed by the estimated number of tuples of each record type.
    static HashMap computeStorageSpaceSizes(HashMap tableSizes, SystemDefinedFilesProperties systemDefinedFilesProperties, RelvarDefinitionMap relvarDefinitions, SystemAttributesMap systemAttributesMap) {
        HashMap storageSpaceSizes = new HashMap();
        // Encoding lengths are cached per attribute name because the same attribute recurs in many
        // record types and each lookup goes through the type implementation manager.
        TreeMap attributeEncodingLengths = new TreeMap();
        for (Iterator iter = relvarDefinitions.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Every system relvar must have an estimate in tableSizes; a missing one fails with
            // NullPointerException when the Long is unboxed.
            long tableSize = ((Long) tableSizes.get(entry.getKey())).longValue();
            for (Iterator recordTypeIter = ((RelvarState) entry.getValue()).getStorageDescriptors().iterator(); recordTypeIter.hasNext();) {
                StorageDescriptor recordType = (StorageDescriptor) recordTypeIter.next();
                // The record length is the sum of its attributes' encoding lengths, so attributes
                // of 8 and 26 bytes give a 34-byte record.
                int recordLength = 0;
                for (Iterator attrIter = recordType.getRecordAttributes().iterator(); attrIter.hasNext();) {
                    NameIdentifier attributeName = (NameIdentifier) attrIter.next();
                    if (!attributeEncodingLengths.containsKey(attributeName)) {
                        attributeEncodingLengths.put(attributeName, new Integer(getAttributeEncodingLength(systemAttributesMap, attributeName)));
                    }
                    recordLength += ((Integer) attributeEncodingLengths.get(attributeName)).intValue();
                }
                String fileName = recordType.getFileName().getString();
                // Settings are found by the record type's file name and then by its storage space
                // ID. The space's type name chooses the StorageSpaceType that turns tuple count,
                // record length, page size and gap limit into a page count.
                StorageSpaceSettings storageSpaceSettings = (StorageSpaceSettings) ((Map) StorageSpaceMap.getInstance().get(recordType.getFileName())).get(new Integer(recordType.getStorageSpaceID()));
                Integer storageSpaceID = new Integer(recordType.getStorageSpaceID());
                // Starts at zero for the first record type seen in a space, then accumulates over
                // later record types in the same space.
                int pagesSoFar = storageSpaceSizes.containsKey(storageSpaceID) ? ((Integer) storageSpaceSizes.get(storageSpaceID)).intValue() : 0;
                // The page size is read and clamped as in createDatabaseFiles. The pages of all
                // record types placed in one storage space are added together.
                storageSpaceSizes.put(storageSpaceID, new Integer(pagesSoFar + StorageSpaceType.fromName(storageSpaceSettings.getTypeName()).computePageCount(tableSize, recordLength, clampedPageSize(systemDefinedFilesProperties.getProperty(fileName)), storageSpaceSettings.getMaxGaps())));
            }
        }
        // A space that holds no system record type (the hashed space for the record types of
        // relvars that users define) gets as many pages as the smallest space computed above.
        Integer smallestSize = (Integer) Collections.min(storageSpaceSizes.values());
        // Collections.min needs at least one computed space, so an empty relvar set throws
        // NoSuchElementException. Otherwise every configured space of every file ends up with a
        // page count, as populateStorageSpaces and writeCatalog require.
        for (Iterator fileIter = StorageSpaceMap.getInstance().values().iterator(); fileIter.hasNext();) {
            for (Iterator spaceIter = ((Map) fileIter.next()).keySet().iterator(); spaceIter.hasNext();) {
                Object storageSpaceID = spaceIter.next();
                if (!storageSpaceSizes.containsKey(storageSpaceID)) {
                    // The same Integer is shared by all filled-in spaces; with computed sizes of
                    // 12, 40 and 40 pages, each missing space gets 12.
                    storageSpaceSizes.put(storageSpaceID, smallestSize);
                }
            }
        }
        return storageSpaceSizes;
    }

    // Writes the descriptions of all system-defined objects into the catalog.
    static void writeCatalog(ClientSession transaction, HashMap storageSpaceSizes, SystemDefinedFilesProperties systemDefinedFilesProperties, RelvarDefinitionMap relvarDefinitions, LinkedList systemDefinedTypeNames, JProgressBar progressBar, DbConstraintMap dbConstraints, TupleConstraintMap tupleConstraints, SystemConstraintsMap assignmentConstraints, SystemDefinedAttributesProperties systemDefinedAttributesProperties, OperatorMap operators) {
        // Operators
        StoredRelvar operatorTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("OPERATOR", null)), transaction);
        // Each entry maps an invocation name to a list of signatures. The bar advances once per
        // signature, including signatures whose implementation is skipped.
        for (Iterator iter = operators.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            NameIdentifier invocationName = (NameIdentifier) entry.getKey();
            for (Iterator signatureIter = ((LinkedList) entry.getValue()).iterator(); signatureIter.hasNext();) {
                RelationHeader signature = (RelationHeader) signatureIter.next();
                try {
                    // The implementation is found by the signature's own name and attributes, not
                    // by the invocation name used as the map key.
                    OperatorImplementation_V0104 operatorImplementation = OperatorImplementationsManager.getInstance().getOperatorImplementation(signature.getName(), signature.getAttributes());
                    // Implementations that are OperatorGenerator instances get no OPERATOR tuple.
                    // Every other signature yields one tuple of invocation name, operand signature
                    // relation and return type name.
                    if (!(operatorImplementation instanceof OperatorGenerator)) {
                        Map valueBufferMap = new HashMap();
                        valueBufferMap.put(NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I, invocationName.getValueBuffer());
                        valueBufferMap.put(NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I, signature.toRelationBuffer());
                        valueBufferMap.put(NAMES$ATTRIBUTENAMES.TYPENAME_I, MyOperatorImplementation.getReturnTypeDeclaration(operatorImplementation).getTypeNameIdentifier().getValueBuffer());
                        operatorTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
                    }
                } catch (NotFoundException e) {
                    // A listed operator without an implementation means the built-in definitions
                    // disagree, so the failure becomes unchecked.
                    throw new InternalErrorException(e);
                }
                // The bar is optional in every section, so the method also runs without a window.
                if (progressBar != null)
                    progressBar.getModel().setValue(progressBar.getModel().getValue() + 1);
            }
        }
        // Types
        for (Iterator iter = systemDefinedTypeNames.iterator(); iter.hasNext();) {
            String typeName = (String) iter.next();
            try {
                // Each named type is recorded as Java-backed. An ordered type also gets its
                // interval type, whose name is derived from the base type name.
                AbstractTypeImplementation_V0105 typeImplementation = TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(typeName));
                SystemCatalogInstaller.addJavaBackedType(typeImplementation, transaction);
                try {
                    // Lack of ordering shows either as a null operator or as
                    // TypeIsNotOrderedException; both skip the interval type.
                    if (typeImplementation.getOrderingOperatorImplementation() != null) {
                        SystemCatalogInstaller.addIntervalType((IntervalTypeImplementation) TypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get(IntervalTypeImplementation.getCorrespondingIntervalTypeName(typeName))), transaction);
                    }
                } catch (TypeIsNotOrderedException e) {
                    // unordered types have no interval type
                }
            } catch (NotFoundException e) {
                throw new InternalErrorException(e);
            }
            // The space calculation hint is added for every type, ordered or not, and is reached
            // only when the type was found.
            SystemCatalogInstaller.addTypeSpaceCalcHint(typeName, transaction);
            if (progressBar != null)
                progressBar.getModel().setValue(progressBar.getModel().getValue() + 1);
        }
        // Attributes
        for (Iterator iter = systemDefinedAttributesProperties.keySet().iterator(); iter.hasNext();) {
            // Names come from the properties keys, but the descriptor is taken from the engine,
            // which must already know each system attribute. Attribute constraints are written
            // right after the attribute row.
            NamedTypedDescriptor attributeDescriptor = ServerEngine.getAttributeDescriptor(NameIdentifier.get((String) iter.next()), null);
            SystemCatalogInstaller.addAttribute(attributeDescriptor, transaction);
            SystemCatalogInstaller.addAttributeConstraints(attributeDescriptor, transaction);
            if (progressBar != null)
                progressBar.getModel().setValue(progressBar.getModel().getValue() + 1);
        }
        // DBMS files and storage spaces
        StoredRelvar dbmsFileTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("DBMSFILE", null)), transaction);
        StoredRelvar systemDefinedDbmsFileTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("SYSTEMDEFINEDDBMSFILE", null)), transaction);
        StoredRelvar storageSpaceTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("STORAGESPACE", null)), transaction);
        StorageSpaceMap storageSpaceMap = StorageSpaceMap.getInstance();
        // For each DBMS file this writes a SYSTEMDEFINEDDBMSFILE tuple, a DBMSFILE tuple with its
        // page size, then the rows of each of its storage spaces, with one progress step per file.
        for (Iterator iter = systemDefinedFilesProperties.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            String dbmsFileNameString = (String) entry.getKey();
            String pageSizeString = (String) entry.getValue();
            // The page size text is cut at the first comma and trimmed as in clampedPageSize, but
            // here it is parsed by the PAGESIZE attribute's type.
            int comma = pageSizeString.indexOf(',');
            if (comma != -1) {
                pageSizeString = pageSizeString.substring(0, comma).trim();
            }
            Map fileValueBufferMap = new HashMap();
            FileNameIdentifier dbmsFileName = new FileNameIdentifier(dbmsFileNameString);
            fileValueBufferMap.put(NAMES$ATTRIBUTENAMES.FILENAME_I, dbmsFileName.getValueBuffer());
            // Inserted before PAGESIZE is added, so the SYSTEMDEFINEDDBMSFILE tuple holds the file
            // name only; the same map then grows into the DBMSFILE tuple.
            systemDefinedDbmsFileTable.insert(new TupleBuffer(fileValueBufferMap, 0), transaction);
            NamedTypedDescriptor pageSizeDescriptor = ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.PAGESIZE_I, null);
            fileValueBufferMap.put(NAMES$ATTRIBUTENAMES.PAGESIZE_I, pageSizeDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException(pageSizeString, pageSizeDescriptor.getHeading()));
            dbmsFileTable.insert(new TupleBuffer(fileValueBufferMap, 0), transaction);
            // Each space gets a STORAGESPACE tuple with the page count computed earlier for its ID
            // and the extent count from its settings.
            for (Iterator spaceIter = ((Map) storageSpaceMap.get(dbmsFileName)).entrySet().iterator(); spaceIter.hasNext();) {
                Map.Entry spaceEntry = (Map.Entry) spaceIter.next();
                Integer storageSpaceID = (Integer) spaceEntry.getKey();
                StorageSpaceSettings storageSpaceSettings = (StorageSpaceSettings) spaceEntry.getValue();
                int pageCount = ((Integer) storageSpaceSizes.get(storageSpaceID)).intValue();
                Map spaceValueBufferMap = new HashMap();
                spaceValueBufferMap.put(NAMES$ATTRIBUTENAMES.FILENAME_I, dbmsFileName.getValueBuffer());
                // The ID buffer is built once and reused in the hashed or clustered rows below.
                ScalarValueBuffer storageSpaceIDValue = DbmsIntImplementation.getValueBuffer(storageSpaceID.intValue());
                spaceValueBufferMap.put(NAMES$ATTRIBUTENAMES.STORAGESPACEID_I, storageSpaceIDValue);
                spaceValueBufferMap.put(NAMES$ATTRIBUTENAMES.PAGECOUNT_I, DbmsIntImplementation.getValueBuffer(pageCount));
                spaceValueBufferMap.put(NAMES$ATTRIBUTENAMES.EXTENTSCOUNT_I, DbmsIntImplementation.getValueBuffer(storageSpaceSettings.getExtentsCount()));
                storageSpaceTable.insert(new TupleBuffer(spaceValueBufferMap, 0), transaction);
                // Space type names are compared case-insensitively. A hashed space adds one
                // HASHEDRECORDSPACE tuple with its gap settings and one HASHEDRECORDSPACEHASHMOD
                // tuple with the default hash modulus.
                if (storageSpaceSettings.getTypeName().equalsIgnoreCase("HASHEDREC")) {
                    Map hashedValueBufferMap = new HashMap();
                    hashedValueBufferMap.put(NAMES$ATTRIBUTENAMES.FILENAME_I, dbmsFileName.getValueBuffer());
                    hashedValueBufferMap.put(NAMES$ATTRIBUTENAMES.STORAGESPACEID_I, storageSpaceIDValue);
                    hashedValueBufferMap.put(NAMES$ATTRIBUTENAMES.MAXIMUMGAPS_I, DbmsIntImplementation.getValueBuffer(storageSpaceSettings.getMaxGaps()));
                    hashedValueBufferMap.put(NAMES$ATTRIBUTENAMES.GAPCOMPRESSIONTHRESHOLD_I, DbmsIntImplementation.getValueBuffer(storageSpaceSettings.getGapCompressionThreshold()));
                    ((StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get("HASHEDRECORDSPACE"), null)).insert(new TupleBuffer(hashedValueBufferMap, 0), transaction);
                    // Cleared and rebuilt because the hash-modulus relvar has a different heading
                    // than the gap relvar.
                    hashedValueBufferMap.clear();
                    hashedValueBufferMap.put(NAMES$ATTRIBUTENAMES.FILENAME_I, dbmsFileName.getValueBuffer());
                    hashedValueBufferMap.put(NAMES$ATTRIBUTENAMES.STORAGESPACEID_I, storageSpaceIDValue);
                    hashedValueBufferMap.put(NAMES$ATTRIBUTENAMES.HASHMOD_I, DbmsIntImplementation.getValueBuffer(MyUniqueID._DEFAULTHASHMOD));
                    ((StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get("HASHEDRECORDSPACEHASHMOD"), null)).insert(new TupleBuffer(hashedValueBufferMap, 0), transaction);
                }
                // A clustered space adds a CLUSTEREDRECORDSPACE tuple and one
                // CLUSTEREDRECORDSPACELOCATTRS tuple per locator attribute.
                if (storageSpaceSettings.getTypeName().equalsIgnoreCase("CLUSTEREDREC")) {
                    Map clusteredValueBufferMap = new HashMap();
                    clusteredValueBufferMap.put(NAMES$ATTRIBUTENAMES.FILENAME_I, dbmsFileName.getValueBuffer());
                    clusteredValueBufferMap.put(NAMES$ATTRIBUTENAMES.STORAGESPACEID_I, storageSpaceIDValue);
                    ((StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get("CLUSTEREDRECORDSPACE"), null)).insert(new TupleBuffer(clusteredValueBufferMap, 0), transaction);
                    // Ordinals step by 10 in locator order, so locator attributes A, B and C get
                    // 10, 20 and 30. ORDINAL and ATTRIBUTENAME are overwritten each pass while
                    // file and space ID stay in the map.
                    int ordinal = 0;
                    for (Iterator attrIter = storageSpaceSettings.getLocatorAttributeNames().iterator(); attrIter.hasNext();) {
                        NameIdentifier attributeName = (NameIdentifier) attrIter.next();
                        ordinal += 10;
                        clusteredValueBufferMap.put(NAMES$ATTRIBUTENAMES.ORDINAL_I, DbmsIntImplementation.getValueBuffer(ordinal));
                        clusteredValueBufferMap.put(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I, attributeName.getValueBuffer());
                        ((StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get("CLUSTEREDRECORDSPACELOCATTRS"), null)).insert(new TupleBuffer(clusteredValueBufferMap, 0), transaction);
                    }
                }
            }
            if (progressBar != null)
                progressBar.getModel().setValue(progressBar.getModel().getValue() + 1);
        }
        // System-defined base relvars
        for (Iterator iter = relvarDefinitions.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            ValueBuffer relvarName = ((NameIdentifier) entry.getKey()).getValueBuffer();
            RelvarState relvarDefinition = (RelvarState) entry.getValue();
            StoredRelvar relvarTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("RELVAR", null)), transaction);
            Map valueBufferMap = new HashMap();
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, relvarName);
            // The predicate buffer comes ready-made from the relvar definition, unlike
            // registerUnstoredRelvar, which parses predicate text.
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARPREDICATE_I, relvarDefinition.getValueBuffer());
            relvarTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            StoredRelvar relvarIdTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("RELVARID", null)), null);
            valueBufferMap.clear();
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, relvarName);
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARID_I, DbmsLongImplementation.getValueBuffer(relvarDefinition.getRelvarId()));
            relvarIdTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            valueBufferMap.clear();
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, relvarName);
            ((StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("SYSTEMDEFINEDRELVAR", null)), null)).insert(new TupleBuffer(valueBufferMap, 0), transaction);
            // Attribute rows are written through SystemCatalogInstaller, with the relvar name
            // buffer shared across this relvar's rows.
            for (Iterator attrIter = relvarDefinition.getAttributeNames().iterator(); attrIter.hasNext();) {
                NameIdentifier attributeName = (NameIdentifier) attrIter.next();
                SystemCatalogInstaller.addRelvarAttribute(relvarName, attributeName.getValueBuffer(), transaction);
            }
            StoredRelvar keyTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("KEY", null)), null);
            StoredRelvar keyAttributeTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("KEYATTRIBUTE", null)), null);
            // Keys are written as in registerUnstoredRelvar: one KEY tuple, then one KEYATTRIBUTE
            // tuple per attribute, with the map carrying name and error code.
            for (Iterator keyIter = relvarDefinition.getKeys().iterator(); keyIter.hasNext();) {
                ErrorKeyDef key = (ErrorKeyDef) keyIter.next();
                valueBufferMap.clear();
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, relvarName);
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.ERRORCODE_I, DbmsLongImplementation.getValueBuffer(key.getErrorCode()));
                keyTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
                for (Iterator attrIter = key.getAttributeNameIdentifiers().iterator(); attrIter.hasNext();) {
                    NameIdentifier attributeName = (NameIdentifier) attrIter.next();
                    valueBufferMap.put(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I, attributeName.getValueBuffer());
                    keyAttributeTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
                }
            }
            StoredRelvar recordTypeTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("RECORDTYPE", null)), null);
            StoredRelvar recordTypeIdTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("RECORDTYPEID", null)), null);
            StoredRelvar recordAttributeTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("RECORDATTRIBUTE", null)), null);
            StoredRelvar indexAttributeTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("INDEXATTRIBUTE", null)), null);
            // Each storage descriptor yields a RECORDTYPE tuple with file, space ID and maximum
            // length, a RECORDTYPEID tuple and ordered RECORDATTRIBUTE tuples.
            for (Iterator recordTypeIter = relvarDefinition.getStorageDescriptors().iterator(); recordTypeIter.hasNext();) {
                StorageDescriptor recordType = (StorageDescriptor) recordTypeIter.next();
                ValueBuffer recordTypeName = recordType.getRecordTypeName();
                valueBufferMap.clear();
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, relvarName);
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.RECORDTYPENAME_I, recordTypeName);
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.FILENAME_I, recordType.getFileName().getValueBuffer());
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.STORAGESPACEID_I, DbmsIntImplementation.getValueBuffer(recordType.getStorageSpaceID()));
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.MAXIMUMLENGTH_I, DbmsIntImplementation.getValueBuffer(recordType.getMaximumLength()));
                recordTypeTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
                valueBufferMap.clear();
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, relvarName);
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.RECORDTYPENAME_I, recordTypeName);
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.RECORDTYPEID_I, DbmsLongImplementation.getValueBuffer(recordType.getRecordTypeId()));
                recordTypeIdTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
                // Ordinals step by 10. A record of three attributes gets 10, 20 and 30, and if its
                // space is hashed, two index attributes then get 40 and 50.
                int ordinal = 0;
                for (Iterator attrIter = recordType.getRecordAttributes().iterator(); attrIter.hasNext();) {
                    NameIdentifier attributeName = (NameIdentifier) attrIter.next();
                    valueBufferMap.clear();
                    valueBufferMap.put(NAMES$ATTRIBUTENAMES.RECORDTYPENAME_I, recordTypeName);
                    valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, relvarName);
                    valueBufferMap.put(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I, attributeName.getValueBuffer());
                    ordinal += 10;
                    valueBufferMap.put(NAMES$ATTRIBUTENAMES.ORDINAL_I, DbmsIntImplementation.getValueBuffer(ordinal));
                    recordAttributeTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
                }
                // Index attributes are written only when the record type's space is HASHEDREC,
                // judged from the settings found by its file and space ID.
                if (((StorageSpaceSettings) ((Map) storageSpaceMap.get(recordType.getFileName())).get(new Integer(recordType.getStorageSpaceID()))).getTypeName().equalsIgnoreCase("HASHEDREC")) {
                    // index ordinals continue after the record attribute ordinals
                    for (Iterator attrIter = recordType.getIndexAttributes().iterator(); attrIter.hasNext();) {
                        NameIdentifier attributeName = (NameIdentifier) attrIter.next();
                        valueBufferMap.clear();
                        ordinal += 10;
                        valueBufferMap.clear();
                        valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, relvarName);
                        valueBufferMap.put(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I, attributeName.getValueBuffer());
                        valueBufferMap.put(NAMES$ATTRIBUTENAMES.ORDINAL_I, DbmsIntImplementation.getValueBuffer(ordinal));
                        valueBufferMap.put(NAMES$ATTRIBUTENAMES.RECORDTYPENAME_I, recordTypeName);
                        indexAttributeTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
                    }
                }
            }
            if (progressBar != null)
                progressBar.getModel().setValue(progressBar.getModel().getValue() + 1);
        }
        // The three status relvars, TABLE_DEE and TABLE_DUM are registered after the base relvars
        // and advance no progress step.
        registerUnstoredRelvar(CurrentDateRelvar.getCurrentDateRelvar(), transaction);
        registerUnstoredRelvar(CurrentUserRelvar.getCurrentUserRelvar(), transaction);
        registerUnstoredRelvar(LuwDateTimeRelvar.getLuwDateTimeRelvar(), transaction);
        registerUnstoredRelvar(NullaryRelvar.TABLE_DEE, transaction);
        registerUnstoredRelvar(NullaryRelvar.TABLE_DUM, transaction);
        // System-defined virtual relvars
        for (Iterator iter = new SystemDefinedVirtualRelvarsProperties().entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            ValueBuffer relvarName = DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException((String) entry.getKey(), null);
            StoredRelvar virtualRelvarTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("VIRTUALRELVAR", null)), null);
            Map valueBufferMap = new HashMap();
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, relvarName);
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I, DbmsStringImplementation.getValueBuffer((String) entry.getValue()));
            virtualRelvarTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            valueBufferMap.clear();
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, relvarName);
            ((StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("SYSTEMDEFINEDRELVAR", null)), null)).insert(new TupleBuffer(valueBufferMap, 0), transaction);
            // The engine must already resolve the virtual relvar to a LiteralExpression. The names
            // it references are collected into a set, so each referenced relvar is recorded once.
            Set referencedRelvarNames = new HashSet();
            ((LiteralExpression) ServerEngine.getRelvar(NameIdentifier.get(relvarName), transaction)).getExpression().collectRelVarNames(referencedRelvarNames);
            StoredRelvar virtualRelvarReferencesTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("VIRTUALRELVARREFERENCES", null)), null);
            // RELVARNAME stays in the map and REFERENCEDRELVARNAME is overwritten for each
            // reference.
            for (Iterator refIter = referencedRelvarNames.iterator(); refIter.hasNext();) {
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.REFERENCEDRELVARNAME_I, (ValueBuffer) refIter.next());
                virtualRelvarReferencesTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            }
        }
        // Tuple constraints
        StoredRelvar tupleConstraintTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("TUPLECONSTRAINT", null)), null);
        StoredRelvar systemDefinedConstraintTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("SYSTEMDEFINEDCONSTRAINT", null)), null);
        StoredRelvar constraintMessageTextTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("CONSTRAINTMESSAGETEXT", null)), null);
        // Tuple constraints are keyed by Long error code; each yields TUPLECONSTRAINT,
        // SYSTEMDEFINEDCONSTRAINT and CONSTRAINTMESSAGETEXT tuples. The last two tables are
        // fetched once here and also serve the database and assignment constraints below.
        for (Iterator iter = tupleConstraints.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            ConstraintDescriptor constraint = (ConstraintDescriptor) entry.getValue();
            Map valueBufferMap = new HashMap();
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, constraint.getRelvarName().getValueBuffer());
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I, DbmsStringImplementation.getValueBuffer(constraint.getConstraintExpressionText()));
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.ERRORCODE_I, DbmsLongImplementation.getValueBuffer((Long) entry.getKey()));
            tupleConstraintTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            valueBufferMap.clear();
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.ERRORCODE_I, DbmsLongImplementation.getValueBuffer((Long) entry.getKey()));
            systemDefinedConstraintTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            valueBufferMap.clear();
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.ERRORCODE_I, DbmsLongImplementation.getValueBuffer((Long) entry.getKey()));
            NamedTypedDescriptor messageTextDescriptor = ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.CONSTRAINTMESSAGETEXT_I, null);
            // Message text is converted by the CONSTRAINTMESSAGETEXT attribute's type, using the
            // heading from its descriptor.
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.CONSTRAINTMESSAGETEXT_I, messageTextDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException(constraint.getConstraintMessageText(), messageTextDescriptor.getHeading()));
            constraintMessageTextTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            if (progressBar != null)
                progressBar.getModel().setValue(progressBar.getModel().getValue() + 1);
        }
        // Database constraints
        StoredRelvar dbConstraintCheckTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("DATABASECONSTRAINTCHECK", null)), null);
        // For each database constraint, a SYSTEMDEFINEDCONSTRAINT tuple is inserted while the map
        // holds only the error code. Expression and label are then added to the same map for the
        // DATABASECONSTRAINT tuple.
        for (Iterator iter = dbConstraints.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            long errorCode = ((Long) entry.getKey()).longValue();
            Map valueBufferMap = new HashMap();
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.ERRORCODE_I, DbmsLongImplementation.getValueBuffer(errorCode));
            systemDefinedConstraintTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            StoredRelvar dbConstraintTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("DATABASECONSTRAINT", null)), null);
            String constraintExpressionText = ((ConstraintDefinition) entry.getValue()).getConstraintExpressionText();
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I, DbmsStringImplementation.getValueBuffer(constraintExpressionText));
            NamedTypedDescriptor labelDescriptor = ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.CONSTRAINTLABEL_I, null);
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.CONSTRAINTLABEL_I, labelDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException(((ConstraintDefinition) entry.getValue()).getConstraintLabel(), labelDescriptor.getHeading()));
            dbConstraintTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            // The expression info tells which relvars and operations the constraint must be checked for
            LinkedList arguments = new LinkedList();
            arguments.addLast(DbmsStringImplementation.getValueBuffer(constraintExpressionText));
            // The expression-info operator takes the constraint text as its one argument. Only the
            // first tuple of its result is read, and that tuple's nested relations list the checks
            // and the referenced relvars.
            MyReadOnlySet expressionInfo = ((RelationBuffer) __EXPRESSIONINFO_STRING.getInstance().executeWithContext(arguments, null)).getTupleBufferSet();
            // Each nested check yields a DATABASECONSTRAINTCHECK tuple of error code, relvar name
            // and operation type.
            for (Iterator checkIter = ((RelationBuffer) ((TupleBuffer) expressionInfo.iterator().next()).valueBuffer(NAMES$VARIOUSNAMES._DBCCHECKS)).getTupleBufferSet().iterator(); checkIter.hasNext();) {
                TupleBuffer check = (TupleBuffer) checkIter.next();
                valueBufferMap.clear();
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.ERRORCODE_I, DbmsLongImplementation.getValueBuffer(errorCode));
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, check.valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I));
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.OPERATIONTYPE_I, check.valueBuffer(NAMES$ATTRIBUTENAMES.OPERATIONTYPE_I));
                dbConstraintCheckTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            }
            StoredRelvar constraintInvolvesRelvarTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("CONSTRAINTINVOLVESRELVAR", null)), transaction);
            // Each referenced relvar yields a CONSTRAINTINVOLVESRELVAR tuple paired with the error
            // code.
            for (Iterator refIter = ((RelationBuffer) ((TupleBuffer) expressionInfo.iterator().next()).valueBuffer(NAMES$VARIOUSNAMES._REFERENCEDRELVARS)).getTupleBufferSet().iterator(); refIter.hasNext();) {
                TupleBuffer reference = (TupleBuffer) refIter.next();
                valueBufferMap.clear();
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.ERRORCODE_I, DbmsLongImplementation.getValueBuffer(errorCode));
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, reference.valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I));
                constraintInvolvesRelvarTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            }
            valueBufferMap.clear();
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.ERRORCODE_I, DbmsLongImplementation.getValueBuffer((Long) entry.getKey()));
            NamedTypedDescriptor messageTextDescriptor = ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.CONSTRAINTMESSAGETEXT_I, null);
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.CONSTRAINTMESSAGETEXT_I, messageTextDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException(((ConstraintDefinition) entry.getValue()).getConstraintMessageText(), messageTextDescriptor.getHeading()));
            constraintMessageTextTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            if (progressBar != null)
                progressBar.getModel().setValue(progressBar.getModel().getValue() + 1);
        }
        // Assignment constraints
        StoredRelvar assignmentConstraintTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("ASSIGNMENTCONSTRAINT", null)), null);
        StoredRelvar constraintInvolvesRelvarTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("CONSTRAINTINVOLVESRELVAR", null)), null);
        StoredRelvar assignmentConstraintCheckTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("ASSIGNMENTCONSTRAINTCHECK", null)), null);
        // For each assignment constraint this writes ASSIGNMENTCONSTRAINT and
        // SYSTEMDEFINEDCONSTRAINT tuples, the involved relvars, the message text and one
        // ASSIGNMENTCONSTRAINTCHECK tuple per relvar and change kind.
        for (Iterator iter = assignmentConstraints.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            ConstraintDefinition2 constraint = (ConstraintDefinition2) entry.getValue();
            Map valueBufferMap = new HashMap();
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I, DbmsStringImplementation.getValueBuffer(constraint.getConstraintExpressionText()));
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.ERRORCODE_I, DbmsLongImplementation.getValueBuffer((Long) entry.getKey()));
            NamedTypedDescriptor labelDescriptor = ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.CONSTRAINTLABEL_I, null);
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.CONSTRAINTLABEL_I, labelDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException(constraint.getConstraintLabel(), labelDescriptor.getHeading()));
            assignmentConstraintTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            valueBufferMap.clear();
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.ERRORCODE_I, DbmsLongImplementation.getValueBuffer((Long) entry.getKey()));
            systemDefinedConstraintTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            // The text is parsed in a top-level context. prepareRelVars fills boundRelvars with
            // Relvar keys whose names are subtracted from the referenced names below.
            BaseExpression constraintExpression = BaseExpression.fromText(constraint.getConstraintExpressionText(), null, new ContextChain(null, RelvarNameRegistry.forContext(null)), null, false, transaction, true);
            HashMap boundRelvars = new HashMap();
            constraintExpression.prepareRelVars(boundRelvars);
            // The expression info is computed as for the database constraints above.
            LinkedList infoArguments = new LinkedList();
            infoArguments.addLast(DbmsStringImplementation.getValueBuffer(constraint.getConstraintExpressionText()));
            // Unlike the database constraints, the info is evaluated with the transaction, and its
            // nested attribute is addressed by the literal name REFERENCEDRELVARS.
            MyReadOnlySet referencedRelvars = ((RelationBuffer) ((TupleBuffer) ((RelationBuffer) __EXPRESSIONINFO_STRING.getInstance().executeWithContext(infoArguments, transaction)).getTupleBufferSet().iterator().next()).valueBuffer(NameIdentifier.get("REFERENCEDRELVARS"))).getTupleBufferSet();
            // A set of value buffers, so duplicates collapse and removal relies on buffer
            // equality. If the expression info lists R and S and prepareRelVars bound S, only R is
            // recorded.
            HashSet involvedRelvarNames = new HashSet();
            for (Iterator refIter = referencedRelvars.iterator(); refIter.hasNext();) {
                involvedRelvarNames.add(((TupleBuffer) refIter.next()).valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I));
            }
            for (Iterator boundIter = boundRelvars.keySet().iterator(); boundIter.hasNext();) {
                involvedRelvarNames.remove(((Relvar) boundIter.next()).getNameIdentifier().getValueBuffer());
            }
            // A separate map limits these tuples to error code and relvar name.
            Map involvesValueBufferMap = new HashMap();
            involvesValueBufferMap.put(NAMES$ATTRIBUTENAMES.ERRORCODE_I, DbmsLongImplementation.getValueBuffer((Long) entry.getKey()));
            for (Iterator nameIter = involvedRelvarNames.iterator(); nameIter.hasNext();) {
                involvesValueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, (ValueBuffer) nameIter.next());
                constraintInvolvesRelvarTable.insert(new TupleBuffer(involvesValueBufferMap, 0), transaction);
            }
            valueBufferMap.clear();
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.ERRORCODE_I, DbmsLongImplementation.getValueBuffer((Long) entry.getKey()));
            // The message is stored as a plain string buffer here rather than converted through
            // the attribute's type.
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.CONSTRAINTMESSAGETEXT_I, DbmsStringImplementation.getValueBuffer(constraint.getConstraintMessageText()));
            constraintMessageTextTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            valueBufferMap.clear();
            valueBufferMap.put(NAMES$ATTRIBUTENAMES.ERRORCODE_I, DbmsLongImplementation.getValueBuffer((Long) entry.getKey()));
            // Bindings map a relvar name to a set of ChangeKind values, so a binding of R to two
            // kinds yields two ASSIGNMENTCONSTRAINTCHECK tuples.
            for (Iterator checkIter = constraint.getBindings().entrySet().iterator(); checkIter.hasNext();) {
                Map.Entry checkEntry = (Map.Entry) checkIter.next();
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I, (ValueBuffer) checkEntry.getKey());
                for (Iterator operationIter = ((Set) checkEntry.getValue()).iterator(); operationIter.hasNext();) {
                    valueBufferMap.put(NAMES$ATTRIBUTENAMES.OPERATIONTYPE_I, ((ChangeKind) operationIter.next()).getValueBuffer());
                    assignmentConstraintCheckTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
                }
            }
            if (progressBar != null)
                progressBar.getModel().setValue(progressBar.getModel().getValue() + 1);
        }
        // Triggered data actions are written last and advance no progress step.
        for (Iterator iter = new TriggeredActionMap().values().iterator(); iter.hasNext();) {
            SystemCatalogInstaller.addTriggeredDataAction((ConstraintSpec) iter.next(), transaction);
        }
    }

    // Estimated bytes per unit of maximum length for the variable-length type implementations.
    static int getVarLengthEstimate(Class typeImplementation) {
        // The class is compared by identity, so a subclass of these implementations falls through
        // to the default.
        if (typeImplementation == DbmsStringImplementation.class) {
            return 2;
        }
        if (typeImplementation == DbmsNameImplementation.class || typeImplementation == DbmsFilenameImplementation.class) {
            return 1;
        }
        // Any other variable-length class is logged at INFO and counted as one byte per unit, so
        // sizing can continue.
        Logger.getLogger(SysGen_SW.class.getName()).log(Level.INFO, new StringBuilder().append("Unexpected varlength typeimp class ").append(typeImplementation.getName()).append(" encountered.").toString());
        return 1;
    }

    /**
     * Reports a failed generation: a formatted message on standard output naming the log file,
     * then the full stack trace in that file. If the file cannot be opened, the open failure and
     * then the original trace go to standard error instead.
     */
    @SneakyThrows
    static void logGenerationFailure(Throwable thrown) {
        System.out.println(MyMessageFormat.format(Messages.getString("SysGen.GenerationProblem"), new String[] { thrown.getMessage(), LOG_FILE_NAME }));
        try (PrintStream genLog = new PrintStream(new BufferedOutputStream(new FileOutputStream(LOG_FILE_NAME)))) {
            thrown.printStackTrace(genLog);
        } catch (FileNotFoundException e) {
            System.err.println(MyMessageFormat.format(Messages.getString("SysGen.GenerationLogFileProblem"), new String[] { e.getMessage(), LOG_FILE_NAME }));
            e.printStackTrace(System.err);
            System.err.println(Messages.getString("SysGen.OriginalProblem"));
            thrown.printStackTrace(System.err);
        }
    }

    @SneakyThrows
    static String writeOperatorProperties(String installPath) {
        Properties operatorProperties = new Properties();
        String pathName = installPath + File.separatorChar + OperatorImplementationsManager.class.getName() + ".properties";
        // If the properties file already exists then read it first because it
        // might already contain some installation-specific property values:
        File propertyFile = new File(pathName);
        if (propertyFile.exists()) {
            // The counter starts at −1 and is pre-incremented, so the first candidate is ".bak"
            // and later ones ".bak1", ".bak2". With ".bak" and ".bak1" taken, the backup becomes
            // ".bak2".
            int backupNo = -1;
            File backupFile;
            do
                backupFile = new File(pathName + ".bak" + (++backupNo > 0 ? Integer.toString(backupNo) : ""));
            while (backupFile.exists());
            // When the rename fails, nothing is written and the existing file stays as it was.
            if (!propertyFile.renameTo(backupFile))
                throw new IOException(MyMessageFormat.format(Messages.getString("SysGen_SW.RenameFailed"), new String[] { backupFile.getAbsolutePath() }));
            else {
                // Values are read from the backup, which now holds the old content.
                try (FileInputStream inputStream = new FileInputStream(backupFile)) {
                    operatorProperties.load(inputStream);
                }
            }
        }
        operatorProperties.setProperty("OPERATORIMPLEMENTATIONSSEARCHPATH", ServerSideOperatorImplementationsManager.class.getPackage().getName());
        try (FileOutputStream outputStream = new FileOutputStream(propertyFile)) {
            operatorProperties.store(outputStream, "");
        }
        return propertyFile.getAbsolutePath();
    }

    /**
     * Same backup-and-reload steps as writeOperatorProperties, for the type manager's properties
     * file. No value is set, so the new file repeats the old values or, when no file existed,
     * holds no properties. Returns the absolute path.
     */
    @SneakyThrows
    static String writeTypeProperties(String installPath) {
        Properties typeProperties = new Properties();
        String pathName = installPath + File.separatorChar + TypeImplementationsManager.class.getName() + ".properties";
        // If the properties file already exists then read it first because it
        // might already contain some installation-specific property values:
        File propertyFile = new File(pathName);
        if (propertyFile.exists()) {
            int backupNo = -1;
            File backupFile;
            do
                backupFile = new File(pathName + ".bak" + (++backupNo > 0 ? Integer.toString(backupNo) : ""));
            while (backupFile.exists());
            if (!propertyFile.renameTo(backupFile))
                throw new IOException(MyMessageFormat.format(Messages.getString("SysGen_SW.RenameFailed"), new String[] { backupFile.getAbsolutePath() }));
            else {
                try (FileInputStream inputStream = new FileInputStream(backupFile)) {
                    typeProperties.load(inputStream);
                }
            }
        }
        try (FileOutputStream outputStream = new FileOutputStream(propertyFile)) {
            typeProperties.store(outputStream, "");
        }
        return propertyFile.getAbsolutePath();
    }

    /**
     * Writes the engine properties file, named by MyProperties.getPropertiesBaseName for
     * ServerEngineProperties, with the five directory settings of the new repository. Earlier
     * values survive through the same backup and reload as in the other properties writers, except
     * CATALOG and the five directory keys, which are removed or overwritten.
     */
    @SneakyThrows
    static String writeDatabaseProperties(String installPath, String databaseFileDirectory, String logFileDirectory, String journalDirectory, String resourcesDirectory, String backupsDirectory) {
        Properties databaseProperties = new Properties();
        String propertiesName = MyProperties.getPropertiesBaseName(ServerEngineProperties.class);
        String pathName = installPath + File.separatorChar + propertiesName;
        File propertyFile = new File(pathName);
        if (propertyFile.exists()) {
            int backupNo = -1;
            File backupFile;
            do
                backupFile = new File(pathName + ".bak" + (++backupNo > 0 ? Integer.toString(backupNo) : ""));
            while (backupFile.exists());
            if (!propertyFile.renameTo(backupFile))
                throw new IOException(MyMessageFormat.format(Messages.getString("SysGen_SW.RenameFailed"), new String[] { backupFile.getAbsolutePath() }));
            else {
                try (FileInputStream inputStream = new FileInputStream(backupFile)) {
                    databaseProperties.load(inputStream);
                    // Dropping CATALOG keeps that setting from the previous file out of the new
                    // one.
                    databaseProperties.remove("CATALOG");
                }
            }
        }
        databaseProperties.setProperty(ServerEngineProperties.fileDirectoryKey, databaseFileDirectory);
        databaseProperties.setProperty(ServerEngineProperties.logsDirectoryKey, logFileDirectory);
        databaseProperties.setProperty(ServerEngineProperties.journalsDirectoryKey, journalDirectory);
        databaseProperties.setProperty(ServerEngineProperties.resourcesDirectoryKey, resourcesDirectory);
        databaseProperties.setProperty(ServerEngineProperties.backupDirectoryKey, backupsDirectory);
        try (FileOutputStream outputStream = new FileOutputStream(propertyFile)) {
            databaseProperties.store(outputStream, "");
        }
        return propertyFile.getAbsolutePath();
    }

    /**
     * Registers the built-in clients and users through its own NoOpDdlLogger. Four client IDs get
     * trust authentication and three user IDs get user rows. Certificates read from class
     * resources then add CLIENTCERTIFICATE rows for the four clients and USERCERTIFICATE rows for
     * the three users, each when its resource loads. The finally block commits whatever was
     * inserted, also after the early return.
     */
    @SneakyThrows
    static void populateSystemDefinedClientsUsers() {
        NoOpDdlLogger transaction = new NoOpDdlLogger("SysGen");
        StoredRelvar systemDefinedClientTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get("SYSTEMDEFINEDCLIENT"), null);
        StoredRelvar systemDefinedUserTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get("SYSTEMDEFINEDUSER"), null);
        StoredRelvar clientCertificateTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get("CLIENTCERTIFICATE"), null);
        StoredRelvar userCertificateTable = (StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get("USERCERTIFICATE"), null);
        Map valueBufferMap = new HashMap();
        // The map is reused; each put replaces CLIENTID and TRUSTAUTHENTICATION, so the four
        // inserts differ only in the client ID.
        valueBufferMap.put(NAMES$ATTRIBUTENAMES.CLIENTID_I, DbmsNameImplementation.getValueBufferWithoutException("SERVERENGINE"));
        valueBufferMap.put(NAMES$ATTRIBUTENAMES.TRUSTAUTHENTICATION_I, DbmsBooleanImplementation.trueValue);
        systemDefinedClientTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
        valueBufferMap.put(NAMES$ATTRIBUTENAMES.CLIENTID_I, DbmsNameImplementation.getValueBufferWithoutException("CLIENTSIDETYPEIMPLEMENTATIONSMANAGER"));
        valueBufferMap.put(NAMES$ATTRIBUTENAMES.TRUSTAUTHENTICATION_I, DbmsBooleanImplementation.trueValue);
        systemDefinedClientTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
        valueBufferMap.put(NAMES$ATTRIBUTENAMES.CLIENTID_I, DbmsNameImplementation.getValueBufferWithoutException("CLIENTSIDEOPERATORIMPLEMENTATIONSMANAGER"));
        valueBufferMap.put(NAMES$ATTRIBUTENAMES.TRUSTAUTHENTICATION_I, DbmsBooleanImplementation.trueValue);
        systemDefinedClientTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
        valueBufferMap.put(NAMES$ATTRIBUTENAMES.CLIENTID_I, DbmsNameImplementation.getValueBufferWithoutException("SIRAPRISEWEBCLIENT"));
        valueBufferMap.put(NAMES$ATTRIBUTENAMES.TRUSTAUTHENTICATION_I, DbmsBooleanImplementation.trueValue);
        systemDefinedClientTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
        Map userValueBufferMap = new HashMap();
        // User IDs are parsed through the USERID attribute's type, whereas client IDs are built
        // directly as name buffers.
        NamedTypedDescriptor attributeDescriptor = ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.USERID_I, null);
        userValueBufferMap.put(NAMES$ATTRIBUTENAMES.USERID_I, attributeDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException("SERVERENGINE", attributeDescriptor.getHeading()));
        systemDefinedUserTable.insert(new TupleBuffer(userValueBufferMap, 0), transaction);
        userValueBufferMap.put(NAMES$ATTRIBUTENAMES.USERID_I, attributeDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException("CLIENTSIDETYPEIMPLEMENTATIONSMANAGER", attributeDescriptor.getHeading()));
        systemDefinedUserTable.insert(new TupleBuffer(userValueBufferMap, 0), transaction);
        userValueBufferMap.put(NAMES$ATTRIBUTENAMES.USERID_I, attributeDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException("CLIENTSIDEOPERATORIMPLEMENTATIONSMANAGER", attributeDescriptor.getHeading()));
        systemDefinedUserTable.insert(new TupleBuffer(userValueBufferMap, 0), transaction);
        try {
            // A CertificateException from getInstance or from any generateCertificate call reaches
            // the outer catch, which skips the remaining certificates. The inner catches cover
            // only IOException and NotFoundException, which skip just one certificate.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            // The engine's certificate resource is named after ServerEngine's fully qualified
            // class name plus ".crt" and looked up through that class.
            try (InputStream certificateStream = MyResource.getResourceInputStream(ServerEngine.class, ServerEngine.class.getName() + SysGen_SW.CERTIFICATE_SUFFIX)) {
                X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(certificateStream);
                // TRUSTAUTHENTICATION is removed here so the certificate tuples hold client ID,
                // algorithm and certificate.
                valueBufferMap.remove(NAMES$ATTRIBUTENAMES.TRUSTAUTHENTICATION_I);
                CertificateRecord certificateRecord = RegisterClientX509Certificate.createRecord(x509Certificate);
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.CLIENTID_I, DbmsNameImplementation.getValueBufferWithoutException("SERVERENGINE"));
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.ALGORITHM_I, DbmsNameImplementation.getValueBufferWithoutException(certificateRecord.getAlgorithm()));
                // The encoded certificate text passes through BracketParser.unMetaWithoutException
                // before it becomes a bits value; the same conversion feeds the matching user row.
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.CERTIFICATE_I, DbmsBitsImplementation.getValueBuffer(BracketParser.unMetaWithoutException(certificateRecord.getEncodedCertificate())));
                clientCertificateTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
                userValueBufferMap.put(NAMES$ATTRIBUTENAMES.USERID_I, attributeDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException("SERVERENGINE", attributeDescriptor.getHeading()));
                userValueBufferMap.put(NAMES$ATTRIBUTENAMES.ALGORITHM_I, DbmsNameImplementation.getValueBufferWithoutException(certificateRecord.getAlgorithm()));
                userValueBufferMap.put(NAMES$ATTRIBUTENAMES.CERTIFICATE_I, DbmsBitsImplementation.getValueBuffer(BracketParser.unMetaWithoutException(certificateRecord.getEncodedCertificate())));
                userCertificateTable.insert(new TupleBuffer(userValueBufferMap, 0), transaction);
            } catch (IOException | NotFoundException e) {
                e.printStackTrace(System.err);
            }
            // Client resource names are this class's package name, a dot, the client class's
            // simple name and ".crt".
            try (InputStream certificateStream = MyResource.getResourceInputStream(SysGen_SW.class, SysGen_SW.class.getPackage().getName() + '.' + ClientSideTypeImplementationsManager.class.getSimpleName() + SysGen_SW.CERTIFICATE_SUFFIX)) {
                CertificateRecord certificateRecord = RegisterClientX509Certificate.createRecord((X509Certificate) certificateFactory.generateCertificate(certificateStream));
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.CLIENTID_I, DbmsNameImplementation.getValueBufferWithoutException("CLIENTSIDETYPEIMPLEMENTATIONSMANAGER"));
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.ALGORITHM_I, DbmsNameImplementation.getValueBufferWithoutException(certificateRecord.getAlgorithm()));
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.CERTIFICATE_I, DbmsBitsImplementation.getValueBuffer(BracketParser.unMetaWithoutException(certificateRecord.getEncodedCertificate())));
                clientCertificateTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
                userValueBufferMap.put(NAMES$ATTRIBUTENAMES.USERID_I, attributeDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException("CLIENTSIDETYPEIMPLEMENTATIONSMANAGER", attributeDescriptor.getHeading()));
                userValueBufferMap.put(NAMES$ATTRIBUTENAMES.ALGORITHM_I, DbmsNameImplementation.getValueBufferWithoutException(certificateRecord.getAlgorithm()));
                userValueBufferMap.put(NAMES$ATTRIBUTENAMES.CERTIFICATE_I, DbmsBitsImplementation.getValueBuffer(BracketParser.unMetaWithoutException(certificateRecord.getEncodedCertificate())));
                userCertificateTable.insert(new TupleBuffer(userValueBufferMap, 0), transaction);
            } catch (IOException | NotFoundException e) {
                e.printStackTrace(System.err);
            }
            try (InputStream certificateStream = MyResource.getResourceInputStream(SysGen_SW.class, SysGen_SW.class.getPackage().getName() + '.' + ClientSideOperatorImplementationsManager.class.getSimpleName() + SysGen_SW.CERTIFICATE_SUFFIX)) {
                CertificateRecord certificateRecord = RegisterClientX509Certificate.createRecord((X509Certificate) certificateFactory.generateCertificate(certificateStream));
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.CLIENTID_I, DbmsNameImplementation.getValueBufferWithoutException("CLIENTSIDEOPERATORIMPLEMENTATIONSMANAGER"));
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.ALGORITHM_I, DbmsNameImplementation.getValueBufferWithoutException(certificateRecord.getAlgorithm()));
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.CERTIFICATE_I, DbmsBitsImplementation.getValueBuffer(BracketParser.unMetaWithoutException(certificateRecord.getEncodedCertificate())));
                clientCertificateTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
                userValueBufferMap.put(NAMES$ATTRIBUTENAMES.USERID_I, attributeDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException("CLIENTSIDEOPERATORIMPLEMENTATIONSMANAGER", attributeDescriptor.getHeading()));
                userValueBufferMap.put(NAMES$ATTRIBUTENAMES.ALGORITHM_I, DbmsNameImplementation.getValueBufferWithoutException(certificateRecord.getAlgorithm()));
                userValueBufferMap.put(NAMES$ATTRIBUTENAMES.CERTIFICATE_I, DbmsBitsImplementation.getValueBuffer(BracketParser.unMetaWithoutException(certificateRecord.getEncodedCertificate())));
                userCertificateTable.insert(new TupleBuffer(userValueBufferMap, 0), transaction);
            } catch (IOException | NotFoundException e) {
                e.printStackTrace(System.err);
            }
            // The web client gets only a client certificate, since it has no user row.
            try (InputStream certificateStream = MyResource.getResourceInputStream(SysGen_SW.class, SysGen_SW.class.getPackage().getName() + '.' + LorvaFenWebClient.class.getSimpleName() + SysGen_SW.CERTIFICATE_SUFFIX)) {
                CertificateRecord certificateRecord = RegisterClientX509Certificate.createRecord((X509Certificate) certificateFactory.generateCertificate(certificateStream));
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.CLIENTID_I, DbmsNameImplementation.getValueBufferWithoutException("SIRAPRISEWEBCLIENT"));
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.ALGORITHM_I, DbmsNameImplementation.getValueBufferWithoutException(certificateRecord.getAlgorithm()));
                valueBufferMap.put(NAMES$ATTRIBUTENAMES.CERTIFICATE_I, DbmsBitsImplementation.getValueBuffer(BracketParser.unMetaWithoutException(certificateRecord.getEncodedCertificate())));
                clientCertificateTable.insert(new TupleBuffer(valueBufferMap, 0), transaction);
            } catch (IOException | NotFoundException e) {
                e.printStackTrace(System.err);
            }
        } catch (CertificateException e) {
            System.err.println(e.getClass().getName() + " - " + e.getMessage());
            System.err.println(Messages.getString("SysGen.SystemDefinedUsersClientsNotRegistered1"));
            System.err.println(Messages.getString("SysGen.SystemDefinedUsersClientsNotRegistered2"));
            return;
        } finally {
            // Commits even when the CertificateException path returns, so rows inserted before the
            // failure stay.
            transaction.commit((JProgressBar) null);
        }
    }

    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        // A failure to switch to the platform look and feel is ignored and the default stays.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
            // keep the default look and feel
        }
        // The window is built and shown on the event dispatch thread.
        EventQueue.invokeLater(new SetupWindowLauncher(args));
    }

    /**
     * Create the application.
     */
    public SysGen_SW(MyCommandLineParameters myCommandLineParameters) {
        // Parameters are stored before initialize() builds the components; the text area then
        // shows the install path from the command line.
        commandLineParameters = myCommandLineParameters;
        initialize();
        installationTextArea.append(MyMessageFormat.format(Messages.getString("SysGen_SW.sygenInstallPath"), new String[] { myCommandLineParameters.getProperty(SysGen_SW.INSTALL_PATH_KEY) }));
    }

    /**
     * Initialize the contents of the frame.
     */
    private void initialize() {
        // All components are created first because later calls cross-reference them, such as
        // setLabelFor and the two group layouts.
        frame = new JFrame();
        pathNameLabel = new JLabel();
        dataDirectoryValue = new JLabel();
        chooseDirectoryButton = new JButton();
        sizeEstimatesPanel = new JPanel();
        filesCountLabel = new JLabel();
        filesCountSpinner = new JSpinner();
        storageSpacesLabel = new JLabel();
        storageSpacesSpinner = new JSpinner();
        virtualRelvarCountSpinner = new JSpinner();
        virtualRelvarCountLabel = new JLabel();
        baseRelvarCountSpinner = new JSpinner();
        baseRelvarCountLabel = new JLabel();
        attributesLabel = new JLabel();
        attributesSpinner = new JSpinner();
        javaDataTypesLabel = new JLabel();
        javaDataTypesSpinner = new JSpinner();
        nonJavaDataTypesLabel = new JLabel();
        nonJavaDataTypesSpinner = new JSpinner();
        clientsCountLabel = new JLabel();
        clientsCountSpinner = new JSpinner();
        usersCountLabel = new JLabel();
        usersCountSpinner = new JSpinner();
        sizeEstimatesPanelLabel = new JLabel();
        installButton = new JButton();
        cancelButton = new JButton();
        installationScrollPane = new JScrollPane();
        installationTextArea = new JTextArea();
        statusMessageLabel = new JLabel();
        progressBar = new JProgressBar();
        // Closing the window ends the JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setTitle(Messages.getString("SysGen.Title"));
        // The frame first takes the usable screen area; frame.pack() at the end resizes it to the
        // layout's preferred size.
        frame.setSize(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getSize());
        // DataDirectoryLabel
        pathNameLabel.setLabelFor(dataDirectoryValue);
        pathNameLabel.setText(Messages.getString("SysGen.PathName"));
        pathNameLabel.setName("jDataDirectoryLabel");
        String serverInstallPath = getClass().getPackage().getImplementationTitle();
        if (serverInstallPath == null) {
            serverInstallPath = "SIRA_PRISE";
        }
        // The default repository is a fixed subdirectory path under the user's home directory,
        // falling back to user.dir and then to an empty prefix.
        dataDirectoryValue.setText(new StringBuilder().append(System.getProperty("user.home", System.getProperty("user.dir", ""))).append(File.separatorChar).append("SIRA_PRISE").append(File.separatorChar).append("server").toString());
        dataDirectoryValue.setName("jDataDirectoryValue");
        // OtherDirectoryButton
        chooseDirectoryButton.setText(Messages.getString("SysGen.OtherDirectoryButtonLabel"));
        chooseDirectoryButton.setName("jchooseDataDirectoryButton");
        chooseDirectoryButton.addActionListener(new SetupWindowActionListener(this));
        // DatabaseEstimateParametersPanel
        SysGen_SWProperties configProperties = SysGen_SWProperties.getInstance();
        sizeEstimatesPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        sizeEstimatesPanel.setName("jsizeEstimatesPanel");
        filesCountLabel.setLabelFor(filesCountSpinner);
        filesCountLabel.setText(Messages.getString("SysGen.Files"));
        filesCountLabel.setName("jFilesCountLabel");
        // FilesCountSpinner
        filesCountSpinner.setName("jFilesCountSpinner");
        // Default and minimum come from SysGen_SWProperties and are each floored at 1; there is no
        // maximum and the step is 1. A non-numeric property value throws NumberFormatException
        // while the window is built.
        filesCountSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(Math.max(1, Integer.parseInt(configProperties.getProperty(SysGen_SWProperties.defaultFilesCount, SysGen_SWProperties.defaultFilesCountValue)))), Integer.valueOf(Math.max(1, Integer.parseInt(configProperties.getProperty(SysGen_SWProperties.minFilesCount, SysGen_SWProperties.minFilesCountValue)))), null, Integer.valueOf(1)));
        filesCountSpinner.addFocusListener(new SetupWindowFocusAdapter(this));
        // StorageSpacesPerDBMSFileRatioLabel
        storageSpacesLabel.setLabelFor(storageSpacesSpinner);
        storageSpacesLabel.setText(Messages.getString("SysGen.DataSpaces"));
        storageSpacesLabel.setName("jStorageSpacesPerDbmsFileRatioLabel");
        // StorageSpacesPerDBMSFileRatioSpinner
        storageSpacesSpinner.setName("jStorageSpacesPerDbmsFileRatioSpinner");
        // The minimum defaults to 5 and is not floored; the maximum defaults to 255 and is floored
        // at 1. SpinnerNumberModel rejects a default outside these bounds with
        // IllegalArgumentException.
        storageSpacesSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(Math.max(1, Integer.parseInt(configProperties.getProperty(SysGen_SWProperties.defaultStorageSpacesPerDbmsFileCount, SysGen_SWProperties.defaultStorageSpacesPerDbmsFileCountValue)))), Integer.valueOf(configProperties.getProperty(SysGen_SWProperties.minStorageSpacesPerDbmsFile, "5")), Integer.valueOf(Math.max(1, Integer.parseInt(configProperties.getProperty(SysGen_SWProperties.maxStorageSpacesPerDbmsFile, "255")))), Integer.valueOf(1)));
        storageSpacesSpinner.addFocusListener(new SetupFieldFocusAdapter(this));
        baseRelvarCountLabel.setLabelFor(baseRelvarCountSpinner);
        baseRelvarCountLabel.setText(Messages.getString("SysGen.Relvars"));
        baseRelvarCountLabel.setName("jBaseRelvarCountLabel");
        // BaseRelvarCountSpinner
        int minimumBaseRelvarCount = Math.max(10, Integer.parseInt(configProperties.getProperty(SysGen_SWProperties.minBaseRelvarCount, SysGen_SWProperties.minBaseRelvarCountValue)));
        int defaultBaseRelvarCount = Math.max(minimumBaseRelvarCount, Integer.parseInt(configProperties.getProperty(SysGen_SWProperties.defaultBaseRelvarCount, SysGen_SWProperties.defaultBaseRelvarCountValue)));
        baseRelvarCountSpinner.setName("jBaseRelvarCountSpinner");
        baseRelvarCountSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(defaultBaseRelvarCount), Integer.valueOf(minimumBaseRelvarCount), null, Integer.valueOf(Math.max(defaultBaseRelvarCount / 100, 1))));
        baseRelvarCountSpinner.addFocusListener(new SetupOptionFocusAdapter(this));
        virtualRelvarCountLabel.setLabelFor(virtualRelvarCountSpinner);
        virtualRelvarCountLabel.setText(Messages.getString("SysGen.Views"));
        virtualRelvarCountLabel.setName("jVirtualRelvarCountLabel");
        // VirtualRelvarCountSpinner
        int minimumVirtualRelvarCount = Math.max(25, Integer.parseInt(configProperties.getProperty(SysGen_SWProperties.minVirtualRelvarCount, "75")));
        int defaultVirtualRelvarCount = Math.max(minimumVirtualRelvarCount, Integer.parseInt(configProperties.getProperty(SysGen_SWProperties.defaultVirtualRelvarCount, SysGen_SWProperties.defaultVirtualRelvarCountValue)));
        virtualRelvarCountSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(defaultVirtualRelvarCount), Integer.valueOf(minimumVirtualRelvarCount), null, Integer.valueOf(Math.max(1, defaultVirtualRelvarCount / 100))));
        virtualRelvarCountSpinner.setName("jVirtualRelvarCountSpinner");
        attributesLabel.setLabelFor(attributesSpinner);
        attributesLabel.setText(Messages.getString("SysGen.Attributes"));
        attributesLabel.setName("jAttributesCountLabel");
        // AttributesCountSpinner
        int minimumAttributesCount = Math.max(100, Integer.parseInt(configProperties.getProperty(SysGen_SWProperties.minAttributesCount, "250")));
        int defaultAttributesCount = Math.max(minimumAttributesCount, Integer.parseInt(configProperties.getProperty(SysGen_SWProperties.defaultAttributesCount, SysGen_SWProperties.defaultAttributesCountValue)));
        attributesSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(defaultAttributesCount), Integer.valueOf(minimumAttributesCount), null, Integer.valueOf(Math.max(1, defaultAttributesCount / 100))));
        attributesSpinner.setName("jAttributesCountSpinner");
        javaDataTypesLabel.setLabelFor(javaDataTypesSpinner);
        javaDataTypesLabel.setText(Messages.getString("SysGen.DataTypes"));
        javaDataTypesLabel.setName("jJavaDataTypesLabel");
        // JavaDataTypesSpinner
        int minimumJDTCount = Math.max(1, Integer.parseInt(configProperties.getProperty(SysGen_SWProperties.minJavaDatatypes, SysGen_SWProperties.minJavaDatatypesValue)));
        int defaultJDTCount = Math.max(minimumJDTCount, Integer.parseInt(configProperties.getProperty(SysGen_SWProperties.defaultJavaDatatypesCount, SysGen_SWProperties.defaultJavaDatatypesCountValue)));
        javaDataTypesSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(defaultJDTCount), Integer.valueOf(minimumJDTCount), null, Integer.valueOf(1)));
        javaDataTypesSpinner.setName("jJavaDataTypesSpinner");
        nonJavaDataTypesLabel.setLabelFor(nonJavaDataTypesSpinner);
        nonJavaDataTypesLabel.setText(Messages.getString("SysGen.UDTTypes"));
        nonJavaDataTypesLabel.setName("jNonJavaDataTypesLabel");
        // NonJavaDataTypesSpinner
        int defaultNonJDTCount = Math.max(Math.max(1, Integer.parseInt(configProperties.getProperty(SysGen_SWProperties.minNonJavaDatatypes, "5"))), Integer.parseInt(configProperties.getProperty(SysGen_SWProperties.defaultNonJavaDatatypesCount, SysGen_SWProperties.defaultNonJavaDatatypesCountValue)));
        nonJavaDataTypesSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(defaultNonJDTCount), Integer.valueOf(1), null, Integer.valueOf(1)));
        nonJavaDataTypesSpinner.setName("jNonJavaDataTypesSpinner");
        clientsCountLabel.setName("jClientsCountLabel");
        clientsCountLabel.setLabelFor(clientsCountSpinner);
        clientsCountLabel.setText(Messages.getString("SysGen.CertifiedClients"));
        // ClientsCountSpinner
        int defaultClientsCount = Math.max(1, Integer.parseInt(configProperties.getProperty(SysGen_SWProperties.defaultClientsCount, SysGen_SWProperties.defaultClientsCountValue)));
        clientsCountSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(defaultClientsCount), Integer.valueOf(1), null, Integer.valueOf(1)));
        clientsCountSpinner.setName("jClientsCountSpinner");
        usersCountLabel.setLabelFor(usersCountSpinner);
        usersCountLabel.setText(Messages.getString("SysGen.CertifiedUsers"));
        usersCountLabel.setName("jUsersCountLabel");
        // UsersCountSpinner
        int defaultUsersCount = Math.max(1, Integer.parseInt(configProperties.getProperty(SysGen_SWProperties.defaultUsersCount, SysGen_SWProperties.defaultUsersCountValue)));
        usersCountSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(defaultUsersCount), Integer.valueOf(1), null, Integer.valueOf(1)));
        usersCountSpinner.setName("jUsersCountSpinner");
        // InitialSizeEstimatesFrameLabel
        sizeEstimatesPanelLabel.setLabelFor(sizeEstimatesPanel);
        sizeEstimatesPanelLabel.setText(Messages.getString("SysGen.InitialSizeEstimates"));
        sizeEstimatesPanelLabel.setName("jSizeEstimatesPanelLabel");
        // Layout of sizeEstimatesPanel
        GroupLayout sizeEstimatesLayout = new GroupLayout(sizeEstimatesPanel);
        sizeEstimatesPanel.setLayout(sizeEstimatesLayout);
        // Horizontally there are two label–spinner columns: files, relvars, attributes, Java types
        // and clients on the left; storage spaces, views, non-Java types and users on the right.
        sizeEstimatesLayout.setHorizontalGroup(sizeEstimatesLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(sizeEstimatesLayout.createSequentialGroup().addContainerGap().addGroup(sizeEstimatesLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(clientsCountLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(javaDataTypesLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(attributesLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(filesCountLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(baseRelvarCountLabel, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)).addGroup(sizeEstimatesLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(sizeEstimatesLayout.createSequentialGroup().addGap(18, 18, 18).addGroup(sizeEstimatesLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(filesCountSpinner, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE).addComponent(baseRelvarCountSpinner, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE))).addGroup(sizeEstimatesLayout.createSequentialGroup().addGap(18, 18, 18).addGroup(sizeEstimatesLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(clientsCountSpinner).addComponent(javaDataTypesSpinner).addComponent(attributesSpinner, GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE)))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 76, Short.MAX_VALUE).addGroup(sizeEstimatesLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(usersCountLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(storageSpacesLabel, GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE).addComponent(virtualRelvarCountLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE).addComponent(nonJavaDataTypesLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addGap(71, 71, 71).addGroup(sizeEstimatesLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, sizeEstimatesLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(virtualRelvarCountSpinner).addComponent(storageSpacesSpinner, GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)).addGroup(GroupLayout.Alignment.TRAILING, sizeEstimatesLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(nonJavaDataTypesSpinner).addComponent(usersCountSpinner, GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE))).addContainerGap()));
        // Vertically there are five rows: files with storage spaces, relvars with views,
        // attributes alone, Java types with non-Java types, and clients with users.
        sizeEstimatesLayout.setVerticalGroup(sizeEstimatesLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(sizeEstimatesLayout.createSequentialGroup().addContainerGap().addGroup(sizeEstimatesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(filesCountLabel).addComponent(storageSpacesSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(filesCountSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(storageSpacesLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(sizeEstimatesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(baseRelvarCountLabel).addComponent(virtualRelvarCountSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(baseRelvarCountSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(virtualRelvarCountLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(sizeEstimatesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(attributesLabel).addComponent(attributesSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(sizeEstimatesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(javaDataTypesLabel).addComponent(nonJavaDataTypesSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(javaDataTypesSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(nonJavaDataTypesLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(sizeEstimatesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(clientsCountLabel).addComponent(usersCountSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(usersCountLabel).addComponent(clientsCountSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        installButton.setText(Messages.getString("SysGen.Install"));
        installButton.setName("jInstallButton");
        installButton.addActionListener(new SetupAsyncActionListener(this, this));
        cancelButton.setText(Messages.getString("SysGen.Cancel"));
        cancelButton.setName("jCancelButton");
        // CancelButton
        cancelButton.addActionListener(new SetupButtonActionListener(this));
        installationScrollPane.setName("jScrollPane1");
        installationTextArea.setColumns(20);
        installationTextArea.setRows(5);
        installationTextArea.setName("jInstallationTextArea");
        installationTextArea.addInputMethodListener(new SetupInputMethodListener(this));
        // InstallationScrollPane
        installationScrollPane.setViewportView(installationTextArea);
        statusMessageLabel.setName("jStatusMessageLabel");
        // Hidden until install() starts a phase that reports progress.
        progressBar.setVisible(false);
        progressBar.setName("jProgressBar");
        progressBar.addChangeListener(new SetupChangeListener(this));
        GroupLayout frameLayout = new GroupLayout(frame.getContentPane());
        // From top to bottom: the path row with its chooser button, the estimates label and panel,
        // the install and cancel buttons, the growing text area, then the status message beside
        // the progress bar, all with 8-pixel side margins.
        frameLayout.setHorizontalGroup(frameLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(frameLayout.createSequentialGroup().addGap(8).addGroup(frameLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(installationScrollPane, GroupLayout.DEFAULT_SIZE, 1652, Short.MAX_VALUE).addGroup(frameLayout.createSequentialGroup().addComponent(pathNameLabel, GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE).addGap(10).addComponent(dataDirectoryValue, GroupLayout.PREFERRED_SIZE, 469, GroupLayout.PREFERRED_SIZE).addGap(18).addComponent(chooseDirectoryButton, GroupLayout.DEFAULT_SIZE, 949, Short.MAX_VALUE)).addComponent(sizeEstimatesPanelLabel, GroupLayout.PREFERRED_SIZE, 211, GroupLayout.PREFERRED_SIZE).addGroup(frameLayout.createSequentialGroup().addComponent(installButton).addGap(18).addComponent(cancelButton)).addComponent(sizeEstimatesPanel, GroupLayout.DEFAULT_SIZE, 1652, Short.MAX_VALUE).addGroup(frameLayout.createSequentialGroup().addComponent(statusMessageLabel, GroupLayout.PREFERRED_SIZE, 563, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 1079, Short.MAX_VALUE))).addGap(8)));
        frameLayout.setVerticalGroup(frameLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(frameLayout.createSequentialGroup().addGap(10).addGroup(frameLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(pathNameLabel).addComponent(dataDirectoryValue).addComponent(chooseDirectoryButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(sizeEstimatesPanelLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(sizeEstimatesPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(frameLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(installButton).addComponent(cancelButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(installationScrollPane, GroupLayout.DEFAULT_SIZE, 731, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(frameLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(statusMessageLabel, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE).addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)).addGap(6)));
        frame.getContentPane().setLayout(frameLayout);
        // pack() replaces the screen-sized frame with the layout's preferred size.
        frame.pack();
    }

    /**
     * Colours the relvar count label green; resetRelvarsLabel restores black. The files and
     * storage spaces labels have matching pairs below.
     */
    final void highlightRelvarsLabel() {
        baseRelvarCountLabel.setForeground(Color.GREEN);
    }

    final void resetRelvarsLabel() {
        baseRelvarCountLabel.setForeground(Color.BLACK);
    }

    final void disposeFrame() {
        frame.dispose();
    }

    /**
     * The chooser opens at the current path and allows only directories; cancelling keeps the
     * previous path.
     */
    final void chooseDataDirectory() {
        JFileChooser repositoryDirectoryChooser = new JFileChooser(dataDirectoryValue.getText());
        repositoryDirectoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnValue = repositoryDirectoryChooser.showOpenDialog(frame);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            dataDirectoryValue.setText(repositoryDirectoryChooser.getSelectedFile().getAbsolutePath());
        }
    }

    final void highlightFilesLabel() {
        filesCountLabel.setForeground(Color.GREEN);
    }

    final void resetFilesLabel() {
        filesCountLabel.setForeground(Color.BLACK);
    }

    final void invalidateInstallationText() {
        installationTextArea.invalidate();
    }

    /**
     * Runs the whole installation on the calling thread, updating the window as it goes; after a
     * finished run, a call only closes the frame.
     */
    final void install() {
        if (installCompleted)
            frame.dispose();
        else {
            // exitCode stays 0 only while every check passes. Any failure sets it to 1, marks a
            // label red and skips the installation block, leaving the window usable for another
            // try.
            int exitCode = 0;

            String pathName = dataDirectoryValue.getText();
            // Only one trailing separator is removed before the rest is trimmed, so "/data/repo/"
            // becomes "/data/repo".
            if (pathName.endsWith(File.separator))
                pathName = pathName.substring(0, pathName.length() - 1).trim();
            File repositoryDirectory = new File(pathName);
            // A path that is a file blocks the installation. An existing directory is moved aside
            // to pathName.OLDn with the first free n from 1, so with ".OLD1" taken it becomes
            // ".OLD2"; a failed rename also blocks.
            if (repositoryDirectory.exists()) {
                if (!repositoryDirectory.isDirectory()) {
                    pathNameLabel.setForeground(java.awt.Color.red);
                    exitCode = 1;
                } else {
                    installationTextArea.append(Messages.getString("SysGen.RenamingExistingDataDirectory"));
                    int backupNo = 1;
                    File backupFile;
                    do
                        backupFile = new File(pathName + ".OLD" + backupNo++);
                    while (backupFile.exists());
                    if (repositoryDirectory.renameTo(backupFile))
                        installationTextArea.append("OK ..." + "   ");
                    else {
                        installationTextArea.append(Messages.getString("SysGen.RenamingExistingDataDirectoryFailed"));
                        exitCode = 1;
                    }
                }
            }

            File databaseFileDirectory = null;
            File logFileDirectory = null;
            File journalDirectory = null;
            File resourcesDirectory = null;
            File backupsDirectory = null;
            String databaseFileDirectoryName = null;
            String logFileDirectoryName = null;
            String journalDirectoryName = null;
            String resourcesDirectoryName = null;
            String backupsDirectoryName = null;
            // The five subdirectories DATABASES, LOGS, JOURNALS, RESOURCES and BACKUPS are named
            // under the repository; any of them existing as a non-directory blocks the
            // installation.
            if (exitCode == 0) {
                databaseFileDirectoryName = pathName + File.separatorChar + "DATABASES";
                databaseFileDirectory = new File(databaseFileDirectoryName);
                if (databaseFileDirectory.exists())
                    if (!databaseFileDirectory.isDirectory()) {
                        pathNameLabel.setForeground(java.awt.Color.red);
                        exitCode = 1;
                    }
                logFileDirectoryName = pathName + File.separatorChar + "LOGS";
                logFileDirectory = new File(logFileDirectoryName);
                if (logFileDirectory.exists())
                    if (!logFileDirectory.isDirectory()) {
                        pathNameLabel.setForeground(java.awt.Color.red);
                        exitCode = 1;
                    }
                journalDirectoryName = pathName + File.separatorChar + "JOURNALS";
                journalDirectory = new File(journalDirectoryName);
                if (journalDirectory.exists())
                    if (!journalDirectory.isDirectory()) {
                        pathNameLabel.setForeground(java.awt.Color.red);
                        exitCode = 1;
                    }
                resourcesDirectoryName = pathName + File.separatorChar + "RESOURCES";
                resourcesDirectory = new File(resourcesDirectoryName);
                if (resourcesDirectory.exists())
                    if (!resourcesDirectory.isDirectory()) {
                        pathNameLabel.setForeground(java.awt.Color.red);
                        exitCode = 1;
                    }
                backupsDirectoryName = pathName + File.separatorChar + "BACKUPS";
                backupsDirectory = new File(backupsDirectoryName);
                if (backupsDirectory.exists())
                    if (!backupsDirectory.isDirectory()) {
                        pathNameLabel.setForeground(java.awt.Color.red);
                        exitCode = 1;
                    }
            }

            SysGen_SWProperties configProperties = SysGen_SWProperties.getInstance();

            // Total spaces = files × spaces per file, and the clustered and hashed counts are each
            // 0.65 of that, truncated: 3 files × 10 spaces = 30 gives 19 of each.
            int filesCount = ((Integer) filesCountSpinner.getValue()).intValue();
            int storageSpaceCount = filesCount * ((Integer) storageSpacesSpinner.getValue()).intValue();
            int clusteredCount = (int) (VARLENGTH_FACTOR * storageSpaceCount);
            int hashedCount = clusteredCount;
            int baseRelvarCount = ((Integer) baseRelvarCountSpinner.getValue()).intValue();
            int virtualRelvarCount = ((Integer) virtualRelvarCountSpinner.getValue()).intValue();
            int attributeCount = ((Integer) attributesSpinner.getValue()).intValue();
            // Attributes per relvar = 2 × min(4, (attributes − 1) / relvars), so at most 8. With
            // 250 attributes over 100 relvars this gives 2 × 2.49 = 4.98, and 498 relvar
            // attributes.
            double attributesPerRelvar = 2.0 * Math.min(4.0, ((double) attributeCount - 1.0) / baseRelvarCount);
            int relvarAttributesCount = (int) (attributesPerRelvar * baseRelvarCount);
            // The key count is keys per relvar × relvars, floored at 0.75 and truncated, so a
            // product below 1 gives 0; 1.2 keys over 100 relvars give 120.
            int keyCount = (int) Math.max(0.75, Float.parseFloat(configProperties.getProperty(SysGen_SWProperties.defaultKeysPerRelvarCount, SysGen_SWProperties.defaultKeysPerRelvarCountValue)) * baseRelvarCount);
            // Attributes per key are floored at 0.75; 1.5 per key over 120 keys gives 180 key
            // attributes.
            double attributesPerKey = Math.max(0.75, (double) Float.parseFloat(configProperties.getProperty(SysGen_SWProperties.defaultAttributesPerKeyCount, SysGen_SWProperties.defaultAttributesPerKeyCountValue)));
            int keyAttributesCount = (int) (attributesPerKey * keyCount);
            // Record types per relvar are floored at 1, so 100 relvars give at least 100 record
            // types, and a ratio of 1.5 gives 150.
            int recordTypesCount = (int) (baseRelvarCount * Math.max(1.0, Float.parseFloat(configProperties.getProperty(SysGen_SWProperties.defaultRecordTypesPerRelvarCount, SysGen_SWProperties.defaultRecordTypesPerRelvarCountValue))));
            // DEFAULTRECORDATTRIBUTESPERCENTAGE is floored at 5 and then divided by 100, so the
            // default 60 gives 0.6. With the defaults, 26,250 record types times about 6.666
            // attributes per relvar times 0.6 gives roughly 105,000 record attributes.
            int recordAttributesCount = (int) (recordTypesCount * attributesPerRelvar * Math.max(5, Integer.parseInt(configProperties.getProperty(SysGen_SWProperties.defaultRecordAttributesPercentage, SysGen_SWProperties.defaultRecordAttributesPercentageValue))) / 100.0);
            // Index attributes = 2 × record types × attributes per key, so 150 record types at 1.5
            // give 450.
            int indexAttributesCount = (int) (2 * recordTypesCount * attributesPerKey);
            int javaDataTypesCount = ((Integer) javaDataTypesSpinner.getValue()).intValue();
            int userDefinedDataTypesCount = ((Integer) nonJavaDataTypesSpinner.getValue()).intValue();
            // Constrained types
            float cdtCreateRatio = Float.parseFloat(configProperties.getProperty(SysGen_SWProperties.defaultConstrainedTypesRatio, SysGen_SWProperties.defaultConstrainedTypesRatioValue));
            // Constrained types are a ratio of all user types, Java-backed and user-defined alike.
            int constrainedDataTypesCount = (int) (cdtCreateRatio * (javaDataTypesCount + userDefinedDataTypesCount));
            // Possreps
            float possrepCreateRatio = Float.parseFloat(configProperties.getProperty(SysGen_SWProperties.defaultPossrepsPerTypeRatio, SysGen_SWProperties.defaultPossrepsPerTypeRatioValue));
            // Possreps = ratio × Java types + 1.75 × Java types, truncated: ratio 1 with 10 Java
            // types gives 10 + 17.5 = 27.
            int possrepsCount = (int) (possrepCreateRatio * javaDataTypesCount + 1.75 * javaDataTypesCount);
            // User-defined types get (ratio − 1) possreps each, so ratio 2 with 5 such types gives
            // 5.
            int userDefinedPossrepsCount = (int) ((possrepCreateRatio - 1) * userDefinedDataTypesCount);
            // Possrep components
            float possrepComponentRatio = Float.parseFloat(configProperties.getProperty(SysGen_SWProperties.defaultComponentsPerPossrepRatio, SysGen_SWProperties.defaultComponentsPerPossrepRatioValue));
            // Components are the component ratio times the possrep counts; physical components of
            // user-defined types are counted per type rather than per possrep.
            int possrepComponentsCount = (int) (possrepComponentRatio * possrepsCount);
            int udtPossrepComponentsCount = (int) (possrepComponentRatio * userDefinedPossrepsCount);
            int udtPhysicalPossrepComponentsCount = (int) (possrepComponentRatio * userDefinedDataTypesCount);
            int udtPpcValueSelectorsCount = (int) (userDefinedPossrepsCount * possrepComponentRatio);
            // Constraints
            float tupConstraintRatio = Float.parseFloat(configProperties.getProperty(SysGen_SWProperties.defaultTupleConstraintsPerRelvarRatio, SysGen_SWProperties.defaultTupleConstraintsPerRelvarRatioValue));
            int tupleConstraintsCount = (int) (tupConstraintRatio * baseRelvarCount);
            float dbConstraintCheckRatio = Float.parseFloat(configProperties.getProperty(SysGen_SWProperties.defaultDatabaseConstraintsPerRelvarRatio, SysGen_SWProperties.defaultDatabaseConstraintsPerRelvarRatioValue));
            int dbConstraintChecksCount = (int) (dbConstraintCheckRatio * baseRelvarCount);
            float relvarsPerDbConstraintRatio = Float.parseFloat(configProperties.getProperty(SysGen_SWProperties.defaultRelvarsPerDatabaseConstraintRatio, SysGen_SWProperties.defaultRelvarsPerDatabaseConstraintRatioValue));
            // Database constraints = checks / relvars per constraint: 0.5 checks per relvar over
            // 100 relvars gives 50 checks, and 2.5 relvars per constraint turns them into 20
            // constraints.
            int dbConstraintsCount = (int) (dbConstraintChecksCount / relvarsPerDbConstraintRatio);
            float assignConstraintRatio = Float.parseFloat(configProperties.getProperty(SysGen_SWProperties.defaultAssignmentConstraintsPerRelvarRatio, SysGen_SWProperties.defaultAssignmentConstraintsPerRelvarRatioValue));
            int assignConstraintsCount = (int) (assignConstraintRatio * baseRelvarCount);
            float triggersPerRelvarRatio = Float.parseFloat(configProperties.getProperty(SysGen_SWProperties.defaultTriggeredActionsPerRelvarRatio, SysGen_SWProperties.defaultTriggeredActionsPerRelvarRatioValue));
            int triggeredActionCount = (int) (triggersPerRelvarRatio * baseRelvarCount);
            // Certified clients
            int clientCount = ((Integer) clientsCountSpinner.getValue()).intValue();
            // A negative client or user count blocks the installation; a valid count resets the
            // label to black.
            if (clientCount < 0) {
                clientsCountLabel.setForeground(java.awt.Color.red);
                exitCode = 1;
            } else
                clientsCountLabel.setForeground(java.awt.Color.black);
            // Certified users
            int userCount = ((Integer) usersCountSpinner.getValue()).intValue();
            if (userCount < 0) {
                usersCountLabel.setForeground(java.awt.Color.red);
                exitCode = 1;
            } else
                usersCountLabel.setForeground(java.awt.Color.black);

            if (exitCode == 0) {
                // Both buttons are disabled and cancel is hidden for the rest of the run; the
                // install button is enabled again only at the end, as an OK button.
                installButton.setEnabled(false);
                cancelButton.setEnabled(false);
                cancelButton.setVisible(false);
                frame.repaint();

                // The mkdirs results only decide whether a "created" message is shown; a failed
                // creation is not reported here.
                if (!repositoryDirectory.exists())
                    if (repositoryDirectory.mkdirs())
                        installationTextArea.append(MyMessageFormat.format(Messages.getString("SysGen.DirectoryCreated"), new String[] { repositoryDirectory.getAbsolutePath() }));
                if (!databaseFileDirectory.exists())
                    if (databaseFileDirectory.mkdirs())
                        installationTextArea.append(MyMessageFormat.format(Messages.getString("SysGen.DirectoryCreated"), new String[] { databaseFileDirectory.getAbsolutePath() }));
                if (!logFileDirectory.exists())
                    if (logFileDirectory.mkdirs())
                        installationTextArea.append(MyMessageFormat.format(Messages.getString("SysGen.DirectoryCreated"), new String[] { logFileDirectory.getAbsolutePath() }));
                if (!journalDirectory.exists())
                    if (journalDirectory.mkdirs())
                        installationTextArea.append(MyMessageFormat.format(Messages.getString("SysGen.DirectoryCreated"), new String[] { journalDirectory.getAbsolutePath() }));
                if (!resourcesDirectory.exists())
                    if (resourcesDirectory.mkdirs())
                        installationTextArea.append(MyMessageFormat.format(Messages.getString("SysGen.DirectoryCreated"), new String[] { resourcesDirectory.getAbsolutePath() }));
                if (!backupsDirectory.exists())
                    if (backupsDirectory.mkdirs())
                        installationTextArea.append(MyMessageFormat.format(Messages.getString("SysGen.DirectoryCreated"), new String[] { backupsDirectory.getAbsolutePath() }));

                // The properties files go to the command-line install path, which defaults to the
                // working directory, not to the repository.
                String installationPath = commandLineParameters.getProperty(INSTALL_PATH_KEY, System.getProperty("user.dir"));
                try {
                    // The manager factories are pointed at the server-side classes before the
                    // properties files are written and before any catalog step below.
                    TypeImplementationsManagerFactory.typeImplementationsManagerClassName = ServerSideTypeImplementationsManager.class.getName();
                    OperatorImplementationsManagerFactory.operatorImplementationsManagerClassName = ServerSideOperatorImplementationsManager.class.getName();
                    installationTextArea.append(Messages.getString("SysGen.CreatingPropertiesFile"));
                    installationTextArea.append("\r\n");
                    installationTextArea.append(SysGen_SW.writeDatabaseProperties(installationPath, databaseFileDirectoryName, logFileDirectoryName, journalDirectoryName, resourcesDirectoryName, backupsDirectoryName));
                    installationTextArea.append("\r\n");
                    installationTextArea.append(SysGen_SW.writeTypeProperties(installationPath));
                    installationTextArea.append("\r\n");
                    installationTextArea.append(SysGen_SW.writeOperatorProperties(installationPath));
                    installationTextArea.append("\r\n");
                    // A license properties file in the install path is moved aside; a message
                    // appears only when that rename succeeded.
                    if (SysGen_SW.deactivateLicense(installationPath)) {
                        installationTextArea.append(Messages.getString("SysGen_SW.ExistingLicenseDeactivated"));
                        installationTextArea.append("\r\n");
                    }
                    installationTextArea.append("\r\n OK ..." + "   ");
                } catch (Exception ex) {
                    installationTextArea.append(MyMessageFormat.format(Messages.getString("SysGen.FailedWith"), new String[] { ex.getClass().getName(), ex.getMessage(), installationPath }));
                }

                // Any existing catalog work file in DATABASES is deleted before the catalog files
                // are formatted.
                File tmpCatalogWorkFile = new File(databaseFileDirectoryName + File.separatorChar + ServerEngine.CATALOG_FILE_NAME + ".WRK");
                if (tmpCatalogWorkFile.exists())
                    tmpCatalogWorkFile.delete();

                SystemDefinedFilesProperties systemDefinedFilesProperties = new SystemDefinedFilesProperties();
                // Each system-defined catalog file already in DATABASES is renamed to name.OLDn
                // with the first free n from 1; a failed rename is only reported. Painting the
                // frame directly shows the message before the rename runs.
                for (Iterator iter = systemDefinedFilesProperties.keySet().iterator(); iter.hasNext();) {
                    String fileName = (String) iter.next();
                    File file = new File(databaseFileDirectoryName + File.separatorChar + fileName);
                    if (file.exists()) {
                        installationTextArea.append(Messages.getString("SysGen.RenamingExistingCatalog"));
                        frame.paint(frame.getGraphics());
                        int backupNo = 1;
                        File backupFile;
                        do
                            backupFile = new File(databaseFileDirectoryName + File.separatorChar + fileName + ".OLD" + backupNo++);
                        while (backupFile.exists());
                        if (file.renameTo(backupFile))
                            installationTextArea.append("OK ..." + "   ");
                        else
                            installationTextArea.append("Failed ..." + "   ");
                    }
                }
                ServerEngine serverEngine = ServerEngine.getInstance();
                installationTextArea.append(Messages.getString("SysGen.KeysGenerationStarted"));
                // Key generation runs in the background while the catalog is written
                KeyStoreManager keyStoreManager = new KeyStoreManager();
                // The thread runs the KeyStoreManager; the wait further down uses the same
                // object's monitor and its isComplete() flag.
                Thread keyStoreGenerator = new Thread(keyStoreManager);
                keyStoreGenerator.start();

                // The size estimates are saved into the RESOURCES directory before the catalog is
                // formatted.
                SaltMineWriter sizeEstimatesWriter = new SaltMineWriter();
                SystemDefinedTypesProperties systemTypesProperties = new SystemDefinedTypesProperties();
                LinkedList systemDefinedTypeNames = systemTypesProperties.getTypeNames();
                int systemDefinedTypesCount = systemDefinedTypeNames.size();
                // System-defined Java types count twice the number of system type names, so 20
                // names and 10 user Java types give 40 and a total of 50.
                int systemDefinedJDTCount = 2 * systemDefinedTypesCount;
                int totalJDTCount = javaDataTypesCount + systemDefinedJDTCount;
                int totalCDTCount = (int) (cdtCreateRatio * (totalJDTCount + userDefinedDataTypesCount));
                // Total possreps add 1.5 per type on top of the ratio: ratio 1 over 50 types gives
                // 50 + 75 = 125, and the component ratio scales that.
                int totalPossrepsCount = (int) (possrepCreateRatio * totalJDTCount + 1.5 * totalJDTCount);
                int totalPossrepComponentsCount = (int) (possrepComponentRatio * totalPossrepsCount);
                sizeEstimatesWriter.setFileCount(filesCount);
                sizeEstimatesWriter.setBaseRelvarCount(baseRelvarCount);
                sizeEstimatesWriter.setVirtualRelvarCount(virtualRelvarCount);
                sizeEstimatesWriter.setAttributeCount(attributeCount);
                sizeEstimatesWriter.setRelvarAttributeCount(relvarAttributesCount);
                sizeEstimatesWriter.setKeyCount(keyCount);
                sizeEstimatesWriter.setKeyAttributeCount(keyAttributesCount);
                sizeEstimatesWriter.setRecordTypeCount(recordTypesCount);
                sizeEstimatesWriter.setRecordAttributeCount(recordAttributesCount);
                sizeEstimatesWriter.setIndexAttributeCount(indexAttributesCount);
                sizeEstimatesWriter.setClusteredRecordSpaceCount(clusteredCount);
                sizeEstimatesWriter.setHashedRecordSpaceCount(hashedCount);
                sizeEstimatesWriter.setTypes(totalJDTCount);
                sizeEstimatesWriter.setUserDefinedTypeCount(userDefinedDataTypesCount);
                sizeEstimatesWriter.setConstrainedTypeCount(totalCDTCount);
                sizeEstimatesWriter.setPossrepCount(totalPossrepsCount);
                sizeEstimatesWriter.setUdtPossrepCount(userDefinedPossrepsCount);
                sizeEstimatesWriter.setPossrepComponentCount(totalPossrepComponentsCount);
                sizeEstimatesWriter.setUdtPossrepComponentCount(udtPossrepComponentsCount);
                sizeEstimatesWriter.setUdtPhysicalPossrepComponentCount(udtPhysicalPossrepComponentsCount);
                sizeEstimatesWriter.setUdtPpcValueSelectorCount(udtPpcValueSelectorsCount);
                sizeEstimatesWriter.setDatabaseConstraintCount(dbConstraintsCount);
                sizeEstimatesWriter.setTupleConstraintCount(tupleConstraintsCount);
                sizeEstimatesWriter.setAssignmentConstraintCount(assignConstraintsCount);
                sizeEstimatesWriter.setTriggeredActionCount(triggeredActionCount);
                sizeEstimatesWriter.setClientCount(clientCount);
                sizeEstimatesWriter.setUserCount(userCount);
                sizeEstimatesWriter.save(resourcesDirectoryName);
                SystemDefinedAttributesProperties systemDefinedAttributesProperties = new SystemDefinedAttributesProperties();
                DbConstraintMap systemDefinedDbConstraintsProperties = new DbConstraintMap();
                TupleConstraintMap systemDefinedTupleConstraintsProperties = new TupleConstraintMap();
                SystemConstraintsMap systemDefinedAssignmentConstraintsProperties = new SystemConstraintsMap();
                // The sum of the three constraint maps feeds both the SYSTEMDEFINEDCONSTRAINT
                // estimate, at three times the sum, and the maximum of the catalog progress bar.
                int systemDefinedConstraintsCount = systemDefinedTupleConstraintsProperties.size() + systemDefinedDbConstraintsProperties.size() + systemDefinedAssignmentConstraintsProperties.size();
                RelvarDefinitionMap systemDefinedRelvarsProperties = new RelvarDefinitionMap();
                int systemDefinedRelvarsCount = systemDefinedRelvarsProperties.size();
                int relvarsCount = baseRelvarCount + systemDefinedRelvarsCount;
                SystemAttributesMap systemDefinedAttributes = SystemAttributesMap.getInstance();
                int attributesCount = attributeCount + systemDefinedAttributes.size();
                OperatorMap operatorsProperties = OperatorMap.getInstance();
                // Estimated tuple counts of the catalog relvars
                HashMap tableSizes = new HashMap();
                tableSizes.put(NameIdentifier.get("DBMSFILE"), new Long(filesCount));
                tableSizes.put(NameIdentifier.get("STORAGESPACE"), new Long(storageSpaceCount));
                tableSizes.put(NameIdentifier.get("CLUSTEREDRECORDSPACE"), new Long(clusteredCount));
                tableSizes.put(NameIdentifier.get("CLUSTEREDRECORDSPACELOCATTRS"), new Long((long) (clusteredCount * attributesPerKey)));
                tableSizes.put(NameIdentifier.get("HASHEDRECORDSPACE"), new Long(hashedCount));
                tableSizes.put(NameIdentifier.get("HASHEDRECORDSPACEHASHMOD"), new Long(hashedCount));
                tableSizes.put(NameIdentifier.get("JAVABACKEDTYPE"), new Long(totalJDTCount));
                tableSizes.put(NameIdentifier.get("SYSTEMDEFINEDTYPE"), new Long(systemDefinedJDTCount));
                tableSizes.put(NameIdentifier.get("INTERVALTYPE"), new Long(totalJDTCount));
                tableSizes.put(NameIdentifier.get("CONSTRAINEDTYPE"), new Long(totalCDTCount));
                tableSizes.put(NameIdentifier.get("POSSREP"), new Long(totalPossrepsCount));
                tableSizes.put(NameIdentifier.get("POSSREPCOMPONENT"), new Long(totalPossrepComponentsCount));
                tableSizes.put(NameIdentifier.get("USERDEFINEDTYPE"), new Long(userDefinedDataTypesCount));
                tableSizes.put(NameIdentifier.get("UDTPOSSREP"), new Long(userDefinedPossrepsCount));
                tableSizes.put(NameIdentifier.get("UDTPOSSREPCOMPONENT"), new Long(udtPossrepComponentsCount));
                tableSizes.put(NameIdentifier.get("UDTPHYSICALPOSSREPCOMPONENT"), new Long(udtPhysicalPossrepComponentsCount));
                tableSizes.put(NameIdentifier.get("UDTORDERINGOPERATOR"), new Long(userDefinedDataTypesCount)); // one op each
                tableSizes.put(NameIdentifier.get("UDTPPCVALUESELECTOR"), new Long(udtPpcValueSelectorsCount));
                // Operators are estimated at 15 per Java type, so 50 types give 750 OPERATOR and
                // 750 GENERATEDOPERATOR tuples.
                tableSizes.put(NameIdentifier.get("OPERATOR"), new Long(15 * totalJDTCount));
                tableSizes.put(NameIdentifier.get("GENERATEDOPERATOR"), new Long(15 * totalJDTCount));
                tableSizes.put(NameIdentifier.get("TYPESPACECALCHINT"), new Long(userDefinedDataTypesCount + (totalJDTCount * 2)));
                tableSizes.put(NameIdentifier.get("ATTRIBUTE"), new Long(attributesCount));
                tableSizes.put(NameIdentifier.get("ATTRIBUTELENGTHCONSTRAINT"), new Long(attributesCount));
                tableSizes.put(NameIdentifier.get("RELVAR"), new Long(relvarsCount));
                tableSizes.put(NameIdentifier.get("VIRTUALRELVAR"), new Long(virtualRelvarCount));
                tableSizes.put(NameIdentifier.get("RELVARID"), new Long(relvarsCount));
                tableSizes.put(NameIdentifier.get("RELVARATTRIBUTE"), new Long(relvarAttributesCount));
                tableSizes.put(NameIdentifier.get("KEY"), new Long(keyCount));
                tableSizes.put(NameIdentifier.get("KEYATTRIBUTE"), new Long(keyAttributesCount));
                tableSizes.put(NameIdentifier.get("VIRTUALRELVARREFERENCES"), new Long(4 * virtualRelvarCount));
                tableSizes.put(NameIdentifier.get("SYSTEMDEFINEDRELVAR"), new Long(2 * systemDefinedRelvarsCount));
                tableSizes.put(NameIdentifier.get("TRIGGEREDDATAACTION"), new Long(triggeredActionCount));
                tableSizes.put(NameIdentifier.get("DATAACTIONREFERENCES"), new Long(triggeredActionCount * 4));
                tableSizes.put(NameIdentifier.get("TUPLECONSTRAINT"), new Long(tupleConstraintsCount));
                tableSizes.put(NameIdentifier.get("DATABASECONSTRAINT"), new Long(dbConstraintsCount));
                tableSizes.put(NameIdentifier.get("CONSTRAINTMESSAGETEXT"), new Long(tupleConstraintsCount + dbConstraintsCount + assignConstraintsCount));
                tableSizes.put(NameIdentifier.get("DATABASECONSTRAINTCHECK"), new Long(dbConstraintChecksCount));
                tableSizes.put(NameIdentifier.get("ASSIGNMENTCONSTRAINT"), new Long(assignConstraintsCount));
                tableSizes.put(NameIdentifier.get("CONSTRAINTINVOLVESRELVAR"), new Long(2 * assignConstraintsCount));
                tableSizes.put(NameIdentifier.get("ASSIGNMENTCONSTRAINTCHECK"), new Long(2 * assignConstraintsCount));
                tableSizes.put(NameIdentifier.get("SYSTEMDEFINEDCONSTRAINT"), new Long(3 * systemDefinedConstraintsCount));
                tableSizes.put(NameIdentifier.get("RECORDTYPE"), new Long(recordTypesCount));
                tableSizes.put(NameIdentifier.get("RECORDTYPEID"), new Long(recordTypesCount));
                tableSizes.put(NameIdentifier.get("RECORDATTRIBUTE"), new Long(recordAttributesCount));
                tableSizes.put(NameIdentifier.get("INDEXATTRIBUTE"), new Long(indexAttributesCount));
                tableSizes.put(NameIdentifier.get("RELVARCARDINALITY"), new Long(relvarsCount));
                tableSizes.put(NameIdentifier.get("ATTRIBUTEVALUEDISTRIBUTION"), new Long(relvarAttributesCount));
                // One new-attribute default per ten relvar attributes, by integer division: 498
                // gives 49.
                tableSizes.put(NameIdentifier.get("NEWATTRIBUTEDEFAULTVALUE"), new Long(relvarAttributesCount / 10));
                tableSizes.put(NameIdentifier.get("CLIENT"), new Long(clientCount));
                tableSizes.put(NameIdentifier.get("CLIENTCERTIFICATE"), new Long(clientCount));
                tableSizes.put(NameIdentifier.get("USER"), new Long(userCount));
                tableSizes.put(NameIdentifier.get("USERCERTIFICATE"), new Long(userCount));
                // Fixed estimates for the built-in clients and users that
                // populateSystemDefinedClientsUsers inserts.
                tableSizes.put(NameIdentifier.get("SYSTEMDEFINEDCLIENT"), new Long(4L));
                tableSizes.put(NameIdentifier.get("SYSTEMDEFINEDUSER"), new Long(4L));
                tableSizes.put(NameIdentifier.get("SYSTEMDEFINEDDBMSFILE"), new Long(1L));
                tableSizes.put(NameIdentifier.get("VIRTUALRELVARDEPENDSONTYPE"), new Long(virtualRelvarCount));
                tableSizes.put(NameIdentifier.get("NONSCALARATTRIBUTEATTRIBUTES"), new Long(attributesCount / 5));
                String statusMessage = Messages.getString("SysGen.FormattingCatalog");
                installationTextArea.append(statusMessage);
                // File handles are created and page counts computed; the summed pages then set the
                // formatting bar's maximum, so spaces of 12, 40 and 40 pages give 92.
                ServerDbmsFile[] databaseFiles = createDatabaseFiles(systemDefinedFilesProperties);
                HashMap storageSpaceSizes = computeStorageSpaceSizes(tableSizes, systemDefinedFilesProperties, systemDefinedRelvarsProperties, systemDefinedAttributes);
                int totalPagesCount = 0;
                for (Iterator iter = storageSpaceSizes.values().iterator(); iter.hasNext();)
                    totalPagesCount += ((Integer) iter.next()).intValue();
                progressBar.getModel().setMinimum(0);
                progressBar.getModel().setMaximum(totalPagesCount);
                progressBar.getModel().setValue(0);
                statusMessageLabel.setText(statusMessage);
                progressBar.setVisible(true);
                // Spaces are appended to each file, reporting on the bar, before the files are
                // registered with the engine.
                populateStorageSpaces(databaseFiles, storageSpaceSizes, progressBar);
                // The server is created over the formatted files. Each file is then finished by
                // format() before any catalog tuple is written.
                serverEngine.registerDbmsFiles(databaseFiles);
                for (int dbi = 0; dbi < databaseFiles.length; dbi++) {
                    databaseFiles[dbi].format();
                }

                installationTextArea.append("OK ..." + "   ");
                statusMessageLabel.setText("");
                progressBar.setVisible(false);

                // Catalog writing, constraint checks, key registration and statistics share one
                // try. Any Exception is logged and shown, and the finally block closes every file
                // and shuts the engine down in every case.
                try {
                    statusMessage = Messages.getString("SysGen.WritingCatalog");
                    installationTextArea.append(statusMessage);
                    statusMessageLabel.setText(statusMessage);
                    progressBar.setVisible(true);
                    progressBar.getModel().setMinimum(0);
                    // The maximum counts files, attributes, base relvars, types, constraints and
                    // operator names, the sections in which writeCatalog advances the bar.
                    progressBar.getModel().setMaximum(systemDefinedFilesProperties.size() + systemDefinedAttributesProperties.size() + systemDefinedRelvarsCount + systemDefinedTypesCount + systemDefinedConstraintsCount + operatorsProperties.size());
                    progressBar.getModel().setValue(0);
                    // One NoOpDdlLogger carries the catalog writes and the checks below. It is
                    // committed only after every check passes, so a violation throws before the
                    // commit.
                    ClientSession dbcatalogLog = new NoOpDdlLogger("SysGen");
                    SysGen_SW.writeCatalog(dbcatalogLog, storageSpaceSizes, systemDefinedFilesProperties, systemDefinedRelvarsProperties, systemDefinedTypeNames, progressBar, systemDefinedDbConstraintsProperties, systemDefinedTupleConstraintsProperties, systemDefinedAssignmentConstraintsProperties, systemDefinedAttributesProperties, operatorsProperties);
                    statusMessageLabel.setText("");
                    progressBar.setVisible(false);
                    installationTextArea.append("OK ..." + "   ");
                    statusMessage = Messages.getString("SysGen.CatalogCreated");
                    installationTextArea.append(statusMessage);
                    statusMessageLabel.setText(statusMessage);
                    progressBar.setVisible(true);
                    progressBar.getModel().setMinimum(0);
                    progressBar.getModel().setMaximum(systemDefinedDbConstraintsProperties.size() + systemDefinedRelvarsProperties.size() + systemDefinedTupleConstraintsProperties.size());
                    progressBar.getModel().setValue(0);
                    // Verify that the written catalog satisfies all system-defined constraints
                    ContextChain topChain = new ContextChain(null, RelvarNameRegistry.forContext(null));
                    // The engine turns each system tuple constraint into a check expression on its
                    // relvar. Any result tuple is a violation, and the first one fills the
                    // constraint's message in an ErrorNumberException carrying its error code.
                    for (Iterator iter = new TupleConstraintMap().entrySet().iterator(); iter.hasNext();) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        BaseExpression tupleConstraintExpression = BaseExpression.fromText(ServerEngine.getTupleConstraintCheckExpression(((ConstraintDescriptor) entry.getValue()).getRelvarName(), ((ConstraintDescriptor) entry.getValue()).getConstraintExpressionText()), null, topChain, null, false, dbcatalogLog, true);
                        MyReadOnlySet failedTuples = ((RelationBuffer) tupleConstraintExpression.compileValue(dbcatalogLog).evaluate(dbcatalogLog, null)).getTupleBufferSet();
                        if (failedTuples.size() > 0)
                            throw new ErrorNumberException(Tuple.getPropositionText(((ConstraintDescriptor) entry.getValue()).getConstraintMessageText(), (TupleBuffer) failedTuples.iterator().next(), (((NonScalarTypeDeclaration) tupleConstraintExpression.getReturnTypeDeclaration()).getHeading())), (Long) entry.getKey());
                        if (progressBar != null)
                            progressBar.getModel().setValue(progressBar.getModel().getValue() + 1);
                    }
                    // Each constraint of each system relvar is checked through its key check
                    // expression; violations are reported with the relvar's predicate and the
                    // constraint's error code.
                    for (Iterator iter = systemDefinedRelvarsProperties.entrySet().iterator(); iter.hasNext();) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        Relvar relvarReference = ServerEngine.getRelvar((NameIdentifier) entry.getKey(), null);
                        for (Iterator cIter = relvarReference.getConstraints().entrySet().iterator(); cIter.hasNext();) {
                            Map.Entry constraintReference = (Map.Entry) cIter.next();
                            BaseExpression keyConstraintExpression = BaseExpression.fromText(ServerEngine.keyConstraintCheckExpression(relvarReference, (ErrorKeyDef) constraintReference.getValue()), null, topChain, null, false, dbcatalogLog, true);
                            MyReadOnlySet constraintViolatingTuples = ((RelationBuffer) keyConstraintExpression.compileValue(dbcatalogLog).evaluate(dbcatalogLog, null)).getTupleBufferSet();
                            if (constraintViolatingTuples.size() > 0) {
                                throw new ErrorNumberException(Tuple.getPropositionText(relvarReference.getPredicate(), (TupleBuffer) constraintViolatingTuples.iterator().next(), (((NonScalarTypeDeclaration) keyConstraintExpression.getReturnTypeDeclaration()).getHeading())), (Long) constraintReference.getKey());
                            }
                        }
                        if (progressBar != null)
                            progressBar.getModel().setValue(progressBar.getModel().getValue() + 1);
                    }
                    // Database constraint expressions are evaluated as written, and a non-empty
                    // result counts as a violation.
                    for (Iterator iter = new DbConstraintMap().entrySet().iterator(); iter.hasNext();) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        BaseExpression dbConstraintExpression = BaseExpression.fromText(((ConstraintDefinition) entry.getValue()).getConstraintExpressionText(), null, topChain, null, false, dbcatalogLog, true);
                        MyReadOnlySet failedTuples = ((RelationBuffer) dbConstraintExpression.compileValue(dbcatalogLog).evaluate(dbcatalogLog, null)).getTupleBufferSet();
                        if (failedTuples.size() > 0)
                            throw new ErrorNumberException(Tuple.getPropositionText(((ConstraintDefinition) entry.getValue()).getConstraintMessageText(), (TupleBuffer) failedTuples.iterator().next(), (((NonScalarTypeDeclaration) dbConstraintExpression.getReturnTypeDeclaration()).getHeading())), (Long) entry.getKey());
                        if (progressBar != null)
                            progressBar.getModel().setValue(progressBar.getModel().getValue() + 1);
                    }
                    dbcatalogLog.commit(progressBar);
                    installationTextArea.append("OK ..." + "   ");
                    progressBar.setVisible(false);
                    statusMessage = Messages.getString("SysGen.WaitingForKeysGeneratorToComplete");
                    installationTextArea.append(statusMessage);
                    statusMessageLabel.setText(statusMessage);
                    // Waits in a loop on the key manager's monitor until isComplete() is true, so
                    // the generator thread must notify that monitor when it finishes.
                    synchronized (keyStoreManager) {
                        while (!keyStoreManager.isComplete())
                            keyStoreManager.wait();
                    }
                    installationTextArea.append("OK ..." + "   ");
                    // Built-in clients and users are registered only after successful key
                    // generation; otherwise the exception class and message, when present, are
                    // shown instead.
                    if (keyStoreManager.isSuccessful()) {
                        installationTextArea.append(Messages.getString("SysGen.PopulatingSystemDefinedClientsUsers"));
                        SysGen_SW.populateSystemDefinedClientsUsers();
                        installationTextArea.append("OK ..." + "   ");
                    } else {
                        installationTextArea.append(Messages.getString("SysGen.KeysGenerationNotSuccessful"));
                        Exception keysGenException = keyStoreManager.getException();
                        if (keysGenException != null) {
                            installationTextArea.append(keysGenException.getClass().getName());
                            installationTextArea.append(keysGenException.getMessage());
                        }
                    }
                    // Keys are loaded whether or not generation succeeded.
                    keyStoreManager.loadKeys();
                    statusMessage = Messages.getString("SysGen.CollectingStatistics");
                    installationTextArea.append(statusMessage);
                    statusMessageLabel.setText(statusMessage);
                    progressBar.setVisible(true);
                    progressBar.getModel().setMinimum(0);
                    progressBar.getModel().setMaximum(systemDefinedRelvarsCount);
                    progressBar.getModel().setValue(0);
                    // Statistics go through a separate DdlLogger committed at the end. Every
                    // system relvar advances the bar, but only stored relvars update their
                    // cardinality, and RELVARCARDINALITY and ATTRIBUTEVALUEDISTRIBUTION are
                    // updated once more after the loop.
                    DdlLogger finalLog = new DdlLogger(this.getClass().getName());
                    for (Iterator iter = systemDefinedRelvarsProperties.keySet().iterator(); iter.hasNext();) {
                        Relvar relvar = ServerEngine.getRelvar((NameIdentifier) iter.next(), null);
                        if (relvar instanceof StoredRelvar)
                            ((StoredRelvar) relvar).updateCardinality(finalLog);
                        progressBar.getModel().setValue(progressBar.getModel().getValue() + 1);
                    }
                    ((StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("RELVARCARDINALITY", null)), null)).updateCardinality(finalLog);
                    ((StoredRelvar) ServerEngine.getRelvar(NameIdentifier.get(DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException("ATTRIBUTEVALUEDISTRIBUTION", null)), null)).updateCardinality(finalLog);
                    finalLog.commit((JProgressBar) null);
                    installationTextArea.append("OK ..." + "   ");
                    statusMessageLabel.setText("");
                    progressBar.setVisible(false);
                    installationTextArea.append(Messages.getString("SysGen.Completed"));
                } catch (Exception e) {
                    // Writes the log first, then the text area; the detail line appears only when
                    // the exception has a message.
                    logGenerationFailure(e);
                    installationTextArea.append(MyMessageFormat.format(Messages.getString("SysGen.Exception"), new String[] { e.getClass().getName() }));
                    if (e.getMessage() != null) {
                        installationTextArea.append(MyMessageFormat.format(Messages.getString("SysGen.ExceptionDetail"), new String[] { e.getMessage() }));
                    }
                } finally {
                    // Files are closed before the engine is shut down, after success or failure
                    // alike.
                    for (int dbi = 0; dbi < databaseFiles.length; dbi++)
                        databaseFiles[dbi].close();
                    ServerEngine.shutdown();
                }
                // Whatever the outcome of the catalog phase, the install button becomes an OK
                // button whose next press closes the window.
                installCompleted = true;
                installButton.setEnabled(true);
                installButton.setText("OK");
                frame.paint(frame.getGraphics());
            }
        }
    }

    // Renames an existing license properties file so that it no longer applies.
    static boolean deactivateLicense(String installPath) {
        String pathName = installPath + File.separatorChar + MyProperties.getPropertiesBaseName(LicenseProperties.class);
        File propertyFile = new File(pathName);
        boolean deactivationSuccess = false;
        if (propertyFile.exists()) {
            // Uses the same backup naming as the properties writers (".bak", ".bak1", …). Returns
            // true only when a file existed and was renamed; returns false when there was none or
            // the rename failed.
            int backupNo = -1;
            File backupFile;
            do
                backupFile = new File(pathName + ".bak" + (++backupNo > 0 ? Integer.toString(backupNo) : ""));
            while (backupFile.exists());
            if (propertyFile.renameTo(backupFile)) {
                deactivationSuccess = true;
            }
        }
        return deactivationSuccess;
    }

    final void invalidateProgressBar() {
        progressBar.invalidate();
    }

    /**
     * Colours the storage spaces label green; resetStorageSpacesLabel restores black.
     */
    final void highlightStorageSpacesLabel() {
        storageSpacesLabel.setForeground(Color.GREEN);
    }

    final void resetStorageSpacesLabel() {
        storageSpacesLabel.setForeground(Color.BLACK);
    }
}
