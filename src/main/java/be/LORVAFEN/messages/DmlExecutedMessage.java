package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.RelationBuffer;

/**
 * The server's answer to a statement or monitor command: a relation for a query, or nothing (null
 * buffer and heading) for an assignment.
 */
public abstract class DmlExecutedMessage extends ServerOutputMessage {

	DmlExecutedMessage(DmlExecutedMessageType messageType, RelationBuffer relationBuffer, Heading heading) {
		super(messageType);
		this.relationBuffer = relationBuffer;
		this.heading = heading;
	}

	public final Heading getHeading() {
		return heading;
	}

	/**
	 * The result as a relation, or null when the message carries none.
	 */
	public final Relation getRelation() {
		// A new Relation is built from the stored heading and buffer on each call, so callers
		// never share one.
		return relationBuffer == null ? null : new Relation(heading, relationBuffer);
	}

	public final RelationBuffer getRelationBuffer() {
		return relationBuffer;
	}

	private Heading heading;
	private RelationBuffer relationBuffer;
}
