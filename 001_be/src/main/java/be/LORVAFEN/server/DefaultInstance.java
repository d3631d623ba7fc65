/*
 * Eagerly created singleton operator set, built from the delete-index and add-tuple-index action
 * factories.
 */
package be.LORVAFEN.server;

final class DefaultInstance extends OperatorSet {
  private static DefaultInstance INSTANCE = new DefaultInstance();
  static DefaultInstance getInstance(){return INSTANCE;}
  private DefaultInstance(){
    super(new DeleteIndexActionFactory(), new AddTupleIndexActionFactory());
  }
}
