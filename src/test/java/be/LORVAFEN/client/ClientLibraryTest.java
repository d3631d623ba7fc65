/*
 * Runs the client library end to end against one server process: before any test, a fresh
 * installation and data directory are generated in a temporary folder and the server is started
 * from them, and after the last test that same process is stopped. The tests share the static
 * install directory, server process and host address, and each holds at most one connection at a
 * time, closing it so that the pause before the next test lets the server free it. Some tests
 * start client programs in separate JVMs through ServerProcesses.run and check their printed
 * output; others drive connections, the pool, proxies and the object generator directly.
 */
package be.LORVAFEN.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import be.LORVAFEN.client.jsba.DBObjectFactory;
import be.LORVAFEN.example.ClientExample.Message;
import be.LORVAFEN.server.ServerProcesses;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.util.EvaluationException;

/**
 * The client library against one server on a fresh database (started as a user starts it, in its own JVM).
 * The licence defaults admit one connection at a time, so every test gives its connection back, and waits a little first.
 */
class ClientLibraryTest {

	/**
	 * Static, so one installation and one database serve every test; JUnit removes the folder
	 * after the class has run.
	 */
	@TempDir
	static Path dir;
	static File install;
	static Process server;
	static final LorvaFenServer host = new LorvaFenServer("localhost", 50000, 50002);

	@BeforeAll
	static void startServer() throws Exception {
		install = dir.resolve("install").toFile();
		install.mkdirs();
		// sysgen has to run before startServer, because it lays out the installation and the data
		// directory that the server then opens.
		ServerProcesses.sysgen(install, dir.resolve("data"));
		// The handle is kept so that stopServer can end this same process after the last test.
		server = ServerProcesses.startServer(install);
	}

	@AfterAll
	static void stopServer() throws Exception {
		ServerProcesses.stopServer(install, server);
	}

	@BeforeEach
	void letThePreviousConnectionGo() throws InterruptedException {
		Thread.sleep(200); // one connection at a time: the server lets a closed one go when its thread has read the end message
	}

	/**
	 * Lists the message texts whose error code is at least from. For example, from 284 gives
	 * GE(ERRORCODE,LONG(284)), which takes in the rows 284, 286 and 288 that a test adds. The
	 * result comes back as printed relation text.
	 */
	private static String messages(DBTransaction transaction, long from) throws Exception {
		return transaction.execQuery("PROJECT(RESTRICT(CONSTRAINTMESSAGETEXT,GE(ERRORCODE,LONG(" + from + "))),(CONSTRAINTMESSAGETEXT))")
				.printValueEscapedWithoutTypeNames();
	}

	@Test
	void theExampleRunsEachPart() throws Exception {
		// The example runs in its own JVM with the temporary folder as working directory, and
		// everything it prints is returned for the checks below.
		String out = ServerProcesses.run(dir.toFile(), "be.LORVAFEN.example.ClientExample");
		Thread.sleep(1000); // its pooled connection ends with its JVM: the server drops it when it reads the end of the stream
		assertTrue(out.contains("Read back: 230 A key with error code §ERRORCODE§ exists already.") && out.contains("Read back: 232 Duplicate key attribute."), out);
		assertTrue(out.contains("Proxy result: Duplicate key attribute.") && out.contains("Pooled again, same connection: true"), out);
		assertTrue(out.contains("Type implementation of INT: " + DbmsIntImplementation.class.getName()), out);
	}

