/*
 * Closes a tuple queue on a separate thread: process stores the queue and starts a thread running
 * run, which closes the queue and reports any failure to that same queue through fail.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

final class BackgroundCloser implements RowProcessor, Runnable {

	private TupleQueue finisher;
    private Transaction context;
    private Relvar relation;
	
    BackgroundCloser(Relvar relation) {
		this.relation = relation;
    }

    @Override
    public void run() {
	try {
	    finisher.close();
	}
	catch (Throwable e) {
	    finisher.fail(e);
	}
    }

    @Override
    public void process(Transaction rowVisitor, IntersectableHashMap sharedAuxiliaryrow, 
    		IntersectableHashMap context, TupleQueue recoveryManager) {
	this.context = rowVisitor;
	this.finisher = recoveryManager;
	new Thread(this).start();
    }
}
