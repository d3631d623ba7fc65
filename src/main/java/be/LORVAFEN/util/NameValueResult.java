/*
 * Holds one parse result: the name-value pair, its start position and a parse position.
 * getNextParsePos returns that position plus one, and toString shows only the pair.
 */
package be.LORVAFEN.util;

public class NameValueResult {
	
    private int parsePos;
    private NameValuePair nameValuePair;
    private int startPos;
    
    public NameValueResult (final int aStartPos, final int aParsePos, final NameValuePair aNameValuePair) {
        startPos = aStartPos;
        parsePos = aParsePos;
        nameValuePair = aNameValuePair;
    }
    
    public NameValuePair getNameValuePair() {
        return nameValuePair;
    }

    public int getNextParsePos() {
        return parsePos+1;
    }
    
    public int getStartPos() {
        return startPos;
    }

   @Override
   public String toString() {
        return nameValuePair.toString();
    }

   
}
