package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.MapEntryKeyTransformer;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NotFoundException;

import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Denotes a heading (dynamic compound type) as an instantiation of a mapping
 * from attribute identifiers to their type declarations.
 */
public class Heading implements Externalizable {

    /**
     * Computes an {@link INTERSECT_RELATION_RELATION} heading from the two headings
     * that must contain the same attributes with the same names but may have
     * different types at each position.
     *  
     * @param relationHeading
     * @param otherRelationHeading
     * @return the resulting {@link INTERSECT_RELATION_RELATION} heading
     * @throws NotFoundException
     *         if the headings do not contain the same attributes
     */
    public static Heading computeIntersectionHeading(
            Heading relationHeading, Heading otherRelationHeading)
    throws NotFoundException {
        
        // The attribute name sets are compared as sets, so attribute order does not matter. Any
        // name present in only one heading rejects the pair before a join heading is built.
        if (!relationHeading.getAttributeNameIdentifiers().equals(
                otherRelationHeading.getAttributeNameIdentifiers())) {
            // The message lists both attribute name sets, separated by " <> ".
            throw new NotFoundException(
                    relationHeading.getAttributeNameIdentifiers().toString() +
                    " <> " +
                    otherRelationHeading.getAttributeNameIdentifiers().toString()
            );
        }
        
        // With identical attribute sets, the intersection heading is
        // computed the same way as the join heading.
        return computeJoinHeading(relationHeading, otherRelationHeading);
    }

    /** 
     * Computes an {@link JOIN_RELATION_RELATION} heading from the two headings.
     * Attributes present in both headings get a common type; all other
     * attributes are copied from the heading they belong to.
     *  
     * @param relationHeading
     * @param otherRelationHeading
     * @return the resulting {@link JOIN_RELATION_RELATION} heading
     * @throws NotFoundException
     *         if no common type can be found for a shared attribute
     */
    public static Heading computeJoinHeading(
    		Heading relationHeading, Heading otherRelationHeading)
    throws NotFoundException {
        
        // Iterate over all mappings from attribute names to the type
        // implementations of the current heading and the other heading
        // and compute a common sub type for both on the same position
        // (i.e. for the same attribute name/identifier). Put the mapping
        // from attribute name/identifier to common sub type into a map that
        // will be transformed to the resulting heading after all common sub
        // type have been computed.
        Map resultingAttributeNameIdentifiersAndTypeDefinitionsMap =
            new HashMap();
        // Walks the first heading's entries. Each key is a NameIdentifier and each value is a
        // TypeDeclaration. The order in which attributes are visited has no effect on the result
        // map.
        Iterator relationHeadingAttributeNameIdentifiersAndTypeDefinitionsMapEntriesIterator =
            relationHeading.getEntriesWithIdentifier().iterator();
        while(
                relationHeadingAttributeNameIdentifiersAndTypeDefinitionsMapEntriesIterator.
                hasNext()
        ) {
            Map.Entry relationHeadingAttributeNameIdentifiersAndTypeDefinitionsMapEntry =
                (Map.Entry)relationHeadingAttributeNameIdentifiersAndTypeDefinitionsMapEntriesIterator.next();
            NameIdentifier relationHeadingAttributeNameIdentifier =
                (NameIdentifier)relationHeadingAttributeNameIdentifiersAndTypeDefinitionsMapEntry.getKey();
            TypeDeclaration relationHeadingTypeDeclaration =
                (TypeDeclaration)relationHeadingAttributeNameIdentifiersAndTypeDefinitionsMapEntry.getValue();
            // If the other heading (heading B) also has an attribute
            // with the same name/identifier, compute common sub type
            // based on both types (current heading vs. other heading)
            // Else simply add the attribute name/identifier and type
            // of the current heading to the resulting mapping being 
            // constructed.
            if(otherRelationHeading.containsAttribute(relationHeadingAttributeNameIdentifier)) {
                // This lookup cannot throw, because containsAttribute has just confirmed that the
                // other heading has this attribute.
                TypeDeclaration otherRelationHeadingTypeDeclaration =
                    otherRelationHeading.getTypeDeclarationWithoutException(
                            relationHeadingAttributeNameIdentifier
                    );
                // First try to build a common sub type declaration
                // based on the current arguments' sub types of that
                // attribute. If a common sub type cannot be 
                // composed using the current attribute's types, try and
                // compose a common super type declaration.
                TypeDeclaration commonTypeDeclaration;
                // The common sub type is tried first. The common super type is tried only when
                // that lookup throws NotFoundException.
                try {
                    commonTypeDeclaration =
                        TypeDeclaration.getCommonSubTypeDeclaration(
                                relationHeadingTypeDeclaration,
                                otherRelationHeadingTypeDeclaration
                        );
                } catch(NotFoundException noCommonSubType) {
                    // Try again using common super instead of common sub
                    try {
                        commonTypeDeclaration =
                            TypeDeclaration.getCommonSuperTypeDeclaration(
                                    relationHeadingTypeDeclaration,
                                    otherRelationHeadingTypeDeclaration
                            );
                     } catch (NotFoundException noCommonSuperType) {
                         // Thrown only when both lookups fail. The message has the form
                         // attribute:typeA:typeB, for example "X:INT:STRING" for an attribute X
                         // typed INT in the first heading and STRING in the second.
                         throw new NotFoundException(
                                 relationHeadingAttributeNameIdentifier.getString() +
                                 ':' +
                                 relationHeadingTypeDeclaration.getTypeNameIdentifier().getString() +
                                 ':' +
                                 otherRelationHeadingTypeDeclaration.getTypeNameIdentifier().getString()
                         );
                     }
                }
                
                // A scalar common type goes into the result unchanged. No key or predicate merging
                // happens for scalars.
                if(commonTypeDeclaration.isScalar()) {
                    resultingAttributeNameIdentifiersAndTypeDefinitionsMap.
                        put(
                                relationHeadingAttributeNameIdentifier,
                                commonTypeDeclaration
                        );
                // If the type is non-scalar, then check whether that is a RELATION type
                } else if (commonTypeDeclaration.getTypeNameIdentifier().getString().equalsIgnoreCase("RELATION"))  {
                	// Merge the key specifications of the current non-scalar type in the current loop and the key specifications of the other non-scalar type
                	LinkedList mergedKeyDefs = new LinkedList(
                			((NonScalarTypeDeclaration)relationHeadingTypeDeclaration).getKeySpecifications()
                	);
                	// The keys of the first declaration come before those of the second, and
                	// duplicates are kept. For example, keys [K1] and [K1, K2] give [K1, K1, K2].
                	// Both input declarations must be NonScalarTypeDeclaration here, or the casts
                	// throw ClassCastException.
                	mergedKeyDefs.addAll(
                			((NonScalarTypeDeclaration)otherRelationHeadingTypeDeclaration).getKeySpecifications()
                        );
                		
                	
                	
                    // The new declaration takes its heading from the common type and its name from
                    // RELATION_I. Its predicate joins both predicates with " , ". For example,
                    // "P1" and "P2" give "P1 , P2", and an empty first predicate gives " , P2".
                    resultingAttributeNameIdentifiersAndTypeDefinitionsMap.
                    put(
                            relationHeadingAttributeNameIdentifier,
                            new NonScalarTypeDeclaration(
                            	((NonScalarTypeDeclaration)commonTypeDeclaration).getHeading(),
                            	TYPENAMES.RELATION_I,
                            	mergedKeyDefs,
                            	((NonScalarTypeDeclaration)relationHeadingTypeDeclaration).getRelationPredicate() + " , " + ((NonScalarTypeDeclaration)otherRelationHeadingTypeDeclaration).getRelationPredicate()
                            )
                    );
                } else {
                    // A non-scalar common type that is not named RELATION (compared
                    // case-insensitively) is stored as computed, without merging keys or
                    // predicates.
                    resultingAttributeNameIdentifiersAndTypeDefinitionsMap.
                        put(
                                relationHeadingAttributeNameIdentifier,
                                commonTypeDeclaration
                        );
                }
            } else {
                // An attribute found only in the first heading keeps its own declaration.
                resultingAttributeNameIdentifiersAndTypeDefinitionsMap.
                    put(
                            relationHeadingAttributeNameIdentifier,
                            relationHeadingTypeDeclaration
                    );
            }
        }
       
        // Now all heading (A) attribute names and their common sub type
        // with heading B (or their own type in case there is no heading B
        // attribute with the same name) have been processed.
        // If there's still a heading B attribute which is not member
        // of the heading A attributes, copy it to the result.
        resultingAttributeNameIdentifiersAndTypeDefinitionsMap.
            putAll(
                    MyMap.minus(
                            otherRelationHeading.getAttributeIdentifiersMapping(),
                            resultingAttributeNameIdentifiersAndTypeDefinitionsMap.keySet()
                    )
            );
        
        // Create a new heading object wrapping the constructed map
        // without verification.
        return new Heading(resultingAttributeNameIdentifiersAndTypeDefinitionsMap, false);
    }

    
    /**
     * Construct a new heading based on two headings. The resulting heading 
     * has the same attribute names as both headings. 
     * The type of each resulting heading attribute is the common sub type of
     * the types of the attributes in both headings.
     * 
     * @param heading
     * @param otherHeading
     * @return the resulting {@link Heading}
     * @throws NotFoundException
     *         if no common sub types can be found.
     */
    public static Heading getCommonSubTypesHHeading(
            Heading heading, Heading otherHeading
        )
    throws NotFoundException {
        // Requires the same attribute names in both headings, in any order. Otherwise a
        // NotFoundException without a message is thrown.
        if(heading.getAttributeNameIdentifiers().equals(otherHeading.getAttributeNameIdentifiers())) {
            // A TreeMap orders its entries by the natural order of the keys, so the NameIdentifier
            // keys must be mutually comparable.
            Map resultingAttributeNameIdentifiersAndTypeDefinitionsMap =
                new TreeMap();
            // Every name in the first heading also exists in the second, because of the set check
            // above.
            Iterator headingAttributeNameIdentifiersAndTypeDefinitionsMapEntriesIterator =
                heading.getAttributeIdentifiersMapping().entrySet().iterator();
            while(headingAttributeNameIdentifiersAndTypeDefinitionsMapEntriesIterator.hasNext()) {
                Map.Entry headingAttributeNameIdentifiersAndTypeDefinitionsMapEntry =
                    (Map.Entry)headingAttributeNameIdentifiersAndTypeDefinitionsMapEntriesIterator.next();
                NameIdentifier headingAttributeNameIdentifier =
                    (NameIdentifier)headingAttributeNameIdentifiersAndTypeDefinitionsMapEntry.getKey();
                
                // Unlike computeJoinHeading, there is no fallback to a common super type. The
                // first attribute without a common sub type aborts the whole call with
                // NotFoundException.
                resultingAttributeNameIdentifiersAndTypeDefinitionsMap.put(
                        headingAttributeNameIdentifier,
                        TypeDeclaration.getCommonSubTypeDeclaration(
                                (TypeDeclaration)headingAttributeNameIdentifiersAndTypeDefinitionsMapEntry.getValue(),
                                otherHeading.getTypeDeclarationWithoutException(headingAttributeNameIdentifier)
                        )
                );
            }
            // The TreeMap is not a MyReadOnlyMap, so the constructor wraps it.
            return new Heading(resultingAttributeNameIdentifiersAndTypeDefinitionsMap, false);
        } else {
            throw new NotFoundException();
        }
    }

