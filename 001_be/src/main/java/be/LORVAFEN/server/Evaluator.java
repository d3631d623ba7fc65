package be.LORVAFEN.server;

import java.util.LinkedList;

/**
 * Produces a value either from actual parameters checked against an expected heading, or from a
 * heading alone.
 */
interface Evaluator
{	
	/**
	 * Evaluates for the given actual parameters.
	 * @param actualparameters The actual parameters.
	 * @param expected_heading The expected heading.
	 * @param session The current session.
	 * @return evaluated value
	 */
	Value evaluate (LinkedList actualparameters, KeyIndex expected_heading, SessionState session);
	
	
	/**
	 * Evaluates for the given heading.
	 * @param heading The heading.
	 * @return evaluated value
	 */
	Value evaluate (KeyIndex heading);
}
