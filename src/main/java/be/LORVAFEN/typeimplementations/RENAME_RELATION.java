/*
 * Renames the attributes of relation values. Static helpers build the renamed heading, validate a
 * rename map while rewriting §-marked names in a predicate text and in key definitions, and rename
 * every tuple of a relation body. An instance is fixed to one rename map for one heading: its
 * constructor precomputes the attribute names that are not renamed and the result type, and
 * executeOperator applies the tuple renaming to its single relation argument.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.NotFoundException;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public final class RENAME_RELATION implements OperatorImplementation_V0105 {
    private static final String[] argumentTypeNames = new String[] {"RELATION"};

    /**
     * Maps each heading identifier through renameMap and keeps names that are not listed. No clash
     * check is done here, so if two names end up equal, only one entry is left.
     */
    public static Heading computeRenamedHeading(Heading firstHeading, Map renameMap){
        Map subHeadingMap = new HashMap();

        for(Iterator it = firstHeading.getAttributeIdentifiersMapping().entrySet().iterator(); it.hasNext();){
            Map.Entry entry = (Map.Entry)it.next();
            NameIdentifier key = (NameIdentifier)entry.getKey();
            subHeadingMap.put(getRenamedIdentifier(key, renameMap), entry.getValue());
        }

        return new Heading(subHeadingMap, false);
    }
    private static NameIdentifier getRenamedIdentifier(NameIdentifier key, Map renameMap){
        return renameMap.containsKey(key)?(NameIdentifier)renameMap.get(key):key;
    }

    /**
     * Returns the renamed heading, the predicate text with renamed attribute references, the
     * renamed keys, the target-to-source map and the names that were not renamed. Throws
     * NonExistingAttributeException when a source name is not in argHeading. Throws
     * DuplicateAttributeException when a target name is already taken, either by a kept attribute
     * or by an earlier rename in the loop.
     */
    public static RENAMEInvocationResultDetails validateExpressionDetails(Heading argHeading, Map renameMap, String expression, Collection keyDefs) throws DuplicateAttributeException, NonExistingAttributeException {
        // Attributes that are not rename sources keep their own names; this set is also handed
        // back as the retained names.
        HashSet attributesToKeep = new HashSet(argHeading.getAttributeNameIdentifiers());
        attributesToKeep.removeAll(renameMap.keySet());

        // adding the attributes to keep to the headingMap
        Map newbody = MyMap.intersect(argHeading.getAttributeIdentifiersMapping(), attributesToKeep);

        // a NotFoundException means a nonexisting attribute, a previous mapping means a duplicate identifier
        HashMap renameToMap = new HashMap();
        for(Iterator it = renameMap.entrySet().iterator(); it.hasNext();){
            Map.Entry entry = (Map.Entry)it.next();
            NameIdentifier sourceName = (NameIdentifier)entry.getKey();
            NameIdentifier targetName = (NameIdentifier)entry.getValue();
            try {
                TypeDeclaration t = argHeading.getTypeDeclaration(sourceName);
                if(newbody.put(targetName, t) != null){
                    throw new DuplicateAttributeException(targetName.getString());
                }
            } catch(NotFoundException e){
                throw new NonExistingAttributeException(sourceName.getString(), e);
            }
            // if there was no exception, it means that we can put such an entry in the map
            renameToMap.put(targetName, sourceName);
        }

        // Rewrites each name enclosed in a pair of § markers, matched after upper-casing. With A
        // renamed to X, "§a§ > 3" becomes "§X§ > 3".
        StringBuilder stringbuffer = new StringBuilder(expression);
        int i = 0;
        while(i < stringbuffer.length()){
            // i moves to the character after the next opening marker; when none is left, it
            // becomes 0 and the scan ends.
            i = stringbuffer.indexOf("§", i) + 1;
            if(i > 0){
                int l = stringbuffer.indexOf("§", i);
                // l is the closing marker. When there is none, the scan ends and the unclosed
                // marker stays as it is.
                if(l >= i){
                    String name = stringbuffer.substring(i, l).toUpperCase();
                    try{
                        NameIdentifier f = NameIdentifier.get(DbmsNameImplementation.getValueBuffer(name));
                        if(renameMap.containsKey(f)){
                            String newName = ((NameIdentifier)renameMap.get(f)).getString();
                            stringbuffer.replace(i, l, newName);
                            // Resumes after the closing marker, shifted by the change in length.
                            // Renaming AB to XYZ in "§ab§" moves the closing marker from 3 to 4,
                            // and i becomes 3 + 1 + 1 = 5.
                            i = l + 1 + (newName.length() - name.length());
                        } else{
                            i = l + 1;
                        }
                    } catch(InvalidValueException exception) {
                        i = l + 1;
                    }
                } else{
                    i = Integer.MAX_VALUE;
                }
            } else{
                i = Integer.MAX_VALUE;
            }
        }

        // Each key keeps its attribute set, with the renamed names swapped in.
        LinkedList newKeyDefs = new LinkedList();
        for(Iterator itKeys = keyDefs.iterator(); itKeys.hasNext();){
            KeyDef keyDef = (KeyDef)itKeys.next();

            Set renamedSubheadingIdentifiers = new HashSet();
            for(Iterator itSubHeadingIds = keyDef.getAttributeNameIdentifiers().iterator(); itSubHeadingIds.hasNext();){
                NameIdentifier f = (NameIdentifier)itSubHeadingIds.next();
                if(renameMap.containsKey(f)){
                    f = (NameIdentifier)renameMap.get(f);
                }
                renamedSubheadingIdentifiers.add(f);
            }
            newKeyDefs.addLast(new KeyDef(renamedSubheadingIdentifiers, false));
        }

        return new RENAMEInvocationResultDetails(new Heading(newbody, false), stringbuffer.toString(), newKeyDefs, renameToMap, attributesToKeep);
    }
    /**
     * Builds each new tuple from the values under attributesToKeep plus each renamed value stored
     * under its target name. The returned body holds these new tuples, not the originals.
     */
    public static RelationBuffer computeRename(RelationBuffer rel, Map renameMap, Set attributesToKeep){
        Set newTuples = new HashSet();
        for(Iterator itTup = rel.getTupleBufferSet().iterator(); itTup.hasNext();){//for each tuple p
            TupleBuffer tup = (TupleBuffer)itTup.next();

            MyReadOnlyMap tupMap = tup.getAttributeIdentifierValueMap();
            //put attributes to retain
            Map newMap = MyMap.intersect(tupMap, attributesToKeep);

            for(Iterator itRenameMap = renameMap.entrySet().iterator(); itRenameMap.hasNext();){
                Map.Entry entry = (Map.Entry)itRenameMap.next();
                newMap.put(((NameIdentifier)entry.getValue()), ((ValueBuffer)tupMap.get(entry.getKey())));
            }

            newTuples.add(new TupleBuffer(true, newMap));
        }

        return new RelationBuffer(newTuples);
    }

    private Map renameMap;
    private Set retainedNames;

    private TypeDeclaration returnTypeDeclaration;

    public RENAME_RELATION(Heading firstHeading, Map renameMap) {
        this.renameMap = renameMap;
        // Attribute names that are not renamed, computed once for every later executeOperator
        // call.
        retainedNames = firstHeading.subHeadingExcluding(renameMap.keySet(), false).getAttributeNameIdentifiers();
        returnTypeDeclaration = TypeDeclaration.getTypeDeclaration(computeRenamedHeading(firstHeading, renameMap), TYPENAMES.RELATION_I);
    }

    /**
     * Uses only the first argument, which must be a RelationBuffer.
     */
    public ValueBuffer executeOperator(LinkedList argumentValues) {
        RelationBuffer rel = (RelationBuffer)argumentValues.get(0);

        return computeRename(rel, renameMap, retainedNames);
    }

    public String[] getArgumentTypeNames() {
        return argumentTypeNames;
    }

    public TypeDeclaration getReturnTypeDeclaration() {
        return returnTypeDeclaration;
    }

    public String getReturnTypeName() {
        return "RELATION";
    }

    public String getSignature() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }

    /**
     * Instances cannot be externalized: both methods throw.
     */
    public void readExternal(ObjectInput in) {
        throw new UnsupportedOperationException();
    }

    public void writeExternal(ObjectOutput out) {
        throw new UnsupportedOperationException();
    }
}
