package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsDateImplementation;
import be.LORVAFEN.typeimplementations.DbmsTimeofdayImplementation;

import java.io.File;
import java.io.FileFilter;
import java.sql.Date;
import java.util.GregorianCalendar;

/**
Utility class for filtering journal files in a directory. Files between the
start and end date/time are accepted; the filename of the latest file before
the start is remembered.
*/
final class JournalFileFilter
	implements FileFilter
{
	// Start and end of the accepted range
	private int startDate;
	private int startTime;
	private int endDate;
	private int endTime;

	// Remember the latest file before the start using these variables
	private String latestFileName = "";
	/**
	 * Starting at MIN_VALUE makes the first file found before the start the latest one.
	 */
	private int latestDate = Integer.MIN_VALUE;
	private int latestTime = Integer.MIN_VALUE;

	/**
	Calculate the longest possible time.
	*/
	private static long endOfTime()
	{
		// Month is zero-based, so 11 is December. Uses the default time zone and keeps the current
		// milliseconds.
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(9999, 11, 31, 23, 59, 59);
		return cal.getTimeInMillis();
	}

	/**
	Create a filefilter that accepts files from the specified start date on.
	*/
	JournalFileFilter(long start)
	{
		// The end is the longest possible time
		this(start, JournalFileFilter.endOfTime());
	}

	/**
	Create a filefilter that is used between the start and end date.
	*/
	JournalFileFilter(long start, long end)
	{
		// We need the DbmsDate for the start date
		startDate = DbmsDateImplementation.getJavaInt(new Date(start));

		// And the DbmsTime for the start time
		startTime = DbmsTimeofdayImplementation.getJavaInt(new Date(start));

		// Idem for the end date
		endDate = DbmsDateImplementation.getJavaInt(new Date(end));

		// And end time
		endTime = DbmsTimeofdayImplementation.getJavaInt(new Date(end));
	}

	/**
	Return the filename of the latest file before the start of the range.
	*/
	final String getLatestFileName()
	{
		// Stays the empty string until accept has seen a file before the start.
		return latestFileName;
	}

	/**
	Accept the file based on their naming convention. Also
	store the latest file before the range.
	*/
	@Override
	public boolean accept(File file)
	{
		String name = file.getName();

		// All files of interest start with SERVERENGINE.JOURNAL.
		if (!name.startsWith("SERVERENGINE.JOURNAL.")
			|| !name.endsWith(".JNL")
			|| name.length() < 40)
			return false;

		// Parse the date and time parts of the filename.
		String pre = "SERVERENGINE.JOURNAL.";
		// The prefix is 21 characters, so the date is at 21 to 28 and the time at 30 to 35. 21 +
		// 15 + 4 for ".JNL" gives the minimum length of 40.
		int date = Integer.parseInt(name.substring(pre.length(), pre.length() + 8));
		// The start bound is inclusive and the end bound exclusive: a file stamped exactly at the
		// end is rejected.
		int time = Integer.parseInt(name.substring(pre.length() + 9, pre.length() + 15));

		// File not needed if before start of recovery
		if (date < startDate || (date == startDate && time < startTime))
		{
			// Before the very first date of interest, check if
			// we have a new latest filename
			if (date > latestDate || (date == latestDate && time > latestTime))
			{
				// Ties keep the file seen first.
				latestDate = date;
				latestTime = time;
				latestFileName = name;
			}

			// File is useless
			return false;
		}

		// File not needed if after end of recovery
		if (date < endDate || (date == endDate && time < endTime))
			return true;
		else
			return false;
	}
}
