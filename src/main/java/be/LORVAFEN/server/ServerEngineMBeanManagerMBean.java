/*
 * Standard JMX management interface whose operations ServerEngineMBeanManager implements by
 * delegation.
 */
package be.LORVAFEN.server;

public interface ServerEngineMBeanManagerMBean {

	public void hotRestart();

	public void shutEngineDown();

	public void dumpDB(String fileName);

}
