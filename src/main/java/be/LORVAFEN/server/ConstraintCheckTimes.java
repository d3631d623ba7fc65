/*
 * Maps a stored check code to a ConstraintCheckTime: 1 gives PRE_TENTATIVESTUFF and every other
 * value gives POST_TENTATIVESTUFF.
 */
package be.LORVAFEN.server;

final class ConstraintCheckTimes {
	static ConstraintCheckTime toConstraintCheckTime(int dbCheckCid) {
		if (dbCheckCid==1)
			return ConstraintCheckTime.PRE_TENTATIVESTUFF;
		else
			return ConstraintCheckTime.POST_TENTATIVESTUFF;
	}
	private ConstraintCheckTimes() {
	}
}
