/*
 * A LinkedList subclass that adds only a serialization version ID.
 */
package be.LORVAFEN.server;

import java.util.LinkedList;

final class PendingRecordList extends LinkedList {
  private static final long serialVersionUID = -9016795948880863120L;

}
