/*
 * Estimates where a contig starts relative to an anchor contig, from reads (or their mates)
 * aligned to both. Parallel arrays indexed like the contig's read alignment list hold, for each
 * alignment, its predicted start, its spread, whether its strand agrees with the anchor (null when
 * there is no evidence) and its read length. updateTotals takes the majority strand, averages
 * those starts and computes a standard error, or resets to Integer.MAX_VALUE when the evidence is
 * too thin. The merging constructor combines two predictions for one contig, shifting one of them
 * by an offset.
 */
package com.taldetec.miniAssembler;

import java.util.List;

public class ContigStartPrediction {
	private Contig contig;
	private int[] startByAlignment;
	private double[] stdevByAlignment;
	private Boolean[] plusByAlignment;
	private int[] basesByAlignment;
	private boolean plus = true;
	private boolean anchored = false;
	private Contig anchor;
	private int bestStart = Integer.MAX_VALUE;
	private int nAlnsInPrediction = 0;
	private int totalNAlnsAnchor = 0;
	
	//standard error of the predicted start
	private double stdev = Integer.MAX_VALUE;

	public ContigStartPrediction (Contig contig, int bestStart, double stdev, int nAligns) {
		this.contig = contig;
		this.bestStart = bestStart;
		this.stdev = stdev;
		nAlnsInPrediction = nAligns;
	}

	/**
	 * setContig must run first because it sizes the arrays that updatePredictions fills.
	 */
	public ContigStartPrediction (Contig anchor, Contig contig) {		
		setContig(contig);
		updatePredictions(anchor);
	}

	/**
	 * 
	 * @param offset - pred2 is located at pos offset with respect to pred 1
	 * @description construct offset to pred1 starting from contig 2 start prediction
	 */ 
	public ContigStartPrediction (ContigStartPrediction pred1, ContigStartPrediction pred2, int offset, double stdevOffset) {
		// Both predictions must refer to the same contig object, so their arrays line up.
		assert(pred1.getContig() == pred2.getContig());
		setContig(pred1.getContig());
		boolean changeStdev = false;
		// When both are anchored, pred2 shifted by offset replaces pred1 only when pred1's stdev
		// is greater. When only pred2 is anchored, pred2 is used shifted. When neither is
		// anchored, the two are merged per alignment. When only pred1 is anchored, pred1 is
		// copied.
		if (pred1.isAnchored() && pred2.isAnchored()) {
			if (contig.length() > offset - pred1.getAnchor().length() + 100) {
				copyStats(pred1,0);
			}
			if (pred1.getStdev() > pred2.getStdev()) {
				copyStats(pred2, offset);
				changeStdev = true;
			}
			else
				copyStats(pred1,0);
			
		}
		else 	
			if (pred2.isAnchored()) {
				copyStats(pred2, offset);
				changeStdev = true;
			}
			else
						
				if (!pred1.isAnchored()) {
					// Per alignment, pred1's evidence is preferred; pred2's is used, shifted by
					// offset, only where pred1 has none.
					for (int i=0; i<plusByAlignment.length; i++)
						if ( (pred1.plusByAlignment[i] == null) && (pred2.plusByAlignment[i] == null)){
							setDefaults(i);
						}
						else {
							if (pred1.plusByAlignment[i] == null)
								copyStats(pred2, i, offset);
							else
								copyStats(pred1, i,0);
						}					
					totalNAlnsAnchor = pred1.getTotalNAlnsAnchor() + pred2.getTotalNAlnsAnchor();
				}
			else
				copyStats(pred1,0);

		updateTotals(false);
		// When pred2's shifted stats were taken, the stdev is raised to at least the offset's own
		// stdev.
		if (changeStdev)
			if (stdev<stdevOffset)
				stdev = stdevOffset;
	}

	/**
	 * Marks an alignment as having no evidence; a null strand keeps it out of every total.
	 */
	private void setDefaults(int pos) {
		startByAlignment[pos] = Integer.MAX_VALUE;
		stdevByAlignment[pos] = 0;
		plusByAlignment[pos] = null; 
		basesByAlignment[pos] = 0;
	}

	private void copyStats (ContigStartPrediction pred, int offset) {
		for (int i=0; i<plusByAlignment.length; i++)
			copyStats(pred, i,offset);
		totalNAlnsAnchor = pred.getTotalNAlnsAnchor();
		anchored = pred.isAnchored();
	}

	private void copyStats (ContigStartPrediction pred, int pos, int offset) {
		startByAlignment[pos] = pred.startByAlignment[pos] + offset; 
		stdevByAlignment[pos] = pred.stdevByAlignment[pos];
		plusByAlignment[pos] = pred.plusByAlignment[pos]; 
		basesByAlignment[pos] = pred.basesByAlignment[pos];
	}

	private void setContig(Contig contig) {
		this.contig = contig;	
		List<ReadAlignment> alns = contig.getReadAlignments();
		int n = alns.size();
		startByAlignment = new int[n];
		stdevByAlignment = new double[n];
		plusByAlignment = new Boolean[n];
		basesByAlignment = new int[n];		
	}

