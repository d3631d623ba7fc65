package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.client.ServerCommand;
import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.FileNameIdentifier;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.OperatorImplementationsManager;
import be.LORVAFEN.typeimplementations.StringToNameIdentifierTransformer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.NotFoundException;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JProgressBar;

/**
 * A transaction that may update the database. It applies the deltas of an assignment to the
 * stored relvars, keeps what must be undone on rollback, and at commit writes back the pages it
 * changed and forces the files it wrote. Subclasses decide what happens with the changes of each
 * command (journal, DDL log).
 *
 * Deltas are maps from relvar name to a RelvarDefinition whose pre condition holds the deleted
 * and whose post condition holds the inserted tuples.
 */
abstract class ClientSession extends Transaction {

	/**
	 * Undo steps, in the order they were registered; rollback runs them backwards.
	 */
	private LinkedList rollbackables = new LinkedList();

	/**
	 * Files written by this transaction, forced to disk at the commit of the root.
	 */
	private LinkedHashSet channels = new LinkedHashSet();

	/**
	 * The deltas of the running assignment, as propagated so far; null outside an assignment.
	 */
	private Map pendingDeltas;

	/**
	 * The perspective of relvars whose previous definition is bound while an expression is
	 * evaluated; null when nothing is bound.
	 */
	private Map bindings;

	/**
	 * Deltas applied to the stored relvars by the running command, keyed by relvar name.
	 */
	private Map tentativeDeltas = new HashMap();

	/**
	 * The deltas of the last completed command.
	 */
	private Map actions = new HashMap();

	/**
	 * Becomes CATALOG once a catalog relvar is changed. Commit resets it to DATA, and a nested
	 * commit passes CATALOG up.
	 */
	private UpdateSubject updateSubject = UpdateSubject.DATA;

	/**
	 * Set by rollback. The next commit then skips writing and only resets and finishes.
	 */
	private boolean rolledBack;

	/**
	 * While the actions of a catalog change run: the relvars as they were before it, by name.
	 */
	private Map previousRelvars;

	ClientSession(ServerConnection connection, boolean autoCommit) {
		super(connection, autoCommit, null);
	}

	ClientSession(ServerConnection connection, UserId user, boolean autoCommit) {
		super(connection, user, autoCommit, null);
	}

	/**
	 * A nested session of the given one.
	 */
	ClientSession(Transaction parent) {
		super(parent);
	}

	/**
	 * An internal session named after its source, without connection or user.
	 */
	ClientSession(String sourceName) {
		super(sourceName, null);
	}

	abstract void closeStream();

	/**
	 * Nested sessions are created as copies of this one (createChild).
	 */
	abstract Transaction copy();

	/**
	 * Keeps the actions of the command that just completed (getActions).
	 */
	abstract void recordChanges();

	abstract void discardChanges();

	abstract void commitChanges();

	abstract void persistChanges();

	abstract void logCommand(ServerCommand command);

	@Override
	final boolean isInternal() {
		// Always true for every client session.
		return true;
	}

	@Override
	Transaction createChild() {
		return copy();
	}

	final Map getActions() {
		return actions;
	}

	final UpdateSubject getUpdateSubject() {
		return updateSubject;
	}

	final void setPendingDeltas(Map deltas) {
		pendingDeltas = deltas;
	}

	final void setBindings(Map relvarDefinitions) {
		bindings = relvarDefinitions;
	}

	/**
	 * Registers an undo step. A resource that is also lockable is told when this transaction
	 * completes.
	 */
	final void addRollbackable(Rollbackable rollbackable) {
		// Appended at the end, so rollback, iterating backwards, undoes the newest step first.
		rollbackables.addLast(rollbackable);
		if (rollbackable instanceof LockableResource)
			addListener((LockableResource) rollbackable);
	}

	final void registerChannel(FileChannel channel) {
		// A set keeps one entry per channel, so a file written many times is forced once, in
		// first-registration order.
		channels.add(channel);
	}

