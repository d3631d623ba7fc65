/*
 * Builds a map from each system constraint number to a ConstraintDefinition2 by parsing
 * SystemDefinedAssignmentConstraintsProperties. Each value holds, comma-separated, a request name,
 * a response name and an error message, then a braced incompatibility list and a check time. The
 * three leading fields may be double-quoted so they can contain commas. Any number above 99999, or
 * a bracket or duplicate-name error in the braced list, ends construction with an
 * InternalErrorException.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.NoClosingBracketException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * To store all system defined constraints, keyed by their number.
 */
final class SystemConstraintsMap extends HashMap
{
  private static final long serialVersionUID = -4543288363409981932L;

  /**
   * Initialises a SystemConstraintsMap instance, reading all data
   * from SystemDefinedAssignmentConstraintsProperties.
   */
  SystemConstraintsMap()
  {
    Map.Entry mapentry;
    String aString;
    for (Iterator i = (new SystemDefinedAssignmentConstraintsProperties())
                                                    .entrySet().iterator();
                                              i.hasNext();)
    {
      mapentry = (Map.Entry)i.next();
      long constraintNumber = Long.parseLong((String)mapentry.getKey());
      // Keys must be decimal, since Long.parseLong throws otherwise; numbers above 99999 reach the
      // else branch.
      if (constraintNumber <= 99999)
      {
        aString = (String)mapentry.getValue();
        String requestName;
        // For the text "a, b", X the name is a, b, taken between the first two quotes, and after
        // dropping the closing quote and the comma the remainder is X; unquoted, r, X gives r and
        // X.
        if (aString.charAt(0) == '"')
        {
          int offset = aString.indexOf('"',1);
          requestName = aString.substring(1,offset).trim();
          // hereafter we skip the comma too!
          aString = aString.substring(offset+1).trim().substring(1).trim();
        }
        else
        {
          int offset = aString.indexOf(',');
          requestName = aString.substring(0,offset).trim();
          aString = aString.substring(offset+1).trim();
        }
        String responseName;
        if (aString.charAt(0) == '"')
        {
          int offset = aString.indexOf('"',1);
          responseName = aString.substring(1,offset).trim();
          // hereafter we skip the comma too!
          aString = aString.substring(offset+1).trim().substring(1).trim();
        }
        else
        {
          int offset = aString.indexOf(',');
          responseName = aString.substring(0,offset).trim();
          aString = aString.substring(offset+1).trim();

        }
        String errorMessage;
        if (aString.charAt(0) == '"')
        {
          int offset = aString.indexOf('"',1);
          errorMessage = aString.substring(1,offset).trim();
          // hereafter we skip the comma too!
          aString = aString.substring(offset+1).trim().substring(1).trim();
        }
        else
        {
          int offset = aString.indexOf(',');
          errorMessage = aString.substring(0,offset).trim();
          aString = aString.substring(offset+1).trim();
        }

        // The braced part runs from the first character, taken to be the opening brace, up to the
        // first closing brace; after that brace one character, the comma, is skipped to reach the
        // check time, so {…}, T yields T.
        int offset = aString.indexOf('}');
        // the check time follows the closing bracket and a comma
        String checkTime = aString.substring(offset+1).trim().substring(1).trim();
        aString = aString.substring(1,offset).trim();
        HashMap incompatibilities = new HashMap();
        try
        {
          // BracketParser maps each key text to its value text; its NoClosingBracketException and
          // DuplicateNameException are rewrapped below.
          Map incompatibilityTexts = BracketParser.createHashMapFromNonEscaped(aString);
          for (Iterator j = incompatibilityTexts.entrySet().iterator(); j.hasNext();)
          {
            // mapentry is reused here; the outer entry's key and value were already consumed into
            // constraintNumber and the parsed strings.
            mapentry = (Map.Entry)j.next();
            ScalarValueBuffer key = DbmsNameImplementation.getValueBufferWithoutException(
                                          (String)mapentry.getKey());
            HashSet values = new HashSet();

            aString = ((String)mapentry.getValue()).trim();
            // Splits the value on commas into ChangeKind names: A, B adds fromName(A) and leaves
            // B, then the comma-free B is added and the loop ends; each remainder is already
            // trimmed.
            while (aString.length() > 0)
            {
              offset = aString.indexOf(',');
              if (offset < 0)
              {
                values.add(ChangeKind.fromName(aString));
                aString = "";
              }
              else
              {
                values.add(ChangeKind.fromName(aString.substring(0,offset)
                                                                    .trim()));
                aString = aString.substring(offset+1).trim();
              }
            }
            // Keys whose value list is empty are left out, and a kind named twice is kept once by
            // the set.
            if (values.size() > 0)
              incompatibilities.put(key,values);
          }
        }
        catch (NoClosingBracketException nee)
        {
          throw new InternalErrorException(nee);
        }
        catch (DuplicateNameException e)
        {
          throw new InternalErrorException(e);
        }

        put(new Long(constraintNumber),new ConstraintDefinition2(requestName,
                   responseName,errorMessage,incompatibilities,
                                 ConstraintCheckTime.valueOf(checkTime)));
      }
      else throw new InternalErrorException(Long.toString(constraintNumber));
    }
  }
}
