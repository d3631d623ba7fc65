package be.LORVAFEN.server;

/**
 * This interface defines the Java MBean interface to the database server engine.
 * 
 */
public interface ServerEngineManagerMBean {
    /**
     * JMX exposes these operations only because this interface is named after ServerEngineManager
     * plus the MBean suffix.
     */
    public void backup();
    public void collectStatistics(final String relvarName);
	public void dumpDB(String fileName, String fileOption);
	public void hotRestart();
	public void printJournals(final String relvarName, final long timeFrom, final long timeTill);
	public void shutEngineDown();
	public void splitLog();
	public void verifyDB(String fileName);
}
