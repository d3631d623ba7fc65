/*
 * Defines the single CURRENTDATE computed relvar: one CURRENTDATE attribute, typed from the
 * server's attribute descriptors, whose tuples are fetched from ServerEngine on each computeTuples
 * call rather than stored.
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
 * The CURRENTDATE relvar.
 */
final class CurrentDateRelvar extends ComputedRelationVariable
{
  /**
   * Created during class initialisation, so ServerEngine must already supply the CURRENTDATE
   * descriptor when this class is first touched.
   */
  private static CurrentDateRelvar CURRENT_DATE_INSTANCE =
    new CurrentDateRelvar();

  static CurrentDateRelvar getCurrentDateRelvar()
  {
    return CURRENT_DATE_INSTANCE;
  }

  private CurrentDateRelvar()
  {
    super(NameIdentifier.get("CURRENTDATE"),MyMessageFormat.format(Messages.getString("SysRelvarCurrentDate.Predicate"),new String[] {"CURRENTDATE"}),new Heading(MyHashMap.createMap(new MyReadOnlyEntry[] { new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.CURRENTDATE_I,ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.CURRENTDATE_I,null).getTypeDeclaration()) }),false),new ErrorKeyDef[] { new ErrorKeyDef(new HashSet(),204L) });
  }

  @Override
  Set computeTuples(Transaction ec) { return ServerEngine.getCurrentDateTuples(); }
}
