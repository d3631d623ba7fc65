/*
 * Adds nothing to MyProperties beyond its own fixed serial version identifier.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

final class SystemDefinedAssignmentConstraintsProperties extends MyProperties
{
    private static final long serialVersionUID = -1783701718812334250L;
}
