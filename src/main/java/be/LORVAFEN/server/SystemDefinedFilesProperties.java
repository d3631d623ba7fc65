/*
 * Adds nothing to MyProperties beyond its own fixed serial version identifier.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

final class SystemDefinedFilesProperties extends MyProperties
{
    private static final long serialVersionUID = 5689091218636050609L;
}
