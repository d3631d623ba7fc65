package be.LORVAFEN.server;

import static be.LORVAFEN.server.ServerProcesses.script;
import static be.LORVAFEN.server.ServerProcesses.start;
import static be.LORVAFEN.server.ServerProcesses.startServer;
import static be.LORVAFEN.server.ServerProcesses.stopServer;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 3's runs, each program in its own JVM as a user starts it: SysGen_CL makes a database, StartServerEngine
 * serves it on the licence defaults, a client query answers, StopServerEngine stops it, a second start finds the
 * database as it was left, and a start without a database fails.
 */
class ServerLifecycleTest {

	@TempDir
	Path dir;

	private String query(File install) throws Exception {
		return script(install, "q", "INQUIRE RESTRICT(RELVAR,EQ(RELVARNAME,NAME(CLIENT)))\nINQUIRE NOSUCHRELVAR\n");
	}

	@Test
	void createStartQueryStopAndStartAgain() throws Exception {
		File install = dir.resolve("install").toFile();
		install.mkdirs();
		ServerProcesses.sysgen(install, dir.resolve("data"));

		Process server = startServer(install);
		try {
			String out = query(install);
			assertTrue(out.contains("BODY(TUPLE(RELVARPREDICATE(Client §CLIENTID§"), out);
			assertTrue(out.contains(":325:NOSUCHRELVAR"), out);
			assertTrue(out.trim().endsWith("END"), out);
			stopServer(install, server);

			server = startServer(install);
			assertTrue(query(install).contains("RELVARNAME(CLIENT)"));
			stopServer(install, server);
		} finally {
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
		assertTrue(out.contains("DATABASECATALOG.SPDB"), out);
	}
}
