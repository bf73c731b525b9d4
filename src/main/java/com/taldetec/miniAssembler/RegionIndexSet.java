package com.taldetec.miniAssembler;

/**
 * Holds an inclusive-looking pair of indexes; no logic here.
 */
class RegionIndexSet {
	
	int minIndex;
	int maxIndex;

}
