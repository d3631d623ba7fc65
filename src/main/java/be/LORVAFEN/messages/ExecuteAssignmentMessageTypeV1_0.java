/*
 * Reads and writes assignment batches in one wire form, held in one shared instance. read parses a
 * count and then one record per command into a message, write emits the same layout from a
 * message, and message wraps data built elsewhere. Each record is a type byte, a small-UTF target
 * name, a big-UTF expression and, for updates only, a big-UTF changes string, so read and write
 * must stay in step field by field.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wire form for a batch of assignments, message version 1.1, used from LorvaFen version 1.4 on.
 */
public final class ExecuteAssignmentMessageTypeV1_0 extends ExecuteAssignmentMessageType {
	private static ExecuteAssignmentMessageType instance = new ExecuteAssignmentMessageTypeV1_0();

	static ExecuteAssignmentMessageType getInstance() {
		return instance;
	}

	private ExecuteAssignmentMessageTypeV1_0() {
		super(Version.ONE_ONE, Version.ONE_FOUR);
	}

	@Override
	ServerMessage read(DataInputStream in) throws IOException {
		int length = in.readInt();

		// A negative count is rejected before the loop; a count of zero gives an empty batch.
		if (length < 0)
			throw new IOException("Invalid command count: " + length);

		List<ServerCommandDataWrapper> commandsData = new ArrayList<ServerCommandDataWrapper>();

		int i = 0;

		while (i < length) {
			byte assignmentType = in.readByte();
			String targetRelvarName = MyDataInputStream.getSmallUTFString(in);
			String relationalExpressionText = MyDataInputStream.getBigUTFString(in);

			// Non-update commands get the empty string for changes, because nothing for it is on
			// the wire.
			String changes = "";
			if (assignmentType == ExecuteAssignmentMessageType.ASSIGNMENTTYPE_UPDATE) {
				changes = MyDataInputStream.getBigUTFString(in);
			}

			commandsData.add(new ServerCommandDataWrapper(assignmentType, targetRelvarName, relationalExpressionText, changes));
			i++;
		}

		// Example: a count of 2 with types 1 and 3 reads two records, the second with a changes
		// string, into a two-element array.
		return new ExecuteAssignmentMessageV1_0(this, commandsData.toArray(new ServerCommandDataWrapper[commandsData.size()]));
	}

	@Override
	void write(ServerMessage message, DataOutputStream out) {
		try {
			// A message of any other class is rejected; the IllegalArgumentException then passes
			// through the catch and is rethrown unchanged.
			if (!(message instanceof ExecuteAssignmentMessageV1_0))
				throw new IllegalArgumentException(message.getClass().getName());

			final ExecuteAssignmentMessageV1_0 executeAssignmentMessageV1_0 = (ExecuteAssignmentMessageV1_0) message;

			ServerCommandDataWrapper[] commandsData = executeAssignmentMessageV1_0.getCommandsData();

			int length =commandsData.length;

			out.writeInt(length);

			for (int i = 0; i < length; i++) {
				out.writeByte(commandsData[i].getAssignmentType());

				MyDataOutputStream.writeSmallUTF(commandsData[i].getTargetRelvarName(), out);

				MyDataOutputStream.writeBigUTF(commandsData[i].getRelationalExpressionText(), out);

				// This check must match the one in read, or the reader would take the next
				// record's bytes as changes.
				if (commandsData[i].getAssignmentType() == ExecuteAssignmentMessageType.ASSIGNMENTTYPE_UPDATE)
					MyDataOutputStream.writeBigUTF(commandsData[i].getChanges(), out);
			}
		} catch (Throwable thrown) {
			// IOExceptions from the stream leave write this way, because write declares no checked
			// exceptions.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public ExecuteAssignmentMessageV1_0 message(ServerCommandDataWrapper[] commandsData) {
		return new ExecuteAssignmentMessageV1_0(this, commandsData);
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

// Local Variables:
// mode: java
// c-basic-offset: 4
// tab-width: 4
// End:
