/*
 * Checks, without a server, how ServerCommand and ServerMonitorCommand parse statement texts:
 * keywords and their synonyms become command classes, the parts of each statement are split out,
 * and malformed texts throw. Three annotated object classes stand for rows. Their @Relvars and
 * @GetterMethod annotations decide which relvars and attributes the built ADD, DELETE and UPDATE
 * commands hold. Each built command is parsed back to check that its text round-trips. Item keeps
 * a copy of itself as its pre-update state, so an update command can set old values against new
 * ones.
 */
package be.LORVAFEN.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import be.LORVAFEN.client.jsba.AbstractUpdatableDBObject;
import be.LORVAFEN.client.jsba.AssignmentConstraint;
import be.LORVAFEN.client.jsba.AttributeDef;
import be.LORVAFEN.client.jsba.DBObjectNotAnnotatedForASingleRelvarException;
import be.LORVAFEN.client.jsba.GetterMethod;
import be.LORVAFEN.client.jsba.Relvars;
import be.LORVAFEN.client.jsba.UpdatableDBObject;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.Tuple;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Statement texts are parsed as the server parses them, and the commands the jsba objects build
 * are parsed back the same way.
 */
class CommandParsingTest {

	/**
	 * NAME is annotated for both ITEM and ITEMNAME but COUNT only for ITEM, so a delete from
	 * ITEMNAME carries NAME alone.
	 */
	@Relvars(relvarNames = {"ITEM"})
	public static final class Item extends AbstractUpdatableDBObject {
		private String name;
		private int count;
		// Snapshot taken by setPreUpdateState. dbUpdateCommand compares against it, and the test
		// shows an unchanged object yields NoUpdatesException.
		private Item preUpdateState;

		public Item(String name, int count) {
			this.name = name;
			this.count = count;
		}

		@GetterMethod(relvarNames = {"ITEM", "ITEMNAME"}, attributeDefs = {@AttributeDef(attributeName = "NAME", typeName = "STRING", requiresEscaping = true)})
		public String getName() {
			return name;
		}

		@GetterMethod(relvarNames = {"ITEM"}, attributeDefs = {@AttributeDef(attributeName = "COUNT", typeName = "INT")})
		public int getCount() {
			return count;
		}

		@Override
		public UpdatableDBObject getPreUpdateState() {
			return preUpdateState;
		}

		@Override
		public void setPreUpdateState() {
			// Copies the current values, so a later change to count leaves the snapshot at the old
			// value (3 in the test).
			preUpdateState = new Item(name, count);
		}
	}

	/**
	 * Because it is annotated for two relvars, the test shows dbAddCommand refusing this object,
	 * leaving dbAddCommandAll as the way to add it.
	 */
	@Relvars(relvarNames = {"ITEM", "ITEMNAME"})
	public static final class TwoRelvarItem extends AbstractUpdatableDBObject {
		@GetterMethod(relvarNames = {"ITEM", "ITEMNAME"}, attributeDefs = {@AttributeDef(attributeName = "NAME", typeName = "STRING")})
		public String getName() {
			return "B";
		}

		@Override
		public UpdatableDBObject getPreUpdateState() {
			return null;
		}

		@Override
		public void setPreUpdateState() {
		}
	}

	@Relvars(relvarNames = {"ITEM"})
	public static final class MarkItem extends AbstractUpdatableDBObject {
		/** A CHAR value given by its component STRING, which names the possrep. */
		@GetterMethod(relvarNames = {"ITEM"}, attributeDefs = {@AttributeDef(attributeName = "MARK", typeName = "CHAR")})
		public Tuple getMark() {
			// A tuple with one STRING attribute that holds "(". The test shows it written in the
			// command as the escaped text \( .
			return new Tuple(new Heading(Map.of(TYPENAMES.STRING_I, TypeDeclaration.getTypeDeclaration(null, TYPENAMES.STRING_I)), false),
					new TupleBuffer(Map.of(TYPENAMES.STRING_I, DbmsStringImplementation.getValueBuffer("(")), 0));
		}

		@Override
		public UpdatableDBObject getPreUpdateState() {
			return null;
		}

		@Override
		public void setPreUpdateState() {
		}
	}

	private static ServerCommand parse(String text) {
		return ServerCommand.getCommandObjectFrom(text);
	}

