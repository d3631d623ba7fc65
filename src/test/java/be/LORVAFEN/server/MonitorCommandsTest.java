/*
 * Starts one engine in a separate JVM, sends it monitor commands from this JVM signed through
 * ServerKeyStoreSigner, and then drives the same engine's ServerEngineManager bean over JMX. The
 * @BeforeAll step makes the managers' keystores, copies them into install, runs SysGen, starts the
 * engine and points user.dir at install so this JVM finds its keystores and settings there;
 * @AfterAll restores user.dir. The tests run in @Order on the shared data directory, counting
 * files in its folders before and after commands, and the last one shuts the engine down.
 */
package be.LORVAFEN.server;

import static be.LORVAFEN.server.ServerProcesses.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.sun.tools.attach.VirtualMachine;

import be.LORVAFEN.client.ClientSideOperatorImplementationsManager;
import be.LORVAFEN.client.ClientSideTypeImplementationsManager;
import be.LORVAFEN.client.DBMonitorConnection;
import be.LORVAFEN.client.DBTransaction;
import be.LORVAFEN.client.LorvaFenServer;
import be.LORVAFEN.client.MonitorConnection;
import be.LORVAFEN.client.OneShotDBConnection;
import be.LORVAFEN.client.ServerMonitorCommand;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.OperatorImplementationsManager;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.util.Signer;

