/*
 * Defines the single CURRENTUSER computed relvar with one USERID attribute; unlike the date
 * relvar, its tuples come from the Transaction passed to computeTuples, so the result depends on
 * that argument.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;

import java.util.HashSet;
import java.util.Set;

/**
 * The CURRENTUSER relvar.
 */
final class CurrentUserRelvar extends ComputedRelationVariable
{
  /**
   * Eager creation runs the constructor at class initialisation, which requires ServerEngine to
   * resolve the USERID descriptor at that moment.
   */
  private static CurrentUserRelvar CURRENT_USER_INSTANCE =
    new CurrentUserRelvar();

  static CurrentUserRelvar getCurrentUserRelvar()
  {
    return CURRENT_USER_INSTANCE;
  }

  private CurrentUserRelvar()
  {
    super(NameIdentifier.get("CURRENTUSER"),MyMessageFormat.format(Messages.getString("SysRelvarCurrentUser.Predicate"),new String[] {"USERID"}),new Heading(MyHashMap.createMap(new MyReadOnlyEntry[] { new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.USERID_I,ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.USERID_I,null).getTypeDeclaration()) }),false),new ErrorKeyDef[] { new ErrorKeyDef(new HashSet(),298L) });
  }

  @Override
  Set computeTuples(Transaction ec) { return ec.getTuples(); }
}
