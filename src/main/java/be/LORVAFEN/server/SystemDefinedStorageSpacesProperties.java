/*
 * Provides one shared MyProperties object, created when the class loads and returned by
 * getInstance. The private constructor stops any other instance from being made.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

final class SystemDefinedStorageSpacesProperties extends MyProperties
{
    private static final SystemDefinedStorageSpacesProperties defaultInstance =
        new SystemDefinedStorageSpacesProperties();

    private static final long serialVersionUID = 5768516942139937779L;

    static SystemDefinedStorageSpacesProperties getInstance()
    {
        return defaultInstance;
    }

	private SystemDefinedStorageSpacesProperties()
	{
	}
}
