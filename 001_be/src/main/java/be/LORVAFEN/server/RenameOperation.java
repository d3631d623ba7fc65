/*
 * Renames attributes of the relation expression on its left side, keeping one map from old to new
 * names and one from new to old. createRelation parses and checks the rename list, then builds the
 * renamed heading, predicate text and argument list from the left part. It is also what sets both
 * maps, the renamed heading and the spec text, so it has to run before any method that reads them.
 * Queries go the other way: createEvaluation and findAttribute translate new names back to old
 * ones before asking the left part. createEvaluation wraps the sub-evaluation in a
 * RenamingTupleSource only when some renamed attribute is projected.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class RenameOperation extends Expression {

    RenameOperation(String implExpr, String operator, Transaction t, Scope s, IntersectableHashMap descrEnv,
                           StringInterner assignmentConst, boolean needsResolver) {
        super(implExpr, operator, t, RenameOperator.getInstance(), s, descrEnv, assignmentConst, needsResolver);
    }

    /**
     * rename the given set of attributes according to the mapping contained in this rename
     * operator. Attributes not included in the renamings are copied to the result set anyway.
     * @param attrs set of attribute names
     * @return renamed attribute set
     */
    private Set renameAttributes(Set attrs) {
        // Maps each new name back to its old name through reverseNameMapping and keeps any other
        // name; with A renamed to B, the set {B, C} becomes {A, C}.
        HashSet ret = new HashSet();
        Iterator attrsIt = attrs.iterator();
        while (attrsIt.hasNext()) {
            String ai = (String) attrsIt.next();
            if (reverseNameMapping.containsKey(ai)) {
                ret.add((String) reverseNameMapping.get(ai));
            } else {
                ret.add(ai);
            }
        }
        return ret;
    }

    @Override
    void collectTargets(Set values) {
        removeNames(values);
    }

    @Override
    PredicateInfo createRelation(String predFormat,
                                        Transaction t,
                                        IntersectableHashMap descrEnv,
                                        StringInterner assignmentConst,
                                        boolean withAlias) {
        // Both maps are rebuilt on each call, so pairs from an earlier spec are not kept.
        nameMapping = new IntersectableHashMap();
        reverseNameMapping = new IntersectableHashMap();
        int startPos;
        int endPos;
        String renameSpecString = predFormat.trim();
        // Outer brackets are dropped so the spec is a bare list of alternating old and new names;
        // for example, A, B, C, D means A becomes B and C becomes D.
        renameSpecString = BracketParser.removeSuperfluousOuterBrackets(renameSpecString);
        renameSpec = renameSpecString;
        Heading2 sourceHeading = getLeftPart().getHeading();
        while (renameSpecString.length() > 0) {
            startPos = renameSpecString.indexOf(',');
            // A missing comma (-1) or a leading one (0) leaves no old name to read, so the spec is
            // rejected with error 191.
            if (startPos < 1) {
                throw new DbmsRuntimeException(191L, new String[]{predFormat, renameSpecString});
            }
            // Names are upper-cased and trimmed before being passed through assignmentConst, so
            // the map keys and the predicate lookups below use upper-case text.
            String oldDomName = renameSpecString.substring(0, startPos).toUpperCase().trim();
            oldDomName = assignmentConst.getName(oldDomName);
            String remainder = renameSpecString.substring(startPos + 1);
            endPos = remainder.indexOf(',');
            String newDomName;
            // With no further comma, the rest of the text is the last new name and the loop ends;
            // otherwise parsing resumes after that comma with the next pair.
            if (endPos < 1) {
                newDomName = remainder.toUpperCase().trim();
                renameSpecString = "";
            } else {
                newDomName = remainder.substring(0, endPos).toUpperCase().trim();
                renameSpecString = remainder.substring(endPos + 1);
            }
            newDomName = assignmentConst.getName(newDomName);

            TypedValue oldDomain = ServerEngine.me.F(oldDomName);
            ServerEngine.me.F(newDomName);
            // Renaming one old name twice is rejected with error 190, and giving two attributes
            // the same new name with error 186, which keeps both maps one-to-one.
            if (nameMapping.containsKey(oldDomName)) {
                throw new DbmsRuntimeException(190L,
                        new String[]{oldDomName, getOperator().getName()});
            }
            if (reverseNameMapping.containsKey(newDomName)) {
                throw new DbmsRuntimeException(186L,
                        new String[]{newDomName, getOperator().getName()});
            }
            // check if the old name actually appears in the relation part of the rename
            sourceHeading.getAttributeFor(oldDomain);
            // Pairs are stored only after the duplicate checks and the heading lookup have passed.
            nameMapping.put(oldDomName, newDomName);
            reverseNameMapping.put(newDomName, oldDomName);
        }
        // rename the attribute references inside the restriction predicate.
        StringBuilder adjPred = new StringBuilder(getLeftPart().getPredicate());
        // Attribute names in the left part's predicate sit between pairs of § markers, and each
        // name found in nameMapping is replaced in place. Example: with A renamed to B2, §A§>1
        // becomes §B2§>1, and startPos moves to 2 + 1 + 2 - 1 = 4, just past the closing marker,
        // so the scan continues after the rewritten name.
        startPos = 0;
        while (startPos < adjPred.length()) {
            startPos = adjPred.indexOf("§", startPos) + 1;
            if (startPos > 0) {
                endPos = adjPred.indexOf("§", startPos);
                if (endPos >= startPos) {
                    // Upper-cased so it matches the keys, which were upper-cased while parsing.
                    String atName = adjPred.substring(startPos, endPos).toUpperCase();
                    if (nameMapping.containsKey(atName)) {
                        String newName = (String) nameMapping.get(atName);
                        adjPred.replace(startPos, endPos, newName);
                        // skip over the replaced name
                        startPos = endPos + 1 + newName.length() - atName.length();
                    } else {
                        // skip over the original attribute name
                        startPos = endPos + 1;
                    }
                } else {
                    // An opening marker with no closing one ends the scan.
                    startPos = Integer.MAX_VALUE;
                }
            } else {
                startPos = Integer.MAX_VALUE;
            }
        }
        // Renamed scalar attributes become Components with the new name but the same type and
        // index. Renamed non-scalar attributes are rebuilt as ComputedAttributes that keep their
        // inner heading, relation name and items. All other attributes are reused unchanged.
        HashSet ah = new HashSet();
        Iterator atIt = sourceHeading.values().iterator();
        while (atIt.hasNext()) {
            Attribute at = (Attribute) atIt.next();
            AbstractDataType tc = at.getType();
            if (nameMapping.containsKey(at.getDomainName())) {
                if (tc.isScalar()) {
                    ah.add(new Component(
                            ServerEngine.me.F((String) nameMapping.get(at.getDomainName())),
                            tc, at.getIndex()));
                } else {
                    ComputedAttribute ca = (ComputedAttribute) at;
                    ah.add(new ComputedAttribute(
                            ServerEngine.me.F((String) nameMapping.get(at.getDomainName())),
                            (Heading2) ca.getHeading(),
                            ca.getRelationName(),
                            ca.getItems()
                            ));
                }
            } else {
                ah.add(at);
            }
        }

        renamedHeading = new Heading2(ah);
        LinkedList args = getLeftPart().getAttributeList();
        LinkedList ret = new LinkedList();
        Iterator argIt = args.iterator();

        // Arguments are numbered from 0 in the order of the left part's list, and each has its
        // names translated from old to new.
        int index = 0;
        while (argIt.hasNext()) {
            AttributeNameSet asn = (AttributeNameSet) argIt.next();
            Set newArgSet = new HashSet();
            Iterator nmIt = asn.getAttributeNames().iterator();
            while (nmIt.hasNext()) {
                String nm = (String) nmIt.next();
                if (nameMapping.containsKey(nm)) {
                    newArgSet.add((String) nameMapping.get(nm));
                } else {
                    newArgSet.add(nm);
                }
            }
            ret.addLast(new Argument(index++, newArgSet));
        }

        return new PredicateInfo(renamedHeading, adjPred.toString(), ret);
    }

    @Override
    boolean isCacheable() {
        return true;
    }

    @Override
    boolean isSatisfiable() {
        return false;
    }

    @Override
    void fillMap(HashMap result, boolean flg) {
        // fill the left hand tree
        getLeftPart().fillMap(result, true);
    }

    @Override
    void fillMapDefault(HashMap result) {
        getLeftPart().fillMapDefault(result);
    }

    @Override
    void fillGenericMap(Map result) {
        collectValues(result);
    }

    @Override
    void applyBindings(HashMap keyCollector) {
        getLeftPart().applyBindings(keyCollector);
    }

    /**
     * A new name is translated back to its old name first, because the left part only knows
     * attributes by their old names.
     */
    @Override
    Relation2 findAttribute(String name) throws NotFoundException {
        if (reverseNameMapping.containsKey(name)) {
            return getLeftPart().findAttribute((String) reverseNameMapping.get(name));
        } else {
            return getLeftPart().findAttribute(name);
        }
    }

    @Override
    String describe() {
        return "RENAME(" + getLeftPart().getSchemaName() +
                "," + renameSpec + ")";
    }

    @Override
    String getExpressionKind() {
        return "RENAME(" + getLeftPart().getSourceName() +
                "," + renameSpec + ")";
    }

    /**
     * The cost is just the left part's row count, so renaming adds nothing to it.
     */
    @Override
    long getCost() {
        return getLeftPart().getRowCount();
    }

    @Override
    Filter createChecker(Transaction t) {
        RelationOperator left = getLeftPart();
        Filter p = left.buildSelection(t);
        return new AttributeRenamingPredicate(nameMapping,
                p, left.getHeading());
    }

    @Override
    Operator2 createEvaluation(Set projectionSet,
                                         AttributeSet requiredAttributes,
                                         boolean retainDuplicates,
                                         Transaction t,
                                         RelationFactory factory) throws ConstraintViolationException2 {
        // make sure the projection set does not reference any renamed values
        // make sure that comparisions for renamed attributes are correct
        Set ps2 = renameAttributes(projectionSet);
        Heading2 leftHeading = getLeftPart().getHeading();

        // correctly rename all attribute constraints.
        AttributeSet newConstraints = new AttributeSet();
        // Each constraint is keyed by a new or unchanged name. It is rebound to the left heading's
        // attribute under the old name so that the left part can evaluate it.
        Iterator atNames = requiredAttributes.getEntries().entrySet().iterator();
        while (atNames.hasNext()) {
            Map.Entry me = (Map.Entry) atNames.next();
            String key = (String) me.getKey();
            LinkedList comparisons = (LinkedList) me.getValue();
            Attribute ah;
            if (reverseNameMapping.containsKey(key)) {
                ah = leftHeading.R((String) reverseNameMapping.get(key));
            } else {
                ah = leftHeading.R(key);
            }
            Iterator comIt = comparisons.iterator();
            while (comIt.hasNext()) {
                Comparison c = (Comparison) comIt.next();
                // A fresh Attribute2 is made for each comparison, bound to the left part's view.
                Attribute2 attr = new Attribute2(ah, getLeftPart().getView());
                newConstraints.addBinding(c.withAttribute(attr), t);
            }
        }
        Operator2 subExpr = getLeftPart().createEvaluation(ps2, newConstraints, retainDuplicates, t, factory);
        // Keeps the new-to-old entries whose new name is projected; if none remain, the
        // sub-expression's tuples already carry every requested name and need no renaming.
        IntersectableMap sourceNameSet = reverseNameMapping.intersect(projectionSet);
        if (sourceNameSet.size() < 1) {
            return subExpr; // the projection set references no renamed attributes.
        }

        return new RenamingTupleSource(subExpr,
                sourceNameSet,
                renamedHeading,
                projectionSet,
                factory);
    }

    // * used for expression description
    private String renameSpec;
    private IntersectableHashMap nameMapping; // old attribute name -> new attribute name
    private Heading2 renamedHeading; // heading of the result of the rename operation.
    private IntersectableHashMap reverseNameMapping; // new attribute name -> old attribute name

}
