package be.LORVAFEN.messages;

import be.LORVAFEN.client.ServerCommand;
import be.LORVAFEN.client.ServerInquireCommand;
import be.LORVAFEN.util.Version;

import java.util.List;

public abstract class ExecuteQueryMessageType extends ServerInputMessageType implements ExecuteDMLMessageTypesV14  {
	public static final int MESSAGETYPEID = 241090695;

	ExecuteQueryMessageType(Version version, Version minimumThatSupportsThisType) {
		super(ExecuteQueryMessageType.MESSAGETYPEID, version, minimumThatSupportsThisType);
	}

	/**
	 * The order list is passed through untyped, and its element type is not checked here.
	 */
	public abstract ExecuteQueryMessage message(String query, List orderByAttributeNames);

	/**
	 * The command must be an inquire command; its expression and ordering are sent.
	 */
	public final ServerMessage message(ServerCommand command) {
		ServerInquireCommand inquireCommand = (ServerInquireCommand) command;
		return message(inquireCommand.getExpressionText(), inquireCommand.getOrderByAttributeNames());
	}

}

// Local Variables:
// mode: java
// c-basic-offset: 4
// tab-width: 4
// End:
