/*
 * The base for commands whose structured form is an assignment. getServerAssignmentCommand casts
 * the result of getServerCommand, so a subclass that returns any other kind of command makes it
 * throw ClassCastException.
 */
package be.LORVAFEN.client;

public abstract class DmlAssignmentCommand
  extends DmlCommand
{
  public final ServerAssignmentCommand getServerAssignmentCommand()
  {
	  return (ServerAssignmentCommand)getServerCommand();
  }
}
