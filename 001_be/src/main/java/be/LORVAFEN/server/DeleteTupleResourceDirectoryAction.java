/*
 * Action that empties a relvar's resource directory once the relvar has no resource attributes
 * left.
 */
package be.LORVAFEN.server;

import java.io.File;

final class DeleteTupleResourceDirectoryAction extends Action {
	private Value relvarName;

	DeleteTupleResourceDirectoryAction(Restriction deleteTupleIndex) {
		this.relvarName = deleteTupleIndex.getAttributeValue("RELVARNAME");
	}
	
	String getRelvarName() {
		return relvarName.asString();
	}
	
	@Override
	void execute(Session session) {
		IndexSpace ir;
		try {
			ir = (IndexSpace) session.lookupIndexSpace(relvarName);
		} catch (IndexSpaceNotFoundException e) {
			throw new ExecutionException(e);
		} catch (IndexSpaceException e) {
			throw new ExecutionException(e);
		}
		// Files are kept while any resource attribute remains.
		if (ir.getResourceAttributes().size() != 0) {
			return;
		}
		String dirname = ir.getResourceDirectoryName();
		// The directory sits under ServerEngine.resourcePath, joined by the platform separator; if
		// it is not a directory nothing happens.
		String dpath = ServerEngine.resourcePath + File.separatorChar + dirname;
		File d = new File(dpath);
		if (!d.isDirectory()) {
			return;
		}
		File[] files = d.listFiles();
		// Each entry is deleted with File.delete, which removes a subdirectory only if it is
		// empty; the directory itself stays.
		for (int j = 0, n = files.length; j < n; ++j) {
			File r = files[j];
			r.delete();
		}
	}

	@Override
	void rollback(Session transaction) {
	}

	@Override
	void combineWith(Action action, Session session) {
	}

}
