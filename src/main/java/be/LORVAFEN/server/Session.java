/*
 * Holds the user id a session was opened with; toString returns that same id.
 */
package be.LORVAFEN.server;

final class Session {
    
    Session(String userId) {
        this.userId = userId;
    }
    
    String getUserID() {
        return userId;
    }

    @Override
    public String toString() {
        return userId;
    }
    
    private String userId;
    
}
