/*
 * Singleton monitor command whose evaluate ignores both the request message and the user. It pairs
 * an empty TreeMap heading with TABLE_DEE or TABLE_DUM, chosen by the result of
 * ServerEngine.getStatus().check(false) at the moment of the call.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessage;
import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.Relation;

import java.util.TreeMap;

/*Geeft een relatie zonder attributen terug: DEE indien de toestand van de engine waar is, anders DUM.*/
final class DualRelationCommand extends MonitorCommandHandler
{
  private static DualRelationCommand instance = new DualRelationCommand();

  static DualRelationCommand getInstance()
  {
    return instance;
  }

  private DualRelationCommand()
  {
  }

  @Override
  Relation evaluate(ExecuteCompiledMonitorCommandMessage msg, UserId user)
  {
    return new Relation(
      new Heading(new TreeMap(), false
           ),
      ServerEngine.getStatus().check(false) ? DbmsRelationImplementation.TABLE_DEE : DbmsRelationImplementation.TABLE_DUM);
  }
}
