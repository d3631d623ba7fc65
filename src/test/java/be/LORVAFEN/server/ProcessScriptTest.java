/*
 * Runs the script client, as a separate program, against one server process that is started once
 * for the whole class, and checks the replies the client writes to each script's .SPS.out.txt
 * file. startServer makes the database, starts and awaits the server, then defines NOTE through a
 * first script, and stopServer ends the server after every test. Each test writes its script with
 * run (or copies one in), and the replies come back in line order through replies. assertRelation
 * checks a reply by tuple count and fragments. All tests share the server and its database, so
 * each statement test keeps to its own error-code range, and the NOTE queries avoid each other's
 * rows.
 */
package be.LORVAFEN.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import be.LORVAFEN.client.DBConnection;
import be.LORVAFEN.client.LorvaFenServer;
import be.LORVAFEN.client.OneShotDBConnection;
import be.LORVAFEN.typeimplementations.Relation;

/**
 * client.ProcessScript, run as a user runs it, against one server on a fresh database: the README example
 * (examples/EMP_DEPT.SPS, on relvars it defines), then one script per statement kind and the query operators, with the
 * replies it writes to its .SPS.out.txt checked (tuple order is the server's, so a reply is checked by its tuple count
 * and fragments). The statement scripts work on the catalog relvar CONSTRAINTMESSAGETEXT, each test giving texts to
 * its own key error codes of the catalog (constraint 44 admits only error codes of constraints). A catalog change is
 * committed at the end of its statement, so the rollback scripts work on the user relvar NOTE that startServer defines.
 */
class ProcessScriptTest {

	/**
	 * The catalog relvar that the statement tests change; the cmt and range helpers build their
	 * text on it.
	 */
	private static final String C = "CONSTRAINTMESSAGETEXT";

	@TempDir
	static Path dir;

	/**
	 * This is the folder that holds the server's settings, the scripts and their outputs;
	 * startServer sets it and every helper reads it.
	 */
	static File install;

	/**
	 * The started server process is kept here so that stopServer can end it after the last test.
	 */
	static Process server;

	@BeforeAll
	static void startServer() throws Exception {
		install = dir.resolve("install").toFile();
		install.mkdirs();
		// The database must exist before the server starts, since a start without one fails.
		ServerProcesses.sysgen(install, dir.resolve("data"));
		// awaitPort takes the started process, and what it returns is the process that the tests
		// share and that stopServer ends.
		server = ServerProcesses.awaitPort(ServerProcesses.start(install, "be.LORVAFEN.server.StartServerEngine"));
		// An empty reply means the statement succeeded; only the NOTE definition's reply (index 0)
		// is checked, not that of ENDTRANSACTION.
		assertEquals("", run("note", ServerProcesses.NOTE_DDL, "ENDTRANSACTION").get(0));
	}

	@AfterAll
	static void stopServer() throws Exception {
		ServerProcesses.stopServer(install, server);
	}

	/** Runs the script lines; returns the reply of each request line, in order, after checking the run ended. */
	private static List<String> run(String name, String... lines) throws Exception {
		// The trailing newline ends the last line too, so every request line is a full line of the
		// script.
		ServerProcesses.script(install, name, String.join("\n", lines) + "\n");
		List<String> replies = replies(name);
		// A script of n lines must give n replies; on a mismatch the message shows every reply
		// that came back.
		assertEquals(lines.length, replies.size(), replies.toString());
		return replies;
	}

	/** The replies in the script's .SPS.out.txt, after checking the run ended. */
	private static List<String> replies(String name) throws Exception {
		String out = Files.readString(install.toPath().resolve(name + ".SPS.out.txt"));
		// The run must have reached END; trim drops the trailing newline before the check.
		assertTrue(out.trim().endsWith("END"), out);
		List<String> replies = new ArrayList<>();
		// Only lines that start with "REPLY: " are kept, in file order; other output lines are
		// skipped.
		for (String line : out.split("\n")) {
			if (line.startsWith("REPLY: ")) {
				// Index 7 is the length of "REPLY: ", so only the server's answer is kept.
				replies.add(line.substring(7));
			}
		}
		return replies;
	}

	/** The reply holds that many tuples (unless -1) and each fragment. */
	private static void assertRelation(String reply, int tuples, String... fragments) {
		// A count of -1 skips the tuple count and checks the fragments only.
		if (tuples >= 0) {
			// Splitting on "TUPLE(" gives one more piece than there are tuples: a body of
			// TUPLE(A(1))TUPLE(A(2)) splits into 3 pieces, which counts as 2.
			assertEquals(tuples, reply.split("TUPLE\\(").length - 1, reply);
		}
		for (String fragment : fragments) {
			assertTrue(reply.contains(fragment), fragment + " in " + reply);
		}
	}

