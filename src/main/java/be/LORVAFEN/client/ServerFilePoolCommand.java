/*
 * Describes the FILEPOOL monitor command, which takes no parameters: its text is the bare keyword
 * and each getMessageParms call builds a new FilePoolParams.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.FilePoolMessageType;
import be.LORVAFEN.messages.FilePoolParams;
import be.LORVAFEN.messages.MessageParams;

public final class ServerFilePoolCommand 
   extends    ServerMonitorCommand
{
   public String getFullCommandText()
   {
      return "FILEPOOL";
   }
   
   public String getCommandParametersText()
   {
      return "";
   }
   
   public int getCorrespondingMessageTypeID()
   {
      return FilePoolMessageType.MESSAGETYPEID;
   }
   
   public MessageParams getMessageParms()
   {
   	return new FilePoolParams();
   }
}
