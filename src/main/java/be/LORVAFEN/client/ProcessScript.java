/*
 * Runs one script file against a server: the constructor resolves the script and output files and
 * reads connection and algorithm settings, and run opens one connection, reads logical lines
 * through readContinuedLine and dispatches each. Transaction commands are handled locally by
 * beginTransaction and registerNestedTransaction, which share transactionStack (innermost last)
 * and namedTransactions with run; other lines execute in the innermost open transaction and their
 * replies are written out. The instance is handed to the connection as its Signer, so sign and
 * decryptSecret answer with keys from the local key store. run closes the output and the script,
 * so an instance processes its script once.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.CRLFInputStream;
import be.LORVAFEN.util.CommandLineParameters;
import be.LORVAFEN.util.MyKeyStore;
import be.LORVAFEN.util.NameValuePair;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.UserPrivateKeyProvider;
import be.LORVAFEN.messages.CommunicationProtocolException;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.util.Signer;
import be.LORVAFEN.util.Version;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lombok.SneakyThrows;

/**
* Command line program that runs a script of commands against a LORVAFEN server and writes the requests and
* the replies to an output file.<br>
* Lines starting with "* " are echoed as comments; a comment of the form CHARSET=name switches the encoding
* used to read the script.<br>
* A line ending in |> is continued on the next line.<br>
* SET commands also change the host, port or user used by this program. The transaction commands
* STARTTRANSACTION, STARTNESTEDTRANSACTION, ENDTRANSACTION, COMMIT and ROLLBACK are handled here for servers
* of version 1.2 or later; all other commands are passed on to the server and the result is written to the
* output.<br>
* @see RunAllScripts
**/
public class ProcessScript implements Signer, Runnable {
    /**
     * Identifies this program when the connection is built in run, and also prefixes the key-store
     * alias in loadPrivateKey, so keys must be stored under this name followed by the algorithm
     * name.
     */
    public static final String CLIENTID = "SIRAPRISESCRIPTPROCESSOR";
    /**
     * Script extension; the constructor appends it unless the name already ends with it in any
     * letter case.
     */
    public static final String SPS = ".SPS";
    /**
     * Parameter names looked up in the command line parameters; FILE is also handed to
     * CommandLineParameters when the arguments are parsed.
     */
    public static final String FILE = "FILE";
    public static final String SCRIPTSDIRECTORY = "SCRIPTSDIRECTORY";
    public static final String OUTFILE = "OUTFILE";
    /**
     * When given, the output file is placed in this directory, which is created if it does not
     * exist.
     */
    static final String OUTPUTDIRECTORY = "OUTPUTDIRECTORY";

    /**
     * Holds the values of one SET clause; a field left null means that keyword was absent, and run
     * then keeps its current value.
     */
    static private class SetContent {
        private String host;
        private String port;
        private String user;

        public SetContent(String host, String port, String user) {
            super();
            this.host = host;
            this.port = port;
            this.user = user;
        }

        /**
         * @return the host
         */
        String getHost() {
            return host;
        }

        /**
         * @return the port
         */
        String getPort() {
            return port;
        }

        /**
         * @return the user
         */
        String getUser() {
            return user;
        }
    }

    /**
     * Reads one logical line: while the text so far ends in |>, that marker is cut, the rest
     * trimmed and the next physical line appended. The charset is switched before reading, so a
     * CHARSET comment affects the line after it. An end of input when nothing but the marker has
     * been read raises EOFException, which run takes as the end of the script; an end of input
     * after a real continued line raises IOException.
     */
    private static String readContinuedLine(CRLFInputStream scriptReader, Charset encoding) throws IOException {
        // Starts as the marker itself so the loop reads at least one line; cutting it leaves an
        // empty prefix.
        String partialResult = "|>";
        String continuedLine;
        scriptReader.switchToCharset(encoding.name());
        while (partialResult.endsWith("|>")) {
            continuedLine = scriptReader.readLine();
            if (continuedLine == null) {
                if (partialResult.length() < 3) {
                    throw new EOFException();
                }
                throw new IOException(Messages.getString("ProcessScript.ExpectedContinuationNotFound"));
            }
            // Example: 'abc |>' then ' def' yields 'abc def'; the space before the marker is
            // trimmed away, so a separating space must start the next line.
            partialResult = partialResult.substring(0, partialResult.length() - 2).trim() + continuedLine;
        }
        return partialResult;
    }

