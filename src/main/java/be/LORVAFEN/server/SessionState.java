/*
 * Hand-built enumeration of session states: the private constructor limits instances to the three
 * constants, and toString returns each one's readable label.
 */
package be.LORVAFEN.server;

final class SessionState {

    static SessionState WAITING_FOR_INPUT = new SessionState("Waiting For Input"); //$NON-NLS-1$

    static SessionState ACTIVE = new SessionState("Active"); //$NON-NLS-1$

    static SessionState CANCELLED = new SessionState("Cancelled"); //$NON-NLS-1$

    private String label;

    private SessionState(final String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
