/*
 * A DELETE command that targets a relvar with a DBObject's relation text. The text form "DELETE
 * <relvar>,<relation>" is built once and cached, while getServerCommand builds a new
 * ServerDeleteCommand on each call.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.client.jsba.DBObject;

public final class DmlDeleteCommand extends DmlSingleAssignmentCommand
{


	public DmlDeleteCommand(final String RELVAR, final DBObject DBO)


	{


		super(RELVAR, DBO);


	}


	public static final byte ASSIGNMENTTYPE = 2;

	private String cachedCommand;


	@Override
	public String getCommand()


	{

		// Filled on the first call and reused afterwards, so toString and later getCommand calls
		// return identical text.
		if (cachedCommand == null)
			cachedCommand = new StringBuilder().append("DELETE ")


					.append(getRelvarName()).append(",").append(


							getRelationText()).toString();

		return cachedCommand;
	}

	@Override
	public ServerCommand getServerCommand()


	{


		return(new ServerDeleteCommand(getRelvarName(), getRelationText()));


	}


	@Override
	public String toString()


	{


		return(getCommand());


	}

}
