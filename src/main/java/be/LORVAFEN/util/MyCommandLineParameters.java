package be.LORVAFEN.util;

import java.util.Properties;

/**
 * Command-line arguments of the form NAME=value, as properties. Names are trimmed and upper-cased;
 * the value is everything after the first '=', so "host=a=b" gives HOST with value "a=b".
 * Properties not on the command line are looked up in the defaults given.
 */
public class MyCommandLineParameters extends Properties {

	private static final long serialVersionUID = -6313446017307497870L;

	/**
	 * @param args the command line arguments
	 * @param defaultParameterName the name taken by the one argument written without "NAME=" (e.g.
	 *        "x.SPS" for FILE); null if every argument must be named
	 * @param defaults the values of absent parameters, may be null
	 * @throws IllegalArgumentException for an argument without name when there is no default
	 *         parameter name or that parameter is already given, and for an empty or repeated name
	 */
	public static MyCommandLineParameters getCommandLineParameters(String[] args, String defaultParameterName, Properties defaults) {
		MyCommandLineParameters parameters = new MyCommandLineParameters(defaults);
		parameters.parse(args, defaultParameterName);
		return parameters;
	}

	protected MyCommandLineParameters(Properties defaults) {
		super(defaults);
	}

	protected final void parse(String[] args, String defaultParameterName) {
		for (String arg : args) {
			int pos = arg.indexOf('=');
			String name;
			String value;
			if (pos < 0) {
				// Taken as given, not trimmed or upper-cased, so it is seen as a repeat of a named
				// argument only when already written in upper case.
				name = defaultParameterName;
				value = arg;
			} else {
				name = arg.substring(0, pos).trim().toUpperCase();
				// The value is kept untrimmed; "=x" gives an empty name and is rejected.
				value = arg.substring(pos + 1);
			}
			// containsKey sees only arguments parsed so far, not the defaults, so a command-line
			// value overrides a default.
			if (name == null || name.length() == 0 || containsKey(name)) {
				throw new IllegalArgumentException(arg);
			}
			setProperty(name, value);
		}
	}
}
