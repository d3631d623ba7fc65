/*
 * Holds the class name that TypeImplementationsManager instantiates reflectively, once, when it
 * builds its singleton; reassign it before that happens.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.client.ClientSideTypeImplementationsManager;

/**
 * (Instantiates and) configures the singleton
 * TypeImplementationsManager.
 *
 */
public abstract class TypeImplementationsManagerFactory {
    
    public static String typeImplementationsManagerClassName = ClientSideTypeImplementationsManager.class.getName();
    
    private TypeImplementationsManagerFactory() {
    }
    
}
