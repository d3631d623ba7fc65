/*
 * Orders a MoveAttributeValueIntoResourceFileAction (first) against a DeleteRecordTypeAction
 * (second): on the same relvar the move should, as a soft preference rather than a must, run
 * first; record types are not compared.
 */
package be.LORVAFEN.server;

final class DeleteRecordTypeMoveAttributeValueIntoResourceFilePreferenceRegulator extends JoinOperator {

	@Override
	Preference compute(Action a0, Action a1, PreferenceContext context) {
		final MoveAttributeValueIntoResourceFileAction m = (MoveAttributeValueIntoResourceFileAction) a0;
		final DeleteRecordTypeAction r = (DeleteRecordTypeAction) a1;
		if (m.getRelvarName().equals(r.getRelvarName())) {
			return Preference.FIRST_SHOULD_PRECEDE;
		}
		return Preference.NO_PREFERENCE;
	}

	@Override
	boolean canEvaluateFirst(Action action) {
		if (action instanceof MoveAttributeValueIntoResourceFileAction) {
			return true;
		}
		return false;
	}
}
