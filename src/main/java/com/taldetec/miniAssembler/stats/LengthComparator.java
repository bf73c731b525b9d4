/*
 * Orders contigs by ascending length, computed as the difference of their lengths.
 */
package com.taldetec.miniAssembler.stats;

import com.taldetec.miniAssembler.Contig;

import java.util.Comparator;

class LengthComparator implements Comparator<Contig> {

	@Override
	public int compare(Contig c1, Contig c2) {
		return c1.length()-c2.length();
	}
	
}
