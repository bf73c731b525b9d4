/*
 * Reads one region per line as chromosome, start and end separated by a space or tab, and returns
 * the regions sorted by RegionsComparator.
 */
package com.taldetec.miniAssembler;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RegionsLoader {
	
	public List<Region> loadRegions(String filename) throws IOException {
		List<Region> regions = new ArrayList<Region>();
		
		String line;
		String[] items;

		FileInputStream fis = new FileInputStream(filename);
		BufferedReader in = new BufferedReader(new InputStreamReader(fis));
		line = in.readLine();
		while (line != null) {
			items = line.split(" |\t");
			// Fields past the third are ignored. A line with fewer fields or a non-numeric
			// coordinate throws.
			regions.add(new Region(items[0], Integer.parseInt(items[1]), Integer.parseInt(items[2])));
			line = in.readLine();
		}
		
		fis.close();
		
		Collections.sort(regions, new RegionsComparator());
		
		return regions;
	}

}