    /**
     * Takes one name-value pair at a time from the front with BracketParser and continues from the
     * position the parser reports; keywords match in any letter case and a repeated keyword keeps
     * its last value. Empty content yields all nulls.
     */
    private static ProcessScript.SetContent parseSetContent(String contentToParse) {
        String content = contentToParse;
        String host = null;
        String port = null;
        String user = null;
        try {
            while (content.length() > 0) {
                NameValueResult result = BracketParser.getNameValueFromNonEscaped(content, 0);
                NameValuePair nameValue = result.getNameValuePair();
                String name = nameValue.getName();
                content = content.substring(result.getNextParsePos());
                if (name.equalsIgnoreCase("HOST")) {
                    host = nameValue.getValue();
                } else if (name.equalsIgnoreCase("PORT")) {
                    port = nameValue.getValue();
                } else if (name.equalsIgnoreCase("USER")) {
                    user = nameValue.getValue();
                } else {
                    // Any keyword other than HOST, PORT or USER aborts with a RuntimeException,
                    // which run reports as a failure of the whole script.
                    throw new RuntimeException("Invalid keyword " + name);
                }
            }
        } catch (NoClosingBracketException e) {
            // A pair without its closing bracket is reported with the unparsed remainder of the
            // clause.
            throw new RuntimeException("Invalid syntax " + content);
        }
        return new ProcessScript.SetContent(host, port, user);
    }

    /**
     * Building the instance already opens the script and creates the output file; run then
     * processes the script.
     */
    public static void main(String[] arguments) throws IOException {
        ProcessScript instance = new ProcessScript(arguments);
        instance.run();
    }

    /**
     * Script source; readContinuedLine switches its charset on every read.
     */
    private CRLFInputStream scriptReader;
    /**
     * Receives echoed comments, requests, replies, warnings and error traces; closed at the end of
     * run.
     */
    private PrintWriter output;
    /**
     * Built from the SIGNINGALGORITHMS and CRYPTOALGORITHMS parameters and handed to the
     * connection in run.
     */
    private Set signingAlgorithmNames;
    private Set cryptoAlgorithmNames;
    /**
     * Taken from the parameters with the DBConnectionProperties defaults; SET lines may replace
     * them. user is the one beginTransaction certifies when no USER parameter is given, and an
     * empty user starts transactions uncertified.
     */
    private String user;
    private String host;
    private int port;
    /**
     * Open transactions in nesting order, innermost last; commands run in the last one and ending
     * commands remove from the end.
     */
    private LinkedList transactionStack = new LinkedList();
    /**
     * Maps transaction names, uppercased when named in the script, to their transactions; implicit
     * ones use the empty name. Entries are never removed in this class, so
     * registerNestedTransaction refuses any name used before, even after that transaction has
     * ended.
     */
    private HashMap namedTransactions = new HashMap();

