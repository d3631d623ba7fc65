/*
 * Adds nothing to MyPropertiesInInsertionOrder beyond its own fixed serial version identifier.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyPropertiesInInsertionOrder;

final class SystemDefinedAttributesProperties extends MyPropertiesInInsertionOrder
{
    private static final long serialVersionUID = -2599886662946576323L;
}
