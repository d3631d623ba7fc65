/*
 * Describes the parameterless MEMORY monitor command: its text is the bare keyword with empty
 * parameters text, and each getMessageParms call builds a new MemoryParams.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.MemoryMessageType;
import be.LORVAFEN.messages.MemoryParams;
import be.LORVAFEN.messages.MessageParams;

public final class ServerMemoryCommand 
   extends    ServerMonitorCommand
{
   public String getCommandParametersText()
   {
      return "";
   }
    
   public int getCorrespondingMessageTypeID()
   {
      return MemoryMessageType.MESSAGETYPEID;
   }
   
   public String getFullCommandText()
   {
      return "MEMORY";
   }

   public MessageParams getMessageParms()
   {
      return new MemoryParams();
   }
}
