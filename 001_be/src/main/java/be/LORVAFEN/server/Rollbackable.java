package be.LORVAFEN.server;

//Interface to represent actions that can be rolled back

interface Rollbackable {

    /**
     * Reverts the changes made by the action this object stands for.
     */
    void rollback();
}
