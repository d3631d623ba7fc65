/*
 * A DML statement with two forms: text, which DBTransaction sends to servers before version 1.4,
 * and a structured ServerCommand for later servers. DBTransaction calls the package-private
 * onExecuted only after a send succeeds.
 */
package be.LORVAFEN.client;

public abstract class DmlCommand
{
  public abstract String getCommand();
  
  abstract void onExecuted();

  public abstract ServerCommand getServerCommand();
}
