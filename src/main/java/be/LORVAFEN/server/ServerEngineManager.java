/*
 * Management bean that lets a JMX client run engine maintenance. Backup, hot restart, shutdown and
 * log splitting call ServerEngine directly. Statistics, dump, journal printing and verification
 * each wrap their parameters in a message and evaluate it at once with the matching command, under
 * the fixed user SERVERENGINE. One instance is created when the class loads and getInstance
 * returns it.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.messages.DBVerifyCommandParams;
import be.LORVAFEN.messages.DBVerifyMessageTypeV1_0;
import be.LORVAFEN.messages.DumpDBMessageTypeV1_0;
import be.LORVAFEN.messages.DumpDBParams;
import be.LORVAFEN.messages.DumpFileOption;
import be.LORVAFEN.messages.PrintJournalsMessageTypeV1_0;
import be.LORVAFEN.messages.PrintJournalsParams;
import be.LORVAFEN.messages.StatisticsMessageTypeV1_0;
import be.LORVAFEN.messages.StatisticsParams;
import be.LORVAFEN.typeimplementations.FileNameIdentifier;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.util.NotFoundException;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This class implements the Java MBean interface to the database server engine.
 * 
 */
public final class ServerEngineManager implements ServerEngineManagerMBean {

	/**
	 * This is the instance that StartServerEngine registers with the platform MBean server.
	 */
	private static ServerEngineManager instance = new ServerEngineManager();  
	
	public static ServerEngineManager getInstance() {return instance;}
    
	/**
	 * Converts a timestamp of the form yyyyMMddHHmmss to a Date.
	 */
 	private static Date timestampToDate(long timestamp) {
		// Takes two decimal digits at a time from the right (second, minute, hour, day, month), so
		// whatever digits remain on the left become the year; no range check is made here, and
		// out-of-range parts are left to the calendar to roll over.
		int second = (int)(timestamp % 100); timestamp = timestamp/100;
		int minute = (int)(timestamp % 100); timestamp = timestamp/100;
		int hour = (int)(timestamp % 100); timestamp = timestamp/100;
		int day = (int)(timestamp % 100); timestamp = timestamp/100;
		int month = (int)(timestamp % 100);
		int year = (int)(timestamp/100);
		GregorianCalendar c = new GregorianCalendar();
		// Calendar months are zero-based
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTime();
	}
 	
	@Override
	public void backup() {
		ServerEngine.getInstance().backup(false);
	}

	@Override
	public void collectStatistics(final String relvarName) {
		// Builds a statistics message for the named relvar and evaluates it right away as the
		// engine's own user; the call returns when evaluate does.
		RelvarStatisticsCommand.getInstance().evaluate
			(
				StatisticsMessageTypeV1_0.getInstance().message
					(
						new StatisticsParams(NameIdentifier.get(relvarName)),
						null,
						"",
						true,
						"SERVERENGINE"
					),
				new UserId("SERVERENGINE")
			);
	}

	@Override
	public void dumpDB(String fileName, String fileOption) {
		DumpFileOption fileOption_ = null;
		try {
			// An option name the enum does not know does not fail the dump; it falls back to
			// brief.
			fileOption_ = DumpFileOption.getByName(fileOption);
		} catch (NotFoundException e) {
			fileOption_ = DumpFileOption.brief;
		}
		DumpDbCommand.getInstance().evaluate
			(
				DumpDBMessageTypeV1_0.getInstance().message
					(
						new DumpDBParams(new FileNameIdentifier(fileName), fileOption_),
						null,
						"",
						true,
						"SERVERENGINE"
					),
				new UserId("SERVERENGINE")
			);
	}

	@Override
	public void hotRestart() {
		ServerEngine.getInstance().hotRestart(false);
	}

	@Override
	public void printJournals(final String relvarName, final long timeFrom, long timeTill) {
		// If the till time is at or before the from time, including when both are zero, it becomes
		// the largest value the yyyyMMddHHmmss form can hold in a four-digit year, so the range is
		// open-ended.
		if (timeTill <= timeFrom) timeTill = 99991231235959L;
		PrintJournalsCommand.getInstance().evaluate
			(
				PrintJournalsMessageTypeV1_0.getInstance().message
					(
						new PrintJournalsParams(relvarName, timestampToDate(timeFrom), timestampToDate(timeTill)),
						null,
						"",
						true,
						"SERVERENGINE"
					),
				new UserId("SERVERENGINE")
			);
	}
	
	@Override
	public void shutEngineDown() {
		ServerEngine.shutEngineDown();
	}

	@Override
	public void splitLog() {
		ServerEngine.splitLog();
	}
	
	@Override
	public void verifyDB(final String relvarName) {
		// Same pattern as collectStatistics: the relvar name is turned into a NameIdentifier and
		// the verify command runs synchronously as SERVERENGINE.
		DbVerifyCommand.getInstance().evaluate
			(
				DBVerifyMessageTypeV1_0.getInstance().message
					(
						new DBVerifyCommandParams(NameIdentifier.get(relvarName)),
						null,
						"",
						true,
						"SERVERENGINE"
					),
				new UserId("SERVERENGINE")
			);
	}
}
