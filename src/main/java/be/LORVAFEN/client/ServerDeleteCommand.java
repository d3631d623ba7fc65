/*
 * Describes a DELETE assignment on a relvar, which holds the target relvar name and relation
 * expression through the superclass. It renders itself both as command text and as one wrapper
 * tagged with the delete assignment type.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.ServerCommandDataWrapper;

public final class ServerDeleteCommand extends ServerBasicAssignmentCommand
{
   public ServerDeleteCommand( String targetRelVarName,
                               String relationExpressionText )
   {
      super( targetRelVarName, relationExpressionText );
   }
   

   public String getCommandParametersText()
   {
      return getTargetRelvarName() + ',' + getRelationExpressionText();
   }

   public String getFullCommandText()
   {
      // For target R and expression X this gives DELETE R,X.
      return "DELETE " + getCommandParametersText();
   }
   

   public ServerCommandDataWrapper[] getCmdDataWrappers()
   {
      return new ServerCommandDataWrapper[] {
               new ServerCommandDataWrapper
                  ( DmlDeleteCommand.ASSIGNMENTTYPE
                  , getTargetRelvarName()
                  , getRelationExpressionText()
                  , ""
                  )
               };
   }
}