    /**
     * @param arguments command line arguments
     * @throws IOException as thrown from
     *           {@link BufferedReader#readLine()}
     * @throws IOException as thrown from one of the file related classes
     */
    ProcessScript(String[] arguments) throws IOException {
        String scriptPath = null;
        String scriptName = null;
        CommandLineParameters params = CommandLineParameters.getCommandLineParameters(
                arguments, FILE, ProcessScriptProperties.getInstance());
        scriptName = params.getProperty(FILE);
        // Without a FILE parameter the user is prompted and the name is read from standard input.
        if (scriptName == null) {
            System.out.println(Messages.getString("ProcessScript.FilenameRequired"));
            scriptName = new BufferedReader(new InputStreamReader(System.in)).readLine();
        }
        this.user = params.getProperty(DBConnectionProperties.USER, DBConnectionProperties.USERDEFAULT);
        this.host = params.getProperty(DBConnectionProperties.HOST, DBConnectionProperties.HOSTDEFAULT);
        // A non-numeric port fails here with NumberFormatException before any file is opened.
        this.port = Integer.parseInt(params.getProperty(DBConnectionProperties.PORT, DBConnectionProperties.PORTDEFAULT));
        // Example: 'test' becomes 'test.SPS', while 'test.sps' is kept as it is.
        if (!scriptName.toUpperCase().endsWith(SPS)) {
            scriptName += SPS;
        }
        scriptPath = scriptName;
        File f = null;
        // Tries the name as given first; on FileNotFoundException a relative name is retried once
        // below the SCRIPTSDIRECTORY parameter, and the loop ends as soon as a file opens.
        while (scriptReader == null) {
            f = new File(scriptPath);
            try {
                scriptReader = new CRLFInputStream(new BufferedInputStream(new FileInputStream(f)));
            } catch (FileNotFoundException e) {
                if (f.isAbsolute() || (scriptPath.charAt(0) == File.separatorChar) || !scriptPath.equals(scriptName)) {
                    // absolute paths and paths already prefixed with the scripts directory are not retried
                    throw e;
                }
                // Without a SCRIPTSDIRECTORY parameter there is nowhere else to look, so the
                // original error is rethrown.
                scriptPath = params.getProperty(SCRIPTSDIRECTORY);
                if (scriptPath == null) {
                    throw e;
                }
                // Example: directory 'scripts' and name 'a.SPS' give 'scripts' plus separator plus
                // 'a.SPS'; a trailing separator is not doubled.
                if (!scriptPath.endsWith(File.separator)) {
                    scriptPath += File.separatorChar;
                }
                scriptPath += scriptName;
            }
        }
        String outputName = params.getProperty(OUTFILE);
        if (outputName == null) {
            // Example: script 'test.SPS' gets 'test.SPS.out.txt' when OUTFILE is absent.
            outputName = scriptName + ".out.txt";
        }
        String outputDir = params.getProperty(OUTPUTDIRECTORY);
        // With an output directory, it is created when missing and must not be an ordinary file.
        if (outputDir != null) {
            File dir = new File(outputDir);
            if (!dir.isAbsolute()) {
                // A relative directory name is turned into the absolute path that the File object
                // above resolves to.
                if (outputDir.charAt(0) != File.separatorChar) {
                    outputDir = dir.getAbsolutePath();
                }
            }
            if (dir.exists()) {
                if (!dir.isDirectory()) {
                    throw new FileNotFoundException(outputDir + Messages.getString("RunAllScripts.NotADirectory"));
                }
            } else {
                dir.mkdirs();
            }
            // A relative output name is placed below the output directory; an absolute one keeps
            // only its file name there, so the directory always decides the location.
            if (!(new File(outputName)).isAbsolute() && outputName.charAt(0) != File.separatorChar) {
                outputName = outputDir + File.separatorChar + outputName;
            } else {
                outputName = outputDir + File.separatorChar + (new File(outputName)).getName();
            }
            // Creates any subdirectories named inside a relative output name.
            new File(outputName).getParentFile().mkdirs();
        } else {
            // Without an output directory, a relative output name is resolved against the
            // directory of the script file that was actually opened, not the working directory.
            if (!(new File(outputName)).isAbsolute()) {
                if (outputName.charAt(0) != File.separatorChar) {
                    outputName = f.getAbsoluteFile().getParentFile().getAbsolutePath() + File.separatorChar
                            + outputName;
                }
            }
        }
        // The output file is created or overwritten here and written only through this writer.
        output = new PrintWriter(new BufferedOutputStream(new FileOutputStream(outputName)));
        // When a parameter is missing an empty string is passed on, and DBConnectionProperties
        // builds the name set from that.
        String signingAlgorithms = params.getProperty(DBConnectionProperties.SIGNINGALGORITHMS);
        if (signingAlgorithms == null) {
            signingAlgorithms = params.getProperty(DBConnectionProperties.SIGNINGALGORITHMS, "");
        }
        this.signingAlgorithmNames = DBConnectionProperties.getSigningAlgorithmNameSet(signingAlgorithms);
        String cryptoAlgorithms = params.getProperty(DBConnectionProperties.CRYPTOALGORITHMS);
        if (cryptoAlgorithms == null) {
            cryptoAlgorithms = params.getProperty(DBConnectionProperties.CRYPTOALGORITHMS, "");
        }
        this.cryptoAlgorithmNames = DBConnectionProperties.getCryptoAlgorithmNameSet(cryptoAlgorithms);
    }