    /**
     * Deprecated: Use getCommonSuperTypesHHeading(
     Heading, Heading) which returns Heading instead of Map.
     *
     * @see Heading#getCommonSuperTypesHHeading(Heading, Heading)
     */
    @Deprecated
    public static Map getCommonSuperTypesHeading(
            Heading heading, Heading otherHeading
        )
    throws NotFoundException {
    
        // This is the same name-set check as for sub types. Here, however, the message lists both
        // name sets separated by '/'.
        if(heading.getAttributeNameIdentifiers().equals(otherHeading.getAttributeNameIdentifiers())) {
            Map resultingAttributeNameIdentifiersAndTypeDefinitionsMap =
                new TreeMap();
            Iterator headingAttributeNameIdentifiersAndTypeDefinitionsMapEntriesIterator =
                heading.getAttributeIdentifiersMapping().entrySet().iterator();
            while(headingAttributeNameIdentifiersAndTypeDefinitionsMapEntriesIterator.hasNext()) {
                Map.Entry headingAttributeNameIdentifiersAndTypeDefinitionsMapEntry =
                    (Map.Entry)headingAttributeNameIdentifiersAndTypeDefinitionsMapEntriesIterator.next();
                NameIdentifier headingAttributeNameIdentifier =
                    (NameIdentifier)headingAttributeNameIdentifiersAndTypeDefinitionsMapEntry.getKey();
                
                // Only the common super type is tried. A failure for any single attribute
                // propagates as NotFoundException.
                resultingAttributeNameIdentifiersAndTypeDefinitionsMap.put(
                        headingAttributeNameIdentifier,
                        TypeDeclaration.getCommonSuperTypeDeclaration(
                                (TypeDeclaration)headingAttributeNameIdentifiersAndTypeDefinitionsMapEntry.getValue(),
                                otherHeading.getTypeDeclarationWithoutException(headingAttributeNameIdentifier)
                        )
                );
            }
            // Returns the bare TreeMap rather than a Heading. getCommonSuperTypesHHeading wraps
            // this map.
            return resultingAttributeNameIdentifiersAndTypeDefinitionsMap;
        } else {
            throw new NotFoundException(
                    heading.getAttributeNameIdentifiers().toString() +
                    '/' +
                    otherHeading.getAttributeNameIdentifiers().toString()
            );
        }
    }