	/**
	 * For example, cmt(202, "One.") gives
	 * CONSTRAINTMESSAGETEXT(TUPLE(ERRORCODE(202)CONSTRAINTMESSAGETEXT(One.))), a one-tuple
	 * relation for ADD, DELETE and the like.
	 */
	private static String cmt(int code, String text) {
		return C + "(TUPLE(ERRORCODE(" + code + ")CONSTRAINTMESSAGETEXT(" + text + ")))";
	}

	/**
	 * Both bounds are inclusive, so range(202, 204) returns the tuples with error codes 202
	 * through 204.
	 */
	private static String range(int low, int high) {
		return "INQUIRE RESTRICT(" + C + ",AND(GE(ERRORCODE,LONG(" + low + ")),LE(ERRORCODE,LONG(" + high + "))))";
	}

	@Test
	void theExampleScriptRunsAsTheReadmeShows() throws Exception {
		// Files.copy throws if the target already exists, so the example is copied into the
		// install folder only once.
		Files.copy(Path.of("examples", "EMP_DEPT.SPS"), install.toPath().resolve("EMP_DEPT.SPS"));
		// The client is started directly, not through run, because the example's line count is not
		// one reply per line; the 36 replies are counted below. Port 50000 is the port the shared
		// server listens on.
		ServerProcesses.run(install, "be.LORVAFEN.client.ProcessScript", "FILE=" + install + "/EMP_DEPT", "HOST=localhost", "PORT=50000");
		List<String> r = replies("EMP_DEPT");
		assertEquals(36, r.size(), r.toString());
		assertEquals("", r.get(1)); // the DDL multiple assignment
		assertEquals("201806116:90001:Employee number 1 is taken.", r.get(8)); // a duplicate key
		assertRelation(r.get(14), 2, "TUPLE(TOTAL(5500)HIGHEST(3000)DEPTNO(10))", "TUPLE(TOTAL(7500)HIGHEST(4000)DEPTNO(20))"); // SUMMARIZEBY
		assertRelation(r.get(33), 5, "EMPNO(1)", "EMPNO(2)", "EMPNO(5)", "EMPNO(6)", "EMPNO(7)"); // after the nested rollback
		assertEquals("1497858657:546:Name NOSUCHRELVAR not found.", r.get(34));
		assertRelation(r.get(35), 3, "DEPTNAME(Research)", "DEPTNAME(Support)", "DEPTNAME(Sales)");
	}

	@Test
	void addAndInsertAddTuplesAndADuplicateTupleIsRefused() throws Exception {
		// Replies 0 and 1 add 202 and 204; reply 2 adds 202 again and must be refused with 421;
		// reply 3 reads 202..204 back.
		List<String> r = run("add", "ADD " + C + "," + cmt(202, "One."), "INSERT " + C + "," + cmt(204, "Two."),
				"ADD " + C + "," + cmt(202, "One."), range(202, 204));
		assertEquals("", r.get(0));
		assertEquals("", r.get(1));
		assertTrue(r.get(2).contains(":421:") && r.get(2).contains("already present"), r.get(2));
		// Two tuples remain, so the refused duplicate left no second 202 behind.
		assertRelation(r.get(3), 2, "ERRORCODE(202)", "CONSTRAINTMESSAGETEXT(Two.)");
	}

	@Test
	void updateSetsNewValuesOnTheChosenTuples() throws Exception {
		// The first UPDATE picks its tuples with RESTRICT; the second names its tuple as a
		// relation literal and moves 208 to 210 with PLUS(ERRORCODE,LONG(2)).
		List<String> r = run("update", "ADD " + C + "," + C + "(TUPLE(ERRORCODE(206)CONSTRAINTMESSAGETEXT(A.))TUPLE(ERRORCODE(208)CONSTRAINTMESSAGETEXT(B.)))",
				"UPDATE " + C + ",RESTRICT(" + C + ",EQ(ERRORCODE,LONG(206))),CONSTRAINTMESSAGETEXT(STRING(Changed.))",
				"UPDATE " + C + "," + cmt(208, "B.") + ",ERRORCODE(PLUS(ERRORCODE,LONG(2)))", range(206, 210));
		assertEquals("", r.get(1));
		assertEquals("", r.get(2));
		// The range 206..210 shows 206 with its new text and 208 now stored as 210.
		assertRelation(r.get(3), 2, "CONSTRAINTMESSAGETEXT(Changed.)ERRORCODE(206)", "CONSTRAINTMESSAGETEXT(B.)ERRORCODE(210)");
	}

