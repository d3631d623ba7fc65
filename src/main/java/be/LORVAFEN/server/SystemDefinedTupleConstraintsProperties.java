/*
 * Adds nothing to MyProperties beyond its own fixed serial version identifier.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

final class SystemDefinedTupleConstraintsProperties extends MyProperties
{
    private static final long serialVersionUID = 7637738965178670866L;
}
