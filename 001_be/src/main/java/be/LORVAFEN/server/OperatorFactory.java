/*
 * Selector whose createRelation builds a KeyedIndex in the storage space picked by the default
 * value and mode. The index is named by the value's escaped external representation and gets the
 * stored row count and keys.
 */
package be.LORVAFEN.server;

import java.util.LinkedHashSet;

final class OperatorFactory extends SelectorBase {
    OperatorFactory(TypedValue value, long rowCount, LinkedHashSet keys, TypedValue defaultValue, int mode) {
        super(value, rowCount, keys, defaultValue, mode);
    }

    @Override
    Index createRelation(RecordType recordType, Transaction transaction, boolean zeroCardinality) {
        return new KeyedIndex((ExtentSpace) ServerEngine.getStorage(getDefaultValue(), transaction).getSpace(getMode()), getValue().getEscapedExternalRepresentation(), recordType, getRowCount(), getKeys(), transaction, zeroCardinality);
    }
}