	@Test
	void deleteAndRemoveTakeTuplesAwayAndAnAbsentTupleIsAnError() throws Exception {
		// 214, 216 and 224 are added. DELETE takes 214 and REMOVE takes 216, and the second DELETE
		// of 214 finds it gone.
		List<String> r = run("delete", "ADD " + C + "," + C + "(TUPLE(ERRORCODE(214)CONSTRAINTMESSAGETEXT(A.))TUPLE(ERRORCODE(216)CONSTRAINTMESSAGETEXT(B.))"
				+ "TUPLE(ERRORCODE(224)CONSTRAINTMESSAGETEXT(C.)))", "DELETE " + C + "," + cmt(214, "A."), "REMOVE " + C + "," + cmt(216, "B."),
				"DELETE " + C + "," + cmt(214, "A."), range(214, 224));
		assertEquals("", r.get(1));
		assertEquals("", r.get(2));
		assertTrue(r.get(3).contains(":291:") && r.get(3).contains("is not present and cannot be deleted"), r.get(3));
		// Only 224 remains in 214..224.
		assertRelation(r.get(4), 1, "ERRORCODE(224)");
	}

	@Test
	void assertAndUnassertIgnoreTuplesAlreadyThereOrAbsent() throws Exception {
		// ASSERT gets one tuple that is already there (226) and one that is new (228); UNASSERT
		// gets one that is present (228) and one that is absent (230). Neither reply may be an
		// error.
		List<String> r = run("assert", "ADD " + C + "," + cmt(226, "A."),
				"ASSERT " + C + "," + C + "(TUPLE(ERRORCODE(226)CONSTRAINTMESSAGETEXT(A.))TUPLE(ERRORCODE(228)CONSTRAINTMESSAGETEXT(B.)))", range(226, 230),
				"UNASSERT " + C + "," + C + "(TUPLE(ERRORCODE(228)CONSTRAINTMESSAGETEXT(B.))TUPLE(ERRORCODE(230)CONSTRAINTMESSAGETEXT(Z.)))", range(226, 230));
		assertEquals("", r.get(1));
		assertRelation(r.get(2), 2, "ERRORCODE(226)", "ERRORCODE(228)");
		assertEquals("", r.get(3));
		assertRelation(r.get(4), 1, "ERRORCODE(226)");
	}

	@Test
	void multipleAssignmentIsAppliedWholeOrNotAtAll() throws Exception {
		// Each CMD(...)CMD(...) line is one statement. The first adds 240 and deletes 238; the
		// second adds 242 but deletes the absent 244, so it fails with 291.
		List<String> r = run("cmd", "ADD " + C + "," + cmt(238, "A."),
				"CMD(ADD " + C + "," + cmt(240, "B.") + ")CMD(DELETE " + C + "," + cmt(238, "A.") + ")", range(238, 244),
				"CMD(ADD " + C + "," + cmt(242, "C.") + ")CMD(DELETE " + C + "," + cmt(244, "Absent.") + ")", range(238, 244));
		assertEquals("", r.get(1));
		assertRelation(r.get(2), 1, "ERRORCODE(240)");
		assertTrue(r.get(3).contains(":291:"), r.get(3));
		// 242 is absent after the failed statement, so its ADD was undone along with the failed
		// DELETE.
		assertRelation(r.get(4), 1, "ERRORCODE(240)");
	}

	@Test
	void rollbackOfANestedTransactionKeepsTheOuterChanges() throws Exception {
		// The filter NOTENO < 5 leaves out NOTENO(5), which the options test commits, so the
		// counts hold in whichever order the tests run.
		String notes = "INQUIRE RESTRICT(NOTE,LT(NOTENO,INT(5)))";
		// Reply indexes: 4 reads NOTE inside INNER, 6 reads it after ROLLBACK INNER, 13 reads it
		// after OUTER ends, and 14 is the catalog range read after ROLLBACK AGAIN.
		List<String> r = run("nested", "STARTTRANSACTION OUTER", "ADD NOTE,NOTE(TUPLE(NOTENO(1)))", "STARTNESTEDTRANSACTION INNER",
				"ADD NOTE,NOTE(TUPLE(NOTENO(2)))", notes, "ROLLBACK INNER", notes, "ENDTRANSACTION INNER",
				"STARTNESTEDTRANSACTION AGAIN", "ADD " + C + "," + cmt(246, "Kept."), "ROLLBACK AGAIN", "COMMIT OUTER",
				"ENDTRANSACTION OUTER", notes, range(246, 246));
		// Both notes are visible inside the nested transaction before its rollback.
		assertRelation(r.get(4), 2, "NOTENO(1)", "NOTENO(2)");
		// The rollback of INNER removed note 2 but kept note 1 from OUTER.
		assertRelation(r.get(6), 1, "NOTENO(1)");
		assertRelation(r.get(13), 1, "NOTENO(1)");
		assertRelation(r.get(14), 1, "ERRORCODE(246)"); // a catalog change is committed at the end of its statement
	}