    /**
     * Construct a new heading based on two headings. The resulting heading 
     * has the same attribute names as both headings. 
     * The type of each resulting heading attribute is the common super 
     * type of the types of the attributes in both headings.
     * 
     * @param heading
     * @param otherHeading
     * @return the resulting {@link Heading}
     * @throws NotFoundException
     *             if no common super types can be found.
     */
    public static Heading getCommonSuperTypesHHeading(
            Heading heading, Heading otherHeading
        )
    throws NotFoundException {
        // The map returned here is a plain TreeMap, so the constructor wraps it in a
        // MyReadOnlyMap. The verify flag passed is false.
        return new Heading(
                getCommonSuperTypesHeading(
                        heading,
                        otherHeading
                ),
                false
        );
    }
    
    /**
     * Cache for the hash code of the object.
     * 
     * <p> It is used in {@link Heading#hashCode()},
     * {@link Heading#equals(Object)} and {@link Heading#equalsHeading(Heading)}.
     * 
     * <p> The value Integer.MIN_VALUE denotes a hash code that is not yet
     * computed; this obviates the need for a boolean that would be needed
     * to be stored in each Heading object.
     */
    private int cachedHashCode = Integer.MIN_VALUE;
    /**
     * Cache set of attribute names which are interval typed.
     * 
     * <p>It is initially 'null'. When first computed, it is stored
     * in this member and returned upon subsequent calls.
     */
    private MyReadOnlySet
        cachedIntervalTypedAttributeNames =
            null;
    /**
     * This is filled lazily from the interval-typed set. The same list object is then handed out
     * on every call.
     */
    private LinkedList
        cachedIntervalTypedAttributeNameList =
            null;
    /**
     * These caches are filled lazily and never cleared. They stay valid only while
     * attributeIdentifiersMapping is not replaced after they are first read.
     */
    private MyReadOnlySet
        cachedNonIntervalTypedAttributeNames =
            null;
    
    /**
     * Maps an attribute identifier to its data type implementation for
     * all attributes of the heading.
     * 
     * <p> Contains all attributes of the heading.
     */
    private MyReadOnlyMap attributeIdentifiersMapping;
    
    /**
     * Implementation of {@link Externalizable}.
     */
    @Deprecated
    public Heading() {
    }
    
    /**
     * Type constructor. Constructs a new heading by wrapping a given map.
     * 
     * @param attributeIdentifiers2TypeDeclarationMap
     *        Map of attribute identifiers to type definitions. This map
     *        itself will be put inside the new object if it is already
     *        read-only.
     * @param verify
     *        Currently unused.
     */

    public Heading(Map attributeIdentifiers2TypeDeclarationMap, boolean verify) {
        // An argument that is already a MyReadOnlyMap is stored as is, and is therefore shared
        // with the caller. Any other map is passed to the MyReadOnlyMap constructor.
        attributeIdentifiersMapping = 
            attributeIdentifiers2TypeDeclarationMap instanceof MyReadOnlyMap
            ?
            (MyReadOnlyMap)attributeIdentifiers2TypeDeclarationMap
            :
            new MyReadOnlyMap(attributeIdentifiers2TypeDeclarationMap);
    }

    /**
     * Deprecated: Use Heading.Heading(
     Map, boolean) which takes a map keyed by NameIdentifier.
     *
     * @see Heading#Heading(Map, boolean)
     */
    @Deprecated
    public Heading(Map attributeNameStringsTypeDeclarationMap) {
        // Each entry's String key is turned into a NameIdentifier and its value is kept. The
        // result is then handed to the main constructor with verify set to false.
        this(
                (Map)MyHashMap.createMap(
                        new CollectionTransformer(
                                new MapEntryKeyTransformer(
                                        StringToNameIdentifierTransformer.getInstance()
                                )
                        ).
                        transformToSet(attributeNameStringsTypeDeclarationMap.entrySet())
                ),
            false
        );
    }

    /**
     * Compute the set of attribute name identifiers of this heading
     * that are interval typed.
     * 
     * @return the set of attribute name identifiers that are interval-typed.
     */
    private MyReadOnlySet computeIntervalTypedAttributeNameIdentifiers() {
	    // A TreeSet keeps the names sorted, so later list views list them in that sorted order.
	    Set intervalTypedAttributeNameIdentifiers =
	        new TreeSet();

        Iterator entryIterator = attributeIdentifiersMapping.entrySet().iterator();
        while(entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIterator.next();
            TypeDeclaration typeDefinition =
                (TypeDeclaration)entry.getValue();

            // Only scalar declarations can be interval typed. The isScalar test is evaluated
            // first, so a non-scalar declaration is never cast to ScalarTypeDeclaration.
            if(
                    typeDefinition.isScalar() &&
                    ((ScalarTypeDeclaration)typeDefinition).isIntervalTyped()
            ) {
                intervalTypedAttributeNameIdentifiers.add(entry.getKey());
            }
        }

        // A heading with no interval-typed attribute yields an empty set, not null.
        return new MyReadOnlySet(intervalTypedAttributeNameIdentifiers);
	}
    
    /**
     * Compute the set of attribute name identifiers of this heading
     * that are not interval typed.
     * 
     * @return the set of attribute name identifiers that are not
     * interval-typed.
     */
    private MyReadOnlySet computeNonIntervalTypedAttributeNameIdentifiers() {
	    // This is the exact complement of computeIntervalTypedAttributeNameIdentifiers. Together
	    // the two sets hold every attribute name once, and non-scalar attributes always land in
	    // this set.
	    Set attributeNameIdentifiersSet =
	        new TreeSet();
	    Iterator entriesIterator = attributeIdentifiersMapping.entrySet().iterator();
	    while(entriesIterator.hasNext()) {
	        Map.Entry entry = (Map.Entry)entriesIterator.next();
	        TypeDeclaration typeDefinition = (TypeDeclaration)entry.getValue();
	        if(
	                !(
	                        typeDefinition.isScalar() &&
	                        ((ScalarTypeDeclaration)typeDefinition).isIntervalTyped()
	                 )
	        ) {
	            // The key is cast to NameIdentifier, so a key of any other type throws
	            // ClassCastException.
	            attributeNameIdentifiersSet.add((NameIdentifier)entry.getKey());
	        }
	    }
	    return new MyReadOnlySet(attributeNameIdentifiersSet);
    }
    
