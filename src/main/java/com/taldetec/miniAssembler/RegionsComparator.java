/*
 * Orders regions by the getNumber of their chromosome, then by start, then by end; RegionsLoader
 * sorts into this order.
 */
package com.taldetec.miniAssembler;

import java.util.Comparator;

class RegionsComparator implements Comparator<Region> {
	
	@Override
	public int compare(Region r1, Region r2) {
		int n1 = Region.getNumber(r1.getChromosome());
		int n2 = Region.getNumber(r2.getChromosome());
		
		if (n1 != n2) {
			return n1-n2;
		}
		
		if (r1.getStart() != r2.getStart()) {
			return r1.getStart()-r2.getStart();
		}
		
		return r1.getEnd()-r2.getEnd();
	}

}
