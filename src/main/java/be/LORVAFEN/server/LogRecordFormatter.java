/*
 * Formats each log record as one line holding the time of day with milliseconds, the level name
 * and the message, followed by the stack trace of any attached throwable. The time comes from
 * java.sql.Time, so it is shown in the default time zone.
 */
package be.LORVAFEN.server;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Time;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

final class LogRecordFormatter  extends Formatter {
	
	private static final String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
	
@Override
public String format(LogRecord record) {
    StringBuilder logLineBuilder = new StringBuilder();
    long millis = record.getMillis();
    // milliseconds are zero-padded to three digits so that .005 and .500 stay distinct
    logLineBuilder.append(new Time(millis).toString()).append('.').append(String.format("%03d", millis % 1000)).append(": ").append(record.getLevel().getLocalizedName()).append(": ").append(formatMessage(record)).append(lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    if (record.getThrown() != null)
    	try {
    		StringWriter sw = new StringWriter();
    		// Closing the PrintWriter at the end of this block flushes the trace into the
    		// StringWriter before it is read below.
    		try (PrintWriter pw = new PrintWriter(sw)) {
    			record.getThrown().printStackTrace(pw);
    		}
    		logLineBuilder.append(sw.toString());
    	} catch (Exception localexcept) {
    	}
    return logLineBuilder.toString();
  }

}
