/*
 * A client session whose journaling hooks all do nothing, so commands and changes made through it
 * are neither logged to a file nor queued for the journal.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ServerCommand;

final class NoOpDdlLogger extends ClientSession {

	/**
	 * Private; reached only through copy.
	 */
	private NoOpDdlLogger(NoOpDdlLogger aNoOpDdlLogger) {
		super(aNoOpDdlLogger);
	}

	NoOpDdlLogger(String a_sourceName) {
		super(a_sourceName);
	}

	@Override
	final void closeStream() {}

	@Override
	Transaction copy() {
		return new NoOpDdlLogger(this);
	}

	@Override
	void recordChanges() {}

	@Override
	void discardChanges() {}

	@Override
	void commitChanges() {}

	@Override
	void persistChanges() {}

	@Override
	void logCommand(ServerCommand a_command) {}
}
