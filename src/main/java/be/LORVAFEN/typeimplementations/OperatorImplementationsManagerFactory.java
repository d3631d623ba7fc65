package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.client.ClientSideOperatorImplementationsManager;

/**
 * (Instantiates and) configures the singleton
 * OperatorImplementationsManager.
 *
 */
public abstract class OperatorImplementationsManagerFactory {
    
    /**
     * Read once when OperatorImplementationsManager initialises; assignments made later have no
     * effect. The server sets it to its ServerSideOperatorImplementationsManager before it first
     * touches an operator.
     */
    public static String operatorImplementationsManagerClassName = ClientSideOperatorImplementationsManager.class.getName();
    
    /**
     * Private, and the class is abstract, so no instance can be made; the class only holds the
     * static setting.
     */
    private OperatorImplementationsManagerFactory() {
    }
    
}
