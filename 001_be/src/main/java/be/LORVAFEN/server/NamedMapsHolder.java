/*
 * Keeps a name together with a map of removed entries and a map of added entries, as given to the
 * constructor, and hands them back through getters.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

/**
 * 
 * Binds together two maps with a name.
 *
 */
final class NamedMapsHolder implements ResultHolder
{

        private IntersectableMap removed;
        private IntersectableMap added;
        private String name;

        /**
         * The maps are stored by reference, so later changes made through the caller's maps show
         * here.
         */
        NamedMapsHolder(String name, IntersectableMap removed, IntersectableMap added)
        {
            this.name = name;            
            this.removed = removed;
            this.added = added;
        }

        final IntersectableMap getAdded()
        {
            return added;
        }
        
        final IntersectableMap getRemoved()
        {
            return removed;
        }
        
        final String getName()
        {
            return name;
        }        
        
}