	/**
	 * The stored relvar of that name as this transaction sees it (while the actions of a catalog
	 * change run, as it was before the change), or null when there is none.
	 */
	final StoredRelvar getStoredRelvar(NameIdentifier relvarName) {
		// previousRelvars holds only StoredRelvars (applyCatalogChanges), so a hit is never null.
		if (previousRelvars != null && previousRelvars.containsKey(relvarName))
			return (StoredRelvar) previousRelvars.get(relvarName);
		try {
			Relvar relvar = getRelation(relvarName);
			return relvar instanceof StoredRelvar ? (StoredRelvar) relvar : null;
		} catch (ServerMessageException e) {
			return null;
		}
	}

	/**
	 * Applies to the stored relvars the part of the deltas not applied yet by this command, so
	 * that constraint checks see the database as it will be after the assignment. A delta given
	 * again (extended by propagation) only adds its new tuples.
	 */
	final void beginTentative(Map deltaMap) {
		// The relvars that changed catalog tuples name are built first, as the catalog defined them
		// before: the actions of the change find them so (getStoredRelvar).
		for (Iterator i = deltaMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			RelvarDefinition delta = (RelvarDefinition) entry.getValue();
			RelvarDefinition applied = (RelvarDefinition) tentativeDeltas.get(entry.getKey());
			StoredRelvar relvar = getStoredRelvar((NameIdentifier) entry.getKey());
			// Only catalog relvars with a RELVARNAME attribute name other relvars; everything else
			// is skipped here.
			if (delta == null || relvar == null || relvar.getUpdateSubject() != UpdateSubject.CATALOG
					|| !relvar.getHeading().getAttributeNameIdentifiers().contains(NAMES$ATTRIBUTENAMES.RELVARNAME_I))
				continue;
			// Only tuples not applied by an earlier call are read, so relvars named then are not
			// visited again.
			Collection names = namedRelvars(newTuples(delta.getPreCondition(), applied == null ? null : applied.getPreCondition()));
			names.addAll(namedRelvars(newTuples(delta.getPostCondition(), applied == null ? null : applied.getPostCondition())));
			// This pass ends before the second loop changes any relvar, so names are built from
			// the catalog as it stood before this call.
			for (Iterator n = names.iterator(); n.hasNext();)
				ensureBuilt((NameIdentifier) n.next());
		}
		for (Iterator i = deltaMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			NameIdentifier relvarName = (NameIdentifier) entry.getKey();
			RelvarDefinition delta = (RelvarDefinition) entry.getValue();
			if (delta == null)
				continue;
			RelvarDefinition applied = (RelvarDefinition) tentativeDeltas.get(relvarName);
			StoredRelvar relvar = getStoredRelvar(relvarName);
			// Every delta must target an existing stored relvar.
			if (relvar == null)
				throw new InternalErrorException(relvarName.getString());
			if (relvar.getUpdateSubject() == UpdateSubject.CATALOG)
				updateSubject = UpdateSubject.CATALOG;
			for (Iterator d = newTuples(delta.getPreCondition(), applied == null ? null : applied.getPreCondition()).iterator(); d.hasNext();)
				relvar.deleteTuple((TupleBuffer) d.next(), this);
			for (Iterator n = newTuples(delta.getPostCondition(), applied == null ? null : applied.getPostCondition()).iterator(); n.hasNext();)
				relvar.insert((TupleBuffer) n.next(), this);
			// The whole delta is kept, so the next call diffs against everything applied so far.
			tentativeDeltas.put(relvarName, delta);
		}
	}

	/**
	 * Builds the relvar of that name if there is one (a relvar being defined has none yet).
	 */
	private void ensureBuilt(NameIdentifier relvarName) {
		try {
			// Called only to build the relvar; the result is dropped.
			getStoredRelvar(relvarName);
		} catch (DbmsRuntimeException e) {
			// not defined yet
		}
	}

