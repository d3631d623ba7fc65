/*
 * Holds one tuple of the INDEXATTRIBUTE relvar: relvar name, record type name, ordinal and
 * attribute name. The @GetterMethod getters expose each field under its DBMS attribute name and
 * type. The ValueBuffer setters marked with @AttributeDef decode a DBMS value into the matching
 * field. setPreUpdateState copies the current fields into a second instance, which
 * getPreUpdateState returns until the next snapshot replaces it.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;

/**
 * This class represents a tuple of the INDEXATTRIBUTE relvar.
 */

@Relvars(relvarNames = { "INDEXATTRIBUTE" })

public final class IndexAttribute extends AbstractUpdatableDBObject{
    private String attributeName;
    private int ordinal;
    // Stays null until setPreUpdateState is first called; each later call replaces it with a new
    // copy.
    private UpdatableDBObject preUpdateState;
    private String recordTypeName;
    private String relvarName;
    
    // Starts with empty names and ordinal -1, which the getters return until a setter is called.
    public IndexAttribute() {
        this.relvarName = "";
        this.recordTypeName = "";
        this.ordinal = -1;
        this.attributeName = "";
    }
    
    // Relvar and record type names are upper-cased, but the attribute name is kept as given. A
    // null relvar or record type name throws NullPointerException from toUpperCase.
    public IndexAttribute(String relvarName, String recordTypeName, 
            int ordinal, String attributeName) {
        this.relvarName = relvarName.toUpperCase();
        this.recordTypeName = recordTypeName.toUpperCase();
        this.ordinal = ordinal;
        this.attributeName = attributeName;
    }

    @GetterMethod(
            attributeDefs = { @AttributeDef(attributeName = "ATTRIBUTENAME", requiresEscaping = false, typeName = "NAME") }, 
            relvarNames = { "INDEXATTRIBUTE" })
    public final String getAttributeName() {
        return this.attributeName;
    }

    @GetterMethod(
            attributeDefs = { @AttributeDef(attributeName = "ORDINAL", requiresEscaping = false, typeName = "INT") }, 
            relvarNames = { "INDEXATTRIBUTE" })
    public final int getOrdinal() {
        return this.ordinal;
    }

    /**
     * Get the state of this object as it was stored by the last call of
     * {@link #setPreUpdateState()}, or null if it was never stored.
     */
    @Override
    public UpdatableDBObject getPreUpdateState() {
        return this.preUpdateState;
    }
    
    @GetterMethod(
            attributeDefs = { @AttributeDef(attributeName = "RECORDTYPENAME", requiresEscaping = false, typeName = "NAME") }, 
            relvarNames = { "INDEXATTRIBUTE" })
    public final String getRecordTypeName() {
        return this.recordTypeName;
    }

    @GetterMethod(
            attributeDefs = { @AttributeDef(attributeName = "RELVARNAME", requiresEscaping = false, typeName = "NAME") }, 
            relvarNames = { "INDEXATTRIBUTE" })
    public final String getRelvarName() {
        return this.relvarName;
    }

    // Unlike the relvar and record type setters, this stores the name without upper-casing it.
    public final void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }
    
    /**
     * Set the current value of the "ATTRIBUTENAME"-attribute.
     */
    @AttributeDef(attributeName = "ATTRIBUTENAME", requiresEscaping = false, typeName = "NAME")
    public final void setAttributeName(final ValueBuffer valBuf) {
        this.attributeName = DbmsNameImplementation.getJavaString(valBuf);
    }

    public final void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }
        
    /**
     * Set the current value of the "ORDINAL"-attribute.
     */
    @AttributeDef(attributeName = "ORDINAL", requiresEscaping = false, typeName = "INT")
    public final void setOrdinal(final ValueBuffer valBuf) {
        // Decodes the DBMS INT representation in the buffer into a Java int.
        this.ordinal = DbmsIntImplementation.getJavaInt(valBuf);
    }

    /**
     * Store a copy of the current state of this object for later retrieval by
     * {@link #getPreUpdateState()}.
     */
    @Override
    public final void setPreUpdateState() {
        // The copy goes through the four-argument constructor, so its relvar and record type names
        // come out upper-cased even when the current values were decoded as-is from a ValueBuffer.
        this.preUpdateState = new IndexAttribute(this.relvarName,
                this.recordTypeName, this.ordinal, this.attributeName);
    }

    public final void setRecordTypeName(String recordTypeName) {
        this.recordTypeName = recordTypeName.toUpperCase();
    }
    
    /**
     * Set the current value of the "RECORDTYPENAME"-attribute.
     * 
     */
    @AttributeDef(attributeName = "RECORDTYPENAME", requiresEscaping = false, typeName = "NAME")
    public final void setRecordTypeName(final ValueBuffer valBuf) {
        // Stores the decoded name unchanged, without the upper-casing that the String setter
        // applies.
        this.recordTypeName = DbmsNameImplementation.getJavaString(valBuf);
    }
    
    public final void setRelvarName(String relvarName) {
        this.relvarName = relvarName.toUpperCase();
    }
    
    /**
     * Set the current value of the "RELVARNAME"-attribute.
     * 
     */
    @AttributeDef(attributeName = "RELVARNAME", requiresEscaping = false, typeName = "NAME")
    public final void setRelvarName(final ValueBuffer valBuf) {
        this.relvarName = DbmsNameImplementation.getJavaString(valBuf);
    }
}
