/*
 * Adds nothing to MyProperties beyond its own fixed serial version identifier.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

final class SystemDefinedRelvarsProperties extends MyProperties
{
    private static final long serialVersionUID = -8014556050589355412L;
}
