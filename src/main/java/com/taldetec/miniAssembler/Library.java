package com.taldetec.miniAssembler;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a library of sequencing reads 
 * (mate pairs with insert size) and the files they are read from.
 */
public class Library {
	private String id;
	private short insertLength;
	private List<String> filenames = new ArrayList<String>();
	
	public Library (String id, short insertLength) {
		this.id = id;
		this.insertLength = insertLength;
	}
	public void addFilename(String filename) {
		filenames.add(filename);
	}
	public String getId() {
		return id;
	}
	public short getInsertLength() {
		return insertLength;
	}
	/**
	 * Returns the live list, not a copy.
	 */
	public List<String> getFilenames() {
		return filenames;
	}
	
}
