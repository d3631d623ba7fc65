package be.LORVAFEN.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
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
}
