package com.taldetec.miniAssembler;

/**
 * The first and last index of the regions a read is routed to, both included.
 */
class RegionIndexSet {
	
	int minIndex;
	int maxIndex;

}