	@Test
	void connectionTransactionsAndStatements() throws Exception {
		// try-with-resources closes the connection even when an assertion fails, which the next
		// test needs because only one connection is admitted.
		try (DBConnection connection = new OneShotDBConnection(host, "", null)) {
			DBTransaction outer = connection.startTransaction();
			// a user relvar (DDL by DML): a catalog change is committed at the end of its statement, a rollback is seen on data
			assertNull(outer.execDmlCommand(ServerProcesses.NOTE_DDL));
			assertNull(outer.execDmlCommand("ADD CONSTRAINTMESSAGETEXT,CONSTRAINTMESSAGETEXT(TUPLE(ERRORCODE(284)CONSTRAINTMESSAGETEXT(Kept.)))"));
			// An unknown name is not a client-side failure: the server's error comes back as an
			// ErrorMessageException whose text includes the name.
			ErrorMessageException unknown = assertThrows(ErrorMessageException.class, () -> outer.execQuery("NOSUCHRELVAR"));
			assertTrue(unknown.getMessage().contains(":325:NOSUCHRELVAR"), unknown.getMessage());
			// a nested transaction, ended; the next one starts in the outer one again
			DBTransaction nested = outer.startNestedTransaction(false, false);
			nested.execDmlCommand("ADD CONSTRAINTMESSAGETEXT,CONSTRAINTMESSAGETEXT(TUPLE(ERRORCODE(286)CONSTRAINTMESSAGETEXT(Nested.)))");
			nested.end(true);
			DBTransaction second = outer.startNestedTransaction(false, false);
			// The second nested transaction hangs directly under outer, not under the nested one
			// that was already ended.
			assertSame(outer, second.getParentTransaction());
			second.execDmlCommand("ADD CONSTRAINTMESSAGETEXT,CONSTRAINTMESSAGETEXT(TUPLE(ERRORCODE(288)CONSTRAINTMESSAGETEXT(Committed.)))");
			second.execDmlCommand("ADD NOTE,NOTE(TUPLE(NOTENO(1)))");
			second.end(false);
			// All three message rows stay whichever way their transactions ended, while the NOTE
			// row added in second is gone, because its body prints empty.
			String body = messages(outer, 284);
			assertTrue(body.contains("(Kept.)") && body.contains("(Nested.)") && body.contains("(Committed.)"), body);
			assertTrue(outer.execQuery("NOTE").printValueEscapedWithoutTypeNames().endsWith("BODY())"));
			outer.end(true);
			// Once outer has ended, any further statement on it throws instead of reaching the
			// server.
			assertThrows(IllegalTransactionStateException.class, () -> outer.execQuery("CONSTRAINTMESSAGETEXT"));
		}
	}

	@Test
	void aConnectionBeyondTheLicensedOneIsRefusedWithATextTheClientCanRead() throws Exception {
		try (DBConnection first = new OneShotDBConnection(host, "", null)) {
			// The second connection is refused while the first one is still open, and the check
			// compares the client-readable text exactly.
			DBException refused = assertThrows(DBException.class, () -> new OneShotDBConnection(host, "", null));
			assertEquals("The server refused the connection (error 583).", refused.getMessage());
		}
	}

	@Test
	void objectsAddedUpdatedAndReadBack() throws Exception {
		try (DBConnection connection = new OneShotDBConnection(host, "", null)) {
			DBTransaction transaction = connection.startTransaction();
			Message message = new Message(298, "Added.");
			transaction.dbAdd("CONSTRAINTMESSAGETEXT", message);
			message.setText("Updated.");
			transaction.dbUpdate("CONSTRAINTMESSAGETEXT", message);
			transaction.dbUpdate("CONSTRAINTMESSAGETEXT", message); // no change since: nothing is sent
			List<String> read = new ArrayList<>();
			// DBObjectFactory turns each tuple of the result into a Message; the only row, 298,
			// shows the text from the update.
			for (Object o : DBObjectFactory.getObjectCollection(transaction.execQuery("RESTRICT(CONSTRAINTMESSAGETEXT,EQ(ERRORCODE,LONG(298)))"),
					Message.class)) {
				read.add(o.toString());
			}
			assertEquals(List.of("298 Updated."), read);
			transaction.dbDelete("CONSTRAINTMESSAGETEXT", message);
			// After dbDelete, the same restriction returns an empty body.
			assertTrue(transaction.execQuery("RESTRICT(CONSTRAINTMESSAGETEXT,EQ(ERRORCODE,LONG(298)))").printValueEscapedWithoutTypeNames().endsWith("BODY())"));
			transaction.end(true);
		}
	}

