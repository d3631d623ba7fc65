/*
 * Describes a KILLCONNECTION monitor command aimed at one connection, given by its ID string. That
 * ID is stored once at construction and feeds both the CONNECTIONID(...) text and the
 * KillConnectionParams sent to the server.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.KillConnectionMessageType;
import be.LORVAFEN.messages.KillConnectionParams;
import be.LORVAFEN.messages.MessageParams;
import be.LORVAFEN.typeimplementations.NameIdentifier;

public final class ServerKillConnectionCommand 
   extends    ServerMonitorCommand
{
   public static final String CONNECTIONID = "CONNECTIONID";
   /**
    * Identifier form of the CONNECTIONID keyword, built once when the class loads.
    */
   public static final NameIdentifier CONNECTIONID_I = 
      NameIdentifier.get( CONNECTIONID );
   
   /**
    * Final, so a command keeps the same target connection for its whole life.
    */
   private final String connectionID;
   
   /**
    * Returns the value of the field 'connectionID'.
    * 
    * @return connectionID.
    */
   public final String getConnectionID()
   {
      return connectionID;
   }
   
   /**
    * Create a new <code>ServerKillConnectionCommand</code> for execution 
    * on the server.
    */
   public ServerKillConnectionCommand( String connectionID )
   { 
      this.connectionID = connectionID;
   }
   
   public int getCorrespondingMessageTypeID()
   {
      return KillConnectionMessageType.MESSAGETYPEID;
   }
   
   public String getCommandParametersText()
   {
      // For ID 42 this yields CONNECTIONID(42), so the full text is KILLCONNECTION
      // CONNECTIONID(42).
      return CONNECTIONID + '(' + connectionID + ')';
   }
   
   public String getFullCommandText()
   {
      return "KILLCONNECTION "
           + getCommandParametersText();
   }
   
   public MessageParams getMessageParms() 
   {
   	return new KillConnectionParams( connectionID );
   }
}
