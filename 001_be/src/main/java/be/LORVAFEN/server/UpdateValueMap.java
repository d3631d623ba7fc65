/*
 * Turns an UPDATE change list into a map from attribute name to the parsed expression that gives
 * its new value. The constructor reads name and value pairs from the escaped bracket text, parses
 * each value in a scope over the relvar, and stores it. newCopy uses the private copy constructor,
 * so copies keep this type.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;

import java.util.Map;
import java.util.Set;

/**
 * Map of attribute names to the expressions giving their updated values.
 */
final class UpdateValueMap
   extends be.LORVAFEN.util.IntersectableHashMap
{
   private UpdateValueMap(UpdateValueMap initializers)
   {
      putAll(initializers);
   } // constructor

   UpdateValueMap(String argStr, Relvar relvar, Transaction txn)
   {
      try
      {
         //initialize scope necessary for parsing
         Scope scp = new Scope(null,relvar);
         Map oldAttributeMap = BracketParser.createMapWithMandatoryValuesFromEscaped(argStr);
         for (Map.Entry      argBuffer   : (Set<Map.Entry>)oldAttributeMap.entrySet())
         {
            String    key  = (String)argBuffer.getKey();
            Attribute attr = relvar.getHeading().getAttributeNamed(key);
            String value = (String)argBuffer.getValue();
            try
            {
               // A value that itself parses as a bracketed name and value is parsed as written;
               // the result of this call serves only as a test.
               BracketParser.getNameAndMandatoryValueFromEscaped(value,0);
            }
            catch (NoOpeningBracketException attrEx)
            {
               try
               {
                  // A bare value is first tried as a declaration in the scope. If that fails, it
                  // is treated as a literal and wrapped in its attribute's type name, so 5 for a
                  // type T becomes T(5).
                  scp.declare(value);
               }
               //Value is a literal expression
               catch (EngineException ex)
               {
                  value =  attr.getTypeName() + '(' + value + ')';
               }
            }
            Expression2 argument = (Expression2)Expression3.parseExpression(value,txn,scp,null,new StringInterner(),false);
            // The parsed expression's scope must contain the attribute's type name; otherwise the
            // result is error 276 with the name, type and scope.
            if (!argument.getScope().containsAttribute(attr.getType().getName()))
            {
              throw new DbmsRuntimeException(276L,new String[]{key,attr.getType().getName(),argument.getScope().getName()});
            }
            put(key,argument);
         }
      }
      catch  (DuplicateNameException ex)
      {
        // A repeated name and every bracket or escape error are each reported as error 271 with
        // the whole change text.
        throw new DbmsRuntimeException(271L, new String[]{argStr}, ex);
      }
      catch (NoClosingBracketException ex)
      {
        throw new DbmsRuntimeException(271L, new String[]{argStr}, ex);
      }
      catch (InvalidEscapedCharacterException ex)
      {
        throw new DbmsRuntimeException(271L, new String[]{argStr}, ex);
      }
      catch (MissingEscapedCharacterException ex)
      {
        throw new DbmsRuntimeException(271L, new String[]{argStr}, ex);
      }
      catch (NoOpeningBracketException ex)
      {
        throw new DbmsRuntimeException(271L, new String[]{argStr}, ex);
      }
   } // constructor

   @Override
   protected IntersectableMap newCopy()
   {
      return new UpdateValueMap(this);
   } // newCopy

} // UpdateValueMap
