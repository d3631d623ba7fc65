/*
 * Holds a user identifier that is stored and returned unchanged, with no upper-casing or meta
 * conversion. setPreUpdateState snapshots it.
 */
package be.LORVAFEN.client.jsba;

public final class User extends AbstractUpdatableDBObject
        implements DBObjectToUser, UserToDBObject {

    private User preUpdateState;

    private String userID;

    public UpdatableDBObject getPreUpdateState() {
        return preUpdateState;
    }

    /**
     * Returns the identifier of the user.
     */
    public final String getUserID() {
        return userID;
    }
    
    @Override
    public String getUserUserid() {
        return userID;
    }

    public void setPreUpdateState() {
        // The snapshot copies only the identifier, the sole field.
        preUpdateState = new User(userID);
    }

    /**
     * Sets the identifier of the user.
     */
    public final void setUserID(final String userID) {
        this.userID = userID;
    }
    
    @Override
    public void setUseridFromDB(final String userID) {
        // Database text is stored as read, so null stays null.
        this.userID = userID;
    }

    public User() {
        super();
    }

    public User(final String userID) {
        super();
        this.userID = userID;
    }
}
