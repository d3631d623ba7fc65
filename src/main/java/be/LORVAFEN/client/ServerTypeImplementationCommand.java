package be.LORVAFEN.client;

import be.LORVAFEN.messages.GetTypeImplementationMessageType;
import be.LORVAFEN.messages.MessageParams;
import be.LORVAFEN.messages.TypeImplementationParams;
import be.LORVAFEN.typeimplementations.NameIdentifier;

/**
 * GETTYPEIMPLEMENTATION asks the server for the implementation of the type named as TYPENAME(t).
 * The result has one tuple: the serialized implementation in IMP and its class file in CLASSIMG.
 */
public final class ServerTypeImplementationCommand extends ServerMonitorCommand {
	/** Name of the attribute holding the serialized type implementation. */
	public static final NameIdentifier ATTRIBUTENAME_IMP_I = NameIdentifier.get("IMP");

	/** Name of the attribute holding the class file of the type implementation. */
	public static final NameIdentifier ATTRIBUTENAME_CLASSIMG_I = NameIdentifier.get("CLASSIMG");

	private final NameIdentifier typeName;

	public ServerTypeImplementationCommand(NameIdentifier typeName) {
		this.typeName = typeName;
	}

	@Override
	public String getCommandParametersText() {
		// The name is written through its toString. A null typeName gives "TYPENAME(null)".
		return "TYPENAME(" + typeName + ')';
	}

	@Override
	public int getCorrespondingMessageTypeID() {
		return GetTypeImplementationMessageType.MESSAGETYPEID;
	}

	@Override
	public String getFullCommandText() {
		return "GETTYPEIMPLEMENTATION " + getCommandParametersText();
	}

	@Override
	public MessageParams getMessageParms() {
		// The identifier itself goes into the params. Only the text form is built from toString.
		return new TypeImplementationParams(typeName);
	}
}
