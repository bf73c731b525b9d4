package com.taldetec.miniAssembler.stats;

import com.taldetec.miniAssembler.Alignment;

/**
 * An alignment of a sequence to the reference that also carries its edit distance.
 */
public class DistanceAlignment extends Alignment {
	/**
	 * Distance is stored as given; nothing checks it against start and end.
	 */
	private int distance;

	public DistanceAlignment(int start, int end, int distance) {
		super(start, end);
		this.distance = distance;
	}

	public int getDistance() {
		return distance;
	}

}
