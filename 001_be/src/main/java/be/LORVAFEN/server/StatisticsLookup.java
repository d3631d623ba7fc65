/*
 * Answers a lookup whose key names a relvar by returning that relvar's statistics relation. The
 * key is an escaped bracket string, parsed into a name-to-value map from which only RELVARNAME is
 * used. The relvar is resolved in a local transaction that is committed on every exit, whether the
 * lookup returns or throws.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;

import java.util.Map;

/**
 * Special internal view for Statistics.
 *
 */
final class StatisticsLookup extends AbstractValueLookup {
    
    private static StatisticsLookup instance = new StatisticsLookup();
    
    static StatisticsLookup getInstance() {
        return instance;
    }

    private StatisticsLookup() {
        super();
    }

    @Override
    Relation lookupValue(String key, Schema schema) {
        LocalTransaction ss = new LocalTransaction(getClass().getName(),false);
        try {
            Map keyMap;
            try {
                // All five parse exceptions map to the same DbmsRuntimeException code, so a caller
                // cannot tell which syntax problem occurred.
                keyMap = BracketParser.
                            createMapFromEscapedString(
                                    key,
                                    true);
            } catch (NoClosingBracketException e) {
                throw new DbmsRuntimeException(467L, new String[0]);
            } catch (InvalidEscapedCharacterException e) {
                throw new DbmsRuntimeException(467L, new String[0]);
            } catch (MissingEscapedCharacterException e) {
                throw new DbmsRuntimeException(467L, new String[0]);
            } catch (NoOpeningBracketException e) {
                throw new DbmsRuntimeException(467L, new String[0]);
            } catch (DuplicateNameException e) {
                throw new DbmsRuntimeException(467L, new String[0]);
            }
            String relvarName = (String) keyMap.get("RELVARNAME");
            // A key that parses but has no RELVARNAME entry is rejected with the same code as a
            // malformed key.
            if ( relvarName == null ) {
                throw new DbmsRuntimeException(467L, new String[0]);                
            } else {
                Relvar baseRelvar = ServerEngine.getRelvar(
                        ServerEngine.relvarNameAttribute.getValue(
                                relvarName
                                ),
                        ss);
                // Statistics are read only from relvars that are IndexSpace instances; any other
                // relvar raises code 513 with "STATISTICS" as its argument.
                if ( ! (baseRelvar instanceof IndexSpace)) {
                    throw new DbmsRuntimeException(
                            513L, new String[] {"STATISTICS"});
                } else {
                    IndexSpace rs = (IndexSpace) baseRelvar;
                    return rs.getStatistics(ss);
                }
            }
        } finally {
            ss.commit();
        }
    }

}
