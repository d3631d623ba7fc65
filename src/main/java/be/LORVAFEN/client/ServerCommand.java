/*
 * Turns user command text into ServerCommand objects. getCommandObjectFrom trims the text and
 * either splits a "CMD" bracketed list into several single assignments or splits off a keyword.
 * getCommandObjectFor then picks the subclass from the keyword and validates the parameter text,
 * using comma positions and BracketParser for parenthesised parts. Malformed input becomes
 * IllegalServerCommandException, and an unknown keyword becomes NotFoundException;
 * getCommandObjectFrom rethrows both without declaring them. Subclasses supply the text forms and
 * the message type code.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyString;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class ServerCommand {
	/**
	 * The position of each keyword is its switch case in getCommandObjectFor, so reordering this
	 * list changes which command a word maps to. INSERT, CREATE, REMOVE and MODIFY are aliases
	 * that share the cases of ADD, DELETE and UPDATE.
	 */
	private static final List commandKeywords = Arrays.asList(new String[] {"ADD", "ASSERT", "DELETE", "UNASSERT", "UPDATE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"INQUIRE", "INSERT", "CREATE", "REMOVE", "MODIFY"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/**
	 * Used for each element of a CMD list. Anything other than a single assignment, such as
	 * INQUIRE, is rejected, and an unknown keyword's NotFoundException is rewrapped as
	 * IllegalServerCommandException.
	 */
	private static ServerSingleAssignmentCommand parseSingleCommand(String cmdText) throws IllegalServerCommandException {
		try {
			// getCommandObjectFrom may throw NotFoundException without declaring it
			if (false) {
				throw (NotFoundException) null;
			}
			ServerCommand cmd = getCommandObjectFrom(cmdText);
			if (cmd instanceof ServerSingleAssignmentCommand) return (ServerSingleAssignmentCommand) cmd;
			else throw new IllegalServerCommandException(Messages.getString("ServerCommand.IndividualAssignmentsOnly")); //$NON-NLS-1$
		}
		catch (NotFoundException exc) {
			throw new IllegalServerCommandException(exc);
		}
	}

	/**
	 * The keyword is matched without regard to case, because it is uppercased before the lookup.
	 * parametersText is everything after the first whitespace, already trimmed by
	 * getCommandObjectFrom.
	 */
	public static ServerCommand getCommandObjectFor(String commandName, String parametersText) throws IllegalServerCommandException, NotFoundException {
	switch(commandKeywords.indexOf(commandName.toUpperCase())) {
		case 0: // ADD
		case 6: // INSERT
		case 7: // CREATE
			{
				// The check pos < 1 rejects both a missing comma (-1) and an empty name (comma at
				// 0). For example, "R1, R2" gives pos 2, name "R1" and expression "R2". The
				// expression may itself contain commas, since only the first one splits.
				int pos = parametersText.indexOf(',');
				if (pos < 1) throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.relvarNameMissing"),new String[] {parametersText})); //$NON-NLS-1$
				String relName = parametersText.substring(0,pos).trim();
				String relExpr = parametersText.substring(pos+1).trim();
				if (relExpr.length() < 1) throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.relationalExpressionMissing"),new String[] {parametersText})); //$NON-NLS-1$
				return new ServerAddCommand(relName,relExpr);
			}
		// ASSERT, DELETE and UNASSERT repeat the same name/expression split as ADD and differ only
		// in the class they build.
		case 1: // ASSERT
			{
				int pos = parametersText.indexOf(',');
				if (pos < 1) throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.relvarNameMissing"),new String[] {parametersText})); //$NON-NLS-1$
				String relName = parametersText.substring(0,pos).trim();
				String relExpr = parametersText.substring(pos+1).trim();
				if (relExpr.length() < 1) throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.relationalExpressionMissing"),new String[] {parametersText})); //$NON-NLS-1$
				return new ServerAssertCommand(relName,relExpr);
			}
		case 2: // DELETE
		case 8: // REMOVE
			{
				int pos = parametersText.indexOf(',');
				if (pos < 1) throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.relvarNameMissing"),new String[] {parametersText})); //$NON-NLS-1$
				String relName = parametersText.substring(0,pos).trim();
				String relExpr = parametersText.substring(pos+1).trim();
				if (relExpr.length() < 1) throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.relationalExpressionMissing"),new String[] {parametersText})); //$NON-NLS-1$
				return new ServerDeleteCommand(relName,relExpr);
			}
		case 3: // UNASSERT
			{
				int pos = parametersText.indexOf(',');
				if (pos < 1) throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.relvarNameMissing"),new String[] {parametersText})); //$NON-NLS-1$
				String relName = parametersText.substring(0,pos).trim();
				String relExpr = parametersText.substring(pos+1).trim();
				if (relExpr.length() < 1) throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.relationalExpressionMissing"),new String[] {parametersText})); //$NON-NLS-1$
				return new ServerUnassertCommand(relName,relExpr);
			}
		// UPDATE expects "relvar, prompt, newvalues"; the prompt identifies the tuples and the new
		// values are scalar expressions in parentheses.
		case 4: // UPDATE
		case 9: // MODIFY
			{
				int pos = parametersText.indexOf(',');
				if (pos < 1) throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.relvarNameMissing"),new String[] {parametersText})); //$NON-NLS-1$
				String relName = parametersText.substring(0,pos).trim();
				String relExpr = parametersText.substring(pos+1).trim();
				if (relExpr.length() < 1) throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.relationalExpressionMissing"),new String[] {parametersText})); //$NON-NLS-1$

				// A leading comma means the prompt was left out, so the relvar name takes its
				// place. For example, "R,,A(5)" gives relExpr ",A(5)", which becomes "R,A(5)" with
				// comma 1.
				int comma = relExpr.indexOf(',');
				if (comma == 0) {
					relExpr = relName + relExpr; // the relation name was forgotten
					comma = relExpr.indexOf(',');
				}
				int openBrace = relExpr.indexOf('(');
				// This rejects a comma at the start or end, no comma at all, and new values
				// without any opening parenthesis.
				if (comma < 1 || comma == relExpr.length()-1 || openBrace < 0) throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.scalarExpressionsMissing"),new String[] {relExpr})); //$NON-NLS-1$
				String prompt,newValStr;
				// If the first comma comes before any '(', the prompt is plain text. In the
				// "R,A(5)" example this gives prompt "R" and new values "A(5)".
				if (comma < openBrace) {
					prompt = relExpr.substring(0,comma).trim();
					newValStr = relExpr.substring(comma+1).trim();
				}
				else {
					// Otherwise the prompt itself has a parenthesised part, possibly containing
					// commas. BracketParser finds where that name(value) pair ends, and the rest
					// must then start with a comma that is followed by the new values.
					try {
						NameValueResult nameValueResult = BracketParser.getNameAndMandatoryValueFromEscaped(relExpr,0);
						prompt = relExpr.substring(0,nameValueResult.getNextParsePos());
						String rightPart = relExpr.substring(nameValueResult.getNextParsePos()).trim();
						if (rightPart.length() < 1 || rightPart.charAt(0) != ',') throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.scalarExpressionsMissing"),new String[] {relExpr})); //$NON-NLS-1$
						newValStr = rightPart.substring(1).trim();
					}
					catch (NoValueCorrespondingToNameException e) {throw new RuntimeException();}
					catch (NoClosingBracketException e) {
						throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.syntaxError"),new String[] {relExpr}),e); //$NON-NLS-1$
					}
					catch (InvalidEscapedCharacterException e) {
						throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.syntaxError"),new String[] {relExpr}),e); //$NON-NLS-1$
					}
					catch (MissingEscapedCharacterException e) {
						throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.syntaxError"),new String[] {relExpr}),e); //$NON-NLS-1$
					}
				}
				// Redundant enclosing brackets are stripped from the new values before the command
				// is built.
				return new ServerUpdateCommand(relName,prompt,BracketParser.removeSuperfluousOuterBrackets(newValStr));
			}
		// INQUIRE with no comma treats the whole parameter text, possibly empty, as the relation
		// name and gives no ordering.
		case 5: // INQUIRE
			int comma = parametersText.indexOf(',');
			if (comma < 0) return new ServerInquireCommand(parametersText);
			else {

				LinkedList ordering=null;
				String relName,orderingSpec;

				// Any ordering specification must be parenthesised, so a comma with no '('
				// anywhere is an error.
				int openBrace = parametersText.indexOf('(');
				if (openBrace < 0) throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.MissingParenthesesAroundOrderingSpec"),new String[] {parametersText.substring(comma+1)})); //$NON-NLS-1$
				else {
					// An opening parenthesis before the first comma means the name ends at the
					// close of a name(value) pair, as BracketParser reports it. The ordering, if
					// any, follows after a further comma.
					if (openBrace < comma) { // the relation name contains a comma OR there is an ordering specification for the relation itself
						NameValueResult nameValueResult;
						try {
							nameValueResult = BracketParser.getNameAndMandatoryValueFromEscaped(parametersText,0);
						}
						catch (NoValueCorrespondingToNameException e) {
							throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.SyntaxError"), new String[] {parametersText}),e); //$NON-NLS-1$
						}
						catch (NoClosingBracketException e) {
							throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.SyntaxError"), new String[] {parametersText}),e); //$NON-NLS-1$
						}
						catch (InvalidEscapedCharacterException e) {
							throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.SyntaxError"), new String[] {parametersText}),e); //$NON-NLS-1$
						}
						catch (MissingEscapedCharacterException e) {
							throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.SyntaxError"), new String[] {parametersText}),e); //$NON-NLS-1$
						}
						relName = parametersText.substring(0,nameValueResult.getNextParsePos()).trim();
						orderingSpec = parametersText.substring(nameValueResult.getNextParsePos()).trim();
						// Nothing after the name gives an empty ordering list, not null. Otherwise
						// the bracketed value after the comma is uppercased and split on commas
						// into names, kept in the order they were written.
						if (orderingSpec.length() == 0) ordering = new LinkedList();
						else if (orderingSpec.startsWith(",")) {
							try {ordering = MyString.getNamesInEntryOrder(BracketParser.getNameAndMandatoryValueFromEscaped(orderingSpec,0).getNameValuePair().getValue().toUpperCase(),',');}
							catch (NoValueCorrespondingToNameException e) {
								throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.SyntaxError"),new String[] {orderingSpec}),e); //$NON-NLS-1$
							}
							catch (NoClosingBracketException e) {
								throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.SyntaxError"),new String[] {orderingSpec}),e); //$NON-NLS-1$
							}
							catch (InvalidEscapedCharacterException e) {
								throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.SyntaxError"),new String[] {orderingSpec}),e); //$NON-NLS-1$
							}
							catch (MissingEscapedCharacterException e) {
								throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.SyntaxError"),new String[] {orderingSpec}),e); //$NON-NLS-1$
							}
						}
						else throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.MissingCommaBeforeOrderingSpec"),new String[] {orderingSpec})); //$NON-NLS-1$
					}
					else {
						// The plain case splits at the first comma. The ordering spec must then
						// begin with a name(value) pair, whose value is uppercased and split into
						// ordering names.
						relName = parametersText.substring(0,comma);
						orderingSpec = parametersText.substring(comma+1);
						try {ordering = MyString.getNamesInEntryOrder(BracketParser.getNameAndMandatoryValueFromEscaped(orderingSpec,0).getNameValuePair().getValue().toUpperCase(),',');}
						catch (NoValueCorrespondingToNameException e) {
							throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.SyntaxError"),new String[] {orderingSpec}),e); //$NON-NLS-1$
						}
						catch (NoClosingBracketException e) {
							throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.SyntaxError"),new String[] {orderingSpec}),e); //$NON-NLS-1$
						}
						catch (InvalidEscapedCharacterException e) {
							throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.SyntaxError"),new String[] {orderingSpec}),e); //$NON-NLS-1$
						}
						catch (MissingEscapedCharacterException e) {
							throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.SyntaxError"),new String[] {orderingSpec}),e); //$NON-NLS-1$
						}
					}
				}
				return new ServerInquireCommand(relName,ordering);
			}
		// The message lists every accepted keyword together with the rejected one.
		default:
			throw new NotFoundException(MyMessageFormat.format(Messages.getString("ServerCommand.invalidCommand"),new String[] {commandKeywords.toString(),commandName})); //$NON-NLS-1$
	}
	}

	/**
	 * Every exception, including the checked IllegalServerCommandException and NotFoundException,
	 * reaches the caller unchanged even though this method declares none.
	 */
	public static ServerCommand getCommandObjectFrom(String commandText) {
		try {
		commandText = commandText.trim();
		// The length test guards substring(0,3) against text shorter than three characters. Any
		// text starting with "CMD" in any case is treated as a bracketed list of commands.
		if (commandText.length() > 2 && commandText.substring(0,3).equalsIgnoreCase("CMD")) { //$NON-NLS-1$
			List cmdList;
			try {cmdList = BracketParser.createListFromEscaped(commandText);}
			catch (NoClosingBracketException e) {
				throw new IllegalServerCommandException(commandText,e);
			}
			catch (InvalidEscapedCharacterException e) {
				throw new IllegalServerCommandException(commandText,e);
			}
			catch (MissingEscapedCharacterException e) {
				throw new IllegalServerCommandException(commandText,e);
			}
			catch (NoValueCorrespondingToNameException e) {
				throw new IllegalServerCommandException(commandText,e);
			}
			int pos=0;
			ServerSingleAssignmentCommand[] cmds = new ServerSingleAssignmentCommand[cmdList.size()];
			// Each list element goes through the full single-command parser, so every element must
			// be an assignment keyword with valid parameters.
			for (Iterator iter=cmdList.iterator(); iter.hasNext();) cmds[pos++] = parseSingleCommand((String) iter.next());
			// A list with one element returns that command itself rather than a one-element
			// multiple assignment.
			if (cmds.length == 1) return cmds[0];
			else return new ServerMultipleAssignmentCommand(cmds);
		}
		else { // single command
			// The first whitespace splits the keyword from its parameters. Without whitespace, as
			// in "INQUIRE", the parameter text is empty.
			int pos = MyString.whiteSpacePos(commandText);
			String cmd;
			String parms;
			if (pos < 0) {
				cmd=commandText.trim();
				parms="";
			}
			else {
				cmd = commandText.substring(0,pos).trim();
				parms = commandText.substring(pos+1).trim();
			}
			return getCommandObjectFor(cmd,parms);
		}
		}
		catch (Throwable thrown) {
			// checked exceptions are passed on to the caller without being declared
			throw sneakyThrow(thrown);
		}
	}

	public abstract String getFullCommandText();

	public abstract String getCommandParametersText();

	/**
	 * This code picks the message type this command is sent as; assignment commands fix it in
	 * ServerAssignmentCommand.
	 */
	abstract int getTypeCode();

	/**
	 * This is final, so a command always prints as its full command text.
	 */
	@Override
	public final String toString() {
		return getFullCommandText();
	}

	/**
	 * T is inferred as RuntimeException at the call site, so the compiler requires no throws
	 * clause. The unchecked cast is erased, which means the original Throwable is rethrown as it
	 * is. The RuntimeException return type only lets callers write "throw sneakyThrow(...)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
