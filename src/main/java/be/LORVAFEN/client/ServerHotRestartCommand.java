/*
 * Describes the parameterless HOTRESTART monitor command: its text is just the keyword, its
 * parameters text is empty, and each getMessageParms call builds a new HotRestartParams.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.HotRestartMessageType;
import be.LORVAFEN.messages.HotRestartParams;
import be.LORVAFEN.messages.MessageParams;

public final class ServerHotRestartCommand 
   extends    ServerMonitorCommand
{
   public String getFullCommandText()
   {
      return "HOTRESTART";
   }
   
   public String getCommandParametersText()
   {
      return "";
   }
   
   public int getCorrespondingMessageTypeID()
   {
      return HotRestartMessageType.MESSAGETYPEID;
   }
   
   public MessageParams getMessageParms()
   {
      return new HotRestartParams();
   }
}
