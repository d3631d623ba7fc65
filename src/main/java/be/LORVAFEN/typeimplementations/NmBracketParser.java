package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The {@link BracketParser} for names: parses name(value) lists like
 * BracketParser does, but keys the result by {@link NameIdentifier} instead of
 * by String.
 */
public final class NmBracketParser {

    /**
     * This class only holds static helpers and is never instantiated.
     */
    private NmBracketParser() {
    }

    /**
     * Rekeys a parsed map by NameIdentifier. Names are case-insensitive, so
     * "a(1)A(2)" names one identifier twice and throws DuplicateNameException,
     * like BracketParser does for a name given twice.
     */
    private static HashMap toIdentifiersMap(Map nameValueMap) throws DuplicateNameException {
        // This is a plain HashMap, so the order of the pairs in the text is not kept.
        HashMap result = new HashMap();
        for (Iterator iterator = nameValueMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            NameIdentifier nameIdentifier = NameIdentifier.get((String) entry.getKey());
            // The check must come before put, which would otherwise replace the first value
            // without an error.
            if (result.containsKey(nameIdentifier))
                throw new DuplicateNameException(nameIdentifier.getString());
            result.put(nameIdentifier, entry.getValue());
        }
        return result;
    }

    /**
     * Maps the name identifier of each name of consecutive name(value) pairs
     * of an escaped text to its value.
     *
     * @see BracketParser#createMapFromEscapedString(String, boolean)
     */
    public static HashMap createIdentifiersMapFromEscapedString(String text, boolean mandatoryValues)
            throws NoClosingBracketException, InvalidEscapedCharacterException, MissingEscapedCharacterException,
            NoValueCorrespondingToNameException, DuplicateNameException {
        // The text is parsed with String keys first, then rekeyed. Parse errors therefore come
        // from BracketParser, and case-only duplicates come from the rekeying.
        return toIdentifiersMap(BracketParser.createMapFromEscapedString(text, mandatoryValues));
    }

    /**
     * Same as {@link #createIdentifiersMapFromEscapedString(String, boolean)}
     * with mandatory values.
     *
     * @see BracketParser#createHashMapWithMandatoryValuesFromEscaped(String)
     */
    public static HashMap createIdentifiersHashMapWithMandatoryValuesFromEscaped(String text)
            throws NoClosingBracketException, InvalidEscapedCharacterException, MissingEscapedCharacterException,
            NoValueCorrespondingToNameException, DuplicateNameException {
        // Rekeyed the same way as createIdentifiersMapFromEscapedString, so the case-insensitive
        // duplicate check applies here too.
        return toIdentifiersMap(BracketParser.createHashMapWithMandatoryValuesFromEscaped(text));
    }
}
