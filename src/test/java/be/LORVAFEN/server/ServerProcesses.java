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
 * Starts the programs in their own JVM as a user starts them, each writing to <simple name>.out in its folder; and the
 * catalog changes (DDL by DML) that define the relvars of the user that the tests work on.
 */
public final class ServerProcesses {

	/**
	 * A relvar EMP of the user's (DDL by DML, in one multiple assignment of a transaction DDL): EMPNO and EMPNAME, key
	 * 90001 on EMPNO with its message text, record type R_EMP in the users' storage space 1000, ids 1001.
	 */
	public static final String RELVAR_DDL = "STARTTRANSACTION DDL\n"
			+ "CMD(ADD ATTRIBUTE,ATTRIBUTE(TUPLE(ATTRIBUTENAME(EMPNO)TYPENAME(INT))TUPLE(ATTRIBUTENAME(EMPNAME)TYPENAME(STRING))))|>\n"
			+ "CMD(ADD RELVAR,RELVAR(TUPLE(RELVARNAME(EMP)RELVARPREDICATE(Employee \u00a7EMPNO\u00a7 is named \u00a7EMPNAME\u00a7.))))|>\n"
			+ "CMD(ADD RELVARID,RELVARID(TUPLE(RELVARNAME(EMP)RELVARID(1001))))|>\n"
			+ "CMD(ADD RELVARATTRIBUTE,RELVARATTRIBUTE(TUPLE(RELVARNAME(EMP)ATTRIBUTENAME(EMPNO))TUPLE(RELVARNAME(EMP)ATTRIBUTENAME(EMPNAME))))|>\n"
			+ "CMD(ADD KEY,KEY(TUPLE(RELVARNAME(EMP)ERRORCODE(90001))))|>\n"
			+ "CMD(ADD KEYATTRIBUTE,KEYATTRIBUTE(TUPLE(RELVARNAME(EMP)ERRORCODE(90001)ATTRIBUTENAME(EMPNO))))|>\n"
			+ "CMD(ADD CONSTRAINTMESSAGETEXT,CONSTRAINTMESSAGETEXT(TUPLE(ERRORCODE(90001)CONSTRAINTMESSAGETEXT(Employee number \u00a7EMPNO\u00a7 is taken.))))|>\n"
			+ "CMD(ADD RECORDTYPE,RECORDTYPE(TUPLE(RECORDTYPENAME(R_EMP)RELVARNAME(EMP)STORAGESPACEID(1000)MAXIMUMLENGTH(2000)FILENAME(DATABASECATALOG.SPDB))))|>\n"
			+ "CMD(ADD RECORDTYPEID,RECORDTYPEID(TUPLE(RELVARNAME(EMP)RECORDTYPENAME(R_EMP)RECORDTYPEID(1001))))|>\n"
			+ "CMD(ADD RECORDATTRIBUTE,RECORDATTRIBUTE(TUPLE(RECORDTYPENAME(R_EMP)RELVARNAME(EMP)ORDINAL(10)ATTRIBUTENAME(EMPNO))|>\n"
			+ "TUPLE(RECORDTYPENAME(R_EMP)RELVARNAME(EMP)ORDINAL(20)ATTRIBUTENAME(EMPNAME))))\n"
			+ "COMMIT DDL\nENDTRANSACTION DDL\n";

	/**
	 * SALARY added to EMP as the README adds it (one statement): INT, default 1000 in the tuples EMP holds, ordinal 30
	 * in record type R_EMP.
	 */
	public static final String SALARY_DDL = "CMD(ADD ATTRIBUTE,ATTRIBUTE(TUPLE(ATTRIBUTENAME(SALARY)TYPENAME(INT))))|>\n"
			+ "CMD(ADD RELVARATTRIBUTE,RELVARATTRIBUTE(TUPLE(RELVARNAME(EMP)ATTRIBUTENAME(SALARY))))|>\n"
			+ "CMD(ADD NEWATTRIBUTEDEFAULTVALUE,NEWATTRIBUTEDEFAULTVALUE(TUPLE(RELVARNAME(EMP)ATTRIBUTENAME(SALARY)SP_EXPRESSION(1000))))|>\n"
			+ "CMD(ADD RECORDATTRIBUTE,RECORDATTRIBUTE(TUPLE(RECORDTYPENAME(R_EMP)RELVARNAME(EMP)ORDINAL(30)ATTRIBUTENAME(SALARY))))\n";

