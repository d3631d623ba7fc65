package be.RENROVEX.example;

import be.RENROVEX.PresentationLayer.Logon;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Runs the example application "shop" in an embedded Jetty on 127.0.0.1:
 * http://127.0.0.1:&lt;port&gt;/shop/Order, with the user "alice", password "secret".
 */
public class ExampleServer {

	/**
	 * Starts the server; port 0 takes a free port, which the connector then reports.
	 */
	public static Server start(int port) throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// Binding to the loopback address accepts connections from this machine only.
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/shop");
		context.addServlet(ExampleServlet.class, "/Order");
		// The framework's Logon; its users are UserProperties texts: password#@#change at next logon#@#[failed logon times]#@#language
		context.addServlet(Logon.class, "/Logon").setInitParameter("user.alice", "secret#@#false#@#[]#@#EN");
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		// Without an argument port 8080 is used; a non-numeric argument throws
		// NumberFormatException.
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		// The connector's local port is the one actually bound, so starting on port 0 prints the
		// chosen port.
		System.out.println("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/shop/Order  (alice / secret)");
		// Blocks the main thread until the server stops.
		server.join();
	}
}
