/*
 * Single eagerly created OperatorSet, built from a RecordTypeDeleteActionBuilder and an
 * AddRecordTypeActionFactory and handed out by getInstance.
 */
package be.LORVAFEN.server;

//Singleton class

final class DefaultOperatorSet2 extends OperatorSet {

    private static DefaultOperatorSet2 instance = new DefaultOperatorSet2();

    static DefaultOperatorSet2 getInstance() {
        return instance;
    }

    private DefaultOperatorSet2() {
        super(new RecordTypeDeleteActionBuilder(), new AddRecordTypeActionFactory());
    }
}
