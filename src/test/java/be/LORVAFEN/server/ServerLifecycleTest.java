/*
 * Checks the server programs: the lifecycle test runs sysgen, start, script and stop as separate
 * processes in a fresh temporary folder, and the start-without-database test runs only a start.
 * The other tests drive server classes in this JVM: the asynchronous logger closed while its
 * thread is inside a handler, the lock table waiting for a lock that another session releases, and
 * cipher negotiation. The lock test changes static ServerEngine settings and restores them in
 * finally.
 */
package be.LORVAFEN.server;

import static be.LORVAFEN.server.ServerProcesses.script;
import static be.LORVAFEN.server.ServerProcesses.start;
import static be.LORVAFEN.server.ServerProcesses.startServer;
import static be.LORVAFEN.server.ServerProcesses.stopServer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import be.LORVAFEN.util.JCECipher;

/**
 * The server's runs, each program in its own JVM as a user starts it: SysGen_CL makes a database, StartServerEngine
 * serves it on the licence defaults, a client query answers, StopServerEngine stops it, a second start finds the
 * database as it was left, and a start without a database fails.
 */
class ServerLifecycleTest {

	/**
	 * This is an instance field, so each test gets its own folder.
	 */
	@TempDir
	Path dir;

	private String query(File install) throws Exception {
		// The second line asks for an unknown relvar, so its reply carries error 325.
		return script(install, "q", "INQUIRE RESTRICT(RELVAR,EQ(RELVARNAME,NAME(CLIENT)))\nINQUIRE NOSUCHRELVAR\n");
	}

	@Test
	void createStartQueryStopAndStartAgain() throws Exception {
		File install = dir.resolve("install").toFile();
		install.mkdirs();
		// SysGen keeps the settings it finds: the server's keystore is made, and StopServerEngine signs, with this password
		Files.writeString(install.toPath().resolve("be.LORVAFEN.server.ServerEngine.properties"), "KEYSTOREPASSWORD=lifecycle\n");
		ServerProcesses.sysgen(install, dir.resolve("data"));
		try (InputStream in = new FileInputStream(new File(install, "be.LORVAFEN.server.ServerEngine.keystore"))) {
			// load throws if the keystore was not made with this password.
			KeyStore.getInstance("JKS").load(in, "lifecycle".toCharArray());
		}

		Process server = startServer(install);
		try {
			String out = query(install);
			assertTrue(out.contains("BODY(TUPLE(RELVARPREDICATE(Client §CLIENTID§"), out);
			assertTrue(out.contains(":325:NOSUCHRELVAR"), out);
			assertTrue(out.trim().endsWith("END"), out);
			stopServer(install, server);

			// The second start uses the same install folder and finds the CLIENT relvar again.
			server = startServer(install);
			assertTrue(query(install).contains("RELVARNAME(CLIENT)"));
			stopServer(install, server);
		} finally {
			// If an assertion fails midway, destroyForcibly ends the server anyway.
			server.destroyForcibly();
		}
	}

	@Test
	void startWithoutDatabaseFails() throws Exception {
		File empty = dir.resolve("empty").toFile();
		empty.mkdirs();
		Process server = start(empty, "be.LORVAFEN.server.StartServerEngine");
		assertTrue(server.waitFor(120, TimeUnit.SECONDS));
		String out = Files.readString(new File(empty, "StartServerEngine.out").toPath());
		// The start's output names the missing catalog file.
		assertTrue(out.contains("DATABASECATALOG.SPDB"), out);
	}

	/** The server's logger thread ends on close, also when close comes while the thread is writing. */
	@Test
	void loggerThreadEndsWhenClosedWhileWriting() throws Exception {
		AsyncFileLogger logger = new AsyncFileLogger(dir.toString(), 100000, 1);
		CountDownLatch writing = new CountDownLatch(1), closed = new CountDownLatch(1);
		// A one-element array lets the anonymous handler record the logger thread.
		Thread[] writer = new Thread[1];
		logger.addHandler(new Handler() {
			public void publish(LogRecord r) {
				// Only the first record published on the logger's own thread, which is named after
				// the class, blocks.
				if (writer[0] == null && Thread.currentThread().getName().equals(AsyncFileLogger.class.getName())) {
					writer[0] = Thread.currentThread();
					writing.countDown();
					try {
						// The logger thread is held inside publish until close has been called.
						closed.await();
					} catch (InterruptedException e) {
					}
				}
			}
			public void flush() {
			}
			public void close() {
			}
		});
		logger.log(new LogRecord(Level.INFO, "x"));
		assertTrue(writing.await(10, TimeUnit.SECONDS));
		logger.close();
		closed.countDown();
		writer[0].join(5000);
		assertFalse(writer[0].isAlive(), "the logger thread waits after close");
	}

	@Test
	void lockRequestTakesTheLockOnceTheOwnerReleasedIt() throws Exception {
		// The retry count and wait are static ServerEngine settings. They are lowered here and
		// restored in finally so that other tests see their own values.
		int retries = ServerEngine.lockRetryCount;
		long timeout = ServerEngine.waitTimeout;
		ServerEngine.lockRetryCount = 2;
		ServerEngine.waitTimeout = 300;
		try {
			TransactionLockTable table = new TransactionLockTable(10, 10);
			Transaction owner = new SessionImpl("owner", null);
			table.acquireExclusiveLock(owner);
			Thread release = new Thread(() -> {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				// The owner releases after 100 ms, less than the 300 ms wait set above.
				table.onCompleted(owner);
			});
			release.start();
			assertEquals(LockMode.EXCLUSIVE_INTENT_MODE, table.acquireWrite(new SessionImpl("requester", null), new EmptyMarker() {
			}));
			release.join();
		} finally {
			ServerEngine.lockRetryCount = retries;
			ServerEngine.waitTimeout = timeout;
		}
	}

	@Test
	void handshakeSkipsACipherTheSettingsDoNotAccept() {
		// The engine instance is created before negotiateCipher runs.
		ServerEngine.getInstance();
		// DES comes first in the list but is passed over, so AES is chosen.
		assertEquals("AES", ((JCECipher) ServerEngine.negotiateCipher(Arrays.asList("DES", "AES"))).getAlgorithm());
	}
}
