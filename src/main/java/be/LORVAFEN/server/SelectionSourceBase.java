/*
 * Base for record fetchers over one PagedRelvarStore: it keeps the store, passes attributes and
 * correlation dependencies up, and reports the store's relvar.
 */
package be.LORVAFEN.server;

import java.util.Set;

abstract class SelectionSourceBase extends AbstractRecordFetcher {

	private PagedRelvarStore source;

	SelectionSourceBase(PagedRelvarStore source, Set attributes, Set correlationDependencies) {
		super(attributes, correlationDependencies);
		this.source = source;
	}

	final PagedRelvarStore getSource() {
		return source;
	}

	@Override
	final StoredRelvar getRelvar() {
		return source.getRelvar();
	}
}