	public void updatePredictions(Contig anchor) {
		this.anchor = anchor;
		// Counts the alignments whose read or whose mate appears in the anchor, whether or not
		// they end up in the estimate.
		totalNAlnsAnchor = 0;
		int i=0;
		for (ReadAlignment aln: contig.getReadAlignments()) {
			setDefaults(i);
			ReadAlignment anchorAln = ReadAlignment.binarySearch (anchor.getReadAlignments(), aln.getRead().getId()); 
			ReadAlignment mateAnchorAln = ReadAlignment.binarySearch (anchor.getReadAlignments(),aln.getRead().getMatePairId());
			if ((anchorAln!=null) || (mateAnchorAln !=null))
				totalNAlnsAnchor++;
			// Both contigs hold the same read, so the start is exact and its spread is 0.
			if (anchorAln!=null) {				
				startByAlignment[i] = predictStart(aln, anchorAln);				
				stdevByAlignment[i] = 0;				
				plusByAlignment[i] = aln.isPlus() == anchorAln.isPlus(); 
				basesByAlignment[i] = aln.getRead().length();
			}
			i++;
		}

		// First pass, with outlier pruning; if it yields a prediction, the mate-based pass is
		// skipped.
		updateTotals(true);
		if (nAlnsInPrediction >0) {	
			anchored = true;
			return;
		}
		//if no anchor through same fragment, use insert size
		i=0;
		// Entries from the first pass stay unless a mate-based estimate overwrites them.
		for (ReadAlignment aln: contig.getReadAlignments()) {
			Read r = aln.getRead();
			ReadAlignment anchorAln = ReadAlignment.binarySearch (anchor.getReadAlignments(), r.getMatePairId());
			if (anchorAln!=null) {
				startByAlignment[i] = predictStart(aln, anchorAln);	
				// Spread grows with insert size, e.g. an insert length of 1500 gives 75.
				stdevByAlignment[i] = r.getInsertLength() / 20; 
				plusByAlignment[i] = aln.isPlus() == anchorAln.isPlus(); 
				basesByAlignment[i] = aln.getRead().length();
			}
			i++;
		}
		updateTotals(false);
	}

	private void updateTotals(boolean pruneOutliers) {
		int cPlus = 0;
		int cMinus = 0;
		for (int i=0; i<startByAlignment.length; i++) {			
			if (plusByAlignment[i]!=null) {
				if (plusByAlignment[i])
					cPlus++;
				else 
					cMinus++;
			}
		}
		// Majority strand agreement; a tie counts as plus.
		plus = cPlus>=cMinus;
		nAlnsInPrediction = 0;
		double sum = 0;
		double sumBases = 0;
		for (int i=0; i<startByAlignment.length; i++) {

			if ( (plusByAlignment[i]!=null) && plusByAlignment[i]==plus) {
				sum +=startByAlignment[i];
				nAlnsInPrediction++;
				sumBases += basesByAlignment[i];
			}

		}
		// Rejects fewer than 5 alignments, or fewer than 25 whose bases total less than the contig
		// length; e.g. 10 reads of 50 bases on an 800-base contig give no prediction.
		if ((nAlnsInPrediction < 5) || ((nAlnsInPrediction < 25) && (sumBases < contig.length())))
		{		
			bestStart = Integer.MAX_VALUE;
			stdev = Integer.MAX_VALUE;
			nAlnsInPrediction = 0;			
			
			return;
		}

		double startD = sum / nAlnsInPrediction;
		bestStart = (int) Math.round(startD);
		double sumdif2 = 0;
		for (int i=0; i<startByAlignment.length; i++) {
			if ( (plusByAlignment[i]!=null) && plusByAlignment[i]==plus) {			
				double nextDif = startByAlignment[i] - startD;
				sumdif2 += nextDif*nextDif;
			}
		}
		//re-centered sd
		stdev = Math.sqrt(sumdif2 / (nAlnsInPrediction * (nAlnsInPrediction -1)));

		// Above a spread of 5, drops starts more than 3 stdev from the mean and recomputes once
		// without pruning.
		if (pruneOutliers) {
			if (stdev > 5) {			
				boolean alnsPruned = false;
				for (int i=0; i<startByAlignment.length; i++) {
					if ((plusByAlignment[i]!=null) && plusByAlignment[i]==plus) {			
						double nextDif = Math.abs(startByAlignment[i] - startD);
						if (nextDif > 3 * stdev) {
							setDefaults(i);
							alnsPruned = true;
						}
					}				
				}
				if (alnsPruned)
					updateTotals(false);
			}
		}
		
	}

	/**
	 * Start equals the anchor alignment's start minus this read's offset, e.g. 500-20=480. For
	 * opposite strands the offset is mirrored from the contig end. For mates, the insert length
	 * minus the read length is added or subtracted, depending on whether an _R3 suffix on the
	 * anchor read's id matches its strand.
	 */
	private int predictStart(ReadAlignment aln, ReadAlignment anchorAln) {

		boolean sameRead = aln.getRead() == anchorAln.getRead();
		boolean sameDir = aln.isPlus() == anchorAln.isPlus();
		boolean anchorIsReverse = anchorAln.getRead().getId().endsWith("_R3");
		boolean addInsertSize = anchorIsReverse == anchorAln.isPlus();
		int start = anchorAln.getStart() - aln.getStart();
		if (!sameDir) 
			start = anchorAln.getStart() - (contig.length() -1 - aln.getEnd());
		
		if (!sameRead)
			if (addInsertSize)
				start += anchorAln.getRead().getInsertLength() - aln.getRead().length();
			else
				start += anchorAln.getRead().length() - anchorAln.getRead().getInsertLength();
		return start;
	}

	public Contig getContig() {
		return contig;
	}
	public int getBestStart() {
		return bestStart;
	}
	public double getStdev() {
		return stdev;
	}
	public int getNAlnsInPrediction() {
		return nAlnsInPrediction;
	}
	public int getTotalNAlnsAnchor() {
		return totalNAlnsAnchor;
	}
	public boolean isPlus() {
		return plus;
	}

	public boolean isAnchored() {
		return anchored;
	}
	public Contig getAnchor() {
		return anchor;
	}

	public void relocateBestStart(int newStart) {
		// Moving the start widens the stdev by the distance moved, unless there is still no
		// estimate.
		if (stdev<Integer.MAX_VALUE)
			stdev += Math.abs(bestStart - newStart);
		bestStart = newStart;		
	}
}
