/*
 * Defines the single LUWDATETIME computed relvar, whose heading holds two attributes, CURRENTDATE
 * and CURRENTTIME, each typed from the server's attribute descriptors; its tuples are the given
 * Transaction's current tuples, read on each computeTuples call.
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
 * The LUWDATETIME relvar.
 */
final class LuwDateTimeRelvar extends ComputedRelationVariable
{
  private static LuwDateTimeRelvar LUW_DATE_TIME_INSTANCE =
    new LuwDateTimeRelvar();

  static LuwDateTimeRelvar getLuwDateTimeRelvar()
  {
    return LUW_DATE_TIME_INSTANCE;
  }

  private LuwDateTimeRelvar()
  {
    // Both attribute names are passed to the predicate text as its format arguments; the
    // descriptor lookups happen here, during class initialisation, because the instance is created
    // eagerly.
    super(NameIdentifier.get("LUWDATETIME"),MyMessageFormat.format(Messages.getString("SysRelvarLuwDateTime.Predicate"),new String[] {"CURRENTDATE","CURRENTTIME"}),new Heading(MyHashMap.createMap(new MyReadOnlyEntry[] { new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.CURRENTDATE_I,ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.CURRENTDATE_I,null).getTypeDeclaration()),new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.CURRENTTIME_I,ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.CURRENTTIME_I,null).getTypeDeclaration()) }),false),new ErrorKeyDef[] { new ErrorKeyDef(new HashSet(),205L) });
  }

  @Override
  Set computeTuples(Transaction ec) { return ec.getCurrentTuples(); }
}
