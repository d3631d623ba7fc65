/*
 * Eagerly created singleton that serves the management operations by passing each straight to
 * ServerEngine, or, for dumpDB, to DescribeFileOperator with a new session named SERVERENGINE.
 */
package be.LORVAFEN.server;

public final class ServerEngineMBeanManager
implements ServerEngineMBeanManagerMBean {

	private static ServerEngineMBeanManager INSTANCE = new ServerEngineMBeanManager();

	public static ServerEngineMBeanManager getInstance() {
		return INSTANCE;
	}

	@Override
	public void hotRestart() {
		ServerEngine.hotRestart();
	}

	@Override
	public void shutEngineDown() {
		ServerEngine.shutEngineDown();
	}

	@Override
	public void dumpDB(String fileName) {
		DescribeFileOperator.getInstance().lookupValue(fileName, new Session("SERVERENGINE"));
	}

}
