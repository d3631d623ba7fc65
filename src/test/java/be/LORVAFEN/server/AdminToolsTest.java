/*
 * Drives the administration tools end to end on one database made once in the shared temp
 * directory. Each tool's main runs in a fresh headless JVM with the test's class path, and its
 * merged output goes to <simple class name>.out in its working directory. The @BeforeAll step
 * makes the client keystores in a private home, copies their certificates to where SysGen looks
 * for them, and runs SysGen. The tests then run in their @Order, each working on the database,
 * journals and files as the earlier ones left them.
 */
package be.LORVAFEN.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.LORVAFEN.client.ProcessScript;
import be.LORVAFEN.util.Version;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The administration tools, each from its own main in its own JVM (headless), on one database: the client
 * keystores before SysGen, recovery after a kill, certificates, the journals, a licence request and the upgrade.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdminToolsTest {

	/**
	 * Simple names of the certificates ClientKeyStoreGenerator writes to home; each is copied into
	 * install under the be.LORVAFEN.server. prefix, the name SysGen looks up.
	 */
	private static final String[] CLIENT_CRTS = {"ClientSideTypeImplementationsManager", "ClientSideOperatorImplementationsManager",
			"LorvaFenWebClient"};

	/**
	 * Static, so JUnit makes one directory for the whole class; home, install, data and the empty
	 * folder all live under it.
	 */
	@TempDir
	static Path dir;

	/**
	 * Working directory of the tools: keystores, certificates, scripts and the .out files land
	 * here.
	 */
	private static File install;

	/**
	 * Given as user.home to every tool started through run, so keystores written there by
	 * ClientKeyStoreGenerator are found by later tools.
	 */
	private static File home;

	/**
	 * A null userHome makes the working directory serve as user.home, which is how the server is
	 * started. Output goes to <simple name>.out in workDir, e.g. be.LORVAFEN.server.PrintJournals
	 * writes PrintJournals.out, and a later start of the same main overwrites that file.
	 */
	private static Process start(File workDir, String userHome, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=true", "-Duser.home=" + (userHome == null ? workDir : userHome), "-cp",
				System.getProperty("java.class.path"), main));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true)
				.redirectOutput(new File(workDir, main.substring(main.lastIndexOf('.') + 1) + ".out")).start();
	}

	/** Runs a main to its end; its exit code must be the one given. */
	private static String run(File workDir, int exitCode, String main, String... args) throws Exception {
		Process p = start(workDir, home.getPath(), main, args);
		// A hang fails after two minutes with the main's name as the message, instead of blocking
		// the suite.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), main);
		// Read before the exit code is checked, so a wrong code is reported together with the
		// tool's output.
		String out = Files.readString(new File(workDir, main.substring(main.lastIndexOf('.') + 1) + ".out").toPath());
		assertEquals(exitCode, p.exitValue(), out);
		return out;
	}

	/**
	 * Runs the JDK keytool in install with its output in keytool.out; a non-zero exit fails the
	 * test at once.
	 */
	private static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/keytool").getPath()));
		cmd.addAll(Arrays.asList(args));
		assertEquals(0, new ProcessBuilder(cmd).directory(install).redirectErrorStream(true)
				.redirectOutput(new File(install, "keytool.out")).start().waitFor());
	}

	private static Process startServer() throws Exception {
		return ServerProcesses.awaitPort(start(install, null, "be.LORVAFEN.server.StartServerEngine"));
	}

	/**
	 * Writes the text as <name>.SPS and runs ProcessScript against localhost:50000 with FILE
	 * naming the script without its extension, plus any extra arguments. It returns the
	 * <name>.SPS.out.txt the run leaves beside the script; ProcessScript must exit with 0, and the
	 * tests look for failed statements in the returned text.
	 */
	private static String script(String name, String text, String... args) throws Exception {
		Files.writeString(install.toPath().resolve(name + ".SPS"), text);
		List<String> a = new ArrayList<>(List.of("FILE=" + install + "/" + name, "HOST=localhost", "PORT=50000"));
		a.addAll(Arrays.asList(args));
		run(install, 0, "be.LORVAFEN.client.ProcessScript", a.toArray(new String[0]));
		return Files.readString(install.toPath().resolve(name + ".SPS.out.txt"));
	}

	/**
	 * ClientKeyStoreGenerator makes the keystores and certificates in the user's home; the certificates are the .crt
	 * resources that SysGen registers (looked up as be.LORVAFEN.server.<simple name>.crt).
	 */
	@BeforeAll
	static void clientKeyStoresThenSysgen() throws Exception {
		home = dir.resolve("home").toFile();
		home.mkdirs();
		install = dir.resolve("install").toFile();
		install.mkdirs();
		// Writes into home, since run passes home as user.home.
		run(install, 0, "be.LORVAFEN.server.ClientKeyStoreGenerator");
		for (String c : CLIENT_CRTS) {
			// Files.copy refuses an existing target, so this setup can run only once per class
			// directory.
			Files.copy(home.toPath().resolve(c + ".crt"), install.toPath().resolve("be.LORVAFEN.server." + c + ".crt"));
		}
		// Comes after the copies, because SysGen registers the certificates it finds in install.
		ServerProcesses.sysgen(install, dir.resolve("data"));
	}

	@Test
	@Order(1)
	void clientKeyStoresAreWhatSysGenRegisters() throws Exception {
		// Four keystores against three copied certificates: the server engine's keystore has no
		// entry in CLIENT_CRTS.
		for (String c : new String[] {"client.ClientSideTypeImplementationsManager", "client.ClientSideOperatorImplementationsManager",
				"server.ServerEngine", "client.LorvaFenWebClient"}) {
			assertTrue(new File(home, "be.LORVAFEN." + c + ".keystore").isFile(), c);
		}
		String sysgen = Files.readString(install.toPath().resolve("SysGen_CL.out"));
		// SysGen's output must name no .crt file, i.e. it raised no complaint about any
		// certificate.
		assertFalse(sysgen.contains(".crt"), sysgen);
	}

	@Test
	@Order(2)
	void recoverAfterKillRegisterCertificatesConnectAsClientPrintJournals() throws Exception {
		// This server is killed rather than stopped, so the engine's files are left as a crash
		// would leave them.
		Process server = startServer();
		try {
			// Replaces error code 6's message, creates TREE, changes it, redefines TREE with
			// HEIGHT and changes it again, in three committed transactions, so the journals hold
			// both definitions for recovery to replay.
			String out = script("upd", "DELETE CONSTRAINTMESSAGETEXT,RESTRICT(CONSTRAINTMESSAGETEXT,EQ(ERRORCODE,LONG(6)))\nCOMMIT\nENDTRANSACTION\n"
					+ "ADD CONSTRAINTMESSAGETEXT,CONSTRAINTMESSAGETEXT(TUPLE(ERRORCODE(6)CONSTRAINTMESSAGETEXT(Page size out of range, admin.)))\n"
					+ "COMMIT\nENDTRANSACTION\n"
					// a relvar of the user's, defined after the backup copy that recovery takes
					+ ServerProcesses.RELVAR_DDL.replace("EMP", "TREE")
					+ "ADD TREE,TREE(TUPLE(TREENO(1)TREENAME(Oak))TUPLE(TREENO(2)TREENAME(Elm))TUPLE(TREENO(3)TREENAME(Ash)))\n"
					+ "UPDATE TREE,RESTRICT(TREE,EQ(TREENO,INT(2))),TREENAME(STRING(Yew))\nDELETE TREE,RESTRICT(TREE,EQ(TREENO,INT(3)))\n"
					// its definition changed: HEIGHT added, 100 in the tuples it holds
					+ ServerProcesses.SALARY_DDL.replace("EMP", "TREE").replace("SALARY", "HEIGHT").replace("(1000)", "(100)")
					+ "ADD TREE,TREE(TUPLE(TREENO(3)TREENAME(Fir)HEIGHT(300)))\nUPDATE TREE,RESTRICT(TREE,EQ(TREENO,INT(1))),HEIGHT(INT(150))\n"
					+ "COMMIT\nENDTRANSACTION\n");
			// A reply of the form REPLY: <number>: marks a failed statement; none may appear.
			assertFalse(out.matches("(?s).*REPLY: -?[0-9]+:.*"), out);
		} finally {
			server.destroyForcibly().waitFor();
		}
		// the killed engine left its file running: a start refuses it and ends; recovery takes the backup copy and
		// replays the journals, TREE's catalog tuples before its own, its tuples as each definition of TREE made them
		assertTrue(run(install, 0, "be.LORVAFEN.server.StartServerEngine").contains("WrongEngineStatusException"));
		run(install, 0, "be.LORVAFEN.server.RecoverServerEngine");
		// An empty working directory holds no engine files, so recovery there must exit 1 with its
		// fixed failure message.
		File empty = dir.resolve("empty").toFile();
		empty.mkdirs();
		assertTrue(run(empty, 1, "be.LORVAFEN.server.RecoverServerEngine").contains("Server recovery failed (DbmsRuntimeException)."));

		// The keystore ProcessScript signs with: passwords ProcessScript and alias CLIENTID plus
		// SHA1WITHRSA, matching the SIGNINGALGORITHMS=SHA1withRSA given to the later script.
		keytool("-genkeypair", "-keystore", "be.LORVAFEN.client.ProcessScript.keystore", "-storetype", "JKS", "-storepass", "ProcessScript",
				"-keypass", "ProcessScript", "-alias", ProcessScript.CLIENTID + "SHA1WITHRSA", "-keyalg", "RSA", "-sigalg", "SHA1withRSA",
				"-dname", "cn=" + ProcessScript.CLIENTID, "-validity", "30");
		keytool("-export", "-keystore", "be.LORVAFEN.client.ProcessScript.keystore", "-storepass", "ProcessScript", "-alias",
				ProcessScript.CLIENTID + "SHA1WITHRSA", "-file", "client.crt");
		// Its certificate carries cn=MYUSER, which the USERCERTIFICATE query later expects as
		// USERID(MYUSER).
		keytool("-genkeypair", "-keystore", "user.keystore", "-storepass", "secret", "-keypass", "secret", "-alias", "u", "-keyalg", "RSA",
				"-dname", "cn=MYUSER", "-validity", "30");
		keytool("-export", "-keystore", "user.keystore", "-storepass", "secret", "-alias", "u", "-file", "user.crt");
		// Bad input for the register tools: a non-certificate must give exit 1 with
		// CertificateException, and no file name at all must give exit 1 with a prompt for one.
		Files.writeString(install.toPath().resolve("notacertificate.crt"), "not a certificate");
		run(install, 0, "be.LORVAFEN.server.RegisterClientX509Certificate", "client.crt");
		run(install, 0, "be.LORVAFEN.server.RegisterUserX509Certificate", "user.crt");
		assertTrue(run(install, 1, "be.LORVAFEN.server.RegisterClientX509Certificate", "notacertificate.crt").contains("CertificateException"));
		assertTrue(run(install, 1, "be.LORVAFEN.server.RegisterUserX509Certificate").contains("Give the certificate file name"));

		server = startServer();
		try {
			// signed with the keystore's key: the server checks it against the registered certificate
			String out = script("q", "INQUIRE RESTRICT(CONSTRAINTMESSAGETEXT,EQ(ERRORCODE,LONG(6)))\nINQUIRE PROJECT(CLIENTCERTIFICATE,(CLIENTID))\n"
					+ "INQUIRE PROJECT(USERCERTIFICATE,(USERID))\nINQUIRE TREE\n", "SIGNINGALGORITHMS=SHA1withRSA");
			// Recovery must have replayed every change: Oak at HEIGHT 150 from its update, Yew at
			// the default 100 from the redefinition, Fir added at 300, and Ash deleted.
			assertTrue(out.contains("TUPLE(TREENO(1)TREENAME(Oak)HEIGHT(150))") && out.contains("TUPLE(TREENO(2)TREENAME(Yew)HEIGHT(100))")
					&& out.contains("TUPLE(TREENO(3)TREENAME(Fir)HEIGHT(300))") && !out.contains("Ash"), out);
			assertTrue(out.contains("TUPLE(CONSTRAINTMESSAGETEXT(Page size out of range, admin.)ERRORCODE(6))"), out);
			// ProcessScript's client and both managers registered by SysGen must all be among the
			// client certificates.
			for (String client : new String[] {ProcessScript.CLIENTID, "CLIENTSIDETYPEIMPLEMENTATIONSMANAGER",
					"CLIENTSIDEOPERATORIMPLEMENTATIONSMANAGER"}) {
				assertTrue(out.contains("CLIENTID(" + client + ")"), out);
			}
			assertTrue(out.contains("USERID(MYUSER)"), out);
			// Stopped through the monitor port this time, and the engine's JVM must end within a
			// minute.
			run(install, 0, "be.LORVAFEN.server.StopServerEngine", "HOST=localhost", "MONITORPORT=50002");
			assertTrue(server.waitFor(60, TimeUnit.SECONDS));
		} finally {
			// Only reaches a live process if the stop above failed.
			server.destroyForcibly();
		}

		// PrintJournals leaves files whose names contain .JNL.PRINT. in data/JOURNALS; they are
		// read as ISO-8859-1 and joined for the checks.
		run(install, 0, "be.LORVAFEN.server.PrintJournals");
		StringBuilder printed = new StringBuilder();
		for (File f : dir.resolve("data/JOURNALS").toFile().listFiles()) {
			if (f.getName().contains(".JNL.PRINT.")) {
				printed.append(Files.readString(f.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1));
			}
		}
		// The deletion and re-addition of error code 6 from the first script must be in the
		// printed journals.
		assertTrue(printed.toString().contains("CONSTRAINTMESSAGETEXT Deletions"), printed.toString());
		assertTrue(printed.toString().contains("ERRORCODE(LONG(6))"), printed.toString());
		assertTrue(printed.toString().contains("CONSTRAINTMESSAGETEXT(STRING(Page size out of range, admin.))"), printed.toString());
	}

	@Test
	@Order(3)
	void licenceRequestAsksOnStandardInput() throws Exception {
		// With no arguments RequestLicense asks on standard input; the lines answer host, port,
		// monitor port, connections, years and a final N, and closing the stream ends the input.
		Process p = start(install, null, "be.LORVAFEN.server.RequestLicense");
		p.getOutputStream().write("localhost\n50000\n50002\n10\n1\nN\n".getBytes());
		p.getOutputStream().close();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String out = Files.readString(install.toPath().resolve("RequestLicense.out"));
		assertTrue(out.contains("Licence request written to: "), out);
		// The request file's path follows written to: in the output; 12 is the length of that
		// marker.
		String request = Files.readString(Path.of(out.substring(out.indexOf("written to: ") + 12).trim()));
		assertTrue(request.startsWith("INSTALLATIONID="), request);
		assertTrue(request.contains("CONNECTIONS=10\nHOST=127.0.0.1\nMONITORPORT=50002\nPORT=50000\nYEARS=1\n"), request);

		// Given on the command line, an equal port and monitor port are refused with exit code 1.
		assertTrue(run(install, 1, "be.LORVAFEN.server.RequestLicense", "HOST=localhost", "PORT=50000", "MONITORPORT=50000")
				.contains("The monitor port must differ from the port."));
	}

	@Test
	@Order(4)
	void upgradeFindsNoUpgraderForThisReleaseAndUpgradesAnOlderCatalog() throws Exception {
		// The database is already at this release's version, so no upgrader is found; the tool
		// reports the failure and still exits 0.
		String out = run(install, 0, "be.LORVAFEN.server.UpgradeServerEngine");
		assertTrue(out.contains("Upgrading the server failed.") && out.contains("NotFoundException"), out);

		File catalog = dir.resolve("data/DATABASES/DATABASECATALOG.SPDB").toFile();
		// Overwrites the catalog's first four bytes, the version word
		// CachedBufferPage.decodeVersion reads back, with a value built from Version.ONE_TWO, so
		// the upgrader finds an older catalog.
		try (RandomAccessFile f = new RandomAccessFile(catalog, "rw")) {
			f.writeInt(ServerEngine.encodeVersion(Version.ONE_TWO) + 254);
		}
		out = run(install, 0, "be.LORVAFEN.server.UpgradeServerEngine");
		assertTrue(out.contains("Upgrading the catalog...") && out.contains("Upgrade ended."), out);
		try (RandomAccessFile f = new RandomAccessFile(catalog, "r")) {
			// After the upgrade the same word must decode to version 1.3.
			Version v = CachedBufferPage.decodeVersion(f.readInt());
			assertEquals("1.3", v.getMajorVersion() + "." + v.getMinorVersion());
		}
	}

	/**
	 * A user-certified transaction on a signed connection: the later messages stay checked with the client's key. The
	 * user's key is stored under the first of the server's algorithms that the JDK knows, MD5withRSA.
	 */
	@Test
	@Order(5)
	void certifiedUserTransactionKeepsCheckingTheClientsSignature() throws Exception {
		// Keystore and alias named after the user CERTUSER that the USER argument later names,
		// with the key signed by MD5withRSA.
		keytool("-genkeypair", "-keystore", "CERTUSER", "-storetype", "JKS", "-storepass", "CERTUSER", "-keypass", "CERTUSER", "-alias",
				"CERTUSERMD5WITHRSA", "-keyalg", "RSA", "-sigalg", "MD5withRSA", "-dname", "cn=CERTUSER", "-validity", "30");
		keytool("-export", "-keystore", "CERTUSER", "-storepass", "CERTUSER", "-alias", "CERTUSERMD5WITHRSA", "-file", "certuser.crt");
		run(install, 0, "be.LORVAFEN.server.RegisterUserX509Certificate", "certuser.crt");
		Process server = startServer();
		try {
			// USER=CERTUSER certifies the transaction as that user while the connection is signed
			// with SHA1withRSA; both inquiries must give no failed reply.
			String out = script("u", "INQUIRE TABLE_DEE\nINQUIRE TABLE_DUM\n", "SIGNINGALGORITHMS=SHA1withRSA", "USER=CERTUSER");
			assertFalse(out.matches("(?s).*REPLY: -?[0-9]+:.*"), out);
			run(install, 0, "be.LORVAFEN.server.StopServerEngine", "HOST=localhost", "MONITORPORT=50002");
			assertTrue(server.waitFor(60, TimeUnit.SECONDS));
		} finally {
			server.destroyForcibly();
		}
	}
}
