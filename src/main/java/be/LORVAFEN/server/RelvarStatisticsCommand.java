/*
 * Monitor command that refreshes the stored cardinality of one named relvar and returns the
 * relation updateCardinality produces. It runs inside a DdlLogger session that is committed, with
 * the transaction reported ended, in a finally block.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessage;
import be.LORVAFEN.messages.StatisticsMessage;
import be.LORVAFEN.typeimplementations.Relation;

import javax.swing.JProgressBar;

final class RelvarStatisticsCommand extends MonitorCommandHandler {
	
	private static RelvarStatisticsCommand INSTANCE = new RelvarStatisticsCommand();

	static RelvarStatisticsCommand getInstance() {
		return INSTANCE;
	}

	private RelvarStatisticsCommand() {
		/* intentionally empty */
	}
	
	@Override
	Relation evaluate(
			ExecuteCompiledMonitorCommandMessage msg,
			UserId session) {
		final ClientSession ddlLogger = new DdlLogger(getClass().getName());
		try {
			final Relvar target =
				ServerEngine.getRelvar(
						((StatisticsMessage)msg).getRelvarName(),
						ddlLogger);
			// Only stored relvars qualify. Any other kind, or a null lookup result, raises error
			// 513 with STATISTICS as its argument.
			if (!(target instanceof StoredRelvar)) {
				throw new DbmsRuntimeException(513L, new String[]{"STATISTICS"}); //$NON-NLS-1$
			}
			return ((StoredRelvar)target).updateCardinality(ddlLogger);
		} finally {
			ddlLogger.commit((JProgressBar) null);
			ServerEngine.transactionEnded();
		}
	}
	
}
