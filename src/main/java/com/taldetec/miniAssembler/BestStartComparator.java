/*
 * Sorts predictions by ascending best start and puts those still at Integer.MAX_VALUE, which means
 * no prediction, after all others.
 */
package com.taldetec.miniAssembler;

import java.util.Comparator;

class BestStartComparator implements Comparator<ContigStartPrediction> {
	public int compare(ContigStartPrediction c1, ContigStartPrediction c2) {
		
		int start1 = c1.getBestStart();
		int start2 = c2.getBestStart();
		if ((start1==Integer.MAX_VALUE) && Integer.MAX_VALUE==start2)
			return 0;
		if (start1==Integer.MAX_VALUE)
			return 1;
		if (start2==Integer.MAX_VALUE)
			return -1;
		
		return start1 - start2;
		
	}
}
