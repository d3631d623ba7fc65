package be.LORVAFEN.server;

import java.util.LinkedHashSet;

/**
 * Container-class, contains all storageSpaceSettings.
 */
class StorageSpaceSettings {

	private final String name;
	
	private final int pagesPerExtent;
	
	private final int totalPages;
	
	private final int gapCompressionThreshold;
	
	/**
	 * The set passed in is kept and returned as it is, so changes made through either reference
	 * show in both.
	 */
	private final LinkedHashSet pageNumbers;
	
	StorageSpaceSettings(String name, int pagesPerExtent, int totalPages, int gapCompressionThreshold, LinkedHashSet pageNumbers) {
		this.name = name;
		this.pagesPerExtent = pagesPerExtent;
		this.totalPages = totalPages;
		this.gapCompressionThreshold = gapCompressionThreshold;
		this.pageNumbers = pageNumbers;
	}
	
	final int getGapCompressionThreshold() {
		return(gapCompressionThreshold);
	}
	
	final LinkedHashSet getPageNumbers() {
		return(pageNumbers);
	}
	
	final int getPagesPerExtent() {
		return(pagesPerExtent);
	}
	
	final int getTotalPages() {
		return(totalPages);
	}
	
	final String getName() {
		return(name);
	}
}
