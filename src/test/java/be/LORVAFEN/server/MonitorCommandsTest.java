package be.LORVAFEN.server;

import static be.LORVAFEN.server.ServerProcesses.start;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import be.LORVAFEN.client.DBMonitorConnection;
import be.LORVAFEN.client.ServerMonitorCommand;
import be.LORVAFEN.util.Signer;

/**
 * Issue 5's monitor commands, sent by this JVM through the client library's monitor connection to a server started
 * as a user starts it (helpers as in ServerLifecycleTest): one command of each group, a wrong parameter, SHUTDOWN.
 */
class MonitorCommandsTest {

	@TempDir
	Path dir;

	private DBMonitorConnection connect(Signer signer) throws Exception {
		return new DBMonitorConnection(InetAddress.getByName("localhost"), 50002, new HashSet<Object>(Arrays.asList("MD5WITHRSA")),
				"SERVERENGINE", signer);
	}

	private String send(String command, Signer signer) throws Exception {
		return connect(signer).execCommand(command, "SERVERENGINE", signer, true).printValueEscapedWithoutTypeNames();
	}

	@Test
	void monitorCommandsOverTheMonitorPort() throws Exception {
		File install = dir.resolve("install").toFile();
		install.mkdirs();
		Path data = dir.resolve("data");
		ServerProcesses.sysgen(install, data);
		Process server = start(install, "be.LORVAFEN.server.StartServerEngine");
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", install.getPath()); // the server key store and settings, as StopServerEngine finds them
		try {
			Thread.sleep(8000);
			ServerEngine.getInstance();
			Signer signer = ServerKeyStoreSigner.getInstance();

			String memory = send("MEMORY", signer);
			assertTrue(memory.contains("AVAILABLEPROCESSORS(" + Runtime.getRuntime().availableProcessors() + ")"), memory);
			assertTrue(memory.contains("MAXFREEMEMORY(") && memory.contains("USEDMEMORY("), memory);

			String verify = send("DBVERIFY RELVARNAME(RELVAR)", signer);
			assertTrue(verify.contains("RELVAR.1.VERIFY.TXT"), verify);
			try (Stream<Path> files = Files.walk(data)) {
				assertTrue(files.anyMatch(p -> p.getFileName().toString().equals("RELVAR.1.VERIFY.TXT")), verify);
			}

			String statistics = send("STATISTICS RELVARNAME(RELVAR)", signer);
			assertTrue(statistics.contains("CARDINALITY(") && statistics.contains("RELVARNAME(RELVAR)"), statistics);

			Exception wrong = assertThrows(Exception.class, () -> send("STATISTICS NOSUCH(RELVAR)", signer));
			assertTrue(String.valueOf(wrong.getMessage()).contains("Parameter RELVARNAME is missing for STATISTICS."), wrong.toString());

			// PRINTJOURNALS through its compiled command, as the registry and the command parser now know it
			connect(signer).execCommand(ServerMonitorCommand.getCommandObjectFrom(
					"PRINTJOURNALS RELVARNAME(RELVAR) FROM(2000-01-01T00:00:00) TO(2099-12-31T23:59:59)"), "SERVERENGINE", signer, true);
			try (Stream<Path> files = Files.walk(data)) {
				assertTrue(files.anyMatch(p -> p.getFileName().toString().contains(".PRINT.")), "journal print written");
			}

			send("SHUTDOWN", signer);
			assertTrue(server.waitFor(60, TimeUnit.SECONDS), "the server stops on SHUTDOWN");
		} finally {
			System.setProperty("user.dir", userDir);
			server.destroyForcibly();
		}
	}
}
