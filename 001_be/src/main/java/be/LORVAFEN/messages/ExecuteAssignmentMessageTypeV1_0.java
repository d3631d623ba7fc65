/*
 * Version 1.0 encoding of assignment messages, shared through one instance. readMessage decodes a
 * command count and a typed list of single assignment commands, writeMessage hands serialisation
 * to the command itself, and both message factories either keep a single command or wrap several
 * in a ServerMultipleAssignmentCommand, so one command object goes into the message.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.client.ServerAddCommand;
import be.LORVAFEN.client.ServerAssertCommand;
import be.LORVAFEN.client.ServerAssignmentCommand;
import be.LORVAFEN.client.ServerCommand;
import be.LORVAFEN.client.ServerDeleteCommand;
import be.LORVAFEN.client.ServerMultipleAssignmentCommand;
import be.LORVAFEN.client.ServerSingleAssignmentCommand;
import be.LORVAFEN.client.ServerUnassertCommand;
import be.LORVAFEN.client.ServerUpdateCommand;
import be.LORVAFEN.client.Version;
import be.LORVAFEN.util.MyDataInputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *  <p>Version 1.0 Implementation of <code>ExecuteAssignmentMessageType</code>.</p>
 *
 */
public final class ExecuteAssignmentMessageTypeV1_0
    extends ExecuteAssignmentMessageType {
    private static ExecuteAssignmentMessageType instance =
	new ExecuteAssignmentMessageTypeV1_0();

    static ExecuteAssignmentMessageType getInstance() {
	return instance;
    }

    //Make sure constructor is private for Singleton
    private ExecuteAssignmentMessageTypeV1_0() {
	// These bounds are passed as the minVersion and maxVersion of the superclass constructor, here
	// 1.1 and 1.4.
	super(Version.ONE_ONE, Version.ONE_FOUR);
    }

    //Overwritten methods from ServerMessageType

    @Override
    ServerMessage readMessage(DataInputStream stream)
	throws IOException {
	int nCommands = stream.readInt();
	// A negative count is rejected before any command is read; zero is allowed and yields an empty
	// multiple command below.
	if (nCommands < 0) {
	    throw new IllegalArgumentException();
	}
	List<ServerSingleAssignmentCommand> commandList =
	    new ArrayList<ServerSingleAssignmentCommand>();
	for (int i = 0; i < nCommands; i++) {
	    byte commandType = stream.readByte();
	    // Each command starts with a type byte that selects which strings follow: a small UTF
	    // name, then big UTF constraints, a big UTF value, or both; 0x04 and any other unlisted
	    // byte abort the whole message.
	    switch (commandType) {
	    case 0x01: {
		String name = MyDataInputStream.getSmallUTFString(stream);
		String value = MyDataInputStream.getBigUTFString(stream);
		commandList.add(new ServerAddCommand(name, value));
		break;
	    }
	    case 0x02: {
		String name = MyDataInputStream.getSmallUTFString(stream);
		String constraints = MyDataInputStream.getBigUTFString(stream);
		commandList.add(new ServerDeleteCommand(name,
							constraints));
		break;
	    }
	    case 0x03: {
		String name = MyDataInputStream.getSmallUTFString(stream);
		String constraints = MyDataInputStream.getBigUTFString(stream);
		// Update is the only kind that carries both constraints and a value, read in that order.
		String value = MyDataInputStream.getBigUTFString(stream);
		commandList.add(new ServerUpdateCommand(name,constraints,value));
		break;
	    }
	    case 0x05: {
		String name = MyDataInputStream.getSmallUTFString(stream);
		String value = MyDataInputStream.getBigUTFString(stream);
		commandList.add(new ServerAssertCommand(name, value));
		break;
	    }
	    case 0x06: {
		String name = MyDataInputStream.getSmallUTFString(stream);
		String constraints = MyDataInputStream.getBigUTFString(stream);
		commandList.add(new ServerUnassertCommand(name,
							  constraints));
		break;
	    }
	    default:
		throw new IllegalArgumentException();
	    }
	}
	ServerSingleAssignmentCommand[] assignmentCommands =
	    commandList.toArray(new ServerSingleAssignmentCommand[commandList.size()]);
	// Exactly one command is passed on unwrapped; for example, a count of 2 with types 0x01 and
	// 0x02 gives a multiple command holding an add and then a delete.
	return new ExecuteAssignmentMessageV1_0(this,
						(nCommands==1) ? assignmentCommands[0] :
						new ServerMultipleAssignmentCommand(assignmentCommands));
    }

    @Override
    void writeMessage(ServerMessage m, DataOutputStream stream)
	throws IOException {
	if (!(m instanceof ExecuteAssignmentMessageV1_0)) {
	    throw new IllegalArgumentException();
	}

	ExecuteAssignmentMessageV1_0 executeAssignmentMessage =
	    (ExecuteAssignmentMessageV1_0) m;
	executeAssignmentMessage.getAssignmentCommand().writeToStream(stream);
    }

    @Override
    public ServerMessage message(ServerCommand command) {
	// The cast fails with ClassCastException for a command that is not a ServerAssignmentCommand.
	return new ExecuteAssignmentMessageV1_0(this, (ServerAssignmentCommand) command);
    }

    @Override
    public ExecuteAssignmentMessageV1_0 message(ServerSingleAssignmentCommand[] commands) {
	return new ExecuteAssignmentMessageV1_0
	    (this, (commands.length==1)?commands[0]:new ServerMultipleAssignmentCommand(commands));
    }
}
