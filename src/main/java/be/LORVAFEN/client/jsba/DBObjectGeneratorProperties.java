package be.LORVAFEN.client.jsba;

import be.LORVAFEN.client.DBConnectionProperties;
import be.LORVAFEN.util.MyProperties;

import java.util.Properties;

/**
 * The configuration of DBObjectGenerator: its own resource on top of the client connection
 * defaults of DBConnectionProperties.
 */
final class DBObjectGeneratorProperties extends MyProperties {
	private static final long serialVersionUID = -2196740833627751409L;

	/**
	 * Created once when the class loads, so every caller of getInstance shares this same object.
	 */
	private static final Properties instance = new DBObjectGeneratorProperties();

	static Properties getInstance() {
		return instance;
	}

	private DBObjectGeneratorProperties() {
		super(DBConnectionProperties.getInstance());
	}
}