	@Test
	void readOnlyAndAutoCommitReachTheServerAsWritten() throws Exception {
		// Reply 1 is the ADD inside the read-only transaction R; reply 6 reads NOTE after ROLLBACK
		// A of the auto-commit transaction.
		List<String> r = run("options", "STARTTRANSACTION R,READONLY", "ADD " + C + "," + cmt(250, "A."), "ENDTRANSACTION R",
				"STARTTRANSACTION A,AUTOCOMMIT", "ADD NOTE,NOTE(TUPLE(NOTENO(5)))", "ROLLBACK A", "INQUIRE RESTRICT(NOTE,EQ(NOTENO,INT(5)))",
				"ENDTRANSACTION A");
		assertTrue(r.get(1).contains(":510:"), r.get(1)); // no assignments in a read-only transaction
		assertRelation(r.get(6), 1, "NOTENO(5)"); // an auto-committed statement outlives the rollback
	}

	@Test
	void aRelativeOutputDirectoryIsResolvedAgainstTheWorkingFolder() throws Exception {
		// The script holds only a comment line, so the test checks just where the output file
		// lands.
		Files.writeString(install.toPath().resolve("outdir.SPS"), "* only a comment\n");
		ServerProcesses.run(install, "be.LORVAFEN.client.ProcessScript", "FILE=" + install + "/outdir", "HOST=localhost", "PORT=50000",
				"OUTPUTDIRECTORY=scriptout");
		// The output is looked for under the install folder, which is the working folder of the
		// client run.
		assertTrue(Files.readString(install.toPath().resolve("scriptout/outdir.SPS.out.txt")).trim().endsWith("END"));
	}

	@Test
	void aStatementOnAnUnknownRelvarGetsTheErrorAndTheScriptGoesOn() throws Exception {
		// Reply 2 is the KEY tuple of the relvar KEY, and it must have error code 230.
		List<String> r = run("unknown", "ADD NOSUCHRELVAR,NOSUCHRELVAR(TUPLE(X(1)))", "INQUIRE NOSUCHRELVAR",
				"INQUIRE RESTRICT(KEY,EQ(RELVARNAME,NAME(KEY)))", "INQUIRE WITH(RESTRICT(KEY,EQ(RELVARNAME,NAME(KEY))))",
				"ADD KEY;X,KEY(TUPLE(X(1)))");
		assertTrue(r.get(0).contains(":546:Name NOSUCHRELVAR not found."), r.get(0));
		assertTrue(r.get(1).contains(":325:NOSUCHRELVAR cannot be resolved"), r.get(1));
		assertRelation(r.get(2), 1, "ERRORCODE(230)");
		// mistyped names, no NAME values
		assertTrue(r.get(3).contains(":570:Unknown operator KEY,EQ."), r.get(3));
		assertTrue(r.get(4).contains(":546:Name KEY;X not found."), r.get(4));
	}

	/** TABLE_DEE and TABLE_DUM as the client's DBTransaction.execQueries uses them: EXTEND(TABLE_DEE,(0(q0)1(q1)...)). */
	@Test
	void execQueriesRunsSeveralQueriesOnTableDee() throws Exception {
		// try-with-resources closes the connection at the end. Port 50000 is the one the scripts
		// use.
		try (DBConnection connection = new OneShotDBConnection(new LorvaFenServer("localhost", 50000, 50002), "", null)) {
			// The three queries run in one transaction, and the results come back in the order of
			// the array.
			Relation[] r = connection.startTransaction().execQueries(new String[] {"TABLE_DEE", "TABLE_DUM", "RESTRICT(KEY,EQ(RELVARNAME,NAME(KEY)))"});
			// TABLE_DEE has one tuple, TABLE_DUM has none, and the KEY restriction matches one
			// tuple.
			assertEquals(1, r[0].getRelationBuffer().getTupleBufferCollection().size());
			assertEquals(0, r[1].getRelationBuffer().getTupleBufferCollection().size());
			assertEquals(1, r[2].getRelationBuffer().getTupleBufferCollection().size());
		}
	}

