/*
 * Reads the SYSTEMDEFINEDTYPES property once, when the object is built and after the MyProperties
 * constructor has run, passing its text and ',' to MyString.getNamesInEntryOrder. getTypeNames
 * hands back that same list, not a copy.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;
import be.LORVAFEN.util.MyString;

import java.util.LinkedList;

final class SystemDefinedTypesProperties extends MyProperties
{
    private static final long serialVersionUID = -2599886662946576323L;

    private static final String systemDefinedTypesKey = "SYSTEMDEFINEDTYPES";

    private LinkedList typeNames = MyString.getNamesInEntryOrder(getProperty(systemDefinedTypesKey),
        ',');

    final LinkedList getTypeNames()
    {
        return this.typeNames;
    }
}
