/*
 * Orders read ids by comparing their underscore-separated fields as integers, left to right.
 */
package com.taldetec.miniAssembler;

import java.util.Comparator;

class BeadIdReadComparator implements Comparator<String> {
	public int compare(String id1, String id2) {
		String[] items1 = id1.split("_");
		String[] items2 = id2.split("_");
		for (int i=0; (i<items1.length) && (i<items2.length); i++) {
			try {
				int n1 = Integer.parseInt(items1[i]);
				int n2 = Integer.parseInt(items2[i]);
				if (n1!=n2)
					return n1-n2;
			}
			catch (Exception e) {
				// Any field that fails to parse makes the two ids compare equal.
				return 0;
			}

		}
		return 0;
	}
	
}
