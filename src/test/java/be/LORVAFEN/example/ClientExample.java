package be.LORVAFEN.example;

import be.LORVAFEN.client.ClientSideTypeImplementationsManager;
import be.LORVAFEN.client.DBConnection;
import be.LORVAFEN.client.DBTransaction;
import be.LORVAFEN.client.LorvaFenServer;
import be.LORVAFEN.client.OneShotDBConnection;
import be.LORVAFEN.client.RelationProxy;
import be.LORVAFEN.client.RelvarProxy;
import be.LORVAFEN.client.ServerConnectionPool;
import be.LORVAFEN.client.jsba.AbstractUpdatableDBObject;
import be.LORVAFEN.client.jsba.AttributeDef;
import be.LORVAFEN.client.jsba.DBObjectFactory;
import be.LORVAFEN.client.jsba.GetterMethod;
import be.LORVAFEN.client.jsba.Relvars;
import be.LORVAFEN.client.jsba.UpdatableDBObject;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

/**
 * A caller of the client library, against a server on HOST PORT MONITORPORT (default localhost 50000 50002): adds and
 * gives the keys of the catalog relvars KEY and KEYATTRIBUTE their message texts (CONSTRAINTMESSAGETEXT) through jsba objects, reads them back as objects, runs a
 * query built with the proxies, takes a reusable connection from a pool twice and fetches a type implementation.
 */
public class ClientExample {

	/** One tuple of CONSTRAINTMESSAGETEXT, annotated as the ready-made catalog classes are. */
	@Relvars(relvarNames = { "CONSTRAINTMESSAGETEXT" })
	public static class Message extends AbstractUpdatableDBObject {
		// Read by the annotated getters and set back from tuples through the ValueBuffer setters.
		private long errorCode;
		private String text;
		private Message preUpdateState;

		public Message() {
		}

		public Message(long errorCode, String text) {
			this.errorCode = errorCode;
			this.text = text;
		}

		@GetterMethod(relvarNames = { "CONSTRAINTMESSAGETEXT" }, attributeDefs = { @AttributeDef(attributeName = "ERRORCODE", typeName = "LONG") })
		public long getErrorCode() {
			return errorCode;
		}

		@GetterMethod(relvarNames = { "CONSTRAINTMESSAGETEXT" }, attributeDefs = {
				@AttributeDef(attributeName = "CONSTRAINTMESSAGETEXT", typeName = "STRING", requiresEscaping = true) })
		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		// The attribute and type names must match those of the getter, so a tuple read back fills
		// the same field.
		@AttributeDef(attributeName = "ERRORCODE", typeName = "LONG")
		public void setErrorCode(ValueBuffer b) {
			errorCode = DbmsLongImplementation.getJavaLong(b);
		}

		@AttributeDef(attributeName = "CONSTRAINTMESSAGETEXT", typeName = "STRING", requiresEscaping = true)
		public void setText(ValueBuffer b) {
			text = DbmsStringImplementation.getJavaString(b);
		}

		@Override
		public UpdatableDBObject getPreUpdateState() {
			return preUpdateState;
		}

		@Override
		public void setPreUpdateState() {
			// A copy of the current values; dbUpdate sends only what differs from it.
			preUpdateState = new Message(errorCode, text);
		}

		@Override
		public String toString() {
			return errorCode + " " + text;
		}
	}

	public static void main(String[] args) throws Exception {
		// HOST, PORT and MONITORPORT are optional, positional and default to localhost, 50000 and
		// 50002.
		LorvaFenServer server = new LorvaFenServer(args.length > 0 ? args[0] : "localhost", args.length > 1 ? Integer.parseInt(args[1]) : 50000,
				args.length > 2 ? Integer.parseInt(args[2]) : 50002);
		String query = "RESTRICT(CONSTRAINTMESSAGETEXT,GE(ERRORCODE,LONG(200)))"; // key error codes have no message text yet

		// A one-shot connection, one transaction: add two objects, update one, read them back as objects.
		try (DBConnection connection = new OneShotDBConnection(server, "", null)) {
			DBTransaction transaction = connection.startTransaction();
			// The test reads this output and expects codes 230 and 232 to be free, so a run on a
			// database that already holds them fails at the add.
			Message first = new Message(230, "Duplicate key.");
			transaction.dbAdd("CONSTRAINTMESSAGETEXT", first);
			// Two ways of adding: dbAdd, or executing the command the object builds.
			transaction.execDmlCommand(new Message(232, "Duplicate key attribute.").dbAddCommand());
			// The §ERRORCODE§ text is stored as given; the read back shows it literally.
			first.setText("A key with error code §ERRORCODE§ exists already.");
			// Update within the same transaction; the read that follows sees the new text.
			transaction.dbUpdate("CONSTRAINTMESSAGETEXT", first);
			for (Object message : DBObjectFactory.getObjectCollection(transaction.execQuery(query), Message.class)) {
				System.out.println("Read back: " + message);
			}
			// Commits; the messages stay for the proxy and pool queries below.
			transaction.end(true);
			System.out.println("Transaction ended.");
		}

		// The licence defaults admit one connection at a time, and the server lets a closed one go when its thread has read
		// the end message: a short pause before each new connection.
		Thread.sleep(200);

		// The same restriction, projected, built with the proxies and evaluated on the server.
		RelationProxy proxy = new RelvarProxy(server, NameIdentifier.get("CONSTRAINTMESSAGETEXT")).restrict("GE(ERRORCODE,LONG(200))")
				.project(NameIdentifier.get("CONSTRAINTMESSAGETEXT"));
		System.out.println("Proxy query: " + proxy.getHostExpressionEvaluationText());
		for (Object tuple : proxy.getRelationBuffer().getTupleBufferCollection()) {
			System.out.println("Proxy result: " + DbmsStringImplementation.getJavaString(((TupleBuffer) tuple).valueBuffer(NameIdentifier.get("CONSTRAINTMESSAGETEXT"))));
		}

		// Same reason as the pause above: the proxy's connection must be let go first.
		Thread.sleep(200);

		// A reusable connection, taken from the pool twice: the second time the same connection comes back.
		ServerConnectionPool pool = new ServerConnectionPool(server, 1);
		DBConnection reusable = pool.acquireConnection("", null);
		System.out.println("Pooled connection: " + reusable.startTransaction().execQueryAndEndTransaction(
				"PROJECT(RESTRICT(CONSTRAINTMESSAGETEXT,EQ(ERRORCODE,LONG(232))),(CONSTRAINTMESSAGETEXT))").printValueEscapedWithoutTypeNames());
		reusable.close();
		DBConnection again = pool.acquireConnection("", null);
		System.out.println("Pooled again, same connection: " + (again == reusable));
		// Given back to the pool, not closed. The connection ends only with the JVM, and a caller
		// waits for that before connecting again.
		again.close();

		// The implementation of a system type, through the client-side type implementations manager.
		System.out.println("Type implementation of INT: "
				+ ClientSideTypeImplementationsManager.getInstance().getTypeImplementation(NameIdentifier.get("INT")).getClass().getName());
	}
}
