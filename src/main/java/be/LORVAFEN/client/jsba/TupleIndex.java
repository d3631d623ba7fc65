/*
 * Holds a tuple index as three names: relvar, index and record type. Every constructor and setter
 * upper-cases what it stores, so the getters always return upper-case text without meta
 * conversion. setPreUpdateState snapshots the three names.
 */
package be.LORVAFEN.client.jsba;

public final class TupleIndex extends AbstractUpdatableDBObject
        implements DBObjectToTupleindex, TupleindexToDBObject {

    private String indexName;
    private TupleIndex preUpdateState;
    private String recordTypeName;
    private String relvarName;

    public TupleIndex() {
        // Empty strings rather than nulls, so the upper-casing constructor does not throw.
        this("", "", "");
    }

    public TupleIndex(final String relvarName, final String indexName,
            final String recordTypeName) {
        super();
        // A null argument throws NullPointerException here.
        this.relvarName = relvarName.toUpperCase();
        this.indexName = indexName.toUpperCase();
        this.recordTypeName = recordTypeName.toUpperCase();
    }

    public final String getIndexName() {
        return indexName;
    }

    public UpdatableDBObject getPreUpdateState() {
        return preUpdateState;
    }

    public final String getRecordTypeName() {
        return recordTypeName;
    }

    public final String getRelvarName() {
        return relvarName;
    }

    @Override
    public String getTupleindexIndexname() {
        return indexName;
    }

    @Override
    public String getTupleindexRecordtypename() {
        return recordTypeName;
    }

    @Override
    public String getTupleindexRelvarname() {
        return relvarName;
    }

    public final void setIndexName(final String indexName) {
        this.indexName = indexName.toUpperCase();
    }

    public void setIndexnameFromDB(final String value) {
        // Values read from the database are upper-cased too, e.g. "idx_a" becomes "IDX_A".
        this.indexName = value.toUpperCase();
    }

    public void setPreUpdateState() {
        // The snapshot gets the current names, which are already upper case.
        preUpdateState = new TupleIndex(relvarName, indexName, recordTypeName);
    }

    public final void setRecordTypeName(final String recordTypeName) {
        this.recordTypeName = recordTypeName.toUpperCase();
    }

    public void setRecordtypenameFromDB(final String value) {
        this.recordTypeName = value.toUpperCase();
    }

    public final void setRelvarName(final String relvarName) {
        this.relvarName = relvarName.toUpperCase();
    }

    public void setRelvarnameFromDB(final String value) {
        this.relvarName = value.toUpperCase();
    }
}