	@Test
	void inquireEvaluatesTheRelationalOperators() throws Exception {
		// k is the KEY tuple of KEYATTRIBUTE (error code 232). ra and rak are the attribute names
		// of KEYATTRIBUTE and of KEY, and they share RELVARNAME and ERRORCODE.
		String k = "RESTRICT(KEY,EQ(RELVARNAME,NAME(KEYATTRIBUTE)))";
		String ra = "PROJECT(RESTRICT(RELVARATTRIBUTE,EQ(RELVARNAME,NAME(KEYATTRIBUTE))),(ATTRIBUTENAME))";
		String rak = "PROJECT(RESTRICT(RELVARATTRIBUTE,EQ(RELVARNAME,NAME(KEY))),(ATTRIBUTENAME))";
		String ord = "RESTRICT(RECORDATTRIBUTE,EQ(RELVARNAME,NAME(KEY)))"; // ORDINAL 10 and 20
		// Each ordinal o gets the interval from o to o+10, with END exclusive. For the ordinals 10
		// and 20 this gives 10..20 for RELVARNAME and 20..30 for ERRORCODE.
		String spans = "PROJECT(EXTEND(" + ord + ",I(INTINTERVAL(BEGIN(ORDINAL)END(PLUS(ORDINAL,INT(10)))))),(ATTRIBUTENAME,I))";
		List<String> r = run("operators", "INQUIRE " + k, "INQUIRE " + ra, "INQUIRE RENAME(" + k + ",(ERRORCODE,CODE))",
				"INQUIRE EXTEND(" + k + ",NEXTCODE(PLUS(ERRORCODE,LONG(1))))", "INQUIRE JOIN(RESTRICT(KEY,EQ(RELVARNAME,NAME(KEY))),KEYATTRIBUTE)",
				"INQUIRE SEMIJOIN(KEYATTRIBUTE,RESTRICT(KEY,EQ(RELVARNAME,NAME(KEY))))", "INQUIRE SEMIMINUS(" + k + ",KEY)",
				"INQUIRE UNION(" + ra + "," + rak + ")", "INQUIRE INTERSECT(" + ra + "," + rak + ")", "INQUIRE MINUS(" + ra + "," + rak + ")",
				"INQUIRE XMINUS(" + ra + ",PROJECT(RESTRICT(RELVARATTRIBUTE,EQ(RELVARNAME,NAME(RELVAR))),(ATTRIBUTENAME)))",
				"INQUIRE DIVIDEBYPER(PROJECT(RELVAR,(RELVARNAME))," + rak + ",RELVARATTRIBUTE)",
				"INQUIRE GROUP(RESTRICT(RELVARATTRIBUTE,EQ(RELVARNAME,NAME(KEYATTRIBUTE))),ATTRS(ATTRIBUTENAME))",
				"INQUIRE UNGROUP(GROUP(RESTRICT(RELVARATTRIBUTE,EQ(RELVARNAME,NAME(KEYATTRIBUTE))),ATTRS(ATTRIBUTENAME)),(ATTRS))",
				"INQUIRE AGGREGATE(" + ord + ",(TOTAL(PLUS(ORDINAL))))",
				"INQUIRE SUMMARIZEBY(" + ord + ",(RELVARNAME),(TOTAL(PLUS(ORDINAL))HIGHEST(MAX(ORDINAL))))",
				"INQUIRE TRANSFORM(" + k + ",(RELVARNAME,CODE(ERRORCODE)))",
				"INQUIRE TCLOSE(EXTEND(RENAME(PROJECT(" + ord + ",(ORDINAL)),(ORDINAL,A)),B(PLUS(A,INT(10)))),(A,B))",
				"INQUIRE PACK(PROJECT(" + spans + ",(I)),(I))", "INQUIRE UNPACK(PROJECT(EXTEND(" + ord
						+ ",I(INTINTERVAL(BEGIN(ORDINAL)END(PLUS(ORDINAL,INT(2)))))),(I)),(I))",
				"INQUIRE JOINUSING(" + spans + ",RELATION(HEADING(I(INTINTERVAL)X(INT))BODY(TUPLE(I(INTINTERVAL(BEGIN(15)END(25)))X(1)))),(I))",
				"INQUIRE WITH(K(RESTRICT(KEY,EQ(RELVARNAME,NAME(KEY))))C(LONG(230))(JOIN(RESTRICT(K,EQ(ERRORCODE,C)),KEYATTRIBUTE)))");
		assertRelation(r.get(0), 1, "RELVARNAME(KEYATTRIBUTE)", "ERRORCODE(232)");
		assertRelation(r.get(1), 3, "ATTRIBUTENAME(RELVARNAME)", "ATTRIBUTENAME(ERRORCODE)", "ATTRIBUTENAME(ATTRIBUTENAME)");
		assertRelation(r.get(2), 1, "HEADING(CODE(LONG)", "CODE(232)");
		assertRelation(r.get(3), 1, "NEXTCODE(233)");
		assertRelation(r.get(4), 1, "ATTRIBUTENAME(ERRORCODE)", "RELVARNAME(KEY)", "ERRORCODE(230)");
		assertRelation(r.get(5), 1, "ATTRIBUTENAME(ERRORCODE)", "ERRORCODE(230)");
		// k is a subset of KEY, so SEMIMINUS leaves nothing.
		assertRelation(r.get(6), 0);
		// The 3 names of ra and the 2 names of rak share 2, so their union has 3.
		assertRelation(r.get(7), 3);
		assertRelation(r.get(8), 2, "ATTRIBUTENAME(RELVARNAME)", "ATTRIBUTENAME(ERRORCODE)");
		assertRelation(r.get(9), 1, "ATTRIBUTENAME(ATTRIBUTENAME)");
		// XMINUS keeps the names that are in exactly one of its two operands.
		assertRelation(r.get(10), 3, "ATTRIBUTENAME(RELVARPREDICATE)", "ATTRIBUTENAME(ATTRIBUTENAME)", "ATTRIBUTENAME(ERRORCODE)");
		assertRelation(r.get(11), -1, "TUPLE(RELVARNAME(KEY))", "TUPLE(RELVARNAME(KEYATTRIBUTE))");
		assertFalse(r.get(11).contains("RELVARNAME(CONSTRAINTMESSAGETEXT)"), r.get(11)); // it has ERRORCODE but no RELVARNAME
		assertRelation(r.get(12), 4, "ATTRS(RELATION(HEADING(ATTRIBUTENAME(NAME))))", "ATTRIBUTENAME(NAME(ATTRIBUTENAME))");
		assertRelation(r.get(13), 3, "RELVARNAME(KEYATTRIBUTE)ATTRIBUTENAME(ATTRIBUTENAME)");
		// 10 + 20 = 30.
		assertRelation(r.get(14), 1, "TOTAL(30)");
		assertRelation(r.get(15), 1, "TOTAL(30)", "HIGHEST(20)", "RELVARNAME(KEY)");
		assertRelation(r.get(16), 1, "CODE(232)");
		assertFalse(r.get(16).contains("ERRORCODE"), r.get(16));
		// The pairs (10,20) and (20,30) give the transitive pair (10,30).
		assertRelation(r.get(17), 3, "TUPLE(A(10)B(20))", "TUPLE(A(20)B(30))", "TUPLE(A(10)B(30))");
		// The spans 10..20 and 20..30 meet, so PACK joins them into 10..30.
		assertRelation(r.get(18), 1, "I(BEGIN(10)END(30))");
		// 10..12 and 20..22 are each split into unit intervals.
		assertRelation(r.get(19), 4, "I(BEGIN(10)END(11))", "I(BEGIN(11)END(12))", "I(BEGIN(20)END(21))", "I(BEGIN(21)END(22))");
		// The literal interval 15..25 overlaps 10..20 on 15..20 and overlaps 20..30 on 20..25.
		assertRelation(r.get(20), 2, "ATTRIBUTENAME(RELVARNAME)I(BEGIN(15)END(20))", "ATTRIBUTENAME(ERRORCODE)I(BEGIN(20)END(25))");
		assertRelation(r.get(21), 1, "ATTRIBUTENAME(ERRORCODE)", "ERRORCODE(230)");
	}