	@Test
	void assignmentKeywordsAndTheirSynonymsGiveTheirCommandKinds() {
		// The lowercase keyword and the spaces around the comma are accepted. INSERT yields an add
		// command, with R as target and the rest kept as the expression.
		ServerAddCommand add = assertInstanceOf(ServerAddCommand.class, parse("insert R , R(TUPLE(A(1)))"));
		assertEquals("R", add.getTargetRelvarName());
		assertEquals("R(TUPLE(A(1)))", add.getRelationExpressionText());
		assertInstanceOf(ServerDeleteCommand.class, parse("REMOVE R,X"));
		assertInstanceOf(ServerAssertCommand.class, parse("ASSERT R,X"));
		ServerUnassertCommand unassert = assertInstanceOf(ServerUnassertCommand.class, parse("UNASSERT R,X"));
		// An unassertion is stored as assignment type 6, and reconstituting it from its data
		// wrapper gives an unassert command again.
		assertEquals(6, unassert.getCmdDataWrappers()[0].getAssignmentType());
		assertInstanceOf(ServerUnassertCommand.class, ServerAssignmentCommand.reconstituteAssignmentCommand(unassert.getCmdDataWrappers()[0]));
	}

	@Test
	void updateSplitsSelectionAndChanges() {
		// An UPDATE has three comma-separated parts: the target, the selection of tuples to
		// change, and the attribute changes.
		ServerUpdateCommand update = assertInstanceOf(ServerUpdateCommand.class, parse("UPDATE R,RESTRICT(R,EQ(A,1)),B(2)C(3)"));
		assertEquals("RESTRICT(R,EQ(A,1))", update.getDeleteRelationExpressionText());
		assertEquals("B(2)C(3)", update.getChanges());
		// A missing selection means the whole relvar.
		assertEquals("R", ((ServerUpdateCommand) parse("MODIFY R,,B(2)")).getDeleteRelationExpressionText());
		// Reconstituting from the data wrappers rebuilds the same full text.
		ServerUpdateCommand back = (ServerUpdateCommand) ServerAssignmentCommand.reconstituteAssignmentCommand(update.getCmdDataWrappers());
		assertEquals(update.getFullCommandText(), back.getFullCommandText());
	}

	@Test
	void inquireTakesAnOptionalOrdering() {
		ServerInquireCommand plain = assertInstanceOf(ServerInquireCommand.class, parse("INQUIRE R"));
		assertEquals("R", plain.getExpressionText());
		assertEquals(0, plain.getOrderByAttributeNames().size());
		// The ordering attribute names come back upper-cased and in the given order: (b,a) gives
		// [B, A].
		ServerInquireCommand ordered = (ServerInquireCommand) parse("INQUIRE RESTRICT(R,EQ(A,1)),(b,a)");
		assertEquals("RESTRICT(R,EQ(A,1))", ordered.getExpressionText());
		assertEquals(Arrays.asList("B", "A"), ordered.getOrderByAttributeNames());
	}

	@Test
	void cmdListsHoldOnlySingleAssignments() {
		// Two CMD parts give a multiple assignment. A single CMD part is unwrapped to a plain add,
		// and an inquiry inside CMD is refused.
		ServerMultipleAssignmentCommand multiple = assertInstanceOf(ServerMultipleAssignmentCommand.class, parse("CMD(ADD R,X)CMD(DELETE S,Y)"));
		assertEquals(2, multiple.getIndividualAssignmentCommands().length);
		assertEquals("CMD(ADD R,X)CMD(DELETE S,Y)", multiple.getFullCommandText());
		assertInstanceOf(ServerAddCommand.class, parse("CMD(ADD R,X)"));
		assertThrows(IllegalServerCommandException.class, () -> parse("CMD(INQUIRE R)"));
	}

	@Test
	void badStatementsAreRefused() {
		// An unknown keyword is not found. A missing expression, an empty target, or an update
		// without changes is a syntax error.
		assertThrows(NotFoundException.class, () -> parse("FETCH R,X"));
		assertThrows(IllegalServerCommandException.class, () -> parse("ADD R"));
		assertThrows(IllegalServerCommandException.class, () -> parse("DELETE ,X"));
		assertThrows(IllegalServerCommandException.class, () -> parse("UPDATE R,R"));
	}

