/*
 * Snapshot contract: setPreUpdateState records state, getPreUpdateState returns it.
 */
package be.LORVAFEN.client.jsba;

public interface UpdatableDBObject extends DBObject {

    void setPreUpdateState();

    UpdatableDBObject getPreUpdateState();
}
