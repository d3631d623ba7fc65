package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.NameIdentifier;

/**
 * Carries the name of the relvar whose statistics are refreshed.
 */
public class StatisticsParams extends MessageParams {
	/**
	 * Passed unchanged into StatisticsMessageV1_0 by StatisticsMessageTypeV1_0.message.
	 */
	private NameIdentifier relvarName;

	public StatisticsParams(NameIdentifier relvarName) {
		this.relvarName = relvarName;
	}

	public final NameIdentifier getRelvarName() {
		return relvarName;
	}
}
