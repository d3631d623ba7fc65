/*
 * Round-trip tests for the server message layer. Each test builds a message through its message
 * type, writes it into an in-memory buffer with sendMessage, and reads it back with
 * ServerMessage.readMessage. It then compares the fields. Versioned types come from the shared
 * registry for a given version, and the tests check two things: older formats drop fields they
 * cannot carry, or they refuse to build such a message. Error replies do not come back as
 * messages; reading one throws ErrorMessageException.
 */
package be.LORVAFEN.messages;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.DDLCapture;
import be.LORVAFEN.util.SnapShotIsolationMode;
import be.LORVAFEN.util.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Each message is written through its message type and read back through ServerMessageTypes, as a
 * connection does.
 */
class MessageRoundTripTest {

	/**
	 * The one registry shared by all tests, used both to look up message types and, through
	 * readMessage, to decode frames.
	 */
	private static final ServerMessageTypes TYPES = ServerMessageTypes.getInstance();

	/**
	 * Writes the message into a byte buffer, passing null for the three arguments after the
	 * stream, and returns the bytes as a frame for receive.
	 */
	private static byte[] send(ServerMessage message) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		message.sendMessage(new DataOutputStream(bytes), null, null, null);
		return bytes.toByteArray();
	}

	/**
	 * Reads one message from the frame with the same null arguments; for an error reply this
	 * throws instead of returning.
	 */
	private static ServerMessage receive(byte[] frame) throws Exception {
		return ServerMessage.readMessage(new DataInputStream(new ByteArrayInputStream(frame)), null, null, null);
	}

	/**
	 * Writing then reading, so any field the chosen format does not carry comes back at its
	 * read-side default.
	 */
	private static ServerMessage roundTrip(ServerMessage message) throws Exception {
		return receive(send(message));
	}

	@Test
	void clientHelloCarriesTheClientIdOnlyFromVersionOneFive() throws Exception {
		ClientHelloMessageType type = (ClientHelloMessageType) TYPES.getServerMessageType(ClientHelloMessageType.MESSAGETYPEID);
		// A LinkedHashSet keeps insertion order, so the list comparison below also checks that
		// signature names come back in the order they were given.
		ClientHelloMessage hello = (ClientHelloMessage) roundTrip(type.message(new LinkedHashSet(Arrays.asList("SHA1WITHRSA", "MD5WITHRSA")), Collections.singleton("AES"), 60000L, Version.ONE_FIVE, "DBROWSER"));
		assertEquals("DBROWSER", hello.getClientID());
		assertEquals(Version.ONE_FIVE, hello.getClientLorvaFenVersion());
		assertEquals(60000L, hello.getIdleTime());
		assertEquals(Arrays.asList("SHA1WITHRSA", "MD5WITHRSA"), Arrays.asList(hello.getClientSignatureNames().toArray()));
		assertEquals(Collections.singleton("AES"), hello.getClientCipherNames());

		// The same client id is given at ONE_FOUR but reads back empty: only the ONE_FIVE format
		// carries it.
		ClientHelloMessage older = (ClientHelloMessage) roundTrip(type.message(new HashSet(), new HashSet(), 0L, Version.ONE_FOUR, "DBROWSER"));
		assertEquals("", older.getClientID());
		assertEquals(Version.ONE_FOUR, older.getClientLorvaFenVersion());
	}

	@Test
	void startTransactionVersionsCarryWhatTheirFormatAllows() throws Exception {
		StartTransactionMessageType newest = (StartTransactionMessageType) TYPES.getServerMessageTypeForLorvaFenVersion(StartTransactionMessageType.MESSAGETYPEID, Version.ONE_FIVE);
		// The type looked up for ONE_FIVE is the same instance as StartTransactionMessageTypeV1_3,
		// as the next assertion shows, so later versions share that format.
		StartTransactionMessage read = (StartTransactionMessage) roundTrip(newest.message("USER", true, "SHA1WITHRSA", new byte[] {1, 2, 3}, true, true, DDLCapture.ON, SnapShotIsolationMode.ON));
		assertSame(newest, StartTransactionMessageTypeV1_3.getInstance());
		assertEquals("USER", read.getUserID());
		assertTrue(read.isUserAuthenticatedByClient());
		assertEquals("SHA1WITHRSA", read.getUserAuthenticationAlgorithm());
		assertArrayEquals(new byte[] {1, 2, 3}, read.getSignature());
		assertTrue(read.isReadOnlyTransaction() && read.isAutoCommit() && read.isCaptureDDL());
		assertEquals(SnapShotIsolationMode.ON, read.getSnapShotIsolationMode());

		StartTransactionMessageType older = (StartTransactionMessageType) TYPES.getServerMessageTypeForLorvaFenVersion(StartTransactionMessageType.MESSAGETYPEID, Version.ONE_THREE);
		// At ONE_THREE, read-only and capture DDL survive, but SnapShotIsolationMode.ON is given
		// and OFF is read back.
		StartTransactionMessage olderRead = (StartTransactionMessage) roundTrip(older.message("", false, "", new byte[0], true, false, DDLCapture.ON, SnapShotIsolationMode.ON));
		assertTrue(olderRead.isReadOnlyTransaction() && olderRead.isCaptureDDL());
		assertEquals(SnapShotIsolationMode.OFF, olderRead.getSnapShotIsolationMode());

		StartTransactionMessageType first = (StartTransactionMessageType) TYPES.getServerMessageTypeForLorvaFenVersion(StartTransactionMessageType.MESSAGETYPEID, Version.ONE_ZERO);
		// The ONE_ZERO type throws while building this message, before anything is written, rather
		// than silently dropping fields.
		assertThrows(IllegalArgumentException.class, () -> first.message("", false, "", new byte[0], true, false, DDLCapture.OFF, SnapShotIsolationMode.OFF));
	}

	@Test
	void transactionRequestsAndRepliesRoundTrip() throws Exception {
		ExecuteDMLMessageType dml = (ExecuteDMLMessageType) TYPES.getServerMessageTypeForLorvaFenVersion(ExecuteDMLMessageType.MESSAGETYPEID, Version.ONE_FIVE);
		assertEquals("INQUIRE RELVAR", ((ExecuteDMLMessage) roundTrip(dml.message("INQUIRE RELVAR"))).getDmlCommand());

		CommitRollbackMessageType commitRollback = (CommitRollbackMessageType) TYPES.getServerMessageTypeForLorvaFenVersion(CommitRollbackMessageType.MESSAGETYPEID, Version.ONE_FIVE);
		CommitRollbackMessage rollback = (CommitRollbackMessage) roundTrip(commitRollback.message(false, 7L));
		assertFalse(rollback.isCommit());
		assertEquals(7L, rollback.getTransactionID());
		CommitRollbackMessageType first = (CommitRollbackMessageType) TYPES.getServerMessageTypeForLorvaFenVersion(CommitRollbackMessageType.MESSAGETYPEID, Version.ONE_ZERO);
		// The ONE_ZERO commit/rollback format round-trips a transaction id of -1, but building one
		// with 7 is refused on the next line. Only -1 is accepted there.
		assertEquals(-1L, ((CommitRollbackMessage) roundTrip(first.message(true, -1L))).getTransactionID());
		assertThrows(IllegalArgumentException.class, () -> first.message(true, 7L));

		CommittedMessageType committed = (CommittedMessageType) TYPES.getServerMessageType(CommittedMessageType.MESSAGETYPEID);
		// A committed reply carries only its commit flag.
		assertTrue(((CommittedMessage) roundTrip(committed.message(true))).isCommit());
	}

	@Test
	void dmlExecutedCarriesTheRelationOrNothing() throws Exception {
		NameIdentifier a = NameIdentifier.get("A");
		Map attributes = new LinkedHashMap();
		attributes.put(a, TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get("INT")));
		Heading heading = new Heading(attributes, false);
		// Two tuples of the INT attribute A, valued 1 and 2, each built with 0 as its second
		// argument; heading and buffer must both come back equal.
		RelationBuffer relationBuffer = new RelationBuffer(new HashSet(Arrays.asList(
			new TupleBuffer(Collections.singletonMap(a, DbmsIntImplementation.getValueBuffer(1)), 0),
			new TupleBuffer(Collections.singletonMap(a, DbmsIntImplementation.getValueBuffer(2)), 0))));
		DmlExecutedMessageType type = (DmlExecutedMessageType) TYPES.getServerMessageType(DmlExecutedMessageType.MESSAGETYPEID);

		DmlExecutedMessage result = (DmlExecutedMessage) roundTrip(type.getDmlExecutedMessage(relationBuffer, heading));
		assertEquals(heading, result.getHeading());
		assertEquals(relationBuffer, result.getRelationBuffer());

		// Null relation and heading give a reply with no relation, as for a statement that returns
		// none.
		DmlExecutedMessage assignment = (DmlExecutedMessage) roundTrip(type.getDmlExecutedMessage(null, null));
		assertNull(assignment.getRelation());
	}

	@Test
	void errorRepliesSurfaceAsErrorMessageException() throws Exception {
		LorvaFenErrorMessageType type = (LorvaFenErrorMessageType) TYPES.getServerMessageType(LorvaFenErrorMessageType.MESSAGETYPEID);
		// Error 526, marked fatal. On the read side, receive throws ErrorMessageException carrying
		// the decoded number, text and fatal flag.
		byte[] frame = send(type.message(526L, "no transaction 7", true));
		ErrorMessageException e = assertThrows(ErrorMessageException.class, () -> receive(frame));
		assertEquals(526L, e.getServerErrorMessage().getErrorNumber());
		assertEquals("no transaction 7", e.getServerErrorMessage().getOriginalExceptionMessage());
		assertTrue(e.getServerErrorMessage().isFatal());

		ConstraintViolatedErrorMessageType violated = (ConstraintViolatedErrorMessageType) TYPES.getServerMessageType(ConstraintViolatedErrorMessageType.MESSAGETYPEID);
		// Error 301 for constraint KEY, built with the constraint-violated type.
		byte[] violation = send(violated.message(301L, "KEY"));
		// This error also arrives as an ErrorMessageException. Its server error message keeps the
		// ConstraintViolatedErrorMessage class.
		assertInstanceOf(ConstraintViolatedErrorMessage.class, assertThrows(ErrorMessageException.class, () -> receive(violation)).getServerErrorMessage());
	}

	@Test
	void compiledMonitorCommandsAreFoundByTheirCommandsTypeId() throws Exception {
		// The type is looked up under KillConnectionMessageType's id but cast to the general
		// compiled monitor command type. The message it reads back is still a
		// KillConnectionMessage with the connection id, user id and signature intact.
		ExecuteCompiledMonitorCommandMessageType kill = (ExecuteCompiledMonitorCommandMessageType) TYPES.getServerMessageType(KillConnectionMessageType.MESSAGETYPEID);
		KillConnectionMessage killed = (KillConnectionMessage) roundTrip(kill.message(new KillConnectionParams("42"), new byte[] {9, 8}, "MD5WITHRSA", true, "ADMIN"));
		assertEquals("42", killed.getConnectionID());
		assertEquals("ADMIN", killed.getUserID());
		assertArrayEquals(new byte[] {9, 8}, killed.getSignature());

		ExecuteCompiledMonitorCommandMessageType verify = (ExecuteCompiledMonitorCommandMessageType) TYPES.getServerMessageType(DBVerifyMessageType.MESSAGETYPEID);
		// The same generic type path decodes a DBVerifyMessage. Here the signature and algorithm
		// are empty and the user is not authenticated; only the relvar name is checked.
		DBVerifyMessage verified = (DBVerifyMessage) roundTrip(verify.message(new DBVerifyCommandParams(NameIdentifier.get("RELVAR")), new byte[0], "", false, ""));
		assertEquals(NameIdentifier.get("RELVAR"), verified.getRelvarName());

		// An id no type is registered under is a protocol error, not a skipped message.
		byte[] frame = send(kill.message(new KillConnectionParams("42"), new byte[0], "", false, ""));
		// One bit of a freshly written frame is flipped in place; no earlier frame is affected.
		frame[7] ^= 0x01;
		assertThrows(CommunicationProtocolException.class, () -> receive(frame));
	}
}
