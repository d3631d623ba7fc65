/*
 * Command-line entry point: it points both implementation-manager factories at the server-side
 * manager classes, then calls upgrade on the ServerEngine instance. Any Throwable, errors
 * included, is logged at INFO level with a localized message and the throwable, after which main
 * returns normally.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementationsManagerFactory;
import be.LORVAFEN.typeimplementations.TypeImplementationsManagerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class UpgradeServerEngine
{
     public static void main(String[] args)
    {
        // Both class names are assigned before ServerEngine.getInstance is called.
        TypeImplementationsManagerFactory.typeImplementationsManagerClassName
            = ServerSideTypeImplementationsManager.class.getName();
        OperatorImplementationsManagerFactory.operatorImplementationsManagerClassName
            = be.LORVAFEN.server.ServerSideOperatorImplementationsManager.class.getName();
        try
        {
            ServerEngine.getInstance().upgrade();
        }
        catch (Throwable t)
        {
            Logger.getLogger(UpgradeServerEngine.class.getPackage().getName()).
              log(Level.INFO, Messages.getString("UpgradeServerEngine.Failed"), t); //$NON-NLS-1$
        }
    }
}