	/**
	 * The relvars that catalog tuples name (their RELVARNAME).
	 */
	private static Collection namedRelvars(Collection tuples) {
		// May hold duplicates; applyCatalogChanges gathers names into a set.
		Collection names = new LinkedList();
		for (Iterator t = tuples.iterator(); t.hasNext();)
			names.add(NameIdentifier.get(((TupleBuffer) t.next()).valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I)));
		return names;
	}

	/**
	 * The relvars whose keys, tuple constraints and listed database and assignment constraints have the ERRORCODE of
	 * catalog tuples (such as those of CONSTRAINTMESSAGETEXT).
	 */
	private Collection constrainedRelvars(Collection tuples) {
		Collection names = new LinkedList();
		for (Iterator t = tuples.iterator(); t.hasNext();)
			names.addAll(namedRelvars(StoredRelvar.catalogTuples("RESTRICT(UNION(UNION(UNION(PROJECT(KEY,(RELVARNAME,ERRORCODE)),"
					+ "PROJECT(TUPLECONSTRAINT,(RELVARNAME,ERRORCODE))),PROJECT(DATABASECONSTRAINTCHECK,(RELVARNAME,ERRORCODE))),"
					+ "PROJECT(ASSIGNMENTCONSTRAINTCHECK,(RELVARNAME,ERRORCODE))),EQ(ERRORCODE,PARAMETER(ERRORCODE(LONG))))",
					MyHashMap.createMap(new MyReadOnlyEntry("ERRORCODE", ((TupleBuffer) t.next()).valueBuffer(NAMES$ATTRIBUTENAMES.ERRORCODE_I))), this)));
		return names;
	}

	/**
	 * The tuples of the grant that the already applied grant does not hold.
	 */
	private static Collection newTuples(AccessGrant grant, AccessGrant applied) {
		if (grant == null)
			return new LinkedList();
		// A copy, so removeAll leaves the grant's union untouched; removal uses tuple equality.
		LinkedList result = new LinkedList(grant.getUnion());
		if (applied != null)
			result.removeAll(applied.getUnion());
		return result;
	}

	/**
	 * The deltas applied so far passed the checks that precede them: they become the actions of
	 * the command.
	 */
	final void flushTentative() {
		// tentativeDeltas stay, so later beginTentative calls in the same command still diff
		// against them.
		actions = new HashMap(tentativeDeltas);
	}

	/**
	 * Ends the command: every applied delta is one of its actions, and the actions are recorded.
	 */
	final void endTentative() {
		actions = new HashMap(tentativeDeltas);
		// Runs while tentativeDeltas still hold the command's changes, which it reads.
		if (updateSubject == UpdateSubject.CATALOG)
			applyCatalogChanges();
		tentativeDeltas.clear();
		// Runs after the clear, and sees the actions set above.
		recordChanges();
	}

	/**
	 * Runs the actions that the command's changes of catalog relvars call for (each catalog
	 * relvar's ConditionRule, StoredRelvar.lookupEntries). The relvars named by the changed
	 * tuples, or whose constraints have their ERRORCODE (CONSTRAINTMESSAGETEXT), are dropped
	 * from the engine's caches first, so that the actions (and what follows) see them as the
	 * catalog now defines them, and again on rollback; their names leave the RelvarNameRegistry,
	 * which knows a relvar again once the catalog defines it. Each pair of actions is
	 * told of the other (execute) and ordered by the PreferenceRegulator of their class names;
	 * all are prepared (doCleanup), then each runs once the actions it must follow have run.
	 */
	private void applyCatalogChanges() {
		LinkedList tasks = new LinkedList();
		final Set relvarNames = new HashSet();
		for (Iterator i = tentativeDeltas.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			RelvarDefinition delta = (RelvarDefinition) entry.getValue();
			StoredRelvar relvar = getStoredRelvar((NameIdentifier) entry.getKey());
			if (relvar.getHeading().getAttributeNameIdentifiers().contains(NAMES$ATTRIBUTENAMES.RELVARNAME_I)) {
				// With no applied grant, newTuples returns the whole union.
				relvarNames.addAll(namedRelvars(newTuples(delta.getPreCondition(), null)));
				relvarNames.addAll(namedRelvars(newTuples(delta.getPostCondition(), null)));
			} else if (relvar.getHeading().getAttributeNameIdentifiers().contains(NAMES$ATTRIBUTENAMES.ERRORCODE_I)) {
				relvarNames.addAll(constrainedRelvars(newTuples(delta.getPreCondition(), null)));
				relvarNames.addAll(constrainedRelvars(newTuples(delta.getPostCondition(), null)));
			}
		}
		// Filled before the actions run, so getStoredRelvar gives them the old definitions of the
		// dropped relvars.
		previousRelvars = new HashMap();
		for (Iterator i = relvarNames.iterator(); i.hasNext();) {
			NameIdentifier relvarName = (NameIdentifier) i.next();
			Relvar previous = ServerEngine.dropRelvar(relvarName);
			RelvarNameRegistry.forContext(this).removeName(relvarName);
			if (previous instanceof StoredRelvar)
				previousRelvars.put(relvarName, previous);
		}
		// On rollback the names are dropped again, so the next lookup builds them from the
		// restored catalog.
		addRollbackable(new Rollbackable() {
			public void rollback() {
				for (Iterator i = relvarNames.iterator(); i.hasNext();)
					ServerEngine.dropRelvar((NameIdentifier) i.next());
			}
		});
		try {
			for (Iterator i = tentativeDeltas.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				RelvarDefinition delta = (RelvarDefinition) entry.getValue();
				StoredRelvar relvar = getStoredRelvar((NameIdentifier) entry.getKey());
				// For each relvar, delete tasks are listed before insert tasks. List order decides
				// which task of a pair is "task" and which "other".
				tasks.addAll(relvar.lookupEntries(newTuples(delta.getPreCondition(), null), ChangeKind.DELETE, this));
				tasks.addAll(relvar.lookupEntries(newTuples(delta.getPostCondition(), null), ChangeKind.INSERT, this));
			}
			String packageName = getClass().getPackage().getName();
			for (int i = 0; i < tasks.size(); i++) {
				DependentTask task = (DependentTask) tasks.get(i);
				// Each pair with i < j is visited once. The inner loop stops as soon as task is
				// deactivated.
				for (int j = i + 1; j < tasks.size() && task.isActive(); j++) {
					DependentTask other = (DependentTask) tasks.get(j);
					if (other.isActive())
						task.execute(other, this);
				}
			}
			for (int i = 0; i < tasks.size(); i++) {
				DependentTask task = (DependentTask) tasks.get(i);
				for (int j = i + 1; j < tasks.size() && task.isActive(); j++) {
					DependentTask other = (DependentTask) tasks.get(j);
					if (!other.isActive())
						continue;
					// Stems are joined in alphabetical order, so one regulator serves both orders.
					// Stems Key and Index give IndexKeyPreferenceRegulator.
					String first = stem(task), second = stem(other);
					ReplacementPreference preference = ReplacementPreference.NO_PREFERENCE;
					try {
						// resolve always gets the later task first, whichever stem sorts first in
						// the class name.
						preference = ((ResolutionStrategy) Class.forName(packageName + '.' + (first.compareTo(second) < 0 ? first + second : second + first)
								+ "PreferenceRegulator").getDeclaredConstructor().newInstance()).resolve(other, task, this); //$NON-NLS-1$
					} catch (ClassNotFoundException e) {
						// no regulator: the pair may run in any order
					} catch (EngineException e) {
						// Each task of the pair records the failure; no order is set between them.
						task.addFailure(other, e);
						other.addFailure(task, e);
					} catch (ReflectiveOperationException e) {
						// A regulator that exists but cannot be instantiated fails the command
						// with 360.
						throw new DbmsRuntimeException(360L, new String[] { e.getMessage() }, e);
					}
					// the preference is that of other (the later task) towards task
					if (preference.equals(ReplacementPreference.MUST_FOLLOW)) {
						other.addPredecessor(task);
						task.addSuccessor(other);
					} else if (preference.equals(ReplacementPreference.MUST_PRECEDE)) {
						task.addPredecessor(other);
						other.addSuccessor(task);
					} else if (preference.equals(ReplacementPreference.REPLACED_BY)) {
						other.replaceWith(task);
					} else if (preference.equals(ReplacementPreference.REPLACES)) {
						task.replaceWith(other);
					} else if (preference.equals(ReplacementPreference.SKIP_BOTH)) {
						task.deactivate();
						other.deactivate();
					}
				}
			}
			for (Iterator i = tasks.iterator(); i.hasNext();) {
				DependentTask task = (DependentTask) i.next();
				// All active tasks are prepared before any of them runs.
				if (task.isActive())
					task.doCleanup(this);
			}
			boolean progress = true;
			// Passes repeat while at least one task runs. A pass that runs none ends the loop.
			while (tasks.size() > 0 && progress) {
				progress = false;
				for (Iterator i = tasks.iterator(); i.hasNext();) {
					DependentTask task = (DependentTask) i.next();
					if (task.isReady()) {
						task.run(this);
						i.remove();
						progress = true;
					}
				}
			}
			// Tasks still left never became ready, for example when their predecessors wait on
			// each other.
			if (tasks.size() > 0)
				throw new DbmsRuntimeException(361L, new Object[] { tasks });
		} finally {
			// Cleared even on failure, so later lookups go to the engine again.
			previousRelvars = null;
		}
	}

	/**
	 * The class name of a task without its package and its suffix Action, as the
	 * PreferenceRegulator class names join two of them.
	 */
	private static String stem(DependentTask task) {
		String name = task.getClass().getName().substring(task.getClass().getName().lastIndexOf('.') + 1);
		// 6 is the length of "Action": "DropKeyAction" gives "DropKey".
		return name.endsWith("Action") ? name.substring(0, name.length() - 6) : name; //$NON-NLS-1$
	}

	/**
	 * The change of the relvar that expressions in this transaction see: a bound perspective
	 * first, then the deltas of the running assignment, then those applied by the running
	 * command.
	 */
	private RelvarDefinition findDelta(NameIdentifier relvarName) {
		// A name bound to null is passed over here and falls through to the other deltas.
		if (bindings != null && bindings.get(relvarName) != null)
			return (RelvarDefinition) bindings.get(relvarName);
		if (pendingDeltas != null && pendingDeltas.get(relvarName) != null)
			return (RelvarDefinition) pendingDeltas.get(relvarName);
		return (RelvarDefinition) tentativeDeltas.get(relvarName);
	}

	/**
	 * The tuples deleted from the relvar, in the part the propagation mode selects.
	 */
	@Override
	final Collection fetch(Relvar relvar, PropagationMode mode) {
		RelvarDefinition delta = findDelta(relvar.getNameIdentifier());
		// Each call returns a new set, so callers may change it.
		if (delta == null || delta.getPreCondition() == null)
			return new HashSet();
		return new HashSet(delta.getPreCondition().getByPart(mode));
	}

	/**
	 * The tuples inserted into the relvar, in the part the propagation mode selects.
	 */
	@Override
	final Collection fetchDifference(Relvar relvar, PropagationMode mode) {
		RelvarDefinition delta = findDelta(relvar.getNameIdentifier());
		if (delta == null || delta.getPostCondition() == null)
			return new HashSet();
		return new HashSet(delta.getPostCondition().getByPart(mode));
	}

	/**
	 * Commits (or, after rollback, closes the rolled back unit of work). A nested session hands
	 * its changes to its parent; the root writes the journal, writes the pages it changed and
	 * forces the files it wrote. The locks are released in both cases.
	 */
	@Override
	synchronized void commit(JProgressBar progressBar) {
		try {
			if (!rolledBack) {
				Transaction parent = getParent();
				if (parent == null) {
					// Journal first, then the changes are committed, then pages are written and
					// files forced.
					persistChanges();
					commitChanges();
					// A changed page holds its new content in its shared buffer (the private copy
					// that snapshotBuffer took is the before image): the pages this transaction holds
					// exclusively are written as they are.
					for (Iterator i = new LinkedList(getListeners()).iterator(); i.hasNext();) {
						Object listener = i.next();
						if (listener instanceof CachedBufferPage && ((CachedBufferPage) listener).getOwner() == this)
							((CachedBufferPage) listener).logChange(this);
					}
					for (Iterator i = channels.iterator(); i.hasNext();) {
						try {
							((FileChannel) i.next()).force(true);
						} catch (IOException e) {
							ServerEngine.log(e, Level.SEVERE);
							// The first failed force stops the loop; later channels are not
							// forced, though finally still resets the session.
							throw new DbmsRuntimeException(129L, new String[] { getName() }, e);
						}
					}
				} else {
					commitChanges();
					// A parent that is not a ClientSession receives neither the undo steps nor the
					// channels.
					if (parent instanceof ClientSession) {
						((ClientSession) parent).rollbackables.addAll(rollbackables);
						((ClientSession) parent).channels.addAll(channels);
						if (updateSubject == UpdateSubject.CATALOG)
							((ClientSession) parent).updateSubject = updateSubject;
					}
				}
			}
		} finally {
			// The reset runs even when commit throws, and finish always comes last.
			rollbackables.clear();
			channels.clear();
			actions = new HashMap();
			tentativeDeltas.clear();
			updateSubject = UpdateSubject.DATA;
			rolledBack = false;
			finish();
		}
	}

	/**
	 * Rolls back the unit of work: changed pages get their before image back, undo steps run in
	 * reverse order, pending changes are dropped.
	 */
	@Override
	synchronized void rollback() {
		// The pages changed under this transaction get their before image back.
		for (Iterator i = new LinkedList(getListeners()).iterator(); i.hasNext();) {
			Object listener = i.next();
			// Compares the owner with the root, as the root's commit does. A nested session also
			// restores root-owned pages it listens to.
			if (listener instanceof CachedBufferPage && ((CachedBufferPage) listener).getOwner() == getRoot())
				((CachedBufferPage) listener).writeBack(this);
		}
		for (ListIterator i = rollbackables.listIterator(rollbackables.size()); i.hasPrevious();) {
			try {
				((Rollbackable) i.previous()).rollback();
			} catch (RuntimeException e) {
				ServerEngine.log(e, Level.SEVERE);
			}
		}
		rollbackables.clear();
		channels.clear();
		tentativeDeltas.clear();
		actions = new HashMap();
		pendingDeltas = null;
		bindings = null;
		discardChanges();
		rolledBack = true;
	}

	/**
	 * Ends this transaction: its log stream is closed.
	 */
	@Override
	void abort() {
		closeStream();
	}

	@Override
	NamedTypedDescriptor findAttribute(NameIdentifier attributeName) throws NotFoundException {
		return ServerEngine.getAttributeDescriptor(attributeName, this);
	}

	@Override
	StorageFile findFile(FileNameIdentifier fileName) {
		return ServerEngine.getStorageFile(fileName, this);
	}

	@Override
	OperatorImplementation_V0104 getOperator(NameIdentifier operatorName, List argumentTypes) throws NotFoundException {
		return OperatorImplementationsManager.getInstance().getOperatorImplementation(operatorName,
				new CollectionTransformer(StringToNameIdentifierTransformer.getInstance()).transformToList(argumentTypes));
	}

	@Override
	LinkedList getOperatorSignatures(NameIdentifier operatorName) {
		return ServerEngine.getOperatorSignatures(operatorName, this);
	}

	@Override
	Relvar getRelation(NameIdentifier relvarName) throws ServerMessageException {
		return ServerEngine.getRelvar(relvarName, this);
	}

	@Override
	AbstractTypeImplementation_V0105 findType(NameIdentifier typeName) throws NotFoundException {
		return TypeImplementationsManager.getInstance().getTypeImplementation(typeName);
	}

	@Override
	final boolean containsAttribute(NameIdentifier name) {
		// A client session never holds attributes of its own.
		return false;
	}

	/**
	 * True for a relvar whose perspective is bound in this transaction.
	 */
	@Override
	final boolean containsRelation(NameIdentifier name) {
		return bindings != null && bindings.containsKey(name);
	}
}
