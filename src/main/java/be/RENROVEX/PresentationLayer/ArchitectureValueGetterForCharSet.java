package be.RENROVEX.PresentationLayer;

/**
 * The character set the pages are written in.
 */
final class ArchitectureValueGetterForCharSet extends ArchitectureValueGetter {

	private static ArchitectureValueGetter instance = new ArchitectureValueGetterForCharSet();

	static ArchitectureValueGetter getInstance() {
		return instance;
	}

	private ArchitectureValueGetterForCharSet() {
	}

	@Override
	String getValue(OnLinePresentationFunction userFunction) {
		// Matches the UTF-8 reading of page resources in Architecture.getResourceReader.
		return "UTF-8"; //$NON-NLS-1$
	}
}
