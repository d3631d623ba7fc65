/*
 * Holds an INQUIRE query made of an expression text and a list of attribute names to order by. The
 * command text is the keyword followed by the expression, and the message type ID links the
 * command to query execution.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.ExecuteQueryMessageType;

import java.util.LinkedList;
import java.util.List;

public final class ServerInquireCommand 
   extends    ServerNonAssignmentCommand
{
   private String          expressionText;
   private List            orderByAttributeNames;


   public ServerInquireCommand( String expressionText )
   {
      // Supplies an empty list when no ordering is given, so getOrderByAttributeNames returns an
      // empty list rather than null.
      this( expressionText, new LinkedList() );
   }

   public ServerInquireCommand( String     expressionText,
                                List       orderByAttributeNames )
   {
      this.expressionText        = expressionText;
      this.orderByAttributeNames = orderByAttributeNames;
   }

   
   
   final int getCorrespondingMessageTypeID()
   {
      return ExecuteQueryMessageType.MESSAGETYPEID;
   }
   
   public String getCommandParametersText()
   {
      return expressionText;
   }
   
   public final String getExpressionText()
   {
      return expressionText;
   }

   public String getFullCommandText()
   {
      return "INQUIRE " + expressionText;
   }


   public List getOrderByAttributeNames()
   {
      return orderByAttributeNames;
   }

}
