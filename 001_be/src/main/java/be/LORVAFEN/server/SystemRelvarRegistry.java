/*
 * Builds, at construction, a map from system relvar names to their cached descriptions by parsing
 * each entry of SystemDefinedRelvarsProperties by hand. Each value is read left to right as an id,
 * a predicate template, an attribute list, an argument list, a primary record id, primary
 * attributes, a resource file id, a slot index, an exists list and an index list, and each section
 * is consumed by slicing the remaining string. Inconsistent entries stop construction with an
 * ExecutionException, and malformed ones with a runtime exception from the string or number
 * parsing. Argument ids must be unique across all entries, since one id set serves the whole loop.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.RelationValueSelectorFactory;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class SystemRelvarRegistry extends HashMap {
    private static final long serialVersionUID = -2734817400361006167L;

    // Each property value describes one system-defined relvar: its id, predicate, attributes, arguments and storage layout.
    SystemRelvarRegistry() {
        SystemDefinedRelvarsProperties properties = new SystemDefinedRelvarsProperties();
        HashSet<Integer> ids = new HashSet();
        // These attribute types are looked up once and reused for every entry; filename is the
        // single catalog file value shared by all record types and indexes.
        Attribute indexNameType = ServerEngine.getAttribute("INDEXNAME", (Transaction) null);
        Attribute recordTypeType = ServerEngine.getAttribute("RECORDTYPENAME", (Transaction) null);
        TypedValue filename = ServerEngine.getAttribute("FILENAME", (Transaction) null).parseValueOrFail("DATABASECATALOG.SPDB");
        for (Map.Entry entry : properties.entrySet()) {
            String relvarName = (String) entry.getKey();
            String value = (String) entry.getValue();
            // Every section is found by searching for the next separator and trimming; a missing
            // separator gives -1, and the following substring throws.
            int firstComma = value.indexOf(44);
            long relvarId = Long.parseLong(value.substring(0, firstComma).trim());
            // Relvar ids must be even; the odd id just above each one is used as the start of the
            // next record pages extent.
            if (relvarId % 2 == 1) {
                throw new ExecutionException(Long.toString(relvarId));
            }
            String afterId = value.substring(firstComma + 1).trim();
            String predicateTemplate;
            String afterPredicate;
            // A predicate in double quotes may contain separators, so it runs to the next quote,
            // and the separator after that quote is skipped.
            if (afterId.charAt(0) == '\"') {
                int closingQuote = afterId.indexOf('\"', 1);
                predicateTemplate = afterId.substring(1, closingQuote).trim();
                afterPredicate = afterId.substring(closingQuote + 1).trim().substring(1).trim();
            } else {
                int nextComma = afterId.indexOf(44);
                predicateTemplate = afterId.substring(0, nextComma).trim();
                afterPredicate = afterId.substring(nextComma + 1).trim();
            }
            // Braced lists are searched from index 1 to step over the opening brace, and the
            // substring(1) after each closing brace drops the separator that follows it.
            int attrNamesClose = afterPredicate.indexOf('}', 1);
            LinkedHashSet<String> attrNames = RelationValueSelectorFactory.getNamesInEntryOrderWithoutDuplicates(afterPredicate.substring(1, attrNamesClose).trim());
            Set typedNames = new HashSet();
            for (String name : attrNames) {
                typedNames.add(ServerEngine.attributeNameType.valueOf(name));
            }
            String afterAttrs = afterPredicate.substring(attrNamesClose + 1).trim().substring(1).trim();
            // The predicate template is filled with the attribute names in entry order.
            String predicateText = MyMessageFormat.format(predicateTemplate, attrNames.toArray(new String[attrNames.size()]));
            ServerEngine.getAttribute("RELVARPREDICATE", (Transaction) null).parseValueOrFail(predicateText);
            int argsClose = afterAttrs.indexOf('}', 1);
            String argsSection = afterAttrs.substring(1, argsClose).trim();
            String afterArgs = afterAttrs.substring(argsClose + 1).trim().substring(1).trim();
            LinkedList<Argument> arguments = new LinkedList();
            // Arguments are read as an id followed by a parenthesised name list, repeated with a
            // separator between items until the section is empty.
            while (argsSection.length() > 0) {
                int argIdComma = argsSection.indexOf(44);
                String argId = argsSection.substring(0, argIdComma).trim();
                int idValue = Integer.parseInt(argId);
                // Ids outside 0 to 199999, or already used by any earlier argument of this or
                // another relvar, are rejected.
                if (idValue < 0 || idValue > 199999) {
                    throw new ExecutionException(argId);
                }
                if (ids.contains(new Integer(idValue))) {
                    throw new ExecutionException(Integer.toString(idValue));
                }
                ids.add(new Integer(idValue));
                String afterArgId = argsSection.substring(argIdComma + 1).trim();
                int graClose = afterArgId.indexOf(41);
                LinkedHashSet<String> gra = RelationValueSelectorFactory.getNamesInEntryOrderWithoutDuplicates(afterArgId.substring(1, graClose).trim());
                // Every argument attribute must be one of the relvar's attributes; the error text
                // shows the two sets joined by ⊂.
                if (attrNames.containsAll(gra)) {
                    argsSection = afterArgId.substring(graClose + 1).trim();
                    // The separator before the next argument is dropped only when more text
                    // remains.
                    if (argsSection.length() > 0) {
                        argsSection = argsSection.substring(1).trim();
                    }
                    arguments.addLast(new Argument(idValue, gra));
                } else {
                    throw new ExecutionException(gra.toString() + '⊂' + attrNames.toString());
                }
            }
            int primaryIdComma = afterArgs.indexOf(44);
            long primaryId = Long.parseLong(afterArgs.substring(0, primaryIdComma).trim());
            String afterPrimaryId = afterArgs.substring(primaryIdComma + 1).trim();
            int primaryAttrsClose = afterPrimaryId.indexOf('}', 1);
            LinkedHashSet<String> primaryAttrs = RelationValueSelectorFactory.getNamesInEntryOrderWithoutDuplicates(afterPrimaryId.substring(1, primaryAttrsClose).trim());
            String afterPrimaryAttrs = afterPrimaryId.substring(primaryAttrsClose + 1).trim().substring(1).trim();
            int resourceFileIdComma = afterPrimaryAttrs.indexOf(44);
            int resourceFileId = Integer.parseInt(afterPrimaryAttrs.substring(0, resourceFileIdComma).trim());
            String afterResourceFileId = afterPrimaryAttrs.substring(resourceFileIdComma + 1).trim();
            int slotIndexComma = afterResourceFileId.indexOf(44);
            int slotIndex = Integer.parseInt(afterResourceFileId.substring(0, slotIndexComma).trim());
            String afterSlotIndex = afterResourceFileId.substring(slotIndexComma + 1).trim();
            int existsPtrClose = afterSlotIndex.indexOf('}', 1);
            LinkedHashSet<String> existsPtr = RelationValueSelectorFactory.getNamesInEntryOrderWithoutDuplicates(afterSlotIndex.substring(1, existsPtrClose).trim());
            // The exists list must be a subset of the primary attributes, checked in the same way
            // as the argument lists.
            if (primaryAttrs.containsAll(existsPtr)) {
                String allIndexesSection = afterSlotIndex.substring(existsPtrClose + 1).trim().substring(1).trim();
                LinkedList allIndexes = new LinkedList();
                int indexessClose = allIndexesSection.indexOf('}', 1);
                String afterindexes = allIndexesSection.substring(1, indexessClose).trim();
                allIndexesSection.substring(indexessClose + 1).trim();
                // Each index is read as an id, a name, a starting page and a parenthesised
                // attribute list, which must lie within the primary attributes.
                while (afterindexes.length() > 0) {
                    int indexIdComma = afterindexes.indexOf(44);
                    int indexId = Integer.parseInt(afterindexes.substring(0, indexIdComma).trim());
                    String afterindexId = afterindexes.substring(indexIdComma + 1).trim();
                    int indexNameComma = afterindexId.indexOf(44);
                    TypedValue index = indexNameType.parseValueOrFail(afterindexId.substring(0, indexNameComma).trim());
                    String afterIndexName = afterindexId.substring(indexNameComma + 1).trim();
                    int startingPageComma = afterIndexName.indexOf(44);
                    long startingPage = Long.parseLong(afterIndexName.substring(0, startingPageComma).trim());
                    String afterStartingPage = afterIndexName.substring(startingPageComma + 1).trim();
                    int indexedAttrsClose = afterStartingPage.indexOf(41);
                    LinkedHashSet<String> indexedAttrs = RelationValueSelectorFactory.getNamesInEntryOrderWithoutDuplicates(afterStartingPage.substring(1, indexedAttrsClose).trim());
                    if (primaryAttrs.containsAll(indexedAttrs)) {
                        afterindexes = afterStartingPage.substring(indexedAttrsClose + 1).trim();
                        if (afterindexes.length() > 0) {
                            afterindexes = afterindexes.substring(1).trim();
                        }
                        SystemDefinedStorageSpacesProperties propertiesTmp = SystemDefinedStorageSpacesProperties.getInstance();
                        // The index kind comes from the storage-space property keyed by the
                        // catalog file name and the index id: a first name of TREE, in any case,
                        // gives an OperatorFactory, and anything else an OrderedIndexScan.
                        allIndexes.addLast(((String) RelationValueSelectorFactory.getNamesInEntryOrder((String) propertiesTmp.getProperty("DATABASECATALOG.SPDB." + Integer.toString(indexId))).get(0)).equalsIgnoreCase("TREE") ? new OperatorFactory(index, startingPage, indexedAttrs, filename, indexId) : new OrderedIndexScan(index, startingPage, indexedAttrs, filename, indexId));
                    } else {
                        throw new ExecutionException(indexedAttrs.toString() + '⊂' + primaryAttrs.toString());
                    }
                }
                TypedValue relvar = ServerEngine.relvarNameType.parseValueOrFail(relvarName);
                // Record type and index names prefix the relvar name, which is cut so that prefix
                // plus name never exceed getIndex() characters; e.g. with getIndex() of 10 on both
                // types, a 12-character name keeps 8 characters after R_ and 6 after L_R_.
                TypedValue recordType = recordTypeType.parseValueOrFail("R_" + relvarName.substring(0, Math.min(relvarName.length(), recordTypeType.getIndex() - 2)));
                TypedValue indexName = indexNameType.parseValueOrFail("L_R_" + relvarName.substring(0, Math.min(relvarName.length(), indexNameType.getIndex() - 4)));
                long startOfNextRecordPagesExtent = relvarId + 1;
                TypedValue predicate = ServerEngine.getAttribute("RELVARPREDICATE", (Transaction) null).parseValueOrFail(predicateText);
                // The relvar's single record type definition bundles the primary id, the
                // attributes, the storage positions, the exists list and the indexes parsed above.
                put(relvar, new CachedResultState(relvarId, predicate, typedNames, arguments, Arrays.asList(new RecordTypeDefinition(primaryId, recordType, primaryAttrs, filename, resourceFileId, filename, slotIndex, indexName, startOfNextRecordPagesExtent, existsPtr, null, allIndexes))));
            } else {
                throw new ExecutionException(existsPtr.toString() + '⊂' + primaryAttrs.toString());
            }
        }
    }
}
