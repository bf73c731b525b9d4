package com.taldetec.miniAssembler;

/**
 * Stores a prediction for a single point in the genome
 * 
 */
public class PointPrediction {
	
	private double estimate = 0;
	/**
	 * Estimate 0 is taken as "no prediction" by the distance code in MiniAssembler.
	 */
	private double stdev = 1;

	
	public double getEstimate() {
		return estimate;
	}


	public void setEstimate(double estimate) {
		this.estimate = estimate;
	}


	public double getStdev() {
		return stdev;
	}


	public void setStdev(double stdev) {
		this.stdev = stdev;
	}
	
}