/**
 * The monitor commands, sent by this JVM through the client library's monitor connection (and the client-side
 * implementations managers) to one server started as a user starts it, and the JMX bean of that server reached through
 * the JVM's attach API. The managers' keys are made by ClientKeyStoreGenerator; SysGen registers their certificates.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MonitorCommandsTest {

	/**
	 * Static, so one directory serves the whole class; install, home and data are made under it.
	 */
	@TempDir
	static Path dir;
	/**
	 * The engine's data directory; count lists its subfolders.
	 */
	static Path data;
	static Process server;
	/**
	 * Signs every monitor command; made only after user.dir points at install.
	 */
	static Signer signer;
	/**
	 * user.dir as this JVM started with it, restored in stopServer.
	 */
	static String userDir = System.getProperty("user.dir");

	@BeforeAll
	static void startServer() throws Exception {
		Path install = Files.createDirectories(dir.resolve("install")), home = Files.createDirectories(dir.resolve("home"));
		// ClientKeyStoreGenerator runs with home as both user.home and working directory, so its
		// keystores and certificates are written there.
		Process keys = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + home, "-cp",
				System.getProperty("java.class.path"), "be.LORVAFEN.server.ClientKeyStoreGenerator").directory(home.toFile())
				.redirectErrorStream(true).redirectOutput(home.resolve("keys.out").toFile()).start();
		assertTrue(keys.waitFor(120, TimeUnit.SECONDS));
		for (String manager : List.of("ClientSideTypeImplementationsManager", "ClientSideOperatorImplementationsManager")) {
			Files.copy(home.resolve(manager + ".crt"), install.resolve("be.LORVAFEN.server." + manager + ".crt")); // SysGen registers it
			// The keystores go to install too, where this JVM looks once user.dir points there.
			Files.copy(home.resolve("be.LORVAFEN.client." + manager + ".keystore"), install.resolve("be.LORVAFEN.client." + manager + ".keystore"));
		}
		data = dir.resolve("data");
		ServerProcesses.sysgen(install.toFile(), data);
		server = start(install.toFile(), "be.LORVAFEN.server.StartServerEngine");
		System.setProperty("user.dir", install.toString()); // the keystores and settings, as StopServerEngine finds them
		// Both this call and the signer come after user.dir is set, so what they read comes from
		// install.
		ServerEngine.getInstance();
		signer = ServerKeyStoreSigner.getInstance();
		// Polls up to 300 times at 200 ms, about a minute, until MEMORY succeeds; if the engine
		// never answers, the loop just ends and the first test fails.
		for (int i = 0; i < 300 && !isUp(); i++) {
			Thread.sleep(200);
		}
	}

	/**
	 * Any failure, such as a refused connection while the engine is still starting, counts as not
	 * yet up.
	 */
	private static boolean isUp() {
		try {
			send("MEMORY");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * destroyForcibly covers a run where the last test failed before shutting the engine down.
	 */
	@AfterAll
	static void stopServer() {
		System.setProperty("user.dir", userDir);
		if (server != null) {
			server.destroyForcibly();
		}
	}

	/**
	 * A new connection per call on monitor port 50002, with MD5WITHRSA as the only signing
	 * algorithm and SERVERENGINE passed with the signer.
	 */
	private static DBMonitorConnection connect() throws Exception {
		return new DBMonitorConnection(InetAddress.getByName("localhost"), 50002, new HashSet<Object>(Arrays.asList("MD5WITHRSA")),
				"SERVERENGINE", signer);
	}

	/**
	 * Returns the reply printed escaped without type names, the text the tests search with
	 * contains; failing commands throw, which the tests catch with assertThrows.
	 */
	private static String send(String command) throws Exception {
		return connect().execCommand(command, "SERVERENGINE", signer, true).printValueEscapedWithoutTypeNames();
	}

	/**
	 * Counts the entries of a data subfolder whose whole name matches the regex; an empty folder
	 * name means data itself, and try-with-resources closes the listing.
	 */
	private static long count(String folder, String nameRegex) throws Exception {
		try (Stream<Path> files = Files.list(data.resolve(folder))) {
			return files.filter(p -> p.getFileName().toString().matches(nameRegex)).count();
		}
	}

	@Test
	@Order(1)
	void statusQueriesAndWrongParameters() throws Exception {
		String memory = send("MEMORY");
		assertTrue(memory.contains("AVAILABLEPROCESSORS(" + Runtime.getRuntime().availableProcessors() + ")"), memory);
		assertTrue(memory.contains("MAXFREEMEMORY(") && memory.contains("USEDMEMORY("), memory);
		// No database connection is open at this point, so the file pool reports zero.
		assertTrue(send("FILEPOOL").contains("CONNECTIONS(0)"));
		// LUWS through the older client's MonitorConnection, the user signed as that client signs
		assertTrue(new MonitorConnection("localhost", 50002, new HashSet<Object>(Arrays.asList("MD5WITHRSA")), "SERVERENGINE", signer)
				.execCommand("LUWS", "SERVERENGINE", signer, true).printValueEscapedWithoutTypeNames().contains("TRANSACTIONNAME"));
		assertTrue(send("RELVARPOOL").contains("RELVARNAME(RELVAR)"));
		String statistics = send("STATISTICS RELVARNAME(RELVAR)");
		assertTrue(statistics.contains("CARDINALITY(") && statistics.contains("RELVARNAME(RELVAR)"), statistics);
		// The engine's space calculation for 1000 hashed records of 100 bytes on 4096-byte pages
		// with 10 gaps must come to 38 pages.
		String pages = send("SPACECALC ENTRYTYPE(HASHEDREC) ENTRYCOUNT(1000) PAGESIZE(4096) ENTRYSIZE(100) GAPCOUNT(10)");
		assertTrue(pages.contains("PAGECOUNT(38)") && pages.contains("PAGESIZE(4096)"), pages);

		// An unknown parameter leaves RELVARNAME missing, and an unknown relvar is reported by its
		// name.
		Exception wrong = assertThrows(Exception.class, () -> send("STATISTICS NOSUCH(RELVAR)"));
		assertTrue(String.valueOf(wrong.getMessage()).contains("Parameter RELVARNAME is missing for STATISTICS."), wrong.toString());
		wrong = assertThrows(Exception.class, () -> send("DBVERIFY RELVARNAME(NOSUCHRELVAR)"));
		assertTrue(String.valueOf(wrong.getMessage()).contains("Name NOSUCHRELVAR not found."), wrong.toString());
	}

	@Test
	@Order(2)
	void commandsThatWriteFiles() throws Exception {
		// DBVERIFY writes its report into data itself, hence the empty folder name below.
		assertTrue(send("DBVERIFY RELVARNAME(RELVAR)").contains("RELVAR.1.VERIFY.TXT"));
		assertEquals(1, count("", "RELVAR\\..*VERIFY\\.TXT"));
		assertTrue(send("DUMPDB FILENAME(DATABASECATALOG.SPDB) OPTION(FULL)").contains(".DUMP.TXT"));
		assertEquals(1, count("DATABASES", ".*\\.DUMP\\.TXT"));
		// PRINTJOURNALS through its compiled command, as the registry and the command parser know it
		connect().execCommand(ServerMonitorCommand.getCommandObjectFrom(
				"PRINTJOURNALS RELVARNAME(RELVAR) FROM(2000-01-01T00:00:00) TO(2099-12-31T23:59:59)"), "SERVERENGINE", signer, true);
		assertTrue(count("JOURNALS", ".*\\.PRINT\\..*") > 0);
		// BACKUP must add exactly one entry to BACKUPS, and after HOTRESTART the relvar pool must
		// still answer.
		long backups = count("BACKUPS", ".*");
		send("BACKUP");
		assertEquals(backups + 1, count("BACKUPS", ".*"));
		send("HOTRESTART");
		assertTrue(send("RELVARPOOL").contains("RELVARNAME(RELVAR)"));
	}

	@Test
	@Order(3)
	void killConnectionEndsASecondOpenConnection() throws Exception {
		// A second connection on database port 50000; the query keeps its transaction open, so
		// FILEPOOL counts one connection.
		DBTransaction transaction = new OneShotDBConnection(new LorvaFenServer("localhost", 50000, 50002),
				new HashSet<Object>(Arrays.asList("MD5WITHRSA")), "SERVERENGINE", signer).startTransaction();
		transaction.execQuery("RELVAR");
		assertTrue(send("FILEPOOL").contains("CONNECTIONS(1)"));
		// LUWS names the open transaction <connection id>/<user>
		String luws = send("LUWS");
		// The connection id is the text between the last TRANSACTIONNAME( and the last /ANONYMOUS)
		// of the reply.
		String name = luws.substring(luws.lastIndexOf("TRANSACTIONNAME(") + "TRANSACTIONNAME(".length(), luws.lastIndexOf("/ANONYMOUS)"));
		send("KILLCONNECTION CONNECTIONID(" + name + ")");
		// The killed transaction's next query must fail as cancelled, and the pool must drop back
		// to zero.
		Exception killed = assertThrows(Exception.class, () -> transaction.execQuery("RELVAR"));
		assertTrue(String.valueOf(killed.getMessage()).contains("was cancelled"), killed.toString());
		assertTrue(send("FILEPOOL").contains("CONNECTIONS(0)"));
	}

	@Test
	@Order(4)
	void implementationsFetchedByTheClientSideManagers() throws Exception {
		// The managers fetch what the client's class path lacks; here their fetch is asked for system ones directly.
		Method type = ClientSideTypeImplementationsManager.class.getDeclaredMethod("fetchRemoteImplementation", NameIdentifier.class);
		// Method.invoke requires the receiver to be an instance of the declaring client-side
		// class, so the getInstance results here must be the client-side managers.
		type.setAccessible(true);
		assertEquals("INT", type.invoke(TypeImplementationsManager.getInstance(), NameIdentifier.get("INT")).toString());
		Method operator = ClientSideOperatorImplementationsManager.class.getDeclaredMethod("fetchRemoteImplementation", NameIdentifier.class,
				List.class);
		operator.setAccessible(true);
		assertEquals("PLUS_INT_INT", operator.invoke(OperatorImplementationsManager.getInstance(), NameIdentifier.get("PLUS"),
				List.of(NameIdentifier.get("INT"), NameIdentifier.get("INT"))).getClass().getSimpleName());

		// Lookups fail by name: the operator as its name joined to its argument types, NOSUCH_INT,
		// and the type as given.
		assertTrue(send("GETOPERATORIMPLEMENTATION OPERATORINVOCATIONNAME(PLUS) ARGUMENTTYPENAMES(INT,INT)").contains("IMP("));
		Exception wrong = assertThrows(Exception.class, () -> send("GETOPERATORIMPLEMENTATION OPERATORINVOCATIONNAME(NOSUCH) ARGUMENTTYPENAMES(INT)"));
		assertTrue(String.valueOf(wrong.getMessage()).contains("NOSUCH_INT cannot be found"), wrong.toString());
		wrong = assertThrows(Exception.class, () -> send("GETTYPEIMPLEMENTATION TYPENAME(NOSUCHTYPE)"));
		assertTrue(String.valueOf(wrong.getMessage()).contains("Type NOSUCHTYPE not found."), wrong.toString());
	}

	@Test
	@Order(5)
	void jmxOperationsOfTheRunningEngine() throws Exception {
		// Attaches to the engine's JVM by pid and starts its local management agent to get a JMX
		// address; detach in finally releases the attachment.
		VirtualMachine vm = VirtualMachine.attach(Long.toString(server.pid()));
		try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(vm.startLocalManagementAgent()))) {
			MBeanServerConnection beans = connector.getMBeanServerConnection();
			ObjectName bean = new ObjectName("be.LORVAFEN.server:type=ServerEngineManager");
			// JMX matches operations by parameter type names, so each invoke lists them: one
			// String, two Strings, or a String and two primitive longs.
			String[] string = {String.class.getName()};
			beans.invoke(bean, "collectStatistics", new Object[] {"RELVAR"}, string);
			beans.invoke(bean, "verifyDB", new Object[] {"ATTRIBUTE"}, string);
			// verifyDB writes into data itself like DBVERIFY; dumpDB in BRIEF leaves a .PRINT.TXT
			// in DATABASES, unlike the .DUMP.TXT the FULL command left.
			assertEquals(1, count("", "ATTRIBUTE\\..*VERIFY\\.TXT"));
			beans.invoke(bean, "dumpDB", new Object[] {"DATABASECATALOG.SPDB", "BRIEF"}, new String[] {string[0], string[0]});
			assertEquals(1, count("DATABASES", ".*\\.PRINT\\.TXT"));
			// Counted before the operations, so each check below sees exactly what one operation
			// added.
			long prints = count("JOURNALS", ".*\\.PRINT\\..*"), logs = count("LOGS", ".*\\.log"), backups = count("BACKUPS", ".*");
			Thread.sleep(1000); // the print file names carry the time to the second
			// Times as yyyyMMddHHmmss longs: 20000101000000 is 2000-01-01 00:00:00, the same span
			// as the FROM and TO of the PRINTJOURNALS command earlier.
			beans.invoke(bean, "printJournals", new Object[] {"RELVAR", 20000101000000L, 20991231235959L},
					new String[] {string[0], "long", "long"});
			assertTrue(count("JOURNALS", ".*\\.PRINT\\..*") > prints);
			// Operations without parameters take null for both arrays.
			beans.invoke(bean, "splitLog", null, null);
			assertEquals(logs + 1, count("LOGS", ".*\\.log"));
			beans.invoke(bean, "backup", null, null);
			assertEquals(backups + 1, count("BACKUPS", ".*"));
			beans.invoke(bean, "hotRestart", null, null);
			// A failing operation reaches this JVM as an exception carrying the engine's message.
			Exception wrong = assertThrows(Exception.class, () -> beans.invoke(bean, "verifyDB", new Object[] {"NOSUCH"}, string));
			assertTrue(String.valueOf(wrong.getMessage()).contains("Name NOSUCH not found."), wrong.toString());
			try {
				beans.invoke(bean, "shutEngineDown", null, null);
			} catch (Exception e) {
				// the engine may end its JVM before the answer comes back
			}
		} finally {
			vm.detach();
		}
		// The engine's JVM must end within a minute of shutEngineDown, even when the call above
		// threw.
		assertTrue(server.waitFor(60, TimeUnit.SECONDS), "the server stops on shutEngineDown");
	}
}