	@Test
	void proxiesBuildTheQueryThatTheServerRuns() throws Exception {
		// Building the proxy needs no connection; only the expression text is composed here.
		RelationProxy proxy = new RelvarProxy(host, NameIdentifier.get("KEY")).restrict("EQ(RELVARNAME,NAME(CONSTRAINTMESSAGETEXT))")
				.project(NameIdentifier.get("ERRORCODE"));
		assertEquals("PROJECT(RESTRICT(KEY,EQ(RELVARNAME,NAME(CONSTRAINTMESSAGETEXT))),(ERRORCODE))", proxy.getHostExpressionEvaluationText());
		for (int i = 0; i < 2; i++) { // the connection of each evaluation is closed: the server admits the next one
			// Each call to getRelationBuffer evaluates the expression on the server again, and
			// both evaluations return the single key of CONSTRAINTMESSAGETEXT.
			assertEquals(1, proxy.getRelationBuffer().getTupleBufferCollection().size());
			letThePreviousConnectionGo();
		}
		RelationProxy elsewhere = new RelvarProxy(new LorvaFenServer("otherhost", 50000, 50002), NameIdentifier.get("KEY"));
		// A join of proxies on two different servers cannot be evaluated, and the failure only
		// shows when the buffer is asked for.
		assertThrows(EvaluationException.class, () -> proxy.join(elsewhere).getRelationBuffer());
	}

	@Test
	void theClientsKeyErrorCodesAreThoseOfTheServersKeys() throws Exception {
		try (DBConnection connection = new OneShotDBConnection(host, "", null)) {
			DBTransaction transaction = connection.startTransaction();
			// %d takes a key error code from IDS$KEYERRORCODES, and the query returns the relvar
			// and attribute of the key that carries that code on the server.
			String query = "PROJECT(RESTRICT(KEYATTRIBUTE,EQ(ERRORCODE,LONG(%d))),(RELVARNAME,ATTRIBUTENAME))";
			String recordTypeId = transaction.execQuery(String.format(query, IDS$KEYERRORCODES.RECORDTYPEID_ID)).printValueEscapedWithoutTypeNames();
			assertTrue(recordTypeId.endsWith("BODY(TUPLE(RELVARNAME(RECORDTYPEID)ATTRIBUTENAME(RECORDTYPEID))))"), recordTypeId);
			String ordinal = transaction.execQuery(String.format(query, IDS$KEYERRORCODES.RECORDATTRIBUTE_ORD)).printValueEscapedWithoutTypeNames();
			// The ORDINAL code has to belong to RECORDATTRIBUTE's key alone; no
			// ASSIGNMENTCONSTRAINT key may share it.
			assertTrue(ordinal.contains("RELVARNAME(RECORDATTRIBUTE)ATTRIBUTENAME(ORDINAL)") && !ordinal.contains("ASSIGNMENTCONSTRAINT"), ordinal);
			String relvarId = transaction.execQuery(String.format(query, IDS$KEYERRORCODES.RELVARID_NAME)).printValueEscapedWithoutTypeNames();
			assertTrue(relvarId.endsWith("BODY(TUPLE(RELVARNAME(RELVARID)ATTRIBUTENAME(RELVARID))))"), relvarId);
			transaction.end(true);
		}
	}

	@Test
	void theSameReusableConnectionIsTakenTwice() throws Exception {
		// The pool holds one connection for host, so the third acquire below has nothing left to
		// hand out.
		ServerConnectionPool pool = new ServerConnectionPool(host, 1);
		DBConnection first = pool.acquireConnection("", null);
		try {
			DBTransaction transaction = first.startTransaction();
			transaction.execQuery("KEY");
			first.close(); // ends the open transaction and gives the connection back
			// Closing a pooled connection leaves the connection itself open for reuse.
			assertTrue(first.isOpen());
			DBConnection second = pool.acquireConnection("", null);
			// The pool hands back the very object it handed out before, not a new connection.
			assertSame(first, second);
			assertThrows(ConnectionPoolFullException.class, () -> pool.acquireConnection("", null));
			// execQueryAndEndTransaction runs the query and ends its transaction in one call.
			assertTrue(second.startTransaction().execQueryAndEndTransaction("KEY").printValueEscapedWithoutTypeNames().contains("ERRORCODE(268)"));
		} finally {
			((ReusableDBConnection) first).kill();
		}
	}

