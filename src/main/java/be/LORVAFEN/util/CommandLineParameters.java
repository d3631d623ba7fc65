/*
 * Builds a parameter set on the given defaults and parses the command-line arguments into it in
 * one call.
 */
package be.LORVAFEN.util;

import java.util.Properties;

/**
 * The older name of MyCommandLineParameters, with the same rules.
 */
public class CommandLineParameters extends MyCommandLineParameters {

	private static final long serialVersionUID = 3140741412539446402L;

	/**
	 * The constructor is private, so every instance comes from here and has already been parsed.
	 */
	public static CommandLineParameters getCommandLineParameters(String[] args, String defaultParameterName, Properties defaults) {
		CommandLineParameters parameters = new CommandLineParameters(defaults);
		parameters.parse(args, defaultParameterName);
		return parameters;
	}

	private CommandLineParameters(Properties defaults) {
		super(defaults);
	}
}
