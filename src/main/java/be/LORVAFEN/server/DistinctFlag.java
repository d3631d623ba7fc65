/*
 * Singleton RelationAssignmentExecutor that differs from its base only by answering true from
 * isDistinct.
 */
package be.LORVAFEN.server;

final class DistinctFlag extends RelationAssignmentExecutor
{
  private static CommandHandler instance = new DistinctFlag();

  static CommandHandler getInstance()
  {
    return instance;
  }

  private DistinctFlag()
  {
  }

  @Override
  boolean isDistinct()
  {
    return true;
  }
}
