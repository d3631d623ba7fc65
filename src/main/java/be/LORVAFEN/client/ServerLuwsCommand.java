/*
 * Describes the parameterless LUWS monitor command: its text is the bare keyword with empty
 * parameters text, and each getMessageParms call builds a new LuwsParams.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.LuwsMessageType;
import be.LORVAFEN.messages.LuwsParams;
import be.LORVAFEN.messages.MessageParams;

public final class ServerLuwsCommand 
   extends    ServerMonitorCommand
{
   public String getCommandParametersText()
   {
      return "";
   }
    
   public int getCorrespondingMessageTypeID()
   {
      return LuwsMessageType.MESSAGETYPEID;
   }
   
   public String getFullCommandText()
   {
      return "LUWS";
   }

   public MessageParams getMessageParms()
   {
      return new LuwsParams();
   }
}
