package be.LORVAFEN.server;

/**
 * The record key made of a relvar type ID, a record ID and the ID of the tuple the record belongs to.
 */
final class RecordKey implements Comparable {
  private long recordId;
  private long typeId;
  private RelvarTupleId tuple;

  RecordKey(final long typeId, final long recordId, final RelvarTupleId tuple) {
    this.recordId = recordId;
    this.typeId = typeId;
    this.tuple = tuple;
  }

  /**
   * Returns the record ID.
   *
   * @return unique ID of the stored record
   */
  long getRecordId() {
    return this.recordId;
  }

  /**
   * Returns the type ID for which this record was stored.
   *
   * @return type ID for which this record was stored
   */
  long getTypeId() {
    return this.typeId;
  }

  /**
   * Returns the ID of the tuple to which this record belongs.
   *
   * @return ID of the tuple to which this record belongs
   */
  RelvarTupleId getTuple() {
    return this.tuple;
  }

  /**
   * Orders keys by type ID, then record ID, then tuple ID. Records of one type therefore sort
   * together.
   */
  public int compareRecords(final RecordKey rk) {
    if (this.typeId < rk.typeId) {
      return -1;
    }
    else if (this.typeId > rk.typeId) {
      return 1;
    }
    if (this.recordId < rk.recordId) {
      return -1;
    }
    else if (this.recordId > rk.recordId) {
      return 1;
    }
    return this.tuple.compareIds(rk.tuple);
  }

  @Override
  public boolean equals(final Object el) {
    if (el instanceof RecordKey) {
      RecordKey re = (RecordKey) el;
      return this.typeId == re.typeId && this.recordId == re.recordId && this.tuple.equals(re.tuple);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The product of the three parts may overflow and is truncated to int. The mask clears the
    // sign bit, so the hash is never negative.
    return Integer.MAX_VALUE & (int) (this.typeId * this.recordId * this.tuple.hashCode());
  }

  @Override
  public String toString() {
    return new StringBuilder(" Record ").append(this.recordId).append(" of type ").append(this.typeId).append(" for tuple ").append(this.tuple).toString();
  }

  @Override
  public int compareTo(final Object o) {
    return this.compareRecords((RecordKey) o);
  }
}
