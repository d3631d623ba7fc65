/*
 * Looks up message text by key in one shared property set.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyProperties;

import java.util.logging.Logger;

class Messages extends MyProperties {

	private static final long serialVersionUID = 5078174749512817491L;

	private Messages() {
	}
	
	private static Messages instance = new Messages();
	
	private static Messages getInstance() {
		return instance;
	}
    
	static String getString(String key) {
        String s = getInstance().getProperty(key);
        if(s == null) {
        	// A missing key yields the NotFound text followed by the key; a missing NotFound entry
        	// is logged and becomes empty, which stops the recursion.
        	if(key.equals("Messages.NotFound")) {
            	Logger.getLogger(Messages.class.getName()).severe("Problem with messages ...");
            	s = "";
        	}
        	else s = getString("Messages.NotFound") + key;
        }
        return s;
	}

}