	/**
     * Capitalizes the first character of a string and lower-cases the rest.
     * 
     * @param s
     *        The string of which the first character should be capitalized
     * @return The same string with the first character capitalized
     */
    private static String capitalize(String s) {
        // The argument must hold at least one character, because substring(0,1) throws
        // StringIndexOutOfBoundsException on "". For example, "RELATION" gives "Relation" and "x"
        // gives "X". Case conversion uses the default locale.
        return s.substring(0,1).toUpperCase()
                +
                (s.length() > 1 ? s.substring(1).toLowerCase() : "");
    }

    /**
     * Checks whether an attribute with a given attribute name is part
     * of this heading.
     * 
     * @param attributeNameIdentifier
     *        The attribute name identifier of the attribute to check
     *        the presence of.
     * @return true if the attribute whose name is equal to
     * attributeNameIdentifier is part of this heading, otherwise false.
     */
    public final boolean containsAttribute(NameIdentifier attributeNameIdentifier) {
        // The lookup relies on NameIdentifier equality and hashing, as implemented by the
        // underlying map.
        return attributeIdentifiersMapping.containsKey(attributeNameIdentifier);
    }

    /**
     * Deprecated: Use Heading.containsAttribute(
     NameIdentifier) with a NameIdentifier parameter instead
     of a String parameter.
     * 
     * @see Heading#containsAttribute(NameIdentifier)
     * @see NameIdentifier
     */
    @Deprecated
    public final boolean containsAttribute(String attributeName) {
        return containsAttribute(NameIdentifier.get(attributeName));
    }

    /**
     * Checks whether this object equals another object. Only Heading
     * objects are considered for equality; if the specified object is
     * not a Heading object, the equality check always fails.
     * 
     * @param otherHeading The object to test the equality with.
     * @return
     *         true if otherHeading is a {@link Heading} and is
     *         equal to this object, otherwise false.
     */
    @Override
    public final boolean equals(Object otherHeading) {
        // A null argument fails the instanceof test and yields false.
        if(
                otherHeading instanceof Heading &&
                equalsHeading((Heading)otherHeading)
        ) {
            return true;
        } else {
            return false;
        }
	}

    /**
     * Checks whether this heading equals another heading.
     * 
     * @param otherHeading The heading to test the equality with.
     * @return true if this object equals otherHeading, otherwise false.
     */
    public final boolean equalsHeading(Heading otherHeading) {
	    // Comparing hash codes first is a cheap rejection. Equal maps always have equal hash
	    // codes, so this check never rejects headings that are actually equal.
	    if(
	            hashCode() == otherHeading.hashCode() &&
	            attributeIdentifiersMapping.equals(otherHeading.attributeIdentifiersMapping)
	    ) {
	        return true;
        } else {
            return false;
        }
	}

    /**
     * Returns a read-only set containing the names of all interval-typed
     * attributes in this heading.
     * 
     * @return
     *         an {@link MyReadOnlySet} containing the names of all interval-typed
     *         attributes in this heading (an empty set if there is no such attributes).
     */
	public final MyReadOnlySet getAllIntervalTypedAttributeNameIdentifiers() {
	    MyReadOnlySet result;
	    // The first call computes the set and stores it. Later calls return the same read-only
	    // set.
	    if(cachedIntervalTypedAttributeNames == null) {
	        result =
	            cachedIntervalTypedAttributeNames =
	                computeIntervalTypedAttributeNameIdentifiers();
	    } else {
	        result = cachedIntervalTypedAttributeNames;
	    }
	    
	    return result;
	}

    /**
     * Returns a linked list containing the names of all interval-typed
     * attributes in this heading.
     * 
     * @return
     *         a {@link LinkedList} containing the names of all interval-typed
     *         attributes in this heading (an empty list if there is no such attributes).
     */
	public final LinkedList getAllIntervalTypedAttributeNameIdentifiersList() {
	    LinkedList result;
	    // The same LinkedList instance is returned on every call, so callers must not modify it. A
	    // change would show up in every later result.
	    if(cachedIntervalTypedAttributeNameList == null) {
	        result =
	            cachedIntervalTypedAttributeNameList =
	                new LinkedList(getAllIntervalTypedAttributeNameIdentifiers());
	    } else {
	        result = cachedIntervalTypedAttributeNameList;
	    }
	    
	    return result;
	}

    /**
     * Deprecated: Use Heading.getAllIntervalTypedAttributeNameIdentifiers()
     * instead which returns a MyReadOnlySet<NameIdentifier> instead of a
     * MyReadOnlySet<String>.
     * 
     * @see Heading#getAllIntervalTypedAttributeNameIdentifiers()
     */
	@Deprecated
    public final MyReadOnlySet getAllIntervalTypedAttributeNames() {
        return new MyReadOnlySet(
                new CollectionTransformer(
                        NameIdentifierToStringTransformer.getInstance()
                )
                .transformToSet(
                        this.getAllIntervalTypedAttributeNameIdentifiers()
                )
        );
    }

	/**
	 * Deprecated: Use Heading.getAllIntervalTypedAttributeNameIdentifiersList()
	 * instead which returns a LinkedList<NameIdentifier> instead of a
	 * LinkedList<String>.
	 * 
	 * @see Heading#getAllIntervalTypedAttributeNameIdentifiersList()
	 */
	@Deprecated
	public final LinkedList getAllIntervalTypedAttributeNamesList() {
	    // Unlike the identifier variant, this list is not cached. A new list of strings is built
	    // on every call.
	    return new CollectionTransformer(
		        NameIdentifierToStringTransformer.getInstance()
		).transformToList(
		        this.getAllIntervalTypedAttributeNameIdentifiers()
		);
    }

	/**
     * Returns a read-only set containing the names of all non-interval-typed
     * attributes in this heading.
     * 
     * @return
     *         an {@link MyReadOnlySet} containing the names of all non-interval-typed
     *         attributes in this heading (an empty set if there is no such attributes).
     */
    public final MyReadOnlySet getAllNonIntervalTypedAttributeNameIdentifiers() {
 	    MyReadOnlySet result;
 	    if(cachedNonIntervalTypedAttributeNames == null) {
	        result =
	            cachedNonIntervalTypedAttributeNames =
	                computeNonIntervalTypedAttributeNameIdentifiers();
	    } else {
	        result =
	            cachedNonIntervalTypedAttributeNames;
	    }
	    
	    return result;
	}

