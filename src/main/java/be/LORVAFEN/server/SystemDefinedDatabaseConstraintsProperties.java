/*
 * Adds nothing to MyProperties beyond its own fixed serial version identifier.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

final class SystemDefinedDatabaseConstraintsProperties extends MyProperties
{
    private static final long serialVersionUID = 2177964830461193551L;
}
