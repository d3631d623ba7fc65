/*
 * A LinkedList of PresentationFunction objects that adds no behaviour of its own.
 */
package be.RENROVEX.PresentationLayer;

import java.util.LinkedList;

class PresentationFunctionStack extends LinkedList<PresentationFunction> {

	private static final long serialVersionUID = 465884048160722017L;

}
