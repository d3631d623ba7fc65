/*
 * Singleton TreeMap that maps the keywords PARAMETER and WITH to parser singletons; it is filled
 * once, when the class initializes.
 */
package be.LORVAFEN.server;

import java.util.TreeMap;

final class KeywordRegistry extends TreeMap
{
	private static final long serialVersionUID = -3912881494687352028L;

	private static KeywordRegistry instance = new KeywordRegistry();
    private KeywordRegistry()
    {
    	super();
    	put("PARAMETER", VariableParserFactory.getInstance());
    	put("WITH", RecordParser.getInstance());
    }
    
	static KeywordRegistry getInstance() { return instance; }
	
}
