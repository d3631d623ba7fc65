/*
 * Runnable that listens on one address and port and, until ServerEngine reports shutdown, starts a
 * new thread running a MonitorConnectionHandler for each accepted connection. A failure to bind is
 * logged and ends the run; a failed accept is logged and listening goes on.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;

final class ServerSocketMonitor implements Runnable {
   ServerSocketMonitor(InetAddress bindAddress, int port, int backlog) {
      this.bindAddress = bindAddress;
      this.port = port;
      this.backlog = backlog;
   }

   @Override
   public void run() {
      try {
         // backlog caps the queue of connections waiting to be accepted.
         ServerSocket serverSocket = new ServerSocket(this.port, this.backlog, this.bindAddress);
         ServerEngine.log(MyMessageFormat.format(Messages.getString("Monitor.Created"), new Object[]{serverSocket.getInetAddress(), Integer.toString(serverSocket.getLocalPort())}), ServerSocketMonitor.class.getName(), Level.INFO);

         // The shutdown flag is checked only between accepts, and accept blocks, so shutdown is
         // noticed only after the next connection or accept error.
         while(!ServerEngine.isShuttingDown()) {
            try {
               Socket clientSocket = serverSocket.accept();
               // A connection that arrives after shutdown began is not handed to a handler.
               if(!ServerEngine.isShuttingDown()) {
                  ServerEngine.log(MyMessageFormat.format(Messages.getString("Monitor.Connected"), new Object[]{clientSocket.getInetAddress(), Integer.toString(clientSocket.getPort())}), ServerSocketMonitor.class.getName(), Level.INFO);
                  (new Thread(new MonitorConnectionHandler(clientSocket))).start();
               }
            } catch (IOException e) {
               ServerEngine.log(e, Level.SEVERE);
               ServerEngine.log(MyMessageFormat.format(Messages.getString("Monitor.ShuttingDown"), new String[]{this.bindAddress.getHostAddress(), Integer.toString(this.port)}), ServerSocketMonitor.class.getName(), Level.SEVERE);
            }
         }

         ServerEngine.log(MyMessageFormat.format(Messages.getString("Monitor.Closed"), new String[]{this.bindAddress.getHostAddress(), Integer.toString(this.port)}), ServerSocketMonitor.class.getName(), Level.INFO);
      } catch (Exception e) {
         ServerEngine.log(e, Level.SEVERE);
         ServerEngine.log(MyMessageFormat.format(Messages.getString("Monitor.NotStarted"), new String[]{this.bindAddress.getHostAddress(), Integer.toString(this.port)}), ServerSocketMonitor.class.getName(), Level.SEVERE);
      }

   }

   private InetAddress bindAddress;
   private int port;
   private int backlog;
}
