/*
 * A non-internal Transaction that resolves attributes, storage files, relvars and operator
 * signatures through ServerEngine, and types and operator implementations through their manager
 * singletons. When snapshot isolation is ON, each construction takes a new snapshot id from
 * ServerEngine; otherwise the id is null. It keeps no local catalog or changes: containsAttribute
 * and containsRelation return false, fetch and fetchDifference return new empty sets, createChild
 * returns this same session, commit only calls finish, and abort and rollback do nothing.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.FileNameIdentifier;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.OperatorImplementationsManager;
import be.LORVAFEN.typeimplementations.StringToNameIdentifierTransformer;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.SnapShotIsolationMode;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JProgressBar;

/**
 * Transaction that looks up its catalog items through ServerEngine.
 */
final class SessionImpl extends Transaction {
	SessionImpl(ServerConnection stream, boolean readOnly,
			SnapShotIsolationMode mode) {
		super(stream, readOnly, snapshotIdFor(mode));
	}

	SessionImpl(ServerConnection connection, UserId userId, boolean readOnly,
			SnapShotIsolationMode mode) {
		super(connection, userId, readOnly, snapshotIdFor(mode));
	}

	SessionImpl(String threadName, SnapShotIsolationMode mode) {
		super(threadName, snapshotIdFor(mode));
	}

	@Override
	final boolean isInternal() {
		return false;
	}

	private static Long snapshotIdFor(SnapShotIsolationMode mode) {
		// ON is compared by reference on the left, so a null mode also yields a null id.
		return SnapShotIsolationMode.ON == mode ? ServerEngine.newSnapshotId() : null;
	}

	/**
	 * The progress bar is not used; commit calls finish while holding this session's lock.
	 */
	@Override
	final synchronized void commit(JProgressBar bar) {
		this.finish();
	}

	@Override
	final void abort() {
	}

	@Override
	final Collection fetch(Relvar r, PropagationMode propagation) {
		return new HashSet();
	}

	@Override
	final Collection fetchDifference(Relvar r, PropagationMode px) {
		return new HashSet();
	}

	/**
	 * No separate child is made, so work done through the child acts on this session.
	 */
	@Override
	Transaction createChild() { return this; }

	@Override
	NamedTypedDescriptor findAttribute(NameIdentifier anId) {
		return ServerEngine.getAttributeDescriptor(anId, this);
	}

	@Override
	StorageFile findFile(FileNameIdentifier anId) {
		return ServerEngine.getStorageFile(anId, this);
	}

	@Override
	OperatorImplementation_V0104 getOperator(NameIdentifier operatorName, List input) throws NotFoundException {
		final OperatorImplementationsManager opm = OperatorImplementationsManager.getInstance();
		// Each element of input goes through StringToNameIdentifierTransformer, and the lookup
		// uses the resulting list.
		return opm.getOperatorImplementation(operatorName, new CollectionTransformer(
				StringToNameIdentifierTransformer.getInstance()).transformToList(input));
	}

	@Override
	LinkedList getOperatorSignatures(NameIdentifier operatorName) {
		return ServerEngine.getOperatorSignatures(operatorName, this);
	}

	@Override
	Relvar getRelation(NameIdentifier anId) throws ServerMessageException {
		return ServerEngine.getRelvar(anId, this);
	}

	@Override
	AbstractTypeImplementation_V0105 findType(NameIdentifier anId) throws NotFoundException {
		final TypeImplementationsManager instance = TypeImplementationsManager.getInstance();
		return instance.getTypeImplementation(anId);
	}

	@Override
	final boolean containsAttribute(NameIdentifier anId) { return false; }

	@Override
	final boolean containsRelation(NameIdentifier name) { return false; }

	@Override
	final synchronized void rollback() {}
}