	/** One GROUP read twice in a statement, for a different group attribute each time: the second read still has its group. */
	@Test
	void aGroupReadForOneGroupAttributeKeepsTheOthers() throws Exception {
		String g = "GROUP(RESTRICT(RECORDATTRIBUTE,EQ(RELVARNAME,NAME(KEY))),(AS(ATTRIBUTENAME)OS(ORDINAL)))";
		// G is read twice, projected once onto AS and once onto OS, and the two projections are
		// joined on RELVARNAME.
		List<String> r = run("group", "INQUIRE WITH(G(" + g + ")(JOIN(PROJECT(G,(RELVARNAME,AS)),PROJECT(G,(RELVARNAME,OS)))))");
		assertRelation(r.get(0), -1, "RELVARNAME(KEY)", "ATTRIBUTENAME(NAME(ERRORCODE))", "ORDINAL(INT(20))");
	}

	/** A relation-valued operator invocation as operand: its keys are those its implementation declares. */
	@Test
	void relationalOperatorsTakeAnOperatorsResult() throws Exception {
		String info = "__EXPRESSIONINFO(STRING(RELVAR))";
		List<String> r = run("invocation", "INQUIRE PROJECT(" + info + ",(TYPENAME))", "INQUIRE PROJECT(RESTRICT(" + info
				+ ",EQ(TYPENAME,NAME(RELATION))),(SP_EXPRESSION))", "INQUIRE PROJECT(JOIN(" + info + "," + info + "),(TYPENAME))");
		// The first query gives one tuple, so its self-join in reply 2 must be the same relation.
		assertEquals("RELATION(HEADING(TYPENAME(NAME))BODY(TUPLE(TYPENAME(RELATION))))", r.get(0));
		assertEquals("RELATION(HEADING(SP_EXPRESSION(STRING))BODY(TUPLE(SP_EXPRESSION(RELVAR))))", r.get(1));
		assertEquals(r.get(0), r.get(2));
	}