    /**
     * Deprecated: Use Heading.getAllNonIntervalTypedAttributeNameIdentifiers()
     * instead which returns a MyReadOnlySet<NameIdentifier> instead of a
     * MyReadOnlySet<String>.
     * 
     * @see Heading#getAllNonIntervalTypedAttributeNameIdentifiers()
     */
    @Deprecated
    public final MyReadOnlySet getAllNonIntervalTypedAttributeNames() {
        return new MyReadOnlySet(
                new CollectionTransformer(
                        NameIdentifierToStringTransformer.getInstance()
                )
                .transformToSet(
                        this.getAllNonIntervalTypedAttributeNameIdentifiers()
                )
        );
    }
    
    /**
     * Returns the map associating attribute name identifiers to their
     * respective type implementations.
     * 
     * <p> The returned map is read-only.
     */
    public final MyReadOnlyMap getAttributeIdentifiersMapping() {
        return attributeIdentifiersMapping;
    }
	
	/**
	 * Gets the attribute identifiers of this heading.
	 * 
	 * @return A set of {@link NameIdentifier} objects.
	 */
	public final MyReadOnlySet getAttributeNameIdentifiers() {
	    return attributeIdentifiersMapping.keySet();
	}

	/**
	 * Deprecated: Use Heading.getAttributeNameIdentifiers()
	 * instead, which returns a set of {@link NameIdentifier} 
	 * objects instead of a set of {@link String} objects.
	 * 
	 * @see Heading#getAttributeNameIdentifiers()
	 */
	@Deprecated
	public final MyReadOnlySet getAttributeNames() {
	    return new MyReadOnlySet(
		        new CollectionTransformer(
		                NameIdentifierToStringTransformer.getInstance()
		        ).transformToSet(
		                attributeIdentifiersMapping.keySet()
		        )
		);
	}
	
    /**
     * Deprecated: Use Heading.getAttributeIdentifiersMapping()
     * to obtain a map that returns {@link NameIdentifier} objects
     * instead of {@link String} objects.
     * 
     * @see Heading#getAttributeIdentifiersMapping()
     * @see NameIdentifier
     */
    @Deprecated
    public final MyReadOnlyMap getAttributesMapping() {
        // A new map with String keys is built on every call. The values are the same declaration
        // objects held by this heading.
        return new MyReadOnlyMap(
                MyHashMap.createMap(
                        new CollectionTransformer(
                                new MapEntryKeyTransformer(
                                        NameIdentifierToStringTransformer.getInstance()
                                )
                        ).
                        transformToSet(
                                attributeIdentifiersMapping.entrySet()
                        )
                )
        );
    }

	/**
	 * Construct a new heading based on the current heading and another
	 * heading. The resulting heading has the same attribute names
	 * as this and the other heading.
	 * The type of each resulting heading attribute is the common sub
	 * type of the types of the attributes in both headings.
	 * 
	 * @see Heading#getCommonSubTypesHHeading(Heading, Heading)
	 * @param otherHeading The heading to compute the common sub types heading against.
	 * @return
	 *         The common sub types heading of this heading and otherHeading.
	 * @throws NotFoundException
	 *         if no such heading can be found.
	 */
    public Heading getCommonSubTypesHHeading(Heading otherHeading)
    throws NotFoundException {
        return getCommonSubTypesHHeading
                    (
                            this,
                            otherHeading
                    );
    }

	/**
	 * Construct a new heading based on the current heading and another
	 * heading. The resulting heading has the same attribute names
	 * as this and the other heading.
	 * The type of each resulting heading attribute is the common super
	 * type of the types of the attributes in both headings.
	 * 
	 * @see Heading#getCommonSuperTypesHHeading(Heading, Heading)
	 * @param otherHeading The heading to compute the common super types heading against.
	 * @return
	 *         The common super types heading of this heading and otherHeading.
	 * @throws NotFoundException
	 *         if no such heading can be found.
	 */
    public Heading getCommonSuperTypesHHeading(Heading otherHeading)
    throws NotFoundException {
        return getCommonSuperTypesHHeading
                    (
                            this,
                            otherHeading
                    );
    }
	
	/**
	 * Gets the degree of the current heading, which is equal to the
	 * number of attributes.
	 * 
	 * @return The number of attributes of this heading.
	 */
	public final int getDegree() {
		// An empty heading has degree 0.
		return attributeIdentifiersMapping.size();
	}
	
	/**
	 * Deprecated: Use Heading.getEntriesWithIdentifier()
	 * instead, which returns a set whose entries contain keys of
	 * type {@link NameIdentifier} rather than {@link String}.
	 * 
	 * @see Heading#getEntriesWithIdentifier()
	 * @see NameIdentifier
	 */
	@Deprecated
    public final Set getEntries() {
        return new CollectionTransformer(
                new MapEntryKeyTransformer(
                        NameIdentifierToStringTransformer.getInstance()
                )
        ).
        transformToSet(
                getEntriesWithIdentifier()
        );
    }

    /**
     * Returns a set containing the entries of the underlying heading
     * map with {@link NameIdentifier} objects as keys instead of {@link String}
     * objects.
     * 
     * @return a set containing the entries of the underlying heading
     *         map with {@link NameIdentifier} objects as keys instead of {@link String}
     *         objects.
     */
	@SuppressWarnings("unchecked")
	public final Set<Map.Entry<NameIdentifier, TypeDeclaration>> getEntriesWithIdentifier() {
	    return attributeIdentifiersMapping.entrySet();
	}

	/**
	 * Gets the heading of a non-scalar attribute.
	 * 
	 * @param attributeNameIdentifier The name of the attribute.
	 * @return the {@link Heading} of the attribute's non-scalar type,
	 *         or null if the attribute is scalar.
	 */
	public final Heading getHeading(NameIdentifier attributeNameIdentifier) {
	    // This throws IllegalArgumentException for an unknown attribute. It returns null rather
	    // than throwing when the attribute is scalar.
	    TypeDeclaration attributeTypeDeclaration =
	        getTypeDeclarationWithoutException(attributeNameIdentifier);
	    if(attributeTypeDeclaration.isScalar()) {
	        return null;
	    } else {
	        return ((NonScalarTypeDeclaration)attributeTypeDeclaration).getHeading();
	    }
	}

