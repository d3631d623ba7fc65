package be.LORVAFEN.client;

import be.LORVAFEN.client.jsba.DBObject;
import be.LORVAFEN.client.jsba.DBObjectGetters;
import be.LORVAFEN.client.jsba.UpdatableDBObject;

import java.util.Iterator;
import java.util.Map;

/**
 * An assignment to one relvar of the tuple a DBObject stands for.
 */
public abstract class DmlSingleAssignmentCommand extends DmlAssignmentCommand {
	/**
	 * The relation selector holding the one tuple the object gives for the relvar, for example
	 * KEY(TUPLE(ERRORCODE(12)RELVARNAME(R))) for relvar KEY. The attributes appear in name order.
	 */
	static String getRelationText(String relvarName, DBObject dbObject) {
		final StringBuilder text = new StringBuilder(relvarName).append("(TUPLE(");
		// Values are written exactly as the getter gives their text, with no quoting or escaping,
		// in the map's iteration order.
		for (Iterator i = DBObjectGetters.getAttributeValueTexts(dbObject, relvarName).entrySet().iterator(); i.hasNext();) {
			final Map.Entry attribute = (Map.Entry) i.next();
			text.append(attribute.getKey()).append('(').append(attribute.getValue()).append(')');
		}
		return text.append("))").toString();
	}

	private final String relvarName;

	private final DBObject dbObject;

	/**
	 * Only a reference to the object is kept, so the relation text follows any later change to the
	 * object.
	 */
	DmlSingleAssignmentCommand(String relvarName, DBObject dbObject) {
		this.relvarName = relvarName;
		this.dbObject = dbObject;
	}


	/**
	 * The relation text is built from the object's state at the time of the call.
	 */
	public final String getRelationText() {
		return getRelationText(relvarName, dbObject);
	}

	public final String getRelvarName() {
		return relvarName;
	}

	/**
	 * Once the assignment is done, an updatable object's present state is what the database holds,
	 * so it becomes the state later updates are compared with.
	 */
	@Override
	void onExecuted() {
		// Only updatable objects have a pre-update state to reset; other objects are left
		// unchanged.
		if (dbObject instanceof UpdatableDBObject) {
			((UpdatableDBObject) dbObject).setPreUpdateState();
		}
	}
}
