/*
 * Immutable node of a singly linked chain of transactions; both fields are final, so a chain can
 * only grow by creating a new head node.
 */
package be.LORVAFEN.server;

final class WaiterNode {
   private final Transaction transaction;
   private final WaiterNode next;

   WaiterNode(Transaction aTransaction, WaiterNode nextWaiterNode) {
      transaction = aTransaction;
      next = nextWaiterNode;
   }

   Transaction getTransaction() {
      return transaction;
   }

   final WaiterNode getNext() {
      return next;
   }
}