	/**
	 * Deprecated: Use Heading.getHeading(NameIdentifier) which takes a
	 * {@link NameIdentifier} instead of a {@link String}.
	 * 
	 * @see Heading#getHeading(NameIdentifier)
	 * @param attributeName The name of the relation attribute.
	 * @return the {@link Heading} of the attribute's non-scalar type.
	 */
	@Deprecated
	public final Heading getHeading(String attributeName) {
	    return getHeading(NameIdentifier.get(attributeName));
	}

    /**
     * Get the type implementation of a specified attribute of this heading.
     * 
     * @param attributeNameIdentifier
     *            The {@link NameIdentifier} identifying the attribute.
     * @return the attribute's type implementation.
     * @throws NotFoundException
     *         if this heading does not contain an attribute with that name.
     */
	public final TypeDeclaration getTypeDeclaration(
	        NameIdentifier attributeNameIdentifier
	)
	throws NotFoundException {
	    // An absent attribute and an attribute mapped to null both lead to NotFoundException.
	    TypeDeclaration typeDefinition =
	        (TypeDeclaration)attributeIdentifiersMapping.get(attributeNameIdentifier);
        if(typeDefinition == null) {
            // The message has the form "name : [all attribute names]", built from the String
            // names.
            throw new NotFoundException(
                    attributeNameIdentifier +
                    " : " +
                    getAttributeNames().toString()
            );
        }
	    return typeDefinition;
	}

    /**
     * Deprecated: Use Heading.getTypeDeclaration(
     NameIdentifier) instead, which takes a {@link NameIdentifier}
     * instead of a {@link String}.
     * 
     * @see Heading#getTypeDeclaration(NameIdentifier)
     * @see NameIdentifier
     */
	@Deprecated
    public final TypeDeclaration getTypeDeclaration(String attributeName)
	throws NotFoundException {
	    return getTypeDeclaration(NameIdentifier.get(attributeName));
	}

    /**
     * Get the type implementations of all attributes of this heading.
     * 
     * @return The type implementations of all attributes of this 
     *         heading.
     */
	public final Collection getTypeDeclarations() {
	    return attributeIdentifiersMapping.values();
	}

    /**
     * Get the type implementation of a specified attribute of this heading.
     * 
     * @param attributeNameIdentifier
     *        The {@link NameIdentifier} identifying the attribute.
     * @return the attribute's type implementation.
     * @throws IllegalArgumentException
     *         if this heading does not contain an attribute with attributeNameIdentifier.
     * @see Heading#getTypeDeclaration(NameIdentifier)
     */
	public final TypeDeclaration getTypeDeclarationWithoutException(
	        NameIdentifier attributeNameIdentifier
	) {
	    try {
	        return getTypeDeclaration(attributeNameIdentifier);
	    } catch(NotFoundException e) {
	        // Converts the checked exception into an unchecked one with the same message text.
	        // This suits callers that have already checked containsAttribute.
	        throw new IllegalArgumentException(
	                attributeNameIdentifier +
	                " : " +
                    getAttributeNames().toString()
            );
	    }
	}
	
    /**
     * Deprecated: Use Heading.getTypeDeclarationWithoutException(
     NameIdentifier) which takes a {@link NameIdentifier} 
     * as an argument instead of a {@link String}.
     * 
     * @param attributeName
     *        The attribute name identifier to get the type of.
     * @deprecated
     * @see Heading#getTypeDeclarationWithoutException(NameIdentifier)
     * @see NameIdentifier
     */
	@Deprecated
	public final TypeDeclaration getTypeDeclarationWithoutException(
	        String attributeName
	) {
	    return getTypeDeclarationWithoutException(NameIdentifier.get(attributeName));
    }

    /**
     * Get the type of a specified attribute of this heading.
     * 
     * <p> Handy wrapper around
     * {@link Heading#getTypeDeclarationWithoutException(NameIdentifier)}.
     * 
     * @param attributeNameIdentifier
     *        The attribute name identifier to get the type of.
     * @return the attribute's type.
     * @throws IllegalArgumentException
     *         if this heading does not contain an attribute
     *         with the given name.
     */
    public final NameIdentifier getTypeName(
            NameIdentifier attributeNameIdentifier
    ) {
	    // Throws IllegalArgumentException when the heading has no attribute with this name.
	    return getTypeDeclarationWithoutException(attributeNameIdentifier).
	            getTypeNameIdentifier();
    }
    
    /**
     * Deprecated: Use Heading.getTypeName(NameIdentifier)
     * which takes a {@link NameIdentifier} as an argument instead of
     * a {@link String} and returns a {@link NameIdentifier} as a result
     * as well instead of a {@link String}.
     * 
     * @param attributeName
     *        The attribute name identifier to get the type of.
     * @return The type.
     * @deprecated
     * @see Heading#getTypeName(NameIdentifier)
     * @see NameIdentifier
     */
    @Deprecated
    public final String getTypeName(String attributeName) {
	    return getTypeDeclarationWithoutException(attributeName).
	            getTypeNameIdentifier().getString();
    }


    /**
     * Implementation of {@link Object#hashCode()}. The hash code is
     * computed once and cached.
     */
    @Override
	public final int hashCode() {
	    int result;
	    
	    /* Only calculate the hash code if it has not yet been computed */
	    if(cachedHashCode == Integer.MIN_VALUE) {
	        // Integer.MIN_VALUE marks a value not yet computed. A mapping whose real hash is
	        // Integer.MIN_VALUE is recomputed on every call but still returns the correct value.
	        // The cache depends on attributeIdentifiersMapping never being replaced after the
	        // first call.
	        cachedHashCode =
	            result =
	                attributeIdentifiersMapping.hashCode();
	    } else {
	        result = cachedHashCode;
	    }
	    
	    return result;
	}

