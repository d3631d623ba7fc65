/*
 * Monitor command that estimates storage space. It resolves the storage space type named in the
 * message and asks it for the page count needed for the given entry count, entry size, page size
 * and gap count. The answer comes back as a one-tuple relation with PAGECOUNT_I and PAGESIZE_I
 * attributes, the latter echoing the requested page size. No stored data is read or written.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES;
import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessage;
import be.LORVAFEN.messages.SpaceCalcMessage;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyHashSet;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyTreeMap;

final class SpaceCalcCommand extends MonitorCommandHandler {
	
	private static SpaceCalcCommand INSTANCE = new SpaceCalcCommand();

	static SpaceCalcCommand getInstance() {
		return INSTANCE;
	}

	private SpaceCalcCommand() {
		/* intentionally empty */
	}
	
	@Override
	Relation evaluate(
			ExecuteCompiledMonitorCommandMessage msgX,
			UserId session) {
		final SpaceCalcMessage msg = (SpaceCalcMessage)msgX;
		// Heading types come from the engine's attribute descriptors for the same two names, so
		// heading and tuple line up. The single tuple means the relation always has cardinality
		// one; for example, a requested page size of 4096 yields PAGESIZE_I 4096 next to whatever
		// computePageCount returns.
		return
			new Relation(
					new Heading(
							MyTreeMap.createMap(
									new MyReadOnlyEntry(
											NAMES.ATTRIBUTENAMES.PAGECOUNT_I,
											ServerEngine.getAttributeDescriptor(NAMES.ATTRIBUTENAMES.PAGECOUNT_I, null).getTypeDeclaration()),
									new MyReadOnlyEntry(
											NAMES.ATTRIBUTENAMES.PAGESIZE_I,
											ServerEngine.getAttributeDescriptor(NAMES.ATTRIBUTENAMES.PAGESIZE_I, null).getTypeDeclaration())),
									false),
									new RelationBuffer(
											MyHashSet.createSet(new TupleBuffer[]{
													new TupleBuffer(
															MyHashMap.createMap(
																	new MyReadOnlyEntry(
																			NAMES.ATTRIBUTENAMES.PAGECOUNT_I,
																			DbmsIntImplementation.getValueBuffer(StorageSpaceType.fromName(msg.getEntryTypeText()).computePageCount(msg.getEntryCount(), msg.getEntrySize(), msg.getPageSize(), msg.getGapCount()))),
																			new MyReadOnlyEntry(
																					NAMES.ATTRIBUTENAMES.PAGESIZE_I,
																					DbmsIntImplementation.getValueBuffer(msg.getPageSize()))),
																					0)})));
	}
	
}
