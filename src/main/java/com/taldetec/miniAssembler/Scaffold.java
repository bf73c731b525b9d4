/*
 * Named list of contigs in the order they were added; getContigs returns the held list itself, not
 * a copy.
 */
package com.taldetec.miniAssembler;

import java.util.ArrayList;
import java.util.List;

public class Scaffold {
	
	private String id;
	
	private List<Contig> contigs;
	
	public Scaffold(String id) {
		contigs = new ArrayList<Contig>();
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public List<Contig> getContigs() {
		return contigs;
	}
	
	public void addContig(Contig c) {
		contigs.add(c);
	}

}
