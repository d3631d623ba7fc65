/*
 * Monitor command that dumps a storage file and answers with a one-tuple relation holding the name
 * dumpToFile returns. It opens its own session with snapshot isolation off. It asks ServerEngine
 * for the storage file named in the DumpDBMessage and dumps it with that message's dump option. It
 * then commits and ends the transaction on every path.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.messages.DumpDBMessage;
import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessage;
import be.LORVAFEN.typeimplementations.DbmsFilenameImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyTreeMap;
import be.LORVAFEN.util.SnapShotIsolationMode;

import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JProgressBar;

final class DumpDbCommand extends MonitorCommandHandler {

///////////////////////////////////////////////////////////////////////////////
	private static DumpDbCommand instance = new DumpDbCommand();
	static DumpDbCommand getInstance() {
		return instance;
	}
	private DumpDbCommand() {}
///////////////////////////////////////////////////////////////////////////////
	
	Relation evaluate(ExecuteCompiledMonitorCommandMessage commandInstance, UserId remoteUser) {
		SessionImpl cs = new SessionImpl(getClass().getName(), SnapShotIsolationMode.OFF);
		try {
			// A message of another type fails here with ClassCastException before anything is
			// dumped, and the finally block still commits.
			DumpDBMessage ddm = (DumpDBMessage) commandInstance;
			// The heading holds one attribute, NAMES$ATTRIBUTENAMES.FILENAME_I, of the type
			// TYPENAMES.FILENAME_I. The body is a set with exactly one tuple, whose value wraps
			// the result of dumpToFile.
			return new Relation (new Heading(MyTreeMap.createMap(new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.FILENAME_I, TypeDeclaration.getTypeDeclaration(null, TYPENAMES.FILENAME_I))), false), new RelationBuffer(new HashSet(Arrays.asList(new TupleBuffer[] {new TupleBuffer(MyHashMap.createMap(new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.FILENAME_I, DbmsFilenameImplementation.getValueBufferWithoutException(ServerEngine.getStorageFile(ddm.getFileName(), cs).dumpToFile(cs, ddm.getDumpFileOption())))), 0)}))));
		} finally {
			// This runs whether or not the dump threw, so the progress bar is always detached and
			// ServerEngine.transactionEnded is always called.
			cs.commit((JProgressBar) null);
			ServerEngine.transactionEnded();
		}
	}

}
