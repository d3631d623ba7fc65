/*
 * Estimates the size of a storage space from a lookup text holding a bracketed, escaped parameter
 * list. It reads the entry type, entry count, entry size and page size, plus a gap count for MHSH
 * and DATA, and asks the matching SpaceType for a page count. The answer is a one-tuple relation
 * of PAGECOUNT and PAGESIZE. A missing parameter raises error 339 naming it, an unknown type
 * raises 340 and malformed bracket text raises 338.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

final class StorageSpaceVariable extends AbstractValueLookup
{
    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    private static StorageSpaceVariable instance = new StorageSpaceVariable();

    static StorageSpaceVariable getInstance()
    {
        return instance;
    }

    private StorageSpaceVariable()
    {
    }

    @Override
    final Relation lookupValue(String text, Session session)
    {
        try
        {
            // The map holds raw strings by parameter name, and each required one is checked for
            // null right before it is parsed. Absent parameters are therefore reported in the
            // order ENTRYTYPE, ENTRYCOUNT, PAGESIZE, ENTRYSIZE, and an entry count is parsed
            // before the page size is even checked.
            Map params = BracketParser.createMapFromEscapedString(text, false);
            String entryType = (String)params.get("ENTRYTYPE");
            String entrySizeArg = (String)params.get("ENTRYSIZE");
            String entryCountArg = (String)params.get("ENTRYCOUNT");
            String pageSizeArg = (String)params.get("PAGESIZE");
            if (entryType == null)
                throw new DbmsRuntimeException(339L, new String[] {
                    "ENTRYTYPE"
                });
            if (entryCountArg == null)
                throw new DbmsRuntimeException(339L, new String[] {
                    "ENTRYCOUNT"
                });
            long entryCount = Long.parseLong(entryCountArg);
            if (pageSizeArg == null)
                throw new DbmsRuntimeException(339L, new String[] {
                    "PAGESIZE"
                });
            int pageSize = Integer.parseInt(pageSizeArg);
            if (entrySizeArg == null)
                throw new DbmsRuntimeException(339L, new String[] {
                    "ENTRYSIZE"
                });
            int entrySize = Integer.parseInt(entrySizeArg);
            int pageCount;
            // Type names match case-insensitively; HASH and TREE always pass 0 as the gap
            // argument, while MHSH and DATA require GAPCOUNT and pass its parsed value.
            if (entryType.equalsIgnoreCase("HASH"))
            {
                pageCount =
                    SpaceType.HASH_TYPE.computeHash(entryCount, entrySize, pageSize, 0);
            } else if (entryType.equalsIgnoreCase("TREE"))
            {
                pageCount =
                    SpaceType.TREE_TYPE.computeHash(entryCount, entrySize, pageSize, 0);
            } else if (entryType.equalsIgnoreCase("MHSH"))
            {
                String mhshGapCount = (String)params.get("GAPCOUNT");
                if (mhshGapCount == null)
                    throw new DbmsRuntimeException(339L, new String[] {
                        "GAPCOUNT"
                    });
                int threshold = Integer.parseInt(mhshGapCount);
                pageCount =
                    SpaceType.MHASH_TYPE.computeHash(entryCount, entrySize, pageSize, threshold);
            } else if (entryType.equalsIgnoreCase("DATA"))
            {
                String dataGapCount = (String)params.get("GAPCOUNT");
                if (dataGapCount == null)
                    throw new DbmsRuntimeException(339L, new String[] {
                        "GAPCOUNT"
                    });
                int dataThreshold = Integer.parseInt(dataGapCount);
                pageCount =
                    SpaceType.DATA_TYPE.computeHash(entryCount, entrySize, pageSize, dataThreshold);
            } else
            {
                // Any other type name, including an empty one, is rejected with error 340 carrying
                // the name as given.
                throw new DbmsRuntimeException(340L, new String[] {
                    entryType
                });
            }
            IntersectableHashMap attrValues = new IntersectableHashMap();
            // Both numbers go back to decimal text and are parsed by each attribute's own parser,
            // so the tuple holds engine-typed values rather than Java ints.
            attrValues.put("PAGECOUNT", ServerEngine.getAttribute("PAGECOUNT", null).parseValueOrFail(Integer.toString(pageCount)));
            attrValues.put("PAGESIZE", ServerEngine.getAttribute("PAGESIZE", null).parseValueOrFail(Integer.toString(pageSize)));
            Heading2 heading = new Heading2(new HashSet(Arrays.asList(new Attribute[] {
                ServerEngine.getAttribute("PAGECOUNT", null),
                ServerEngine.getAttribute("PAGESIZE", null)
            })));
            Relation result = new Relation(heading);
            // The tuple is built on the very heading of the relation, so the heading check can be
            // skipped.
            result.addTupleWithoutHeadingCheck(new Tuple2(attrValues, heading));
            return result;
        }
        catch (NoClosingBracketException ex)
        {
            throw new DbmsRuntimeException(338L, new String[] {
                text, ex.getMessage()
            });
        }
        catch (InvalidEscapedCharacterException ex)
        {
            throw new DbmsRuntimeException(338L, new String[] {
                text, ex.getMessage()
            });
        }
        catch (MissingEscapedCharacterException ex)
        {
            throw new DbmsRuntimeException(338L, new String[] {
                text, ex.getMessage()
            });
        }
        catch (NoOpeningBracketException ex)
        {
            throw new DbmsRuntimeException(338L, new String[] {
                text, ex.getMessage()
            });
        }
        catch (DuplicateNameException ex)
        {
            throw new DbmsRuntimeException(338L, new String[] {
                text, ex.getMessage()
            });
        }
    }
}
