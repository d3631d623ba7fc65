/*
 * Singleton RelationAssignmentExecutor that differs from its base only by answering false from
 * isDistinct.
 */
package be.LORVAFEN.server;

final class NonDistinctFlag extends RelationAssignmentExecutor
{
  private static CommandHandler instance = new NonDistinctFlag();

  static CommandHandler getInstance()
  {
    return instance;
  }

  private NonDistinctFlag()
  {
  }

  @Override
  boolean isDistinct()
  {
    return false;
  }
}
