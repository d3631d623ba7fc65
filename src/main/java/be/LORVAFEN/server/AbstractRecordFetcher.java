package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Fetches records that match given attribute values. Attributes kept in per-tuple storage files
 * are filled in, and results are trimmed to the result attributes.
 */
abstract class AbstractRecordFetcher {

  private NameIdentifier[] resultAttributes;
  private NameIdentifier[] fetchAttributes;

  /**
   * Copied to arrays once, in the sets' iteration order.
   */
  AbstractRecordFetcher(Set resultAttributes, Set fetchAttributes) {
    this.resultAttributes = (NameIdentifier[]) resultAttributes.toArray(new NameIdentifier[0]);
    this.fetchAttributes = (NameIdentifier[]) fetchAttributes.toArray(new NameIdentifier[0]);
  }

  /**
   * Loads the records matching the given attribute values.
   *
   * @param indexedValues the map of attribute name identifiers to value buffers to match
   * @param accessor      the transaction used to access storage
   * @return a Map from tuple IDs to the maps of attribute values of the matching records
   */
  abstract Map loadRecordValues(final Map indexedValues, final Transaction accessor);

  /**
   * Each surviving record becomes an identified tuple that carries its tuple ID.
   */
  final Set getTupleRecords(final TupleBuffer fittingTuple, final Transaction accessor) {
    Set result = new HashSet();
    Map fittingRecords = this.resolveAttributeValues(fittingTuple.getAttributeIdentifierValueMap(), accessor);
    for (Iterator fittingRecordIter = fittingRecords.entrySet().iterator(); fittingRecordIter.hasNext();) {
      Map.Entry nextEntry = (Map.Entry) fittingRecordIter.next();
      result.add(new IdentifiedTupleBuffer((Map) nextEntry.getValue(), ((RelvarTupleId) nextEntry.getKey()).getTupleId()));
    }
    return result;
  }

  /**
   * Changes the maps returned by loadRecordValues in place. Records whose file-stored value
   * differs from a requested value are dropped.
   */
  final Map resolveAttributeValues(final Map fitProperties, final Transaction accessor) {
    Map fittingRecords = this.loadRecordValues(fitProperties, accessor);
    StoredRelvar relvar = getRelvar();
    for (Iterator recordIter = fittingRecords.entrySet().iterator(); recordIter.hasNext();) {
      Map.Entry nextRecord = (Map.Entry) recordIter.next();
      final long fittingTupleId = ((RelvarTupleId) nextRecord.getKey()).getTupleId();
      Map recordValues = (Map) nextRecord.getValue();
      for (NameIdentifier nextAttribute : this.fetchAttributes) {
        // the attribute value is read from the storage file of this attribute for the tuple
        ValueBuffer propertyValue = relvar.getTypeOf(nextAttribute, accessor).getValueBuffer(ServerEngine.getAttributeValueContainer(relvar.getAttributeFilePath(nextAttribute, fittingTupleId), accessor).readFile());
        // drop records whose stored value differs from the requested value
        if (fitProperties.containsKey(nextAttribute) && !((ValueBuffer) fitProperties.get(nextAttribute)).equals(propertyValue)) {
          recordIter.remove();
          // The record is gone, so its remaining fetch attributes are skipped.
          break;
        }
        else {
          recordValues.put(nextAttribute, propertyValue);
        }
      }
    }
    // Only the first record's size is checked, so all records are taken to hold the same number of
    // attributes.
    if (fittingRecords.size() > 0 && ((Map) fittingRecords.values().iterator().next()).size() > this.resultAttributes.length) {
      Map entriesToReturn = new HashMap();
      for (Iterator fittingIter = fittingRecords.entrySet().iterator(); fittingIter.hasNext();) {
        Map.Entry nextEntry = (Map.Entry) fittingIter.next();
        entriesToReturn.put((RelvarTupleId) nextEntry.getKey(), MyMap.intersect((Map) nextEntry.getValue(), this.resultAttributes));
      }
      return entriesToReturn;
    }
    else {
      return fittingRecords;
    }
  }

  /**
   * Returns the rough size of what this fetcher retrieves, which count() reports.
   *
   * @return the size estimate
   */
  abstract long estimatedCount();

  /**
   * Returns the relvar whose records this fetcher retrieves.
   *
   * @return the relvar
   */
  abstract StoredRelvar getRelvar();

}