	/** A relation-typed parameter is an expression with a key (all its attributes), so __EXPRESSIONINFO infers it. */
	@Test
	void expressionInfoInfersTheKeyOfARelationParameter() throws Exception {
		assertRelation(run("inferredkeys", "INQUIRE PROJECT(__EXPRESSIONINFO(STRING(PARAMETER(P(RELATION(HEADING(A(INT))))))),(INFERREDKEYS))")
				.get(0), 3, "KEYATTRIBUTES(RELATION(BODY(TUPLE(ATTRIBUTENAME(NAME(A))))))");
	}

	/** __UDTERRORS on a name no type has: the failed lookup is reported as an __ERROR tuple, like a failed build. */
	@Test
	void udtErrorsOfAnUndefinedTypeIsAnErrorTuple() throws Exception {
		// The lookup's exception name shows up in the __ERROR tuple.
		assertRelation(run("udterrors", "INQUIRE __UDTERRORS(NAME(NOSUCHTYPE))").get(0), 1, "__ERROR(", "NoSuchElementException");
	}

	/** A type the catalog defines (DDL by DML) is built from its definition when named: its selector and possrep constraint work. */
	@Test
	void aUserDefinedTypeOfTheCatalogIsSelected() throws Exception {
		// One statement adds the type PAIR, whose possrep constraint is A <= 9, together with its
		// two components. The EQ lines keep TABLE_DEE's one tuple only when the two PAIR values
		// are equal.
		List<String> r = run("udt", "CMD(ADD USERDEFINEDTYPE,USERDEFINEDTYPE(TUPLE(TYPENAME(PAIR)POSSREPNAME(PAIR)SP_EXPRESSION(LE(A,INT(9))))))"
				+ "CMD(ADD UDTPHYSICALPOSSREPCOMPONENT,UDTPHYSICALPOSSREPCOMPONENT(TUPLE(TYPENAME(PAIR)COMPONENTNAME(A)COMPONENTTYPENAME(INT)ORDINAL(1))"
				+ "TUPLE(TYPENAME(PAIR)COMPONENTNAME(B)COMPONENTTYPENAME(STRING)ORDINAL(2))))", "INQUIRE RESTRICT(TABLE_DEE,EQ(PAIR(A(1)B(x)),PAIR(A(1)B(x))))",
				"INQUIRE RESTRICT(TABLE_DEE,EQ(PAIR(A(1)B(x)),PAIR(A(2)B(x))))", "INQUIRE EXTEND(TABLE_DEE,P(PAIR(A(10)B(x))))");
		assertEquals("", r.get(0));
		assertRelation(r.get(1), 1);
		assertRelation(r.get(2), 0);
		assertTrue(r.get(3).contains(":557:"), r.get(3)); // A(10) breaks the constraint
	}

