package be.RENROVEX.example;

import be.RENROVEX.PresentationLayer.HTTPArchitectureServlet;

/**
 * The example application's servlet: the architecture loads the functions it serves, e.g.
 * {@link Order}, from this package.
 */
public class ExampleServlet extends HTTPArchitectureServlet {

	/**
	 * Servlets are Serializable; the fixed value keeps the serialized form's version stable.
	 */
	private static final long serialVersionUID = 1L;

}
