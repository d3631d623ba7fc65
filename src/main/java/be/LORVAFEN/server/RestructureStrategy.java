/*
 * Provides one eagerly created, shared ConditionRule built from the move-record and delete-record
 * action factories.
 */
package be.LORVAFEN.server;

final class RestructureStrategy extends ConditionRule {
  private RestructureStrategy() {
    super(new MoveRecordActionFactory(), new DeleteRecordActionFactory());
  }

  private static RestructureStrategy instance = new RestructureStrategy();

  static RestructureStrategy getInstance() {
    return instance;
  }
}
