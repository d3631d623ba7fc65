/*
 * Holds one name/value pair parsed from text, together with where it started and ended, so that a
 * parser can resume scanning right after the pair.
 */
package be.LORVAFEN.util;

public class NameValueResult {

	private int				startPos;
	private int				endPos;
	private NameValuePair	nameValuePair;
	
	public NameValueResult(int startPos, int endPos, NameValuePair nameValuePair) {
		this.startPos = startPos;
		this.endPos = endPos;
		this.nameValuePair = nameValuePair;
		
	}
	
	public NameValuePair getNameValuePair() {
		return this.nameValuePair;
	}
	
	public int getNextParsePos() {
		// The end position is taken as the last consumed index, so an endPos of 10 means the next
		// parse starts at 11.
		return this.endPos+1;
	}
	
	public int getStartPos() {
		return this.startPos;
	}
	
	@Override
	public String toString() {
		return this.nameValuePair.toString();
	}
}
