package be.LORVAFEN.client;

import be.LORVAFEN.client.jsba.DBObjectGetters;
import be.LORVAFEN.client.jsba.UpdatableDBObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Updates the tuple an updatable object stood for at its last setPreUpdateState: the relation text
 * of that state selects the tuple, and every attribute whose value text changed since gets its new
 * value, for example UPDATE KEY,KEY(TUPLE(ERRORCODE(12)RELVARNAME(R))),ERRORCODE(13).
 */
public final class DmlUpdateCommand extends DmlSingleAssignmentCommand {
	public static final byte ASSIGNMENTTYPE = 3;

	private final String selection;

	private final String changes;

	/**
	 * Both texts are fixed here, from the states at construction time.
	 * 
	 * @throws NoUpdatesException
	 *             when no attribute value differs from the pre-update state
	 * @throws IllegalStateException
	 *             when the object has no pre-update state
	 */
	public DmlUpdateCommand(final String RELVAR, final UpdatableDBObject DBO) throws NoUpdatesException {
		super(RELVAR, DBO);
		// Without an old state there is no tuple to select, so the command cannot be built.
		final UpdatableDBObject preUpdateState = DBO.getPreUpdateState();
		if (preUpdateState == null) {
			throw new IllegalStateException(DBO.getClass().getName());
		}
		final Map previousValues = DBObjectGetters.getAttributeValueTexts(preUpdateState, RELVAR);
		final StringBuilder changedValues = new StringBuilder();
		for (Iterator i = DBObjectGetters.getAttributeValueTexts(DBO, RELVAR).entrySet().iterator(); i.hasNext();) {
			final Map.Entry attribute = (Map.Entry) i.next();
			// An attribute missing from the old state counts as changed, because no value text
			// equals null.
			if (!attribute.getValue().equals(previousValues.get(attribute.getKey()))) {
				changedValues.append(attribute.getKey()).append('(').append(attribute.getValue()).append(')');
			}
		}
		// An update that would change nothing is refused instead of being sent.
		if (changedValues.length() == 0) {
			throw new NoUpdatesException(RELVAR);
		}
		// The old state selects the tuple, since the database still holds that tuple until this
		// update runs.
		this.selection = getRelationText(RELVAR, preUpdateState);
		this.changes = changedValues.toString();
	}

	@Override
	public String getCommand() {
		return new StringBuilder().append("UPDATE ").append(getRelvarName()).append(",").append(selection).append(",").append(changes).toString();
	}

	@Override
	public ServerCommand getServerCommand() {
		return new ServerUpdateCommand(getRelvarName(), selection, changes);
	}

	@Override
	public String toString() {
		return getCommand();
	}
}
