/*
 * Scan that keeps all of AbstractScan's behavior except the key limit, which is always one for any
 * key definition.
 */
package be.LORVAFEN.server;

import java.util.LinkedHashSet;

final class SingleStepScan extends AbstractScan {
    @Override
    int getKeyLimit(IndexKeyDef keyDef) {
        return 1;
    }

    SingleStepScan(HashedSpace ts, String vn, RecordType ot, long tupleLimit, LinkedHashSet values, SessionState ss, boolean all) {
        super(ts, vn, ot, tupleLimit, values, ss, all);
    }
}
