package be.LORVAFEN.client.jsba;

import be.LORVAFEN.util.MyProperties;

import java.util.logging.Logger;

/**
 * This class provides methods for retrieving localized constants and messages. 
 */
class I18N extends MyProperties {
    private static final long serialVersionUID = -2125901607074421590L;
    /**
     * Created eagerly when the class loads; every lookup shares this one instance.
     */
    private static I18N instance = new I18N();

    private static I18N getInstance(){
        return I18N.instance;
    }

    /**
     * Retrieve a localized message specified by the given key.<br/>
     * If no message is found, the "Messages.NotFound" message followed by
     * the key is returned.
     */
    static String getString(String key){
        String message = getInstance().getProperty(key);  
        if(message == null){
            // This ends the recursion below. A missing NotFound message is logged as severe and
            // becomes empty.
            if(key.equals("Messages.NotFound")){
                Logger.getLogger(I18N.class.getName()).severe("Problem with messages ...");
                message = "";
            } else{
                // This recurses once. If both messages are missing, the result is only the key:
                // "Foo" gives "" + "Foo", and a severe message is logged.
                message = getString("Messages.NotFound") + key;
            }
        }
        return message;
    }
    
    private I18N() {
        super();
    }
}