	/** A relvar NOTE of the user's (DDL by DML, one statement): NOTENO, key 90003, record type R_NOTE, ids 1003. */
	public static final String NOTE_DDL = "CMD(ADD ATTRIBUTE,ATTRIBUTE(TUPLE(ATTRIBUTENAME(NOTENO)TYPENAME(INT))))"
			+ "CMD(ADD RELVAR,RELVAR(TUPLE(RELVARNAME(NOTE)RELVARPREDICATE(Note \u00a7NOTENO\u00a7.))))CMD(ADD RELVARID,RELVARID(TUPLE(RELVARNAME(NOTE)RELVARID(1003))))"
			+ "CMD(ADD RELVARATTRIBUTE,RELVARATTRIBUTE(TUPLE(RELVARNAME(NOTE)ATTRIBUTENAME(NOTENO))))CMD(ADD KEY,KEY(TUPLE(RELVARNAME(NOTE)ERRORCODE(90003))))"
			+ "CMD(ADD KEYATTRIBUTE,KEYATTRIBUTE(TUPLE(RELVARNAME(NOTE)ERRORCODE(90003)ATTRIBUTENAME(NOTENO))))"
			+ "CMD(ADD RECORDTYPE,RECORDTYPE(TUPLE(RECORDTYPENAME(R_NOTE)RELVARNAME(NOTE)STORAGESPACEID(1000)MAXIMUMLENGTH(2000)FILENAME(DATABASECATALOG.SPDB))))"
			+ "CMD(ADD RECORDTYPEID,RECORDTYPEID(TUPLE(RELVARNAME(NOTE)RECORDTYPENAME(R_NOTE)RECORDTYPEID(1003))))"
			+ "CMD(ADD RECORDATTRIBUTE,RECORDATTRIBUTE(TUPLE(RECORDTYPENAME(R_NOTE)RELVARNAME(NOTE)ORDINAL(10)ATTRIBUTENAME(NOTENO))))";

	private ServerProcesses() {
	}

	public static Process start(File workDir, String main, String... args) throws Exception {
		// The same java and class path as the test JVM, so the child runs the classes under test.
		List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), main));
		cmd.addAll(Arrays.asList(args));
		// stderr goes into the same file, named by the simple class name, such as
		// StartServerEngine.out; a second run of one program in one folder overwrites it.
		return new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true)
				.redirectOutput(new File(workDir, main.substring(main.lastIndexOf('.') + 1) + ".out")).start();
	}

	public static String run(File workDir, String main, String... args) throws Exception {
		Process p = start(workDir, main, args);
		// A run longer than 300 s fails, naming the program.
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
		// A fixed wait, unlike awaitPort, which polls the port.
		Thread.sleep(8000);
		return server;
	}

	/** Returns the server once its port takes a connection (within a minute). */
	static Process awaitPort(Process server) throws Exception {
		// 240 tries at 250 ms make the minute. The port is fixed, so two servers started at once
		// on one machine would clash.
		for (int i = 0; i < 240; i++) {
			try (Socket s = new Socket("localhost", 50000)) {
				// The connection closes at once; only its being accepted matters.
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
			// This also runs when StopServerEngine or the wait failed, so no server outlives the
			// test.
			server.destroyForcibly();
		}
	}

	/** Runs the script text through ProcessScript in the install folder; returns its .SPS.out.txt. */
	public static String script(File install, String name, String text) throws Exception {
		Files.writeString(install.toPath().resolve(name + ".SPS"), text);
		// FILE names the script without its .SPS; the output lands beside it as name.SPS.out.txt.
		run(install, "be.LORVAFEN.client.ProcessScript", "FILE=" + install + "/" + name, "HOST=localhost", "PORT=50000");
		return Files.readString(install.toPath().resolve(name + ".SPS.out.txt"));
	}
}
