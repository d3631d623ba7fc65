/*
 * Stores the tuples of one relvar record type as encoded byte records in a paged storage space,
 * and acts as the expression context for that record type's attributes. The constructor fixes the
 * attribute order and encoding layout from the relvar heading, then binds the storage page and the
 * key matcher. encodeTuple turns attribute-to-value maps into records for inserts and updates, and
 * decodeTuple reverses that through a lazily built transformer. Deletes and updates find a record
 * by scanning with the old tuple's key values and comparing tuple IDs. collectUncoveredKeys sweeps
 * every page of each existing extent to gather figures for key attributes not already selected,
 * committing after each page.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ByteBufferToValueBufferMapTransformer;
import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.FileNameIdentifier;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyB32;
import be.LORVAFEN.util.MyByteBuffer;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyString;
import be.LORVAFEN.util.MyUniqueID;
import be.LORVAFEN.util.NotFoundException;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JProgressBar;

final class PagedRelvarStore implements ExpressionContext {

  /**
   * Stays true only while every attribute seen by the constructor has a fixed-length encoding; the
   * first variable-length attribute clears it and nothing sets it back.
   */
  private boolean fixedLength = true;
  private ByteBufferToValueBufferMapTransformer valueTransformer;
  /**
   * Counts the attributes with a variable-length encoding; encodeTuple reserves a four-byte length
   * prefix for each of them.
   */
  private int variableLengthCount = 0;
  private KeyValueExtractor keyIndex;
  private int maximumLength;
  /**
   * The insertion order of this map is the field order of every encoded record, and its keys are
   * the attribute names this store reports.
   */
  private LinkedHashMap attributeTypes = new LinkedHashMap();
  private long typeId;
  private NameIdentifier recordTypeName;
  private StoredRelvar relvar;
  private PagedScanOperation storage;
  /**
   * Sum of fixed encoding lengths, used as the whole record size only while fixedLength stays
   * true; once a variable-length attribute appears it stops growing.
   */
  private int fixedEncodedLength = 0;

  /**
   * Builds a relative path of "RT_" plus the first three characters of the base-32 string, then
   * the next five, then the rest, joined by the platform file separator; the string must have at
   * least eight characters or substring throws.
   */
  static String toResourcePath(final long resourceNumber) {
    final String value = MyB32.getString(resourceNumber);
    return new StringBuilder("RT_").append(value.substring(0, 3)).append(File.separatorChar).append(value.substring(3, 8)).append(File.separatorChar).append(value.substring(8)).toString();
  }

  /**
   * Built on first use from attributeTypes, which the constructor has already filled, so decoding
   * follows the same field order that encodeTuple writes.
   */
  private ByteBufferToValueBufferMapTransformer getValueTransformer() {
    if (this.valueTransformer == null) {
      this.valueTransformer = new ByteBufferToValueBufferMapTransformer(this.attributeTypes);
    }
    return this.valueTransformer;
  }

  private final ByteBuffer encodeTuple(final Map values) {
    int dataLength;
    // create byte buffer with precise length of all concatenated values, but, beware;
    // for variable length values, an integer extra is needed to indicate the actual length of the encoded value
    final int encodingLength;
    if (!this.fixedLength) {
      // add integers indicating lengths of variable length field values
      dataLength = 4 * this.variableLengthCount;
      for (Iterator attributeNameIter = this.attributeTypes.keySet().iterator(); attributeNameIter.hasNext();) {
        dataLength += ((ValueBuffer) values.get(attributeNameIter.next())).getByteBuffer().limit();
      }
      encodingLength = dataLength;
    }
    else {
      // no variable length values, no need for indicative integers, just add lengths of encodings together
      encodingLength = this.fixedEncodedLength;
    }
    // Every attribute of this store needs an entry in values; a missing name makes get return null
    // and the call on it throws a NullPointerException.
    ByteBuffer recordBuffer = ByteBuffer.allocate(encodingLength);
    for (Iterator attributeIter = this.attributeTypes.entrySet().iterator(); attributeIter.hasNext();) {
      Map.Entry nextAttribute = (Map.Entry) attributeIter.next();
      ByteBuffer nextValue = ((ValueBuffer) values.get(nextAttribute.getKey())).getByteBuffer();
      TypeDeclaration nextAttributeType = (TypeDeclaration) nextAttribute.getValue();
      final AbstractTypeImplementation_V0105 typeImplementation = TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(NameIdentifier.get(nextAttributeType.getTypeNameIdentifier().getString()));
      // The length prefix is written only for variable-length types, matching the 4 *
      // variableLengthCount bytes reserved above.
      if (typeImplementation.hasVariableLengthEncoding()) {
        recordBuffer.putInt(nextValue.limit());
      }
      recordBuffer.put(nextValue);
    }
    return recordBuffer;
  }

  /**
   * Replaces the stored record through the storage space; updateTuple is its only caller.
   */
  private void applyRecordChange(final IndexedRecordTuple oldStoredTuple, final ValueBlob newValue, final ClientSession transaction) {
    storage.replaceRecord(transaction, oldStoredTuple, newValue);
  }

  /**
   * The record ID is computed by MyUniqueID from the encoded bytes, and the tuple ID pairs the
   * relvar's storage ID with uniqueId.
   */
  final void storeTuple(final Map attributes, final long uniqueId, final ClientSession transaction) {
    final ByteBuffer tupleRecord = this.encodeTuple(attributes);
    this.storage.insertRecord(transaction, new ValueBlob(this, new RecordKey(this.typeId, MyUniqueID.getUniqueID(tupleRecord), new RelvarTupleId(this.relvar.getStorageId(), uniqueId)), tupleRecord));
  }

  final void insertTuple(final IdentifiedTupleBuffer newTuple, final ClientSession transaction) {
    this.storeTuple(newTuple.getAttributeIdentifierValueMap(), newTuple.getUniqueId(), transaction);
  }

  final LinkedList getRecordIds(final Transaction accessor) {
    return storage.collectRecordIds(accessor, this.getTypeId());
  }

  final LinkedList getRecordsOfType(final Transaction accessor) {
    return storage.collectRecords(accessor, this.getTypeId());
  }

  /**
   * Returns an entry whose key is the collector's tuple count as a Long and whose value is the set
   * of key attributes missing from selectedAttributes; when that set is empty no page is scanned.
   */
  final Map.Entry collectUncoveredKeys(final ClientSession transaction, final Collection selectedAttributes) {
    DistributionCollector collected = new DistributionCollector(this);
    Set uncoveredAttributes = new HashSet(this.keyIndex.getKeyAttributes());
    uncoveredAttributes.removeAll(selectedAttributes);
    if (uncoveredAttributes.size() > 0) {
      final int numPages = this.storage.getPageCount();
      final int maxExtent = this.storage.getExtentMask();
      // Extent 0 is always scanned; a later extent is scanned only if its file, found by the bit
      // count of its ID, exists, and the first missing file sets extentId to maxExtent so the loop
      // ends after the increment.
      for (int extentId = 0; extentId <= maxExtent; extentId++) {
        if (extentId == 0 || this.storage.getExtentFile(PagedStorageSpace.countBits(extentId)).exists()) {
          for (int pageNum = 0; pageNum < numPages; pageNum++) {
            IntKey pageNumKey = new IntKey(pageNum);
            this.storage.createPageAccess(pageNumKey, extentId, transaction, transaction.getLockMode()).collectMatches(collected, this, uncoveredAttributes, transaction);
            // Committing after every page keeps each page's work in its own unit rather than one
            // transaction over the whole space.
            transaction.commit((JProgressBar) null);
          }
        }
        else {
          extentId = maxExtent;
        }
      }
      // A failure while publishing is logged and rolled back, and the finally block commits
      // whether or not publishing succeeded.
      try {
        collected.publish(transaction);
      }
      catch (final Throwable e) {
        ServerEngine.log(e, Level.SEVERE);
        transaction.rollback();
      }
      finally {
        transaction.commit((JProgressBar) null);
      }
    }
    return new MyReadOnlyEntry(new Long(collected.getTupleCount()), uncoveredAttributes);
  }

  boolean hasAllAttributes(Set attributeNames) {
    return this.attributeTypes.keySet().containsAll(attributeNames);
  }

  final boolean containsAttribute(NameIdentifier attributeName) {
    return this.attributeTypes.containsKey(attributeName);
  }

  final int getRecordCount() {
    return this.getStorage().getLevelCount();
  }

  final int getPageCount() {
    return this.storage.getPageCount();
  }

  final HashMap decodeTuple(final ValueBlob tupleValues, final Transaction accessor) {
    return this.getValueTransformer().transform(tupleValues.getBuffer(accessor));
  }

  final KeyValueExtractor getKeyIndex() {
    return this.keyIndex;
  }

  final int getMaximumLength() {
    return this.maximumLength;
  }

  /**
   * Returns the live key set of attributeTypes, not a copy, so removals through it alter this
   * store.
   */
  final Set getAttributeNames() {
    return this.attributeTypes.keySet();
  }

  /**
   * Exposes the internal map itself; encodeTuple iterates this map, so changes to it change how
   * records are encoded.
   */
  final HashMap getAttributeTypes() {
    return this.attributeTypes;
  }

  final LinkedList getRecordsForType(final Transaction accessor) {
    return this.getStorage().collectRecords(accessor, this.typeId);
  }

  /**
   * Loads all records of this type first and then deletes each one, returning the loaded list so
   * the caller sees what was removed.
   */
  final LinkedList removeRecordsOfType(final ClientSession transaction) {
    LinkedList matchingRecords = this.getRecordsForType(transaction);
    for (Iterator recordIter = matchingRecords.iterator(); recordIter.hasNext();) {
      IndexedRecordTuple nextRecord = (IndexedRecordTuple) recordIter.next();
      this.deleteRecord(nextRecord, transaction);
    }
    return matchingRecords;
  }

  /**
   * Copies the key attributes into a new set, so callers may change the result without touching
   * the key index.
   */
  final Set getIndexedAttributes() {
    Set result = new HashSet();
    for (Iterator indexedAttributeIter = this.keyIndex.getKeyAttributes().iterator(); indexedAttributeIter.hasNext();) {
      NameIdentifier nextIndexedAttribute = (NameIdentifier) indexedAttributeIter.next();
      result.add(nextIndexedAttribute);
    }
    return result;
  }

  final long getTypeId() {
    return this.typeId;
  }

  final NameIdentifier getRecordTypeName() {
    return this.recordTypeName;
  }

  final StoredRelvar getRelvar() {
    return this.relvar;
  }

  final PagedScanOperation getStorage() {
    return this.storage;
  }

  /**
   * The order of recordAttributes fixes the field order in every encoded record. fromTransaction
   * chooses between the transaction's file and the engine's file.
   */
  PagedRelvarStore(StoredRelvar relvar, long typeId, NameIdentifier recordTypeName, LinkedHashSet recordAttributes, final FileNameIdentifier fileName, int storageSpaceId, LinkedHashSet indexAttributes, Transaction accessor, boolean fromTransaction,
      int maximumLength) {
    this.relvar = relvar;
    this.typeId = typeId;
    this.recordTypeName = recordTypeName;
    Heading relvarHeading = relvar.getHeading();
    // register the type of each stored attribute and work out the encoding length
    for (Iterator attributeNameIter = recordAttributes.iterator(); attributeNameIter.hasNext();) {
      final NameIdentifier nextAttribute = (NameIdentifier) attributeNameIter.next();
      final TypeDeclaration nextType = relvarHeading.getTypeDeclarationWithoutException(nextAttribute);
      final AbstractTypeImplementation_V0105 typeImplementation = TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(NameIdentifier.get(nextType.getTypeNameIdentifier().getString()));
      final boolean variableLength = typeImplementation.hasVariableLengthEncoding();
      this.attributeTypes.put(nextAttribute, nextType);
      // Example: types of length 8 and 4 followed by a variable type give fixedEncodedLength 12,
      // variableLengthCount 1 and fixedLength false; a fixed type after that adds nothing, a
      // variable one only raises the count.
      if (this.fixedLength) {
        if (variableLength) {
          this.variableLengthCount++;
          this.fixedLength = false;
        }
        else {
          this.fixedEncodedLength += typeImplementation.getEncodingLength();
        }
      }
      else {
        if (variableLength) {
          this.variableLengthCount++;
        }
      }
    }
    PagedScanOperation storage;
    // fromTransaction takes the file as seen through accessor instead of the engine's storage
    // file; either way the page for storageSpaceId is cast to PagedScanOperation.
    if (fromTransaction) {
      storage = (PagedScanOperation) accessor.findFile(fileName).findPage(storageSpaceId);
    }
    else {
      storage = (PagedScanOperation) (ServerEngine.getStorageFile(fileName, accessor).findPage(storageSpaceId));
    }
    this.storage = storage;
    // The matcher is built by the storage space and receives this store after attributeTypes is
    // filled, so it can see every attribute.
    this.keyIndex = storage.createMatcher(this, indexAttributes);
    this.maximumLength = maximumLength;
  }

  @Override
  public final String toString() {
    return new StringBuilder(super.toString()).append(" (").append(this.recordTypeName).append('/').append(this.relvar.getName()).append(')').toString();
  }

  /**
   * This context holds no named expressions; together with getEstimatedSize, getKeySpecifications
   * and findRelvar below it resolves only attributes.
   */
  @Override
  public boolean hasExpression(final String reference, final Transaction accessor) {
    return false;
  }

  @Override
  public FrequencySample findAttribute(final NameIdentifier attribute, final Transaction accessor) throws NotFoundException {
    // Attribute figures come from the whole relvar, not from this record type's subset of
    // attributes.
    return this.getRelvar().findAttribute(attribute,accessor);
  }

  @Override
  public long getEstimatedSize(final String reference, final Transaction accessor) {
    return 0L;
  }

  @Override
  public BaseExpression findExpression(final NameIdentifier referenceName, final NameIdentifier targetRelvarName, final boolean allowNameEvaluation, final Transaction accessor) throws ServerMessageException2 {
    // Only attributes stored in this record type resolve; any other name throws
    // ServerMessageException2 carrying that name.
    TypeDeclaration attributeType = (TypeDeclaration) this.attributeTypes.get(referenceName);
    if (attributeType == null) {
      throw new ServerMessageException2(referenceName.getString());
    }
    return new AttributeExpression(referenceName.getString(), this, accessor);
  }

  @Override
  public Collection getKeySpecifications(final NameIdentifier referenceName, final Transaction accessor) {
    return new LinkedList();
  }

  @Override
  public TupleMembershipCheck findRelvar(final NameIdentifier referenceName, final Transaction accessor) {
    return null;
  }

  @Override
  public CompiledExpression buildComparison(NameIdentifier name, Set attributes, ConditionMap suppliedConditions, boolean useSuppliedConditionsOnly, Transaction transaction, CollectionFactory collectionFactory) {
    // Comparisons are not built at this level; every call throws UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  @Override
  public String getAttributeText(final NameIdentifier attributeName, final Transaction accessor) {
    // Non-scalar attributes yield their relation predicate text; scalar or unknown attributes
    // yield an empty string, since a null type fails the instanceof test.
    TypeDeclaration type = (TypeDeclaration) this.attributeTypes.get(attributeName);
    return (type instanceof NonScalarTypeDeclaration) ? ((NonScalarTypeDeclaration) type).getRelationPredicate() : "";
  }

  @Override
  public Set getNames() {
    return this.attributeTypes.keySet();
  }

  @Override
  public TypeDeclaration getTypeOf(NameIdentifier referenceName, Transaction accessor) {
    return (TypeDeclaration) this.attributeTypes.get(referenceName);
  }

  final String substituteTupleValues(final ValueBlob tupleData, final String sourceText, final Transaction accessor) {
    // Twice the source length is only a starting capacity; the builder grows if the substituted
    // values are longer.
    StringBuilder result = new StringBuilder(2 * sourceText.length());
    StringBuilder value = new StringBuilder();
    result.append(sourceText);
    // decode the stored attribute values and replace up to five §name§ references per attribute by their external representation
    for (Iterator attributeIter = this.decodeTuple(tupleData, accessor).entrySet().iterator(); attributeIter.hasNext();) {
      Map.Entry nextAttribute = (Map.Entry) attributeIter.next();
      NameIdentifier nextId = (NameIdentifier) nextAttribute.getKey();
      ValueBuffer nextValue = (ValueBuffer) nextAttribute.getValue();
      TypeDeclaration typeOfNextAttribute = (TypeDeclaration) this.attributeTypes.get(nextId);
      value.setLength(0);
      // The value is rendered once per attribute through the type's default possible
      // representation, passing the heading only for non-scalar types, and trimmed before
      // insertion.
      value.append(TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(typeOfNextAttribute.getTypeNameIdentifier()).getDefaultPossrepImplementation().valueToExternalRepresentation(nextValue, typeOfNextAttribute instanceof NonScalarTypeDeclaration ? ((NonScalarTypeDeclaration) typeOfNextAttribute).getHeading() : null).trim());
      int foundPosOne = -1;
      int foundPosTwo = -1;
      int foundPosThree = -1;
      int foundPosFour = -1;
      int foundPosFive = -1;
      int foundIndicesIndex = 0;
      // Each match is deleted at once, so every recorded position is relative to the text with
      // earlier references removed; at most five are handled per attribute and any further ones
      // stay in the text.
      int foundPos = -1;
      do {
        foundPos = MyString.indexOf(nextId.getString(), '\u00a7', result);
        if (foundPos > -1) {
          switch (foundIndicesIndex) {
            case 0:
              foundPosOne = foundPos;
              break;
            case 1:
              foundPosTwo = foundPos;
              break;
            case 2:
              foundPosThree = foundPos;
              break;
            case 3:
              foundPosFour = foundPos;
              break;
            case 4:
              foundPosFive = foundPos;
              break;
          }
          foundIndicesIndex++;
          result.delete(foundPos, foundPos + nextId.getString().length() + 2);
        }
      }
      while (foundPos > -1 && foundIndicesIndex < 5);
      // Example: with value "7", "a §x§ b §x§" loses its references at positions 2 and 5, giving
      // "a  b "; inserting at 2 and then at 5 + 1 = 6 yields "a 7 b 7", since the increment shifts
      // each later position by what was inserted before it.
      int increment = 0;
      for (int indicesIndex = 0; indicesIndex < 5; indicesIndex++) {
        foundPos = -1;
        switch (indicesIndex) {
          case 0:
            foundPos = foundPosOne;
            break;
          case 1:
            foundPos = foundPosTwo;
            break;
          case 2:
            foundPos = foundPosThree;
            break;
          case 3:
            foundPos = foundPosFour;
            break;
          case 4:
            foundPos = foundPosFive;
            break;
        }
        if (foundPos < 0) {
          break;
        }
        result.insert(foundPos + increment, value.toString());
        increment += value.length();
      }
    }
    return result.toString();
  }

  final boolean matchesIndex(final Set existingKeyNames, final Set newKeyNames) {
    return this.keyIndex.matchesSets(existingKeyNames, newKeyNames);
  }

  final void deleteRecord(final IndexedRecordTuple oldStoredTuple, final ClientSession transaction) {
    this.storage.removeRecord(transaction, oldStoredTuple);

  }

  final void deleteTuple(final IdentifiedTupleBuffer oldTuple, final ClientSession transaction) {
    // The scan is driven by the key values of the old tuple; of the records returned, only those
    // whose tuple ID equals the old tuple's unique ID are deleted, all of them if several match.
    LinkedList affectedRecords = this.storage.scanIndexPage(transaction, this, this.keyIndex.extractKeyValues(oldTuple.getAttributeIdentifierValueMap()));
    IndexedRecordTuple oldStoredTuple = null;
    for (Iterator recordIter = affectedRecords.iterator(); recordIter.hasNext();) {
      oldStoredTuple = (IndexedRecordTuple) recordIter.next();
      if (oldStoredTuple.getLocation().getTupleId() == oldTuple.getUniqueId()) {
        this.deleteRecord(oldStoredTuple, transaction);
      }
    }
  }

  void updateTuple(final IdentifiedTupleBuffer oldTuple, final TupleBuffer newTuple, final ClientSession transaction) {
    final ByteBuffer newBuffer = this.encodeTuple(newTuple.getAttributeIdentifierValueMap());
    // When both tuples encode to the same bytes nothing is written, so an update that changes no
    // value touches no storage.
    if (!MyByteBuffer.equalBytes(this.encodeTuple(oldTuple.getAttributeIdentifierValueMap()), newBuffer)) {
      LinkedList affectedRecords = this.storage.scanIndexPage(transaction, this, this.keyIndex.extractKeyValues(oldTuple.getAttributeIdentifierValueMap()));
      IndexedRecordTuple oldStoredTuple = null;
      for (Iterator recordIter = affectedRecords.iterator(); recordIter.hasNext();) {
        oldStoredTuple = (IndexedRecordTuple) recordIter.next();
        if (oldStoredTuple.getLocation().getTupleId() == oldTuple.getUniqueId()) {
          // The replacement keeps the old tuple ID but takes a record ID computed from the new
          // encoding.
          this.applyRecordChange(oldStoredTuple, new ValueBlob(this, new RecordKey(this.typeId, MyUniqueID.getUniqueID(newBuffer), new RelvarTupleId(this.relvar.getStorageId(),oldTuple.getUniqueId())), newBuffer), transaction);
        }
      }
    }
  }
}