	@Test
	void typeImplementationOfASystemType() throws Exception {
		// In a fresh JVM, as a caller may do first; the relations read afterwards still find their types.
		String out = ServerProcesses.run(dir.toFile(), TypeImplementationFirst.class.getName());
		// The output must hold the implementation class of STRING and, after it, the relation of
		// CONSTRAINTMESSAGETEXT's key error codes.
		assertTrue(out.contains(DbmsStringImplementation.class.getName() + " RELATION(") && out.contains("BODY(TUPLE(ERRORCODE(268)))"), out);
	}

	/**
	 * Entry point for a separate JVM: it asks the type implementations manager for STRING before
	 * any connection exists, then queries the server through a connection.
	 */
	static class TypeImplementationFirst {
		public static void main(String[] args) throws Exception {
			String type = ClientSideTypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get("STRING")).getClass().getName();
			try (DBConnection connection = new OneShotDBConnection(host, "", null)) {
				System.out.println(type + " " + connection.startTransaction().execQueryAndEndTransaction(
						"PROJECT(RESTRICT(KEY,EQ(RELVARNAME,NAME(CONSTRAINTMESSAGETEXT))),(ERRORCODE))").printValueEscapedWithoutTypeNames());
			}
		}
	}

	@Test
	void generatedClassCompilesAndABadRelvarGetsTheServersError() throws Exception {
		File out = dir.resolve("generated").toFile();
		out.mkdirs();
		// The generator runs in its own JVM and writes gen/Constraintmessagetext.java under the
		// output folder.
		ServerProcesses.run(out, "be.LORVAFEN.client.jsba.DBObjectGenerator", "RELVAR=CONSTRAINTMESSAGETEXT", "PACKAGE=gen", "OUTPUTDIRECTORY=" + out);
		File source = new File(out, "gen/Constraintmessagetext.java");
		String text = Files.readString(source.toPath());
		assertTrue(text.contains("@ForRelvars(relvarNames = { \"CONSTRAINTMESSAGETEXT\" })") && text.contains("private long errorcode"), text);
		// The generated source is compiled against the test class path, and a return value of 0
		// means it compiled.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), "-cp", System.getProperty("java.class.path"),
				source.getPath()));

		// For an unknown relvar, the generator's output must carry the server's error.
		String error = ServerProcesses.run(out, "be.LORVAFEN.client.jsba.DBObjectGenerator", "RELVAR=NOSUCHRELVAR", "OUTPUTDIRECTORY=" + out);
		assertTrue(error.contains("DBObjectGenerator failed with be.LORVAFEN.messages.ErrorMessageException: 1497858657:325:NOSUCHRELVAR cannot be resolved"),
				error);
	}

	@Test
	void managerSignerOpensItsKeyStoreWithTheKeyStorePasswordSetting() throws Exception {
		Path home = Files.createDirectories(dir.resolve("signer"));
		// keytool creates an RSA key pair in a keystore named after the manager class, with "set
		// password" as both the store password and the key password.
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-keystore",
				home.resolve("be.LORVAFEN.client.ClientSideTypeImplementationsManager.keystore").toString(), "-storepass", "set password",
				"-keypass", "set password", "-alias", "CLIENTSIDETYPEIMPLEMENTATIONSMANAGERMD5WITHRSA", "-keyalg", "RSA", "-dname", "cn=test")
				.redirectErrorStream(true).start();
		assertEquals(0, keytool.waitFor());
		String userHome = System.getProperty("user.home");
		// user.home now points at the folder that holds the keystore, and the setting below
		// supplies the same password.
		System.setProperty("user.home", home.toString());
		ClientSideTypeImplementationsManagerProperties.getInstance().setProperty(ClientSideTypeImplementationsManagerProperties.KEYSTOREPASSWORD,
				"set password");
		try {
			assertTrue(ClientSideTypeImplementationsManagerSigner.getInstance().sign(Signature.getInstance("MD5withRSA"), new byte[] {1}).length > 0);
		} finally {
			// The old user.home and the password setting are restored even on failure, so later
			// code sees the state it had before.
			System.setProperty("user.home", userHome);
			ClientSideTypeImplementationsManagerProperties.getInstance().remove(ClientSideTypeImplementationsManagerProperties.KEYSTOREPASSWORD);
		}
	}
}
