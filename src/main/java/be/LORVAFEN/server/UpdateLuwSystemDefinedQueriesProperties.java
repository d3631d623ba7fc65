/*
 * Keeps one MyProperties instance, created when the class loads and returned by getInstance typed
 * only as java.util.Properties. The private constructor prevents any other instance.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

import java.util.Properties;

final class UpdateLuwSystemDefinedQueriesProperties extends MyProperties
{
    private static final Properties defaultInstance = new UpdateLuwSystemDefinedQueriesProperties();

    private static final long serialVersionUID = -5369005563932889907L;

    static Properties getInstance()
    {
        return defaultInstance;
    }

    private UpdateLuwSystemDefinedQueriesProperties()
    {
    }
}
