/*
 * Checked exception for a resource that none of the searched locations holds.
 */
package be.fenlanix;

public class NotFoundException extends Exception {

	private static final long serialVersionUID = 1150699159749429452L;

	public NotFoundException(String message) {
		super(message);
	}

	public NotFoundException() {
		super();
	}

}