    /**
     * Checks whether this relation heading has one or more interval type 
     * defining attributes.
     * 
     * @return
     *         true if this heading has at least one attribute of an interval
     *         type, otherwise false.
     */
	public final boolean hasIntervals() {
	    // Uses the cached interval-typed set, so only the first call scans the attributes.
	    if(getAllIntervalTypedAttributeNameIdentifiers().size() > 0) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
	/**
	 * Heading is non-scalar subtype of otherHeading if both have the same attributes, the type of each attribute is
	 * of the type of the corresponding attribute of the other heading, and the heading of each non-scalar attribute
	 * is a non-scalar subtype of the corresponding heading of the other heading.
	 * 
	 * @param otherHeading
	 * @return true if this heading is a non-scalar subtype of otherHeading, otherwise false.
	 */
	public boolean isNonScalarSubTypeOf(Heading otherHeading) {
		
		// First check whether the set of attribute names is equal, if it isn't, then the heading cannot be subtype of the otherHeading
		if(attributeIdentifiersMapping.keySet().equals(otherHeading.attributeIdentifiersMapping.keySet())) {
			// From here on both headings have identical attribute names. That is why the
			// getTypeDeclaration call on otherHeading below does not find a missing name.
			Iterator attributeIdentifiersIterator = attributeIdentifiersMapping.entrySet().iterator();
			while(attributeIdentifiersIterator.hasNext()) {
				Map.Entry typeDeclarationMapEntry =
					(Map.Entry)attributeIdentifiersIterator.next();
			
				NameIdentifier attributeNameIdentifier =
					(NameIdentifier)typeDeclarationMapEntry.getKey();
				TypeDeclaration attributeTypeDeclaration =
					(TypeDeclaration)typeDeclarationMapEntry.getValue();

				// Check whether the type of the attribute is subtype of the corresponding attribute in otherHeading
				AbstractTypeImplementation_V0105 attributeTypeImplementation = TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(attributeTypeDeclaration.getTypeNameIdentifier());
				
				try {
					// The test is done on the type implementations looked up by type name, not on
					// the declarations themselves.
					if(!attributeTypeImplementation.isOfType(
							TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(otherHeading.getTypeDeclaration(attributeNameIdentifier).getTypeNameIdentifier())
						)) {
						return false;
					}
					
					// If the attribute type is non-scalar, then check whether the heading of the non-scalar type is non-scalar subtype of the heading of the matching attribute
					if(!attributeTypeDeclaration.isScalar()) {
						// For non-scalar attributes, the check recurses into the nested headings,
						// one level per nesting depth.
						if(!((NonScalarTypeDeclaration)attributeTypeDeclaration).getHeading().isNonScalarSubTypeOf(otherHeading.getHeading(attributeNameIdentifier))) {
							return false;
						}
					} 
					
				} catch (NotFoundException nfe) {
					// A NotFoundException from the lookups is rethrown unchecked, with the
					// original as its cause.
					throw new RuntimeException(nfe);
				}

				
				
			}
			
			
		} else {
			// Differing attribute name sets return false without any type lookup.
			return false;
		}
		
		// Reached only when every attribute passed. Two headings with no attributes are therefore
		// subtypes of each other.
		return true;
		
	}
	
	/**
	 * Checks whether this heading is union compatible with another heading.
	 * To be strictly union compatible, the two headings must
	 * have the same attributes and the types of each attribute
	 * must match.
	 * 
	 * <p> I.e. the sets of attribute names are equal and the type of
	 * each attribute of this heading is the same as the type of the
	 * attribute with the same name in the otherHeading.
	 * Orders of names of the attributes do not matter.
	 * 
	 * @param otherHeading This heading to test union strict compatibility with.
	 * @return
	 *         true whether this heading is union compatible with the otherHeading,
	 *         otherwise false.
	 */
	public final boolean isStrictUnionCompatibleWith(Heading otherHeading) {
	    Set attributeIdentifiersSet =
	        this.getAttributeNameIdentifiers();
	    Set otherHeadingAttributeIdentifiersSet =
	        otherHeading.getAttributeNameIdentifiers();
	    
        // Set equality ignores attribute order.
        if(!attributeIdentifiersSet.equals(otherHeadingAttributeIdentifiersSet)) {
            return false;
        } else {
            Iterator nameIdentifierIterator =
                    attributeIdentifiersSet.iterator();
            while(nameIdentifierIterator.hasNext()) {
                // Only type names are compared here. For non-scalar attributes, the nested
                // headings are not examined.
                NameIdentifier nameIdentifier =
                    (NameIdentifier)nameIdentifierIterator.next();
                
                // Check whether the types of the attributes are equal

                if(
                        !this.
                            getTypeName(nameIdentifier).
                            equalsNameIdentifier(
                                    otherHeading.getTypeName(nameIdentifier)
                            )
                ) {
                    return false;
                }
            }
            return true;
        }
	}
	
	
	/**
	 * Prints the current heading in a Tutorial D-Like manner
	 */
	public final String print() {
	    // The initial capacity is a guess of 60 characters per attribute, for example 180 for
	    // three attributes. The buffer still grows as needed.
	    StringBuilder resultBuffer =
	        new StringBuilder(60 * attributeIdentifiersMapping.size());
	    
	    /* Print attribute names */
	    resultBuffer.append("HEADING").append("(");
	    
	    /* Loop through each entry */
	    Iterator entryIterator = attributeIdentifiersMapping.entrySet().iterator();
	    while(entryIterator.hasNext()) {
	        /* Get key and value of the current entry */
	        Map.Entry typeDeclarationMapEntry = (Map.Entry)entryIterator.next();

	        NameIdentifier attributeNameIdentifier =
	            (NameIdentifier)typeDeclarationMapEntry.getKey();
	        TypeDeclaration attributeTypeDeclaration =
	            (TypeDeclaration)typeDeclarationMapEntry.getValue();
	        
	        	// Each attribute is written as name(TYPE) with no separator between attributes.
	        	// For example: HEADING(A(INT)B(RELATION(HEADING(C(STRING))))). Attribute order
	        	// follows the map's iteration order.
	        	resultBuffer.
	        		append(attributeNameIdentifier.getString()).
	        		append('(').
	                append(
	                        attributeTypeDeclaration.getTypeNameIdentifier().
	                                getString()
	                );
	        	
	        	/* If a non-scalar type is encountered, print its heading in a recursive manner (as an argument to RELATION(...) ) */
	        	if(!attributeTypeDeclaration.isScalar()) {
	        		// A nested heading is printed recursively, so the output mirrors the nesting
	        		// depth of the attribute types.
	        		resultBuffer
	        			.append('(')
	        			.append(this.getHeading(attributeNameIdentifier).print())
	        			.append(')');
	        	}
	        	
	        	resultBuffer.append(')');
	    }
	    
	    return resultBuffer.
	    	append(')').
	    	toString();
	}
	
    /**
     * Prints the current heading as XML.
     */
    public final String printXML() {
        StringBuilder resultBuffer =
            new StringBuilder(60 * attributeIdentifiersMapping.size());
        
        resultBuffer.append("<Heading>");
        
        /* Loop through each entry */
        Iterator entryIterator =
            attributeIdentifiersMapping.entrySet().iterator();
        while(entryIterator.hasNext()) {
            /* Get key and value of the current entry */
            Map.Entry typeDeclarationMapEntry =
                (Map.Entry)entryIterator.next();

            NameIdentifier attributeNameIdentifier =
                (NameIdentifier)typeDeclarationMapEntry.getKey();
            TypeDeclaration attributeTypeDeclaration =
                (TypeDeclaration)typeDeclarationMapEntry.getValue();
            
            String typeName =
                attributeTypeDeclaration.getTypeNameIdentifier().
                    getString();

            // The attribute name becomes the XML element name as it stands. It is not escaped.
            resultBuffer.append('<').append(attributeNameIdentifier.getString()).append('>');
            
            if (attributeTypeDeclaration.isScalar()) {
                resultBuffer.append(typeName);
            } else {
                // A non-scalar attribute is wrapped in an element named after its capitalized
                // type. For example, type RELATION gives
                // <Relation><Heading>...</Heading></Relation>.
                resultBuffer.
                    append("<").
                    append(capitalize(typeName)).
                    append(">").
                    append(this.getHeading(attributeNameIdentifier).printXML()).
                    append("</").
                    append(capitalize(typeName)).
                    append(">");
            }
            
            resultBuffer.
            append("</").
            append(attributeNameIdentifier).append('>');
        }

        /* Finish constructing the xml string */
        resultBuffer.append("</Heading>");
        
        return resultBuffer.
            toString();
        }

    /* (non-Javadoc)
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    @Override
    public final void readExternal(ObjectInput objectInput)
    throws IOException, ClassNotFoundException {
        // Reads back exactly the single object that writeExternal writes. The cast throws
        // ClassCastException if the stream holds anything else. The caches and cachedHashCode are
        // not touched here.
        attributeIdentifiersMapping = (MyReadOnlyMap)objectInput.readObject();
    }

    /**
     * Returns a heading without the named attributes. The verify flag is passed to the constructor
     * as given.
     */
    public final Heading subHeadingExcluding(
    		Collection attributeNameIdentifiersSet, boolean verify
    ) 
    {
        return new Heading(
                    MyMap.minus(
                            attributeIdentifiersMapping,
                            attributeNameIdentifiersSet
                    ),
                    verify
            );
    }
    
    /**
     * Deprecated: Use Heading.subHeadingExcluding(
     Collection, boolean) with a collection containing NameIdentifier's
     instead.
     * 
     * @see Heading#subHeadingExcluding(Collection, boolean)
     * @see NameIdentifier
     */
    @Deprecated
    public final Heading subHeadingExcluding(Collection attributeNamesSet) {
        return subHeadingExcluding(
                new CollectionTransformer(StringToNameIdentifierTransformer.getInstance()).
                transformToSet(attributeNamesSet),
                false
        );
    }

    /**
     * Returns a heading with only those attributes of this heading whose names are in the set. The
     * verify flag is passed to the constructor as given.
     */
    public final Heading subHeadingIncluding(
            Set attributeNameIdentifiersSet,
            boolean verify
    ) {
        return new Heading(
                    MyMap.intersect(
                            attributeIdentifiersMapping,
                            attributeNameIdentifiersSet
                    ),
                    verify
            );
    }

    /**
     * Deprecated: Use Heading.subHeadingIncluding(
     Set, boolean) with a set containing NameIdentifier's instead.
     * 
     * @see Heading#subHeadingIncluding(Set, boolean)
     * @see NameIdentifier
     */
    @Deprecated
    public final Heading subHeadingIncluding(Set attributeNamesSet) {
        return subHeadingIncluding(
                new CollectionTransformer(StringToNameIdentifierTransformer.getInstance()).
                transformToSet(attributeNamesSet),
                false
        );
    }

    /**
     * The layout is a 4-byte big-endian attribute count, then for each attribute its name and type
     * name via writeSmallUTF. A nested heading follows directly after its type name, in the same
     * layout. For example, {A:INT, R:RELATION{B:STRING}} gives 2, "A", "INT", "R", "RELATION", 1,
     * "B", "STRING". Readers depend on the map's iteration order.
     */
    public final void toStream1_0(DataOutputStream dataOutputStream)
    throws IOException {

		/* Write number of attributes */
		dataOutputStream.
			writeInt(attributeIdentifiersMapping.size());

		/* Write each attribute */
        Iterator entriesIterator = attributeIdentifiersMapping.entrySet().iterator();
        while(entriesIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)entriesIterator.next();

            NameIdentifier attributeNameIdentifier =
                (NameIdentifier)entry.getKey();
            TypeDeclaration typeDeclaration = (TypeDeclaration)entry.getValue();

            MyDataOutputStream.writeSmallUTF(
                    attributeNameIdentifier.getString(),
                    dataOutputStream
            );

            MyDataOutputStream.writeSmallUTF(
                    typeDeclaration.getTypeNameIdentifier().getString(),
                    dataOutputStream
            );

			// Only non-scalar attributes carry a nested heading, so a reader knows from the type
			// whether one follows.
			if(!typeDeclaration.isScalar()) {
				this.getHeading(attributeNameIdentifier).toStream1_0(dataOutputStream);
			}
			
        }
	}

