/*
 * Holder of a storage space's type name, extent count, gap limits and locator attribute names, all
 * held in final fields set once in the constructor and read through getters.
 */
package be.LORVAFEN.server;

import java.util.LinkedHashSet;

/**
 * Container-class, contains all storageSpaceSettings.
 */
class StorageSpaceSettings {

	private final String typeName;
	
	private final int extentsCount;
	
	private final int maxGaps;
	
	private final int gapCompressionThreshold;
	
	private final LinkedHashSet locatorAttributeNames;
	
	StorageSpaceSettings(String typeName, int extentsCount, int maxGaps, int gapCompressionThreshold, LinkedHashSet locatorAttributeNames) {
		this.typeName = typeName;
		this.extentsCount = extentsCount;
		this.maxGaps = maxGaps;
		this.gapCompressionThreshold = gapCompressionThreshold;
		this.locatorAttributeNames = locatorAttributeNames;
	}
	
	final int getGapCompressionThreshold() {
		return(gapCompressionThreshold);
	}
	
	/**
	 * Returns the set passed to the constructor itself, so changes made through it are shared.
	 */
	final LinkedHashSet getLocatorAttributeNames() {
		return(locatorAttributeNames);
	}
	
	final int getExtentsCount() {
		return(extentsCount);
	}
	
	final int getMaxGaps() {
		return(maxGaps);
	}
	
	final String getTypeName() {
		return(typeName);
	}
}
