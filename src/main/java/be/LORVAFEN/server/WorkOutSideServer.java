/*
 * Holds only a private constructor and an empty main method.
 */
package be.LORVAFEN.server;

final class WorkOutSideServer {

	private WorkOutSideServer() {
	}
	
	public static void main(String[] args) {
	}

}
