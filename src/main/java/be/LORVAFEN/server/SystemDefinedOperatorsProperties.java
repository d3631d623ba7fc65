/*
 * Adds nothing to MyProperties beyond its own fixed serial version identifier.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

final class SystemDefinedOperatorsProperties extends MyProperties
{
    private static final long serialVersionUID = 6474768189598242358L;
}
