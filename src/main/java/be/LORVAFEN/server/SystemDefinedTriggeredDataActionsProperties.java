/*
 * Adds nothing to MyProperties beyond its own fixed serial version identifier.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

final class SystemDefinedTriggeredDataActionsProperties extends MyProperties
{
    private static final long serialVersionUID = -1783701779312334250L;
}
