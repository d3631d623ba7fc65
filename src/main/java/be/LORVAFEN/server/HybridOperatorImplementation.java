package be.LORVAFEN.server;

import java.util.LinkedList;

/**
 * getComponents returns a raw list, so callers must cast its elements.
 */
interface HybridOperatorImplementation extends OperatorImplementationServerInternal {
	/**
	 * <p>Returns the implementation name of this operator implementation.</p>
	 */
	String getImplementationName();
	
	/**
	 * <p>Returns the components of this operator implementation.</p>
	 */
	LinkedList getComponents();
}