	@Test
	void monitorCommandsAreParsedWithTheirParameters() throws Exception {
		// Monitor keywords are accepted in lowercase as well.
		ServerMonitorCommand shutDown = ServerMonitorCommand.getCommandObjectFrom("shutdown");
		assertInstanceOf(ServerShutDownCommand.class, shutDown);
		assertEquals(1476513847, shutDown.getCorrespondingMessageTypeID());
		assertEquals("STATISTICS RELVARNAME(R)", ServerMonitorCommand.getCommandObjectFrom("STATISTICS RELVARNAME(R)").getFullCommandText());
		String spaceCalc = "SPACECALC ENTRYTYPE(HASHEDREC)ENTRYSIZE(100)ENTRYCOUNT(1000)PAGESIZE(4096)GAPCOUNT(2)";
		assertEquals(spaceCalc, ServerMonitorCommand.getCommandObjectFrom(spaceCalc).getFullCommandText());
		// SPACECALC without GAPCOUNT is refused, as is STATISTICS without its relvar, while an
		// unknown keyword is not found.
		assertThrows(IllegalServerCommandException.class,
				() -> ServerMonitorCommand.getCommandObjectFrom("SPACECALC ENTRYTYPE(HASHEDREC)ENTRYSIZE(100)ENTRYCOUNT(1000)PAGESIZE(4096)"));
		assertThrows(IllegalServerCommandException.class, () -> ServerMonitorCommand.getCommandObjectFrom("STATISTICS"));
		assertThrows(NotFoundException.class, () -> ServerMonitorCommand.getCommandObjectFrom("REBOOT"));
	}

	@Test
	void aSpaceCalcCountThatIsNoNumberIsASyntaxError() {
		// A count that does not parse as a number is reported as a command syntax error, not a
		// number format failure.
		assertThrows(IllegalServerCommandException.class,
				() -> ServerMonitorCommand.getCommandObjectFrom("SPACECALC ENTRYTYPE(HASHEDREC)ENTRYSIZE(100)ENTRYCOUNT(many)PAGESIZE(4096)GAPCOUNT(2)"));
	}

	@Test
	void aConstraintMessageTupleCarriesItsErrorCode() throws Exception {
		AssignmentConstraint constraint = new AssignmentConstraint("E", 300, "L");
		// The snapshot comes first, so changing the text afterwards gives a change for
		// smartUpdateCommand to turn into a command.
		constraint.setPreUpdateState();
		constraint.setConstraintMessageText("New.");
		// The built command adds a message tuple carrying the constraint's error code 300 next to
		// the new text.
		assertEquals("ADD CONSTRAINTMESSAGETEXT,CONSTRAINTMESSAGETEXT(TUPLE(CONSTRAINTMESSAGETEXT(New.)ERRORCODE(300)))",
				constraint.smartUpdateCommand()[0].getCommand());
	}

	@Test
	void annotatedObjectsGiveCommandsTheServerParses() throws Exception {
		Item item = new Item("a b", 3);
		DmlAddCommand add = item.dbAddCommand();
		// COUNT comes before NAME in the tuple, and the space in "a b" is written unchanged.
		assertEquals("ADD ITEM,ITEM(TUPLE(COUNT(3)NAME(a b)))", add.getCommand());
		assertEquals(add.getCommand(), parse(add.getCommand()).getFullCommandText());
		// Only the getters annotated for the relvar count.
		assertEquals("DELETE ITEMNAME,ITEMNAME(TUPLE(NAME(a b)))", item.dbDeleteCommand("ITEMNAME").getCommand());

		item.setPreUpdateState();
		// Right after the snapshot nothing differs, so no update command can be built.
		assertThrows(NoUpdatesException.class, () -> item.dbUpdateCommand("ITEM"));
		item.count = 4;
		DmlUpdateCommand update = item.dbUpdateCommand("ITEM");
		ServerUpdateCommand parsed = (ServerUpdateCommand) parse(update.getCommand());
		// The selection is the old tuple with count 3, and the changes list only COUNT(4), because
		// NAME did not change.
		assertEquals("ITEM(TUPLE(COUNT(3)NAME(a b)))", parsed.getDeleteRelationExpressionText());
		assertEquals("COUNT(4)", parsed.getChanges());
		assertEquals(update.getServerCommand().getFullCommandText(), parsed.getFullCommandText());

		TwoRelvarItem two = new TwoRelvarItem();
		assertThrows(DBObjectNotAnnotatedForASingleRelvarException.class, two::dbAddCommand);
		DmlAssignmentCommand all = two.dbAddCommandAll();
		// dbAddCommandAll builds one CMD part per relvar, in the order the annotation lists them.
		assertEquals("CMD(ADD ITEM,ITEM(TUPLE(NAME(B))))CMD(ADD ITEMNAME,ITEMNAME(TUPLE(NAME(B))))", all.getCommand());
		assertEquals(all.getServerAssignmentCommand().getFullCommandText(), parse(all.getCommand()).getFullCommandText());
	}

	@Test
	void aTupleGivenValueIsEscapedInTheCommand() throws Exception {
		DmlAddCommand add = new MarkItem().dbAddCommand();
		// In the Java literal the text is \( , meaning the "(" has been escaped, and parsing the
		// command back yields the same text.
		assertEquals("ADD ITEM,ITEM(TUPLE(MARK(\\()))", add.getCommand());
		assertEquals(add.getCommand(), parse(add.getCommand()).getFullCommandText());
	}
}
