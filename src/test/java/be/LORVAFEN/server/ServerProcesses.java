package be.LORVAFEN.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the programs in their own JVM as a user starts them, each writing to <simple name>.out in its folder.
 */
public final class ServerProcesses {

	private ServerProcesses() {
	}

	public static Process start(File workDir, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), main));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true)
				.redirectOutput(new File(workDir, main.substring(main.lastIndexOf('.') + 1) + ".out")).start();
	}

	public static String run(File workDir, String main, String... args) throws Exception {
		Process p = start(workDir, main, args);
		assertTrue(p.waitFor(300, TimeUnit.SECONDS), main);
		return Files.readString(new File(workDir, main.substring(main.lastIndexOf('.') + 1) + ".out").toPath());
	}

	/** SysGen_CL with small sizing; the run must complete. */
	public static void sysgen(File install, Path data) throws Exception {
		String out = run(install, "be.LORVAFEN.server.SysGen_CL", "INSTALL_PATH=" + install, "DATADIRECTORY=" + data,
				"DEFAULTFILESCOUNT=1", "DEFAULTBASERELVARCOUNT=100", "DEFAULTVIRTUALRELVARCOUNT=100", "DEFAULTATTRIBUTESCOUNT=300",
				"DEFAULTCLIENTSCOUNT=5", "DEFAULTUSERSCOUNT=5", "DEFAULTJAVADATATYPESCOUNT=5", "DEFAULTNONJAVADATATYPESCOUNT=5");
		assertTrue(out.contains("System generation completed."), out);
	}

	/** StartServerEngine from the install folder, given the time its start takes. */
	public static Process startServer(File install) throws Exception {
		Process server = start(install, "be.LORVAFEN.server.StartServerEngine");
		Thread.sleep(8000);
		return server;
	}

	/** Returns the server once its port takes a connection (within a minute). */
	static Process awaitPort(Process server) throws Exception {
		for (int i = 0; i < 240; i++) {
			try (Socket s = new Socket("localhost", 50000)) {
				return server;
			} catch (java.io.IOException notYet) {
				Thread.sleep(250);
			}
		}
		throw new AssertionError("the server did not open its port");
	}

	/** StopServerEngine; the server must end on it. */
	public static void stopServer(File install, Process server) throws Exception {
		try {
			run(install, "be.LORVAFEN.server.StopServerEngine", "HOST=localhost", "MONITORPORT=50002");
			assertTrue(server.waitFor(60, TimeUnit.SECONDS), "the server stops on SHUTDOWN");
		} finally {
			server.destroyForcibly();
		}
	}

	/** Runs the script text through ProcessScript in the install folder; returns its .SPS.out.txt. */
	public static String script(File install, String name, String text) throws Exception {
		Files.writeString(install.toPath().resolve(name + ".SPS"), text);
		run(install, "be.LORVAFEN.client.ProcessScript", "FILE=" + install + "/" + name, "HOST=localhost", "PORT=50000");
		return Files.readString(install.toPath().resolve(name + ".SPS.out.txt"));
	}
}