	@Test
	void scalarAndIntervalOperatorsEvaluateInsideExtend() throws Exception {
		String k = "RESTRICT(KEY,EQ(RELVARNAME,NAME(KEYATTRIBUTE)))"; // ERRORCODE 232
		String i = "INTINTERVAL(BEGIN(10)END(20))";
		List<String> r = run("scalars",
				"INQUIRE EXTEND(" + k + ",(S(CONCAT(STRING(Key),STRING(x)))L(LENGTH(STRING(abc)))U(UPPERCASE(STRING(abc)))D(DIV(ERRORCODE,LONG(10)))"
						+ "A(ABS(INT(-3)))R(ROUND(FLOAT(7),FLOAT(2)))))",
				"INQUIRE EXTEND(" + k + ",(N(NOT(EQ(ERRORCODE,LONG(232))))O(OR(LT(ERRORCODE,LONG(1)),LE(ERRORCODE,LONG(232))))M(MAX(ERRORCODE,LONG(300)))"
						+ "P(MIN(ERRORCODE,LONG(300)))C(CHOOSE(GE(ERRORCODE,LONG(100)),STRING(big),STRING(small)))))",
				"INQUIRE EXTEND(" + k + ",(O(OVERLAPS(" + i + ",INTINTERVAL(BEGIN(15)END(25))))M(MEETS(" + i + ",INTINTERVAL(BEGIN(20)END(25))))"
						+ "U(IUNION(" + i + ",INTINTERVAL(BEGIN(15)END(25))))X(IINTERSECT(" + i + ",INTINTERVAL(BEGIN(15)END(25))))"
						+ "G(GAPBETWEEN(" + i + ",INTINTERVAL(BEGIN(30)END(40))))P(CONTAINSPOINT(" + i + ",INT(12)))L(LENGTH(" + i + "))"
						+ "F(INTINTERVAL(FROM(1)TO(4)))))",
				// joined here: the possrep component operators THE_..., NEXT.../PRIORLONG and the 001 operators SUBSTR, BEGINSWITH, SQRT
				"INQUIRE EXTEND(" + k + ",(TB(THE_BEGIN(" + i + "))TT(THE_TO(" + i + "))TY(THE_YEAR(DATE(2020-03-04)))N(NEXTINT(INT(3)))"
						+ "PL(PRIORLONG(LONG(3)))S(SUBSTR(STRING(abcdef),INT(2),INT(4)))BW(BEGINSWITH(STRING(abc),STRING(ab)))Q(SQRT(FLOAT(16)))))",
				"INQUIRE UNPACK(RELATION(HEADING(I(LONGINTERVAL))BODY(TUPLE(I(LONGINTERVAL(BEGIN(1)END(3)))))),(I))");
		// D is 232 / 10 = 23 by integer division.
		assertRelation(r.get(0), 1, "S(Keyx)", "L(3)", "U(ABC)", "D(23)", "A(3)", "R(8.0)");
		// MAX(232, 300) is 300 and MIN(232, 300) is 232; since 232 >= 100, CHOOSE picks big.
		assertRelation(r.get(1), 1, "N(FALSE)", "O(TRUE)", "M(300)", "P(232)", "C(big)");
		// With END exclusive, 10..20 united with 15..25 is 10..25, intersected with it is 15..20,
		// and the gap up to 30..40 is 20..30. 10..20 meets 20..25, its length is 10, and
		// FROM(1)TO(4) is the same span as 1..5.
		assertRelation(r.get(2), 1, "O(TRUE)", "M(TRUE)", "U(BEGIN(10)END(25))", "X(BEGIN(15)END(20))", "G(BEGIN(20)END(30))", "P(TRUE)",
				"L(10)", "F(BEGIN(1)END(5))");
		// THE_TO of 10..20 is 19, the last point inside the interval.
		assertRelation(r.get(3), 1, "TB(10)", "TT(19)", "TY(2020)", "N(4)", "PL(2)", "S(bc)", "BW(TRUE)", "Q(4.0)");
		assertRelation(r.get(4), 2, "I(BEGIN(1)END(2))", "I(BEGIN(2)END(3))");
	}

	/** PACK on interval attributes of two types: tuples that meet on the last one are united by that attribute's IUNION. */
	@Test
	void packUnitesTuplesThatMeetOnAnAttributeOfAnotherIntervalType() throws Exception {
		// Both tuples have I = 1..5, and their J intervals 1..5 and 5..9 meet at 5, so packing on
		// J makes one tuple with J = 1..9.
		String t = "TUPLE(I(INTINTERVAL(BEGIN(1)END(5)))J(LONGINTERVAL(BEGIN(";
		List<String> r = run("pack", "INQUIRE PACK(RELATION(HEADING(I(INTINTERVAL)J(LONGINTERVAL))BODY(" + t + "1)END(5))))" + t
				+ "5)END(9)))))),(I,J))");
		assertRelation(r.get(0), 1, "TUPLE(I(BEGIN(1)END(5))J(BEGIN(1)END(9)))");
	}
}