    /**
     * Convert the heading to a String representation.
     * 
     * @return A string representation of the heading object.
     */
    @Override
	public final String toString() {
	    // The output has the form "{ A:decl B:decl }", where each declaration uses its own
	    // toString. An empty heading gives "{ }".
	    StringBuilder resultStringBuffer =
	        new StringBuilder("{");
	    Iterator attributeIdentifiersMappingEntriesIterator =
	        attributeIdentifiersMapping.entrySet().iterator();
	    while(attributeIdentifiersMappingEntriesIterator.hasNext()) {
	        Map.Entry currentAttributeIdentifiersMappingEntry =
	            (Map.Entry)attributeIdentifiersMappingEntriesIterator.next();
	        NameIdentifier currentAttributeNameIdentifier =
                    (NameIdentifier)currentAttributeIdentifiersMappingEntry.
	                getKey();
	        Object currentAttributeValue =
                currentAttributeIdentifiersMappingEntry.getValue();
	        resultStringBuffer.
                append(' ').
	            append(currentAttributeNameIdentifier.getString()).
	            append(':').
	            append(currentAttributeValue.toString());
	    }
	    resultStringBuffer.
            append(" }");
	    return resultStringBuffer.toString();
	}

    /* (non-Javadoc)
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    @Override
    public final void writeExternal(ObjectOutput objectOutput) throws IOException {
        // Only the mapping is written. The caches and hash code are recomputed on demand after
        // reading.
        objectOutput.writeObject(attributeIdentifiersMapping);
    }
	
}
