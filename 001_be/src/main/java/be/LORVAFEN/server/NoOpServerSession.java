/*
 * An ActionContext whose flush, change, rollback, commit, cache and command hooks do nothing. Any
 * child it creates is another such session, linked to this one as its parent.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ServerCommand;

final class NoOpServerSession
        extends ActionContext
{

	private NoOpServerSession(NoOpServerSession parentSession)	
    {
		super(parentSession);
    }

	NoOpServerSession(String rootName, boolean analyseOnly)	
    {
		super(rootName, analyseOnly);
    }

	@Override
    final void flush()
	{
	}

	@Override
    Transaction createChild()
	{
		return new NoOpServerSession(this);
    }	

	@Override
    void finishRelvarChanges()
	{
	}

	@Override
    void rollbackChanges()
	{
	}
	
	@Override
    void onCommitSuccess()
	{
	}

	@Override
    void refreshCaches()
	{
	}

	@Override
    void runCommand(ServerCommand c)
	{
	}
}
