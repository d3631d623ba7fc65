package be.LORVAFEN.server;

/**
Base class for engine-exceptions.
*/
abstract class EngineException2
	extends DbmsRuntimeException
{
	/**
	SerialUID
	*/
	private static final long serialVersionUID = -3686784726117474723L;

	/**
	Construct an engine exception with the given id and arguments.
	@param id The id of the exception message.
	@param args The arguments to fill in the exception message.
	*/
	EngineException2(long id,Object [] args)
	{
		// id selects the message and args fill it in; both pass straight to DbmsRuntimeException.
		super(id,args);
	}
}
