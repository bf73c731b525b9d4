/*
 * Records an interval on a sequence by start and end, with a strand flag that defaults to plus and
 * an optional chromosome name that is set apart from the constructors.
 */
package com.taldetec.miniAssembler;

public class Alignment {
	private int start;
	private int end;
	private boolean plus = true;
	private String chromosome = null;
	
	public Alignment(int start, int end) {
		setLimits(start,end);
	}
	
	public Alignment(int start, int end, boolean plus) {
		setLimits(start,end);
		setPlus(plus);
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}


	public boolean isPlus() {
		return plus;
	}

	public void setPlus(boolean plus) {
		this.plus = plus;
	}


	public void setLimits(int start, int end) {
		// The assert is checked only when assertions are enabled, and it requires start strictly
		// below end.
		assert (start<end);
		this.start = start;
		this.end = end;
	}

	/**
	 * In the case of reading from a gff file this is required
	 */
	public String getChromosome() {
		return chromosome;
	}

	public void setChromosome(String chromosome) {
		this.chromosome = chromosome;
	}

	
	
}
