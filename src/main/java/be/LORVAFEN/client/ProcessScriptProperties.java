/*
 * Supplies one shared Properties object for script processing, created once when the class loads;
 * ProcessScript parses its command line parameters against it.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.util.MyProperties;

import java.util.Properties;

/**
* Utility class to supply the configuration parameters for processing LORVAFEN scripts.
**/
public class ProcessScriptProperties extends MyProperties {
    private static final long serialVersionUID = 4859446148275236970L;

    public static Properties getInstance() {
        return instance;
    }

    private static Properties instance;

    static {
        instance = new ProcessScriptProperties();
    }

    /**
     * Private, so getInstance is the only access; builds on the connection properties instance.
     */
    private ProcessScriptProperties() {
        super(DBConnectionProperties.getInstance());
    }
}
