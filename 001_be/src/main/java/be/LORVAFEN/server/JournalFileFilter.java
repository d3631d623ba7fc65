/*
 * Filters journal files by the timestamp coded in their names, comparing date and time as yyyymmdd
 * and hhmmss integers against a cutoff converted the same way in the constructor.
 */
package be.LORVAFEN.server;

import java.io.File;
import java.io.FileFilter;
import java.sql.Date;
import java.sql.Time;

/**
 * Accepts those journal files that were created at or after a cutoff time
 * */

final class JournalFileFilter implements FileFilter
{

	
	//YYYY MM DD = (2003-06-25)
	private int cutoffDate;
	
	//HH MM SS
	private int cutoffTime;
	
	
	JournalFileFilter(long cutoffTimeStamp)
	{
		// java.sql.Date and Time format in the default time zone, so the cutoff is taken in local
		// time; e.g. a cutoff at 14:05:09 gives cutoffTime 140509.
		Date cutoffDateSQL = new Date(cutoffTimeStamp);
		Time cutoffTimeSQL = new Time(cutoffDateSQL.getTime());
		StringBuilder tmp;
		String tmpString;
		tmpString = cutoffDateSQL.toString();//yyyy-mm-dd
		tmp = new StringBuilder();
		tmp.append(tmpString.substring(0, 4));
		tmp.append(tmpString.substring(5, 7));
		tmp.append(tmpString.substring(8, 10));
		cutoffDate = Integer.parseInt(tmp.toString());
		tmpString = cutoffTimeSQL.toString();//hh:mm:ss
		tmp = new StringBuilder();
		tmp.append(tmpString.substring(0, 2));
		tmp.append(tmpString.substring(3, 5));
		tmp.append(tmpString.substring(6, 8));
		cutoffTime = Integer.parseInt(tmp.toString());		
	}

	
	@Override
	public boolean accept(File journal)
	{
		//name=SERVERENGINE.JOURNAL.yyyymmdd.hhmmss.JNL
		String name = journal.getName();
		// The 21-character prefix puts the date at positions 21 to 28 and the time at 30 to 35;
		// names shorter than 40 characters are refused, and non-digit text there makes parseInt
		// throw.
		if(name.startsWith("SERVERENGINE.JOURNAL.") && name.endsWith(".JNL") && name.length()>=40){
			String filedateStr = name.substring(21, 29);
			String filetimeStr = name.substring(30, 36);
			int filedate = Integer.parseInt(filedateStr);
			int filetime = Integer.parseInt(filetimeStr);
			//accept journals from the cutoff on
			if(filedate > cutoffDate || (filedate == cutoffDate && filetime >= cutoffTime))
				return true;
			else
				return false;
		}
		return false;
	}
	


}
