package be.RENROVEX.PresentationLayer;

/**
 * Supplies the value of one architecture field, written as [[name]] in the page templates, for
 * the function being rendered. The subclasses are singletons named in
 * {@link PresentationArchitectureFieldMap}.
 */
abstract class ArchitectureValueGetter {

	/**
	 * One shared instance serves every render, so an implementation keeps no per-call state.
	 */
	abstract String getValue(OnLinePresentationFunction userFunction);

}
