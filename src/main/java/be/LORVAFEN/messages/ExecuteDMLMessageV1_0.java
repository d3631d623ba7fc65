/*
 * Version 1.0 DML message that stores the given command text under its factory type.
 */
package be.LORVAFEN.messages;

/**
 * <p>Version 1.0 Implementation of <code>ExecuteDMLMessage</code>.</p>
 *
 */

final class ExecuteDMLMessageV1_0 extends ExecuteDMLMessage {
    ExecuteDMLMessageV1_0(ExecuteDMLMessageTypeV1_0 executeDMLMessageType, String dmlCommand) {
	super(executeDMLMessageType, dmlCommand);
    }
}
