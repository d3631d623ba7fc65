/*
 * Holds the browser's settings as a single shared properties object, with the key names and their
 * string defaults as constants. Callers read a value with getProperty(key, default) and parse it
 * themselves. save writes the properties back: it overwrites a settings file found in the working
 * directory, and otherwise creates one in the user's home directory.
 */
package be.LORVAFEN.dbrowser;

import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyProperties;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Logger;

final class DBrowserSettings extends MyProperties {

  /**
   * Created eagerly when the class loads; the private constructor means this is the only instance.
   */
  private static final DBrowserSettings instance = new DBrowserSettings();
  private static final long serialVersionUID = -7020439236725182445L;

  static DBrowserSettings getInstance() {
    return instance;
  }
  static final String COMMANDHISTORYSIZE = "COMMANDHISTORYSIZE";
  /**
   * Defaults are kept as strings so they can go straight into getProperty, and numeric ones are
   * parsed by callers, e.g. "150" through Integer.parseInt.
   */
  static final String COMMANDHISTORYSIZEDEFAULT = "150";
  static final String CONNECTIONIDLETIME = "CONNECTIONIDLETIME";
  static final String CONNECTIONIDLETIMEDEFAULT = "60000";
  static final String HOST = "HOST";
  static final String HOSTDEFAULT = "localhost";
  static final String MONITORPORT = "MONITORPORT";
  static final String MONITORPORTDEFAULT = "50002";
  static final String PORT = "PORT";
  static final String PORTDEFAULT = "50000";

  private DBrowserSettings() {
  }

  void save() {
    final String resourceName = getPropertiesBaseName(getClass());
    //the settings file is overwritten if it is present in the working directory
    final File resourceFile = new File(System.getProperty("user.dir") + File.separatorChar + resourceName);
    // A directory with the settings name does not count, so in that case the settings go to the
    // user's home directory instead.
    if (resourceFile.exists() && resourceFile.isFile()) {
      //simply re-write the file
      try {
        // The header comment written with the settings records the current date and time.
        store(new BufferedOutputStream(new FileOutputStream(resourceFile)), "DBrowser settings dd " + new Date(System.currentTimeMillis()).toString());
      }
      catch (IOException e) {
        // A failed rewrite is logged at info level and the settings are not saved.
        Logger.getLogger(getClass().getName()).info(MyMessageFormat.format("IO Exception rewriting dbrowser settings", new String[]{resourceName}));
      }
    }
    //otherwise the settings file is not present in the working directory
    else {
      //then generate it in user.home if allowed 
      try {
        // A failure here is ignored without logging, so the settings are not saved in that case.
        store(new BufferedOutputStream(new FileOutputStream(new File(System.getProperty("user.home") + File.separatorChar + resourceName))), "DBrowser settings dd " + new Date(System.currentTimeMillis()).toString());
      }
      catch (IOException e) {
      }
    }
  }
}
