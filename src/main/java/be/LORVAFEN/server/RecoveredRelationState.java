/*
 * Holds a name with old and new value maps, all set in the constructor and returned by the
 * getters; the maps are stored as given, so changes made to them show through.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

final class RecoveredRelationState implements ServerContract
{
    RecoveredRelationState(String name, IntersectableMap oldValues, IntersectableMap newValues)
    {
        this.name = name;
        this.oldValues = oldValues;
        this.newValues = newValues;
    }

    final IntersectableMap getNewValues()
    {
        return newValues;
    }

    final IntersectableMap getOldValues()
    {
        return oldValues;
    }

    final String getName()
    {
        return name;
    }

    private IntersectableMap newValues;
    private IntersectableMap oldValues;
    private String name;
}