    /**
     * Looks up the private key stored under CLIENTID followed by the signature algorithm name in
     * the key store obtained for this class. Every checked key-store failure is turned into
     * NotFoundException; an absent alias makes KeyStore.getKey return null, which is passed on.
     */
    private PrivateKey loadPrivateKey(String algorithm) throws NotFoundException {
        try {
            return (PrivateKey) MyKeyStore.getKeyStore(getClass()).getKey(CLIENTID + algorithm,
                    this.getClass().getSimpleName().toCharArray());
        } catch (KeyStoreException e) {
            throw new NotFoundException(e.getClass().getName() + e.getMessage() != null ? e.getMessage() : "");
        } catch (NoSuchAlgorithmException e) {
            throw new NotFoundException(e.getClass().getName() + e.getMessage() != null ? e.getMessage() : "");
        } catch (CertificateException e) {
            throw new NotFoundException(e.getClass().getName() + e.getMessage() != null ? e.getMessage() : "");
        } catch (IOException e) {
            throw new NotFoundException(e.getClass().getName() + e.getMessage() != null ? e.getMessage() : "");
        } catch (UnrecoverableKeyException e) {
            throw new NotFoundException(e.getClass().getName() + e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * Starts a transaction nested in the given one, pushes it as the new innermost and registers
     * it under name. The duplicate check runs before the start, so a reused name starts nothing.
     */
    private DBTransaction registerNestedTransaction(DBTransaction containingTransaction, boolean autoCommit,
            boolean readOnly,
            String name) throws ConnectionClosedException {
        if (namedTransactions.containsKey(name)) {
            throw new IllegalArgumentException("Duplicate transaction name " + name);
        }
        DBTransaction result = containingTransaction.startNestedTransaction(autoCommit, readOnly);
        transactionStack.addLast(result);
        namedTransactions.put(name, result);
        return result;
    }

    /**
     * Starts a top-level transaction, certified for certifyUser when possible, then pushes and
     * registers it. A null certifyUser means the current user; an empty one starts it uncertified.
     * Unlike registerNestedTransaction it does not check the name, so a repeated name, such as the
     * empty one used for implicit transactions, replaces the earlier map entry.
     */
    private DBTransaction beginTransaction(DBConnection conn, boolean autoCommit, boolean readOnly,
                                           String name, String certifyUser) throws ConnectionClosedException,
        DBException, IOException, CommunicationProtocolException {
        DBTransaction result;
        if (certifyUser == null) {
            certifyUser = user;
        }
        if (certifyUser.length() > 0) {
            try {
                result = conn.startTransaction(certifyUser, new UserPrivateKeyProvider(certifyUser), autoCommit,
                        TransactionMode.getTransactionMode(readOnly));
            } catch (NotFoundException e) {
                // A user without a usable private key is not fatal: a warning goes to the output
                // and the transaction is started uncertified instead.
                output.println(Messages.getString("ProcessScript.WarningTag")
                        + MyMessageFormat.format(Messages.getString("ProcessScript.UserNotAuthenticable"),
                                new String[] { certifyUser }));
                result = conn.startTransaction(autoCommit, TransactionMode.getTransactionMode(readOnly));
            }
        } else {
            result = conn.startTransaction(autoCommit, TransactionMode.getTransactionMode(readOnly));
        }
        transactionStack.addLast(result);
        namedTransactions.put(name, result);
        return result;
    }

    /**
     * Processes the script line by line over one connection. Exceptions other than EOFException
     * and the ErrorMessageException caught around commands stop the run at the failing line,
     * skipping the remaining lines, the ending of open transactions and the final END; the outer
     * handler reports them.
     */
    @Override
    public void run() {
        // Scripts are read in the platform default charset until a CHARSET comment names another.
        Charset encoding = Charset.defaultCharset();
        String replyPrompt = Messages.getString("ProcessScript.ReplyPrompt");
        try {
            try {
                // The monitor port is always the default one; only host and port come from the
                // settings.
                DBConnection serverConn = new OneShotDBConnection(new LorvaFenServer(host, port, Integer.parseInt(DBConnectionProperties.MONITORPORTDEFAULT)),
                        signingAlgorithmNames, CLIENTID, cryptoAlgorithmNames, this);
                try {
                    boolean noTransactionCommands;
                    // Servers older than 1.2 have no transaction commands: the script then runs in
                    // one implicit transaction, STARTTRANSACTION and ENDTRANSACTION lines are only
                    // echoed, and COMMIT and ROLLBACK are sent as ordinary commands.
                    noTransactionCommands = serverConn.getSpecificationVersionForServer().isBefore(Version.ONE_TWO);
                    if (noTransactionCommands) {
                        // servers before version 1.2 get one transaction up front
                        beginTransaction(serverConn, false, false, "", null);
                    }
                    // The loop ends only through the EOFException from readContinuedLine.
                    boolean moreLines = true;
                    do {
                        try {
                            // read the command
                            String line = readContinuedLine(scriptReader, encoding);
                            // Only an asterisk followed by a space marks a comment; other text
                            // starting with an asterisk is a command.
                            if (line.startsWith("* ")) {
                                // echo comment
                                output.println(Messages.getString("ProcessScript.CommentTag") + line.substring(2));
                                // Example: '* CHARSET=UTF-8' switches reading of all following
                                // lines to UTF-8; an unknown charset name throws and ends the run.
                                String setting = line.substring(2).trim();
                                if (setting.toUpperCase().startsWith("CHARSET=")) {
                                    encoding = Charset.forName(setting.substring(8).trim());
                                }
                            } else if (line.length() > 0) {
                                // Every non-empty command is echoed before it is executed, so a
                                // failing command still appears in the output.
                                output.println(Messages.getString("ProcessScript.RequestTag") + line);
                                // Holds the trimmed line in its original case; branches uppercase
                                // only the parts they parse, and the variable is later reused for
                                // the reply text.
                                String upperCaseLine = line.trim();
                                // A SET line changes the settings here and then falls through to
                                // the dispatch below; as it matches no transaction keyword it is
                                // also sent to the server as a command. A changed user applies to
                                // transactions that beginTransaction starts afterwards.
                                if (upperCaseLine.toUpperCase().startsWith("SET ")) {
                                    // apply SET clause to environment
                                    ProcessScript.SetContent params = parseSetContent(upperCaseLine.substring(4).trim());
                                    host = params.getHost() == null ? host : params.getHost();
                                    // A PORT value that is not a number throws
                                    // NumberFormatException and ends the run.
                                    port = params.getPort() == null ? port : Integer.parseInt(params.getPort());
                                    user = params.getUser() == null ? user : params.getUser();
                                }
                                // Fresh for every line and set only by the start-transaction
                                // parsers, so implicit transactions started by the other branches
                                // are always neither read-only nor auto-committing.
                                boolean autoCommit = false;
                                boolean readOnly = false;
                                // Expected form: the name, then optional comma-separated READONLY,
                                // AUTOCOMMIT and USER parameters in any order. Example:
                                // 'STARTTRANSACTION t1, READONLY' gives name 'T1' and readOnly
                                // true; the remainder is uppercased before parsing, so a USER
                                // value is uppercased too.
                                if (upperCaseLine.toUpperCase().startsWith("STARTTRANSACTION ")) {
                                    if (!noTransactionCommands) {
                                        // parse transaction start parameters
                                        upperCaseLine = upperCaseLine.substring(17).trim().toUpperCase();
                                        int commaPos = upperCaseLine.indexOf(',');
                                        String name;
                                        String remaining;
                                        String certifyUser = null;
                                        // Without a comma the whole remainder is the name, which
                                        // may be empty.
                                        if (commaPos >= 0) {
                                            name = upperCaseLine.substring(0, commaPos).trim();
                                            remaining = upperCaseLine.substring(commaPos + 1).trim();
                                        } else {
                                            name = upperCaseLine.trim();
                                            remaining = "";
                                        }
                                        // Each pass takes the text up to the next comma as one
                                        // parameter; the last parameter is whatever remains.
                                        while (remaining.length() > 0) {
                                            String parameter;
                                            commaPos = remaining.indexOf(',');
                                            if (commaPos >= 0) {
                                                parameter = remaining.substring(0, commaPos).trim();
                                                remaining = remaining.substring(commaPos + 1).trim();
                                            } else {
                                                parameter = remaining;
                                                remaining = "";
                                            }
                                            if (parameter.equals("READONLY")) {
                                                readOnly = true;
                                                continue;
                                            } else if (parameter.equals("AUTOCOMMIT")) {
                                                autoCommit = true;
                                                continue;
                                            } else if (parameter.startsWith("USER")) {
                                                // certify for specified user
                                                NameValueResult result = BracketParser.getNameValueFromNonEscaped(
                                                        parameter, 0);
                                                NameValuePair nv = result.getNameValuePair();
                                                certifyUser = nv.getValue();
                                                continue;
                                            }
                                            // Any other parameter, including an empty one between
                                            // two commas, throws and ends the run.
                                            throw new IllegalArgumentException(parameter);
                                        }
                                        // start the transaction
                                        beginTransaction(serverConn, autoCommit, readOnly, name, certifyUser);
                                        // Transaction commands get an empty reply line, as they
                                        // return no relation.
                                        output.println(replyPrompt);
                                    }
                                } else if (upperCaseLine.toUpperCase().startsWith("STARTNESTEDTRANSACTION ")) {
                                    // Nested transactions cannot be run against an old server, so
                                    // the run stops here.
                                    if (noTransactionCommands) {
                                        throw new UnsupportedOperationException(Messages
                                                .getString("ProcessScript.NestedTransactionsWithPre12Server"));
                                    }
                                    // parse transaction start parameters
                                    upperCaseLine = upperCaseLine.substring(22).trim().toUpperCase();
                                    // Same name and parameter syntax as STARTTRANSACTION, without
                                    // USER; the new transaction nests in the innermost open one,
                                    // and with none open getLast throws NoSuchElementException.
                                    int commaPos = upperCaseLine.indexOf(',');
                                    String name;
                                    String remaining;
                                    if (commaPos >= 0) {
                                        name = upperCaseLine.substring(0, commaPos).trim();
                                        remaining = upperCaseLine.substring(commaPos + 1).trim();
                                    } else {
                                        name = upperCaseLine.trim();
                                        remaining = "";
                                    }
                                    while (remaining.length() > 0) {
                                        String parameter;
                                        commaPos = remaining.indexOf(',');
                                        if (commaPos >= 0) {
                                            parameter = remaining.substring(0, commaPos).trim();
                                            remaining = remaining.substring(commaPos + 1).trim();
                                        } else {
                                            parameter = remaining;
                                            remaining = "";
                                        }
                                        if (parameter.equals("READONLY")) {
                                            readOnly = true;
                                        } else if (parameter.equals("AUTOCOMMIT")) {
                                            autoCommit = true;
                                        } else {
                                            throw new IllegalArgumentException(parameter);
                                        }
                                    }
                                    // start the transaction
                                    registerNestedTransaction((DBTransaction) transactionStack.getLast(), autoCommit,
                                            readOnly, name);
                                    output.println(replyPrompt);
                                } else if (upperCaseLine.toUpperCase().startsWith("ENDTRANSACTION ")
                                        || upperCaseLine.equalsIgnoreCase("ENDTRANSACTION")) {
                                    if (!noTransactionCommands) {
                                        // 'ENDTRANSACTION' has 14 characters, so a longer trimmed
                                        // line carries a name; the bare command ends only the
                                        // innermost transaction.
                                        if (upperCaseLine.trim().length() > 15) {
                                            String name = upperCaseLine.substring(15).trim().toUpperCase();
                                            if (!namedTransactions.containsKey(name)) {
                                                throw new IllegalArgumentException(name);
                                            }
                                            DBTransaction tx = (DBTransaction) namedTransactions.get(name);
                                            DBTransaction innermostTransaction;
                                            // Ends with true and removes each transaction from the
                                            // innermost outwards until the named one is ended too,
                                            // so ending an outer transaction also ends those
                                            // nested in it. Example: with stack A, B, C,
                                            // 'ENDTRANSACTION B' ends C then B and leaves A.
                                            do {
                                                innermostTransaction = (DBTransaction) transactionStack.removeLast();
                                                innermostTransaction.end(true);
                                            } while (innermostTransaction != tx);
                                        } else {
                                            ((DBTransaction) transactionStack.removeLast()).end(true);
                                        }
                                        output.println(replyPrompt);
                                    }
                                } else if (upperCaseLine.toUpperCase().startsWith("COMMIT ")
                                        || upperCaseLine.equalsIgnoreCase("COMMIT")) {
                                    // Old server: COMMIT goes as a command to the single implicit
                                    // transaction, and a name after it is rejected.
                                    if (noTransactionCommands) {
                                        if (upperCaseLine.trim().length() > 6) {
                                            throw new IllegalArgumentException(upperCaseLine);
                                        }
                                        try {
                                            Relation result = ((DBTransaction) transactionStack.getLast())
                                                    .execDmlCommand(upperCaseLine);
                                            upperCaseLine = result == null ? "" : result
                                                    .printValueEscapedWithoutTypeNames();
                                        } catch (ErrorMessageException e) {
                                            upperCaseLine = e.getMessage();
                                            // After a failed COMMIT the transaction is dropped
                                            // from the stack and a fresh implicit one is started
                                            // for the next lines.
                                            transactionStack.clear();
                                            beginTransaction(serverConn, autoCommit, readOnly, "", null);
                                        }
                                        output.println(replyPrompt + upperCaseLine);
                                    } else {
                                        // 'COMMIT' has 6 characters, so a longer line names the
                                        // transaction to commit.
                                        if (upperCaseLine.trim().length() > 6) {
                                            String name = upperCaseLine.substring(6).trim().toUpperCase();
                                            if (!namedTransactions.containsKey(name)) {
                                                throw new IllegalArgumentException(name);
                                            }
                                            DBTransaction tx = (DBTransaction) namedTransactions.get(name);
                                            DBTransaction innermostTransaction;
                                            // Transactions nested inside the named one are ended
                                            // with true and removed, then the named one is
                                            // committed and stays on the stack. Example: with
                                            // stack A, B, C, 'COMMIT A' ends C and B and commits
                                            // A.
                                            do {
                                                innermostTransaction = (DBTransaction) transactionStack.getLast();
                                                if (innermostTransaction != tx) {
                                                    innermostTransaction.end(true);
                                                    transactionStack.removeLast();
                                                } else {
                                                    innermostTransaction.commit();
                                                }
                                            } while (innermostTransaction != tx);
                                        } else {
                                            ((DBTransaction) transactionStack.getLast()).commit();
                                        }
                                        output.println(replyPrompt);
                                    }
                                } else if (upperCaseLine.toUpperCase().startsWith("ROLLBACK ")
                                        || upperCaseLine.equalsIgnoreCase("ROLLBACK")) {
                                    // Old server: handled like COMMIT, sent as a command with a
                                    // fresh transaction after a failure.
                                    if (noTransactionCommands) {
                                        if (upperCaseLine.trim().length() > 8) {
                                            throw new IllegalArgumentException(upperCaseLine);
                                        }
                                        try {
                                            Relation result = ((DBTransaction) transactionStack.getLast())
                                                    .execDmlCommand(upperCaseLine);
                                            upperCaseLine = result == null ? "" : result
                                                    .printValueEscapedWithoutTypeNames();
                                        } catch (ErrorMessageException e) {
                                            upperCaseLine = e.getMessage();
                                            transactionStack.clear();
                                            beginTransaction(serverConn, autoCommit, readOnly, "", null);
                                        }
                                        output.println(replyPrompt + upperCaseLine);
                                    } else {
                                        // 'ROLLBACK' has 8 characters; a longer line names the
                                        // transaction.
                                        if (upperCaseLine.trim().length() > 8) {
                                            String name = upperCaseLine.substring(8).trim().toUpperCase();
                                            if (!namedTransactions.containsKey(name)) {
                                                throw new IllegalArgumentException(name);
                                            }
                                            DBTransaction tx = (DBTransaction) namedTransactions.get(name);
                                            DBTransaction innermostTransaction;
                                            do {
                                                // Nested transactions are ended with false and
                                                // removed, then the named one is rolled back and
                                                // stays on the stack; with stack A, B, C, 'ROLLBACK
                                                // B' ends C and rolls back B.
                                                innermostTransaction = (DBTransaction) transactionStack.getLast();
                                                if (innermostTransaction != tx) {
                                                    innermostTransaction.end(false);
                                                    transactionStack.removeLast();
                                                } else {
                                                    innermostTransaction.rollback();
                                                }
                                            } while (innermostTransaction != tx);
                                        } else {
                                            ((DBTransaction) transactionStack.getLast()).rollback();
                                        }
                                        output.println(replyPrompt);
                                    }
                                } else {
                                    try {
                                        // Once all transactions have been ended, the next command
                                        // starts a new one under the empty name.
                                        if (transactionStack.size() == 0) {
                                            beginTransaction(serverConn, autoCommit, readOnly, "", null);
                                        }
                                        // Relation here is the imported typeimplementations type,
                                        // which shadows the interface of the same name in this
                                        // package. A null result gives an empty reply.
                                        Relation result = ((DBTransaction) transactionStack.getLast())
                                                .execDmlCommand(upperCaseLine);
                                        upperCaseLine = result == null ? "" : result.printValueEscapedWithoutTypeNames();
                                    } catch (ErrorMessageException e) {
                                        // A server error message becomes the reply and the script
                                        // continues; only with an old server is the implicit
                                        // transaction replaced, while on newer servers the open
                                        // transactions are kept.
                                        upperCaseLine = e.getMessage();
                                        if (noTransactionCommands) {
                                            transactionStack.clear();
                                            beginTransaction(serverConn, autoCommit, readOnly, "", null);
                                        }
                                    }
                                    output.println(replyPrompt + upperCaseLine);
                                }
                            } else {
                                // echo empty lines
                                output.println();
                            }
                        } catch (EOFException e) {
                            // Reached only when readContinuedLine finds the end of the script
                            // between logical lines.
                            moreLines = false;
                        }
                    } while (moreLines);
                    // finish the transactions
                    while (transactionStack.size() > 0) {
                        ((DBTransaction) transactionStack.removeLast()).end(true);
                    }
                    // Transactions still open were ended just above, innermost first with true, so
                    // END marks a run that reached the end of the script.
                    output.println("END");
                } finally {
                    // Closed whether the loop finished or threw.
                    serverConn.close();
                }
            } catch (Exception e) {        // for instance, if we could not connect to the server
                // Failures, such as not reaching the server, are reported with stack trace and
                // formatted message in both the output file and standard error; run itself does
                // not throw them.
                String msg = MyMessageFormat.format(Messages.getString("ProcessScript.Exception"), new String[] {
                        e.getClass().getName(),
                        e.getMessage() });
                e.printStackTrace(output);
                output.println(msg);
                e.printStackTrace(System.err);
                System.err.println(msg);
            }
        } finally {
            // Closed in every case, which flushes what the buffered writer still holds.
            output.close();
            try {
                // A failure closing the script is ignored so it cannot hide the output already
                // written.
                scriptReader.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Called through the Signer interface by the connection built in run, which receives this
     * instance. keyType is used as the Cipher transformation name; key-store failures surface as
     * NotFoundException.
     */
    @Override
    public byte[] decryptSecret(Signature signature, String keyType, byte[] data) throws NotFoundException, InvalidKeyException,
        NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The secret is decrypted with the private key kept for the algorithm of the given
        // signature.
        Cipher cipher = Cipher.getInstance(keyType);
        cipher.init(Cipher.DECRYPT_MODE, loadPrivateKey(signature.getAlgorithm()));
        return cipher.doFinal(data);
    }

    @Override
    @SneakyThrows
    public byte[] sign(Signature signature, byte[] data) {
        signature.initSign(loadPrivateKey(signature.getAlgorithm()));
        signature.update(data);
        return signature.sign();
    }
}
