/*
 * Describes a DUMPDB monitor command that carries a dump file name and a dump file option. The
 * command text and the message parameters sent to the server are both built from these two fields,
 * and the message type ID ties the command to the dump message.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.DumpDBMessageType;
import be.LORVAFEN.messages.DumpDBParams;
import be.LORVAFEN.messages.DumpFileOption;
import be.LORVAFEN.messages.MessageParams;
import be.LORVAFEN.typeimplementations.FileNameIdentifier;

public final class ServerDumpDBCommand extends ServerMonitorCommand
{
   static final String OPTION_KEYWORD = "OPTION";
   static final String BRIEF_KEYWORD  = "BRIEF";
   
   private DumpFileOption         dumpFileOption;
   private FileNameIdentifier     fileName;

        
   public ServerDumpDBCommand( String dbFileName, DumpFileOption dumpFileOption )
   {
      // Wraps the plain name in a FileNameIdentifier and delegates to the other constructor.
      this( new FileNameIdentifier( dbFileName ), dumpFileOption );
   }

   public ServerDumpDBCommand( FileNameIdentifier fileName, 
                               DumpFileOption dumpFileOption )
   {
      this.fileName       = fileName;
      this.dumpFileOption = dumpFileOption;
   }
   
   public int getCorrespondingMessageTypeID()
   {
      return DumpDBMessageType.MESSAGETYPEID;
   }
        
   public String getCommandParametersText()
   {
      // For name F and option O this gives FILENAME(F)OPTION(O); a null option throws
      // NullPointerException here because toString is called on it directly.
      return "FILENAME(" + fileName + ')' +
             OPTION_KEYWORD                 + '(' + 
                  dumpFileOption.toString() + ')';
   }
   
   public final DumpFileOption getDumpFileOption()
   {
      return dumpFileOption;
   }

   public final FileNameIdentifier getFileName()
   {
      return fileName;
   }

   public String getFullCommandText()
   {
      return "DUMPDB " + getCommandParametersText();
   }
   
   public MessageParams getMessageParms()
   {
   	return new DumpDBParams( fileName, dumpFileOption );
   }
}
