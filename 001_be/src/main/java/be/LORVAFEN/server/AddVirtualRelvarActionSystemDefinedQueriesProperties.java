package be.LORVAFEN.server;

import be.LORVAFEN.util.MyProperties;

import java.util.Properties;

/**
 * Holds the text of the system defined queries, looked up by key such as IMPACTEDCONSTRAINTS.
 */
final class AddVirtualRelvarActionSystemDefinedQueriesProperties extends MyProperties {

  private static final long serialVersionUID = 6920485299897581468L;

  /**
   * Properties containing the definition of system defined queries used by the
   * <code>AddVirtualRelvarAction</code>-class
   */
  private static final Properties instance = new AddVirtualRelvarActionSystemDefinedQueriesProperties();

  /**
   * @return properties containing the definition of system defined queries used by the
   *         <code>AddVirtualRelvarAction</code>-class
   */
  static Properties getInstance() {
    // The single shared instance is created when the class loads.
    return instance;
  }

  /**
   *  Constructor
   * 
   * Prevents class from being instantiated
   */
  private AddVirtualRelvarActionSystemDefinedQueriesProperties() {
    // prevents class from being instantiated 
  }

}
