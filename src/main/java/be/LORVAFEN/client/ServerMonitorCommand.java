/*
 * Turns a monitor command line, a command name followed by parameter text, into a concrete command
 * object, and declares what every such command object must supply. getCommandObjectFrom splits the
 * line into name and parameter text and passes both to getCommandObjectFor. getCommandObjectFor
 * upper-cases the name, looks it up in commandNames and switches on the index it finds. Commands
 * that take parameters have their text parsed by BracketParser into a map from parameter names to
 * string values, and each required value is read from that map before the matching subclass is
 * built. Each parse failure, and each missing or invalid value, becomes an
 * IllegalServerCommandException carrying the command name and a hint or the offending parameter,
 * while an unknown name raises NotFoundException.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.DumpFileOption;
import be.LORVAFEN.messages.MessageParams;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.ISOTimeStampFormat;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyString;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.NotFoundException;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Subclasses describe themselves through getFullCommandText, getCommandParametersText,
 * getCorrespondingMessageTypeID and getMessageParms; the static methods here are the only shown
 * way the concrete commands are created from text.
 */
public abstract class ServerMonitorCommand {
    /**
     * Splits a whole command line at its first whitespace and delegates to getCommandObjectFor;
     * for example "STATISTICS  x" gives a whitespace position of 10, the name "STATISTICS" and,
     * after skipping the separator and trimming, the parameter text "x".
     */
    public static ServerMonitorCommand getCommandObjectFrom(String wholeCommandLine) throws IllegalServerCommandException,
            NotFoundException
    {
        int firstWsPos = MyString.whiteSpacePos(wholeCommandLine);
        String cmdName;
        String parmLine;
        // A negative position means no whitespace was found, so the whole line is taken as the
        // command name and the parameter text is empty, which is what the no-parameter commands
        // such as MEMORY expect.
        if (firstWsPos < 0) {
            cmdName = wholeCommandLine;
            parmLine = "";
        } else {
            cmdName = wholeCommandLine.substring(0, firstWsPos).trim();
            // The +1 skips the whitespace character itself, and trim drops any further spaces so
            // the parameter text starts at its first real character.
            parmLine = wholeCommandLine.substring(firstWsPos+1).trim();
        }
        return getCommandObjectFor(cmdName, parmLine);
    }
    /**
     * Maps a command name, in any letter case, to a new command object built from the parameter
     * text. Syntax problems raise IllegalServerCommandException with a message naming the command,
     * and a name not in commandNames raises NotFoundException.
     */
    public static ServerMonitorCommand getCommandObjectFor(String cmdName, String paramString)
            throws IllegalServerCommandException, NotFoundException
    {
        // The case labels are positions in commandNames, so the two must stay in the same order:
        // inserting a name in the middle of the list would send later commands to the wrong
        // branch. indexOf yields -1 for an unknown name, which reaches the default branch.
        switch (commandNames.indexOf(cmdName.toUpperCase())) {
        case  0: {// DBVERIFY
            Map paramMap;
            try {
                // The boolean passed to createMapFromEscapedString is true for DUMPDB,
                // GETTYPEIMPLEMENTATION and STATISTICS and false for the other commands. The five
                // parse exceptions caught below all produce the same InvalidSyntax message with
                // the DBVERIFY syntax hint, so the user never sees which parse rule failed.
                paramMap = BracketParser.createMapFromEscapedString(paramString, false);
            } catch (NoClosingBracketException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"DBVERIFY", Messages.getString("ServerMonitorCommand.DBVerifyCorrectSyntax")}));      //$NON-NLS-1$
            } catch (InvalidEscapedCharacterException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"DBVERIFY", Messages.getString("ServerMonitorCommand.DBVerifyCorrectSyntax")}));      //$NON-NLS-1$
            } catch (MissingEscapedCharacterException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"DBVERIFY", Messages.getString("ServerMonitorCommand.DBVerifyCorrectSyntax")}));      //$NON-NLS-1$
            } catch (NoValueCorrespondingToNameException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"DBVERIFY", Messages.getString("ServerMonitorCommand.DBVerifyCorrectSyntax")}));      //$NON-NLS-1$
            } catch (DuplicateNameException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"DBVERIFY", Messages.getString("ServerMonitorCommand.DBVerifyCorrectSyntax")}));      //$NON-NLS-1$
            }
            // RELVARNAME is the only value read for DBVERIFY. Any other entries in the map are
            // ignored, and a null result from NameIdentifier.get is rejected with the same syntax
            // hint as a parse error.
            NameIdentifier relvarName = NameIdentifier.get((String) paramMap.get("RELVARNAME")); //$NON-NLS-1$
            if (relvarName == null)
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"DBVERIFY", Messages.getString("ServerMonitorCommand.DBVerifyCorrectSyntax")}));      //$NON-NLS-1$
            return new ServerDBVerifyCommand(relvarName);
        }
        case  1: {// DUMPDB
            Map paramMap;
            try {
                // DUMPDB needs FILENAME. The dump option is optional: when absent it defaults to
                // ServerDumpDBCommand.BRIEF_KEYWORD before being resolved.
                paramMap = BracketParser.createMapFromEscapedString(paramString, true);
            } catch (NoClosingBracketException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"DUMPDB", Messages.getString("ServerMonitorCommand.DumpdbCorectSyntax")}));      //$NON-NLS-1$
            } catch (InvalidEscapedCharacterException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"DUMPDB", Messages.getString("ServerMonitorCommand.DumpdbCorectSyntax")}));      //$NON-NLS-1$
            } catch (MissingEscapedCharacterException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"DUMPDB", Messages.getString("ServerMonitorCommand.DumpdbCorectSyntax")}));      //$NON-NLS-1$
            } catch (NoValueCorrespondingToNameException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"DUMPDB", Messages.getString("ServerMonitorCommand.DumpdbCorectSyntax")}));      //$NON-NLS-1$
            } catch (DuplicateNameException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"DUMPDB", Messages.getString("ServerMonitorCommand.DumpdbCorectSyntax")}));      //$NON-NLS-1$
            }
            String filename = (String) paramMap.get("FILENAME"); //$NON-NLS-1$
            if (filename == null)
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"DUMPDB", Messages.getString("ServerMonitorCommand.DumpdbCorectSyntax")}));      //$NON-NLS-1$

            DumpFileOption option;
            // The option key comes from ServerDumpDBCommand.OPTION_KEYWORD, so the parser and the
            // command class share one spelling of the keyword.
            String optionString = (String) paramMap.get(ServerDumpDBCommand.OPTION_KEYWORD);
            if (optionString == null)
                optionString = ServerDumpDBCommand.BRIEF_KEYWORD;
            try {
                // An option name that DumpFileOption does not recognise raises NotFoundException,
                // which is rewrapped so that the caller sees an IllegalServerCommandException
                // rather than the NotFoundException used for unknown command names.
                option = DumpFileOption.getByName(optionString);
            } catch (NotFoundException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"DUMPDB", Messages.getString("ServerMonitorCommand.DumpdbCorectSyntax")}));      //$NON-NLS-1$
            }
            return new ServerDumpDBCommand(filename, option);
        }
        case  2: {// FILEPOOL, no parameters
            // Any parameter text after FILEPOOL is accepted and ignored; the same holds for the
            // other no-parameter branches below.
            return new ServerFilePoolCommand();
        }
        case  3: {// GETTYPEIMPLEMENTATION
            Map paramMap;
            try {
                paramMap = BracketParser.createMapFromEscapedString(paramString, true);
            } catch (NoClosingBracketException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"GETTYPEIMPLEMENTATION", Messages.getString("ServerMonitorCommand.TypeImpCorectSyntax")}));      //$NON-NLS-1$
            } catch (InvalidEscapedCharacterException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"GETTYPEIMPLEMENTATION", Messages.getString("ServerMonitorCommand.TypeImpCorectSyntax")}));      //$NON-NLS-1$
            } catch (MissingEscapedCharacterException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"GETTYPEIMPLEMENTATION", Messages.getString("ServerMonitorCommand.TypeImpCorectSyntax")}));      //$NON-NLS-1$
            } catch (NoValueCorrespondingToNameException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"GETTYPEIMPLEMENTATION", Messages.getString("ServerMonitorCommand.TypeImpCorectSyntax")}));      //$NON-NLS-1$
            } catch (DuplicateNameException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"GETTYPEIMPLEMENTATION", Messages.getString("ServerMonitorCommand.TypeImpCorectSyntax")}));      //$NON-NLS-1$
            }
            NameIdentifier typeName= NameIdentifier.get((String) paramMap.get("TYPENAME")); //$NON-NLS-1$
            // Unlike the other branches, a missing TYPENAME is reported with the
            // ServerCommand.typeNameMissing message and the raw parameter text rather than with a
            // syntax hint.
            if (typeName == null)
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerCommand.typeNameMissing"), //$NON-NLS-1$
	        new String[] {paramString}));
            return new ServerTypeImplementationCommand(typeName);
        }
        case  4: {// HOTRESTART, no parameters
            return new ServerHotRestartCommand();
        }
        case  5: {// KILLCONNECTION
            Map paramMap;
            try {
                paramMap = BracketParser.createMapFromEscapedString(paramString, false);
            } catch (NoClosingBracketException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"KILLCONNECTION", Messages.getString("ServerMonitorCommand.KillConnCorectSyntax")}));      //$NON-NLS-1$
            } catch (InvalidEscapedCharacterException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"KILLCONNECTION", Messages.getString("ServerMonitorCommand.KillConnCorectSyntax")}));      //$NON-NLS-1$
            } catch (MissingEscapedCharacterException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"KILLCONNECTION", Messages.getString("ServerMonitorCommand.KillConnCorectSyntax")}));      //$NON-NLS-1$
            } catch (NoValueCorrespondingToNameException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"KILLCONNECTION", Messages.getString("ServerMonitorCommand.KillConnCorectSyntax")}));      //$NON-NLS-1$
            } catch (DuplicateNameException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"KILLCONNECTION", Messages.getString("ServerMonitorCommand.KillConnCorectSyntax")}));      //$NON-NLS-1$
            }
            // The connection ID is taken as an unparsed string under the key
            // ServerKillConnectionCommand.CONNECTIONID; any checking of its form is left to
            // ServerKillConnectionCommand.
            String connectionID = (String) paramMap.get(ServerKillConnectionCommand.CONNECTIONID);
            if (connectionID == null)
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"KILLCONNECTION", Messages.getString("ServerMonitorCommand.KillConnCorectSyntax")}));      //$NON-NLS-1$
            return new ServerKillConnectionCommand(connectionID);
        }
        case  6: {// LUWS, no parameters
            return new ServerLuwsCommand();
        }
        case  7: {// MEMORY, no parameters
            return new ServerMemoryCommand();
        }
        case  8: {// RELVARPOOL, no parameters
            return new ServerRelvarPoolCommand();
        }
        case  9: {// SHUTDOWN, no parameters
            return new ServerShutDownCommand();
        }
        case 10: {// SPACECALC
            Map paramMap;
            try {
                paramMap = BracketParser.createMapFromEscapedString(paramString, false);
            } catch (NoClosingBracketException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"SPACECALC", Messages.getString("ServerMonitorCommand.SpaceCalcCorectSyntax")}));      //$NON-NLS-1$
            } catch (InvalidEscapedCharacterException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"SPACECALC", Messages.getString("ServerMonitorCommand.SpaceCalcCorectSyntax")}));      //$NON-NLS-1$
            } catch (MissingEscapedCharacterException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"SPACECALC", Messages.getString("ServerMonitorCommand.SpaceCalcCorectSyntax")}));      //$NON-NLS-1$
            } catch (NoValueCorrespondingToNameException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"SPACECALC", Messages.getString("ServerMonitorCommand.SpaceCalcCorectSyntax")}));      //$NON-NLS-1$
            } catch (DuplicateNameException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"SPACECALC", Messages.getString("ServerMonitorCommand.SpaceCalcCorectSyntax")}));      //$NON-NLS-1$
            }
            String entryType = (String) paramMap.get("ENTRYTYPE"); //$NON-NLS-1$
            // ENTRYTYPE is required and is checked in upper case against
            // ServerSpaceCalcCommand.ENTRYTYPEOPYIONS, but the value as typed, in its original
            // case, is what is passed on to the command.
            if (entryType == null)
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.ParameterMissing"), //$NON-NLS-1$
                    new String[]{"SPACECALC", "ENTRYTYPE"}));      //$NON-NLS-1$
            if (!ServerSpaceCalcCommand.ENTRYTYPEOPYIONS.contains(entryType.toUpperCase()))
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.ParameterInvalid"), //$NON-NLS-1$
                    new String[]{entryType, "ENTRYTYPE"}));      //$NON-NLS-1$
            String strValue;
            strValue = (String) paramMap.get("ENTRYCOUNT"); //$NON-NLS-1$
            // The numeric parameters are read in the order ENTRYCOUNT, PAGESIZE, ENTRYSIZE,
            // GAPCOUNT, so only the first missing one is reported. These ParameterMissing
            // exceptions are not NumberFormatException, so they pass through the catch below
            // unchanged.
            if (strValue == null)
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.ParameterMissing"), //$NON-NLS-1$
                    new String[]{"SPACECALC", "ENTRYCOUNT"}));      //$NON-NLS-1$
            // A value that is not numeric, or that is out of range for long (or for int below),
            // is reported as an IllegalServerCommandException showing the correct syntax.
            try {
            // ENTRYCOUNT is parsed as a long and the sizes as int, so "5000000000" is accepted as
            // an entry count but as a PAGESIZE it overflows int and falls into the syntax-error
            // catch.
            long entryCount = Long.parseLong(strValue);
            strValue = (String) paramMap.get("PAGESIZE"); //$NON-NLS-1$
            if (strValue == null)
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.ParameterMissing"), //$NON-NLS-1$
                    new String[]{"SPACECALC", "PAGESIZE"}));      //$NON-NLS-1$
            int pageSize = Integer.parseInt(strValue);
            strValue = (String) paramMap.get("ENTRYSIZE"); //$NON-NLS-1$
            if (strValue == null)
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.ParameterMissing"), //$NON-NLS-1$
                    new String[]{"SPACECALC", "ENTRYSIZE"}));      //$NON-NLS-1$
            int entrySize = Integer.parseInt(strValue);
            // -1 stays as the gap count for every entry type except HASHEDREC. For any other type,
            // a GAPCOUNT value in the parameters is never read.
            int gapCount = -1;
            if (entryType.equalsIgnoreCase("HASHEDREC")) { //$NON-NLS-1$
                strValue = (String) paramMap.get("GAPCOUNT"); //$NON-NLS-1$
                if (strValue == null)
                    throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.ParameterMissing"), //$NON-NLS-1$
                        new String[]{"SPACECALC", "GAPCOUNT"}));      //$NON-NLS-1$
                gapCount = Integer.parseInt(strValue);
            }
            // The constructor takes entrySize before entryCount, which is not the order in which
            // the values were read, so argument order matters when editing this call.
            return new ServerSpaceCalcCommand(entryType, entrySize, entryCount, pageSize, gapCount);
            } catch (NumberFormatException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"SPACECALC", Messages.getString("ServerMonitorCommand.SpaceCalcCorectSyntax")}));      //$NON-NLS-1$
            }
        }
        case 11: {// STATISTICS
            Map paramMap;
            try {
                paramMap = BracketParser.createMapFromEscapedString(paramString, true);
            } catch (NoClosingBracketException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"STATISTICS", Messages.getString("ServerMonitorCommand.StatisticsCorectSyntax")}));      //$NON-NLS-1$
            } catch (InvalidEscapedCharacterException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"STATISTICS", Messages.getString("ServerMonitorCommand.StatisticsCorectSyntax")}));      //$NON-NLS-1$
            } catch (MissingEscapedCharacterException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"STATISTICS", Messages.getString("ServerMonitorCommand.StatisticsCorectSyntax")}));      //$NON-NLS-1$
            } catch (NoValueCorrespondingToNameException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"STATISTICS", Messages.getString("ServerMonitorCommand.StatisticsCorectSyntax")}));      //$NON-NLS-1$
            } catch (DuplicateNameException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"STATISTICS", Messages.getString("ServerMonitorCommand.StatisticsCorectSyntax")}));      //$NON-NLS-1$
            }
            NameIdentifier relvarName = NameIdentifier.get((String) paramMap.get("RELVARNAME")); //$NON-NLS-1$
            // A missing RELVARNAME here produces the ParameterMissing message naming STATISTICS
            // and RELVARNAME, not the general syntax hint used by DBVERIFY.
            if (relvarName == null) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.ParameterMissing"), //$NON-NLS-1$
                    new String[]{"STATISTICS", "RELVARNAME"}));
            }
            return new ServerStatisticsCommand(relvarName);
        }
        // BACKUP is the only branch written without braces. It returns straight away, so there is
        // no fall-through into the next case.
        case 12:// BACKUP, no parameters
            return new ServerBackupCommand();
        case 13: {// PRINTJOURNALS
            Map paramMap;
            try {
                paramMap = BracketParser.createMapFromEscapedString(paramString, false);
            } catch (NoClosingBracketException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"PRINTJOURNALS", Messages.getString("ServerMonitorCommand.PrintJournalsCorectSyntax")}));      //$NON-NLS-1$
            } catch (InvalidEscapedCharacterException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"PRINTJOURNALS", Messages.getString("ServerMonitorCommand.PrintJournalsCorectSyntax")}));      //$NON-NLS-1$
            } catch (MissingEscapedCharacterException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"PRINTJOURNALS", Messages.getString("ServerMonitorCommand.PrintJournalsCorectSyntax")}));      //$NON-NLS-1$
            } catch (NoValueCorrespondingToNameException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"PRINTJOURNALS", Messages.getString("ServerMonitorCommand.PrintJournalsCorectSyntax")}));      //$NON-NLS-1$
            } catch (DuplicateNameException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"PRINTJOURNALS", Messages.getString("ServerMonitorCommand.PrintJournalsCorectSyntax")}));      //$NON-NLS-1$
            }
            // PRINTJOURNALS keeps the relvar name as a plain string, whereas DBVERIFY and
            // STATISTICS convert it with NameIdentifier.get.
            String relvarName = (String) paramMap.get("RELVARNAME"); //$NON-NLS-1$
            if (relvarName == null)
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.ParameterMissing"), //$NON-NLS-1$
                    new String[]{"PRINTJOURNALS", "RELVARNAME"}));      //$NON-NLS-1$
            try {
                // Both timestamp parses run under one lock on ISOTimeStampFormat.class, so the
                // shared instance from getISOTimeStampFormatInstance is not used concurrently by
                // other code that takes the same lock. The return inside the block releases the
                // lock as it leaves.
                synchronized (ISOTimeStampFormat.class) {
                    return new ServerPrintJournalsCommand(relvarName, ISOTimeStampFormat.getISOTimeStampFormatInstance().parse((String) paramMap.get("FROM")), //$NON-NLS-1$
                        ISOTimeStampFormat.getISOTimeStampFormatInstance().parse((String) paramMap.get("TO"))); //$NON-NLS-1$
                }
            } catch (ParseException | NullPointerException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"PRINTJOURNALS", Messages.getString("ServerMonitorCommand.PrintJournalsCorectSyntax")}));      //$NON-NLS-1$
            }
        }
        case 14: {// GETOPERATORIMPLEMENTATION
            Map paramMap;
            try {
                // Same parse as the other branches, with the five parse exceptions folded into one
                // multi-catch that gives the same result as the separate catch blocks used above.
                paramMap = BracketParser.createMapFromEscapedString(paramString, false);
            } catch (NoClosingBracketException | InvalidEscapedCharacterException | MissingEscapedCharacterException
                    | NoValueCorrespondingToNameException | DuplicateNameException e) {
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.InvalidSyntax"), //$NON-NLS-1$
                    new String[]{"GETOPERATORIMPLEMENTATION", Messages.getString("ServerMonitorCommand.OperatorImpCorectSyntax")}));      //$NON-NLS-1$
            }
            String operatorName = (String) paramMap.get("OPERATORINVOCATIONNAME"); //$NON-NLS-1$
            if (operatorName == null)
                throw new IllegalServerCommandException(MyMessageFormat.format(Messages.getString("ServerMonitorCommand.ParameterMissing"), //$NON-NLS-1$
                    new String[]{"GETOPERATORIMPLEMENTATION", "OPERATORINVOCATIONNAME"}));      //$NON-NLS-1$
            String argumentTypeNames = (String) paramMap.get(ServerOperatorImplementationCommand.ARGUMENTTYPENAMES);
            // ARGUMENTTYPENAMES is optional: a missing value is replaced by an empty string before
            // MyString.getNamesInEntryOrder splits it on commas. This matches the comma-joined
            // form that ServerOperatorImplementationCommand writes back out.
            return new ServerOperatorImplementationCommand(operatorName,
                    MyString.getNamesInEntryOrder(argumentTypeNames == null ? "" : argumentTypeNames, ',')); //$NON-NLS-1$
        }
        default:
            // The message includes the whole list of valid names, via commandNames.toString, and
            // the name exactly as the caller typed it.
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("ServerCommand.invalidCommand"), //$NON-NLS-1$
                new String[]{commandNames.toString(), cmdName}));        
        }
    }
	
    /**
     * The position of each name is its case label in getCommandObjectFor. Names are stored in
     * upper case because the lookup upper-cases its input; a lower-case entry here could never
     * match. Arrays.asList gives a fixed-size list, so names cannot be added at run time.
     */
    private static final List commandNames = Arrays.asList(new String[]{
            "DBVERIFY",
            "DUMPDB",
            "FILEPOOL",
            "GETTYPEIMPLEMENTATION",
            "HOTRESTART",
            "KILLCONNECTION",
            "LUWS",
            "MEMORY",
            "RELVARPOOL",
            "SHUTDOWN",
            "SPACECALC",
            "STATISTICS",
            "BACKUP",
            "PRINTJOURNALS",
            "GETOPERATORIMPLEMENTATION"
    });

    /**
     * Returns the entire server command text.
     */
    public abstract String getFullCommandText();

    /**
     * Returns the parameter part of the server command text.
     */
    public abstract String getCommandParametersText();

    /**
     * Returns the ID of the message type that corresponds to this command.
     */
    public abstract int getCorrespondingMessageTypeID();
    /**
     * Declared final so that the string form of every command is always its full command text and
     * no subclass can make the two differ.
     */
    @Override
    public final String toString() {
        return getFullCommandText();
    }
    
    /**
     * Builds the message parameter object for this command; for example,
     * ServerOperatorImplementationCommand returns a GetOperatorImplementationParams built from its
     * stored name and argument type names.
     */
    public abstract MessageParams getMessageParms();
}
