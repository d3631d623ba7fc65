/*
 * Computed relation CURRENTUSER with a single USERID attribute; computing it returns the calling
 * transaction's state relation, and one shared instance serves all callers.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Virtual relvar CURRENTUSER
 */
final class CurrentUserRelvar extends ComputedRelation
{
  private CurrentUserRelvar()
  {
    super("CURRENTUSER", MyMessageFormat.format(Messages.getString("SysRelvarCurrentUser.Predicate"), new String[] { "USERID" }), new Heading2(new HashSet(Arrays.asList(new Attribute[] { ServerEngine.getAttribute("USERID", (Transaction) null) }))), new Argument[] { new Argument(298L, new HashSet()) });
  }

  Relation computeRelation(Transaction transaction)
  {
    return transaction.getState();
  }

  /**
   * Built when the class loads; getInstance hands back this same object every time.
   */
  private static CurrentUserRelvar INSTANCE = new CurrentUserRelvar();

  static CurrentUserRelvar getInstance()
  {
    return INSTANCE;
  }

}
