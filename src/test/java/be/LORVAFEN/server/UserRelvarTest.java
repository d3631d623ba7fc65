package be.LORVAFEN.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * A relvar defined through the catalog relvars (DDL by DML, its record type in the hashed storage space 1000 that
 * SysGen makes for users' record types) takes tuples, refuses a duplicate key with the key's own error code and
 * message text, and keeps its tuples over a restart of the server. Keys and database constraints of the catalog hold as
 * well.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UserRelvarTest {

	@TempDir
	static Path dir;

	static File install;

	static Process server;

	@BeforeAll
	static void startServer() throws Exception {
		install = dir.resolve("install").toFile();
		install.mkdirs();
		ServerProcesses.sysgen(install, dir.resolve("data"));
		// The fixed wait of startServer, not awaitPort; the restarts below use the same.
		server = ServerProcesses.startServer(install);
	}

	@AfterAll
	static void stopServer() throws Exception {
		ServerProcesses.stopServer(install, server);
	}

	private static String script(String name, String text) throws Exception {
		return ServerProcesses.script(install, name, text);
	}

	/**
	 * REGION's catalog tuples fall on catalog pages that SysGen wrote full: the insert splits them, and the pages it
	 * changes beside the leaf are made writable (their exclusive lock, then the copy) first.
	 */
	@Test
	@Order(1)
	void relvarWhoseCatalogTuplesSplitAFullPageIsDefined() throws Exception {
		// Replacing EMP also renames EMPNO, EMPNAME and R_EMP. The new ids and key code keep clear
		// of the other relvars defined on this server. Order 1 runs it while the catalog pages are
		// as SysGen wrote them.
		String out = script("region", ServerProcesses.RELVAR_DDL.replace("EMP", "REGION").replace("1001", "1005").replace("90001", "90041")
				+ "ADD REGION,REGION(TUPLE(REGIONNO(1)REGIONNAME(North)))\nINQUIRE REGION\nENDTRANSACTION\n");
		// The reply must not carry error code 174.
		assertTrue(out.contains("TUPLE(REGIONNO(1)REGIONNAME(North))") && !out.contains(":174:"), out);
	}

	@Test
	void definedRelvarTakesTuplesRefusesDuplicateKeysAndKeepsItsTuples() throws Exception {
		// The duplicate key is refused, a second text for 90001 is refused, and a record type
		// without a record type id is refused.
		String out = script("define", ServerProcesses.RELVAR_DDL
				+ "ADD EMP,EMP(TUPLE(EMPNO(1)EMPNAME(Ann))TUPLE(EMPNO(2)EMPNAME(Bob)))\n"
				+ "ADD EMP,EMP(TUPLE(EMPNO(1)EMPNAME(Dup)))\n"
				+ "ADD CONSTRAINTMESSAGETEXT,CONSTRAINTMESSAGETEXT(TUPLE(ERRORCODE(90001)CONSTRAINTMESSAGETEXT(Again.)))\n"
				+ "UPDATE EMP,EMP(TUPLE(EMPNO(2)EMPNAME(Bob))),EMPNAME(Bobby)\n"
				+ "ADD RECORDTYPE,RECORDTYPE(TUPLE(RECORDTYPENAME(R_X)RELVARNAME(EMP)STORAGESPACEID(1000)MAXIMUMLENGTH(2000)FILENAME(DATABASECATALOG.SPDB)))\n"
				+ "ENDTRANSACTION\n");
		assertTrue(out.contains("REPLY: 201806116:90001:Employee number 1 is taken."), out);
		assertTrue(out.contains("REPLY: 201806116:268:"), out);
		assertTrue(out.contains("REPLY: 201806116:79:Record type R_X of relvar EMP has no record type id."), out);
		assertTrue(out.trim().endsWith("END"), out);

		// The restart checks that the tuples come back from storage.
		stopServer();
		server = ServerProcesses.startServer(install);
		out = script("again", "INQUIRE EMP\n");
		assertTrue(out.contains("TUPLE(EMPNO(1)EMPNAME(Ann))"), out);
		assertTrue(out.contains("TUPLE(EMPNO(2)EMPNAME(Bobby))"), out);
		assertTrue(!out.contains("Dup"), out);
	}

	/**
	 * A key added to a relvar that holds tuples is verified against them (VerifyKeyConstraintAction, run when the
	 * catalog change ends): duplicates refuse it and undo it, and the running server checks it once it is in.
	 */
	@Test
	void keyAddedToARelvarWithTuplesIsVerifiedAndThenChecked() throws Exception {
		String key = "CMD(ADD KEY,KEY(TUPLE(RELVARNAME(DEPT)ERRORCODE(90012))))|>\n"
				+ "CMD(ADD KEYATTRIBUTE,KEYATTRIBUTE(TUPLE(RELVARNAME(DEPT)ERRORCODE(90012)ATTRIBUTENAME(DNAME))))\n";
		// Order matters: EMPNAME and EMPNO are replaced before EMP, or they would become DEPTNAME
		// and DEPTNO. The first key finds two Sales tuples, is refused and undone, so DEPTNO(3)
		// Sales is accepted; once 2 and 3 are gone, the key is added again and refuses DEPTNO(4).
		String out = script("key", ServerProcesses.RELVAR_DDL.replace("Employee", "Department").replace("EMPNAME", "DNAME")
				.replace("EMPNO", "DEPTNO").replace("EMP", "DEPT").replace("1001", "1002").replace("90001", "90011")
				+ "ADD DEPT,DEPT(TUPLE(DEPTNO(1)DNAME(Sales))TUPLE(DEPTNO(2)DNAME(Sales)))\n" + key
				+ "ADD DEPT,DEPT(TUPLE(DEPTNO(3)DNAME(Sales)))\n"
				+ "DELETE DEPT,DEPT(TUPLE(DEPTNO(2)DNAME(Sales))TUPLE(DEPTNO(3)DNAME(Sales)))\n" + key
				+ "ADD DEPT,DEPT(TUPLE(DEPTNO(4)DNAME(Sales)))\nENDTRANSACTION\n");
		assertTrue(out.contains("REPLY: 1497858657:136:Key constraint 90012 of relvar DEPT is violated"), out);
		assertTrue(out.contains("REQUEST: ADD DEPT,DEPT(TUPLE(DEPTNO(3)DNAME(Sales)))\nREPLY: \n"), out);
		assertTrue(out.contains("REQUEST: ADD DEPT,DEPT(TUPLE(DEPTNO(4)DNAME(Sales)))\nREPLY: 201806116:90012:"), out);
	}

	/**
	 * A CONSTRAINTMESSAGETEXT added for a key that the running server has checked, and then replaced, is used from the
	 * next statement on.
	 */
	@Test
	void newAndReplacedMessageTextIsUsedAtOnce() throws Exception {
		String dup = "ADD CREW,CREW(TUPLE(CREWNO(1)CREWNAME(Dup)))\n";
		// The regex drops the CONSTRAINTMESSAGETEXT line with its newline, so key 90021 starts
		// without a text, and the first refusal shows the predicate filled from the tuple already
		// held.
		String out = script("message", ServerProcesses.RELVAR_DDL.replaceAll("CMD\\(ADD CONSTRAINTMESSAGETEXT.*\n", "").replace("EMP", "CREW")
				.replace("1001", "1003").replace("90001", "90021") + "ADD CREW,CREW(TUPLE(CREWNO(1)CREWNAME(Ann)))\n" + dup
				+ "ADD CONSTRAINTMESSAGETEXT,CONSTRAINTMESSAGETEXT(TUPLE(ERRORCODE(90021)CONSTRAINTMESSAGETEXT(Taken.)))\n" + dup
				+ "UPDATE CONSTRAINTMESSAGETEXT,RESTRICT(CONSTRAINTMESSAGETEXT,EQ(ERRORCODE,LONG(90021))),CONSTRAINTMESSAGETEXT(STRING(Still taken.))\n"
				+ dup + "ENDTRANSACTION\n");
		assertTrue(out.contains("REPLY: 201806116:90021:Employee 1 is named Ann.\n"), out);
		assertTrue(out.contains("REPLY: 201806116:90021:Taken.\n"), out);
		assertTrue(out.contains("REPLY: 201806116:90021:Still taken.\n"), out);
	}

	/**
	 * A relvar is dropped by deleting, in one statement, the catalog tuples that define it (its records go with it);
	 * adding them again defines it anew, empty. Deleting the one record type of a relvar that stays is refused (240).
	 */
	@Test
	void droppedRelvarIsGoneAndIsDefinedAnew() throws Exception {
		// 1003 is CREW's id on this server, so NOTE takes 1009.
		String ddl = ServerProcesses.NOTE_DDL.replace("1003", "1009") + "\n";
		String out = script("drop", ddl + "ADD NOTE,NOTE(TUPLE(NOTENO(1))TUPLE(NOTENO(2)))\n" + ddl.replace("CMD(ADD ", "CMD(DELETE ")
				+ "INQUIRE NOTE\nINQUIRE RESTRICT(RELVAR,EQ(RELVARNAME,NAME(NOTE)))\n" + ddl + "ADD NOTE,NOTE(TUPLE(NOTENO(3)))\nINQUIRE NOTE\n"
				+ ddl.substring(ddl.indexOf("CMD(ADD RECORDTYPE,")).replace("CMD(ADD ", "CMD(DELETE ") + "ENDTRANSACTION\n");
		assertTrue(out.contains("REPLY: \nREQUEST: INQUIRE NOTE\nREPLY: 1497858657:325:"), out);
		assertTrue(out.contains("RELVARNAME(NAME))BODY())\n"), out);
		assertTrue(out.contains("REPLY: RELATION(HEADING(NOTENO(INT))BODY(TUPLE(NOTENO(3))))\n"), out);
		assertTrue(out.contains("REPLY: 1497858657:240:"), out);
	}

	/**
	 * An attribute added to a relvar whose records were stored before the server started gets its default value in
	 * them (RestructureRecordAction), and keeps it over the next restart.
	 */
	@Test
	void attributeAddedAfterARestartTakesItsDefaultInTheStoredTuples() throws Exception {
		script("clerk", ServerProcesses.RELVAR_DDL.replace("EMP", "CLERK").replace("1001", "1004").replace("90001", "90031")
				+ "ADD CLERK,CLERK(TUPLE(CLERKNO(1)CLERKNAME(Ann))TUPLE(CLERKNO(2)CLERKNAME(Bob)))\nENDTRANSACTION\n");
		stopServer();
		server = ServerProcesses.startServer(install);
		String out = script("salary", ServerProcesses.SALARY_DDL.replace("EMP", "CLERK") + "INQUIRE CLERK\nENDTRANSACTION\n");
		// Three parts mean two SALARY(1000), one per stored tuple; 858993459 must not appear
		// either.
		assertTrue(out.split("SALARY\\(1000\\)").length == 3 && !out.contains("858993459"), out);
		stopServer();
		server = ServerProcesses.startServer(install);
		out = script("salaryagain", "INQUIRE CLERK\n");
		assertTrue(out.split("SALARY\\(1000\\)").length == 3 && out.contains("CLERKNAME(Bob)"), out);
	}
}
