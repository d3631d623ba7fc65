/*
 * Singleton codec for query messages. The wire form is the query as a big UTF string, then a
 * 4-byte count, then that many order-by attribute names as small UTF strings, kept in list order.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public final class ExecuteQueryMessageTypeV1_0 extends ExecuteQueryMessageType {

	static ExecuteQueryMessageType getInstance() {
		return instance;
	}

	private ExecuteQueryMessageTypeV1_0() {
		super(Version.ONE_ONE, Version.ONE_FOUR);
	}

	@Override
	ServerMessage read(DataInputStream messageInputStream) throws IOException {
		String query = MyDataInputStream.getBigUTFString(messageInputStream);
		int numberOfOrderByAttributes = messageInputStream.readInt();
		LinkedList orderByAttributeNames = new LinkedList();

		// The list grows by one name on each pass until it reaches the count; a count of 0 or
		// below reads no names and gives an empty list.
		while (orderByAttributeNames.size() < numberOfOrderByAttributes) {
			orderByAttributeNames.addLast(MyDataInputStream.getSmallUTFString(messageInputStream));
		}

		return new ExecuteQueryMessageV1_0(this, query, orderByAttributeNames);
	}

	@Override
	void write(ServerMessage message, DataOutputStream messageOutputStream) {
		try {
			if (!(message instanceof ExecuteQueryMessageV1_0)) {
				throw new IllegalArgumentException(message.getClass().getName());
			}

			ExecuteQueryMessageV1_0 executeQueryMessage = (ExecuteQueryMessageV1_0) message;

			MyDataOutputStream.writeBigUTF(executeQueryMessage.getQuery(), messageOutputStream);

			List orderByAttributeNames = executeQueryMessage.getOrderByAttributeNames();

			// The count goes before the names so that read knows how many to take.
			messageOutputStream.writeInt(orderByAttributeNames.size());
			// Each element is cast to String here; a non-String element throws ClassCastException,
			// which the catch rethrows.
			for (String orderByAttributeName: (List<String>) orderByAttributeNames) {
				MyDataOutputStream.writeSmallUTF(orderByAttributeName, messageOutputStream);
			}
		} catch (Throwable thrown) {
			// Rethrows stream IOException and ClassCastException unchecked.
			throw rethrow(thrown);
		}
	}

	public ExecuteQueryMessage message(String query, List orderByAttributeNames) {
		return new ExecuteQueryMessageV1_0(this, query, orderByAttributeNames);
	}

	// Rethrows any throwable, including checked exceptions, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Created at class initialization and returned by getInstance.
	 */
	private static ExecuteQueryMessageType instance = new ExecuteQueryMessageTypeV1_0();

}
