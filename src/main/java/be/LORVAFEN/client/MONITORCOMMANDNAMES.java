/*
 * Declares fifteen command names as string constants, each value spelled exactly as its field
 * name, so code can refer to a command through the constant instead of repeating the literal text.
 */
package be.LORVAFEN.client;

/**
 * Names of commands that can be issued through the Administrator Monitor.
 */
public interface MONITORCOMMANDNAMES 
{
    /**
     * Fields of an interface are implicitly public, static and final, so the explicit modifiers on
     * these lines change nothing.
     */
    static public final String BACKUP = "BACKUP";
    static public final String DBVERIFY = "DBVERIFY";
    static public final String DUMPDB = "DUMPDB";
    static public final String FILEPOOL = "FILEPOOL";
    static public final String GETOPERATORIMPLEMENTATION = "GETOPERATORIMPLEMENTATION";
    static public final String GETTYPEIMPLEMENTATION = "GETTYPEIMPLEMENTATION";
    static public final String HOTRESTART = "HOTRESTART";
    static public final String KILLCONNECTION = "KILLCONNECTION";
    static public final String LUWS = "LUWS";
	static public final String MEMORY = "MEMORY";
	static public final String PRINTJOURNALS = "PRINTJOURNALS";
    static public final String RELVARPOOL = "RELVARPOOL";
	static public final String SHUTDOWN = "SHUTDOWN";
    static public final String SPACECALC = "SPACECALC";
    /** Show statistics. */
    static public final String STATISTICS = "STATISTICS";
}
