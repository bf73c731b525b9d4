/*
 * Places contigs along a genome region relative to one or two anchor sequences, then joins the
 * placed contigs and places them again. Reads, contigs and anchor alignments are loaded first, in
 * the order main uses: reads, then contigs, then alignments. Each pass builds one start prediction
 * per contig against anchor1 and, if present, anchor2. It estimates the anchor distance and merges
 * the two lists, then spreads unanchored contigs into free space. The prediction lists are shared
 * fields that each pass overwrites and that the print methods read. Element i of every list refers
 * to the same contig.
 */
package com.taldetec.miniAssembler;

import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MiniAssembler class
 * 
 * Usage:
 * java com.taldetec.miniAssembler.MiniAssembler [-i insertLength] [-l librariesFile] [-as minAlignmentScore] [-gl gapLength]
 *      readsFile contigsFile aln1 [aln2] output
 * 
 * aln1 and aln2 are alignments in GFF format
 * 
 * output: For each predicted contig
 *     "contig_id,start,end,length,nAlns,stdev,sequence,strand\n"
 */

public class MiniAssembler {
	/**
	 * Reads in file order; the contig loader receives this list, and its size is reported in the
	 * "G" header line.
	 */
	private List<Read> reads;
	/**
	 * The same reads sorted by id; this is the list handed to the alignment loader.
	 */
	private List<Read> readsById;
	private List<Contig> contigs;
	private Contig anchor1;
	private Contig anchor2;
	/**
	 * Fallback insert length for reads whose id contains no library id; the -i option replaces it.
	 */
	private short insertLength = Read.DEFAULT_INSERT_LENGTH;
	private List<Library> libraries;   // Setting Insert Length per Library
	
	private int gapLength = -1;   // If >= 0, a gap length is specified, no anchor distance estimation needed
	private int anchorsDistance = 0; // 0 means not known
	/**
	 * Set together with anchorsDistance; updateNonAnchoredPreds also compares prediction stdevs
	 * against it to decide which anchor an anchored contig belongs to.
	 */
	private double stdevAnchorsDistance = 0;

	/**
	 * Built by iterating the same contig list in the same order as predsAnchor2, so the two lists
	 * can be paired by index.
	 */
	private List<ContigStartPrediction> predsAnchor1;
	private List<ContigStartPrediction> predsAnchor2;
	private List<ContigStartPrediction> consolidatedPreds;

	private BestStartComparator bestStartComparator = new BestStartComparator();
	/**
	 * Prints at least one and at most two decimals, e.g. 3.456 as "3.46" and 2 as "2.0".
	 */
	private static DecimalFormat decimalFormat = new DecimalFormat("######0.0#");

	private GffAlignmentsLoader loader = new GffAlignmentsLoader();
	private ReadAlignmentsIdComparator readIdAlnsComp = new ReadAlignmentsIdComparator();

	public void loadReads(String filename) throws IOException {
		ReadsLoader loader = new ReadsLoader();
		reads = loader.loadReads(filename);
		readsById = new ArrayList<Read>(reads);
		Collections.sort(readsById, new ReadsIdComparator());
		
		// Libraries must already be loaded when this runs; main loads them while parsing options,
		// before it calls this method.
		for (int i=0; i < readsById.size(); i++) {
			Read r1 = readsById.get(i);
			setReadInsertLength(r1);
		}
	}

	/* Sets the insert length of the first library whose id is contained in the read id,
	 * or the default insert length if there is none */
	public void setReadInsertLength(Read r) {
		boolean match = false;
		if (libraries == null) {
			r.setInsertLength(insertLength);
			return;
		} 
		for (Library l: libraries) {
			if (r.getId().contains(l.getId())) {
				r.setInsertLength(l.getInsertLength());
				match = true;
				break;
			}
		}
		if (!match) {
			r.setInsertLength(insertLength);
		}
	}
	
	public void loadAlignments(int anchorNumber, String filename) throws IOException {
		List<ReadAlignment> alns = loader.loadAlignments(filename, readsById);
		// Alignments are ordered by read id before the anchor contig is built from them.
		Collections.sort(alns, readIdAlnsComp);

		for (ReadAlignment aln: alns) {
			setReadInsertLength (aln.getRead());
		}
		System.out.println("Loaded "+alns.size()+" alignments from file "+filename);
		
		// Anchor ids are "A1" or "A2"; any number other than 1 fills anchor2.
		String anchorId = "A"+anchorNumber;
		if (anchorNumber == 1) {
			anchor1 = new Contig(anchorId, alns);
		} else {
			anchor2 = new Contig(anchorId, alns);
		}
	}
	
	public void loadContigs(String filename) throws IOException {
		VelvetContigsLoader loader = new VelvetContigsLoader();
		contigs = loader.loadContigs(filename, reads);
	}

	
	public void runProcess(PrintStream out) {
		System.out.println("Making predictions for input contigs");
		// Only this first pass estimates the anchor distance; the second pass reuses it.
		makePredictions(contigs, true);
		printContigsPredictions(System.out);

		System.out.println("Joining contigs");
		List<Contig> newContigs;
		if (anchor2 != null) {
			// With two anchors, joining uses the merged predictions; with one, it uses the anchor1
			// predictions directly.
			newContigs = createContigsFromPredictions(consolidatedPreds);
		}
		else {
			newContigs = createContigsFromPredictions(predsAnchor1);
		}

		System.out.println("Making predictions for new contigs");
		makePredictions(newContigs, false);
		// The first pass goes to standard output only; the output file receives just the
		// predictions for the joined contigs.
		printContigsPredictions(out);
	}

	
	public void makePredictions(List<Contig> contigs, boolean predictDistance) {
		predsAnchor1 = predictContigStartPositions(contigs, anchor1);
		if (anchor2 != null) {
    		predsAnchor2 = predictContigStartPositions(contigs, anchor2);
    		if (predictDistance) {
    			// The distance must be set before consolidatePredictions, which reads
    			// anchorsDistance and stdevAnchorsDistance.
    			predictAnchorsDistance();
    			System.out.println("Anchors distance estimation: "+anchorsDistance+" Stdev: "+stdevAnchorsDistance);
    		}
    		
			consolidatedPreds = consolidatePredictions();     // Merge the predictions, weight the better
			System.out.println("Consolidated before updating");
			printPredictions(consolidatedPreds, System.out);
      
		    // Relocation changes the prediction objects in place, so the printed and joined lists
		    // see the new starts.
		    updateNonAnchoredPreds(consolidatedPreds);
		}
		else {
			updateNonAnchoredPreds(predsAnchor1);
		}
	}
	
	public List<ContigStartPrediction> predictContigStartPositions(List<Contig> contigs,
				Contig anchor) {

		List<ContigStartPrediction> predictions = new ArrayList<ContigStartPrediction>();
		for (Contig c: contigs) {
			ContigStartPrediction prediction = new ContigStartPrediction(anchor, c);
			predictions.add(prediction);
		}
		
		return predictions;
	}
	
	// Use two different methods for estimating the distance between anchors. Use the best of both
	// Also note that the known minimum gap from the NonAnchored reads (span constraint) shall be considered
	public void predictAnchorsDistance() {
		// With a given gap the distance is measured from anchor1's start, e.g. gap 300 and anchor1
		// length 1000 give 1300, with a fixed stdev of 5.
		if (gapLength >= 0) {
			anchorsDistance = gapLength + anchor1.length();
			stdevAnchorsDistance = 5;
			return;
		}
		
		// Lower bound: bases the unanchored contigs need, plus the length of whichever anchor lies
		// first.
		int estMinimum = calculateNonAnchoredBases();
		// We can add up the length of the anchor that comes first (the other might be an overlap)
		if (anchor1.getAbsolutePosition() < anchor2.getAbsolutePosition()) {
			estMinimum += anchor1.length();
		}
		else {
			estMinimum += anchor2.length();
		}
		
		PointPrediction pred1 = predictAnchorsDistanceContigPreds();
		System.out.println("Distance estimation1: "+pred1.getEstimate()+" Stdev: "+pred1.getStdev());
		updatePredToMinimum(pred1, estMinimum);

		PointPrediction pred2 = predictAnchorsDistanceReads();
		System.out.println("Distance estimation2: "+pred2.getEstimate()+" Stdev: "+pred2.getStdev());
		updatePredToMinimum(pred2, estMinimum);		

		int estimate1 = (int) pred1.getEstimate();
		int estimate2 = (int) pred2.getEstimate();
		// An estimate that truncates to 0 means no evidence; PointPrediction starts at 0, and the
		// estimators leave it there when they find no alignments.
		if (( estimate1 == 0) || (estimate2 == 0)){
			if (estimate1 != 0) {
				setDistancePrediction(pred1);
			}
			else if (estimate2 != 0) {
				setDistancePrediction(pred2);
			}
			else {
				// With no estimate at all, the distance comes from the anchors' absolute
				// positions, is raised to the minimum, and uses anchor2's length as its stdev.
				anchorsDistance = Math.max(estMinimum, anchor2.getAbsolutePosition() - anchor1.getAbsolutePosition());
				stdevAnchorsDistance = anchor2.length();
			}
		}
		else {   // if both estimates are different than zero
			// The estimate with the smaller stdev wins; on a tie pred1 is used.
			if (pred1.getStdev() > pred2.getStdev())
			{
				setDistancePrediction(pred2);
			}
			else {
				setDistancePrediction(pred1);
			}
		}		
	}
	
	/**
	 * Raises the magnitude of a nonzero estimate to the minimum and keeps its sign, e.g. -800 with
	 * minimum 1200 becomes -1200; estimates that truncate to 0 are left as they are.
	 */
	private void updatePredToMinimum (PointPrediction pred, double minimum) {
		double absEst = Math.abs(pred.getEstimate());
		if (((int) absEst != 0) && (absEst < minimum)) {
    		if (pred.getEstimate() < 0) {
    			System.out.println("Updating estimation from: "+pred.getEstimate()+"to: "+(-minimum));
    			pred.setEstimate(-minimum);
    		}
    		else {
    			System.out.println("Updating estimation from: "+pred.getEstimate()+"to: "+(minimum));
    			pred.setEstimate(minimum);    			
    		}
		}
	}
	
	public void setDistancePrediction (PointPrediction pred) {
		anchorsDistance = (int) pred.getEstimate();
		stdevAnchorsDistance = pred.getStdev();
	}
	
	/**
	 * Weighted mean, over contigs, of the start difference between the two anchors, weighted by
	 * n1+n2; e.g. a difference of 1000 with 4+6 alignments and 1100 with 5+5 gives 1050.
	 */
	private PointPrediction predictAnchorsDistanceContigPreds() {
		PointPrediction prediction = new PointPrediction();
		
		double distCount = 0;
		double distSum = 0;
		
		for (int i=0; i < predsAnchor1.size(); i++) {
			ContigStartPrediction pred1 = predsAnchor1.get(i);
			ContigStartPrediction pred2 = predsAnchor2.get(i);
			int n1 = pred1.getNAlnsInPrediction();
			int n2 = pred2.getNAlnsInPrediction();
			
			// If any of the predictions was anchored, those are the reads that guided the joining of this contig,
			//   so we discard them
			if ((!pred1.isAnchored() || !pred2.isAnchored()) &&
					(n1 > 0) && (n2 > 0)) {
				
				double nextEstimation = pred1.getBestStart() - pred2.getBestStart();
				int nextCount = n1 + n2;
				distCount += nextCount;
				distSum += nextCount*nextEstimation;
			}
		}
		
		// If no contig qualifies, the result keeps estimate 0 and stdev 1.
		if (distCount > 0) {
			prediction.setEstimate(Math.round(distSum / distCount));

			double sum2 = 0;
			for (int i=0; i < predsAnchor1.size(); i++) {
				ContigStartPrediction pred1 = predsAnchor1.get(i);
				ContigStartPrediction pred2 = predsAnchor2.get(i);
				double n1 = pred1.getNAlnsInPrediction();
				double n2 = pred2.getNAlnsInPrediction();
				
				// If any of the predictions was anchored, those are the reads that guided the joining of this contig,
				//   so we discard them
				if ((!pred1.isAnchored() || !pred2.isAnchored()) &&
						(n1 > 0) && (n2 > 0)) {
					// The variance of the weighted mean is the sum of w² times both stdevs
					// squared, where w=(n1+n2)/distCount is the same weight used for the estimate.
					double nextVariance = pred1.getStdev()*pred1.getStdev() +
							pred2.getStdev()*pred2.getStdev();
					double nextWeight = (n1 + n2)/distCount;
					sum2 += nextWeight*nextWeight*nextVariance;
				}
				
			}	
			prediction.setStdev(Math.sqrt(sum2));
		}
		
		return prediction;
	}
	
	private PointPrediction predictAnchorsDistanceReads() {
		PointPrediction pred = new PointPrediction();
		
		// Anchor2 is placed against anchor1 as if it were a contig, so its best start is the
		// anchor distance.
		ContigStartPrediction predDist = new ContigStartPrediction(anchor1, anchor2);
		if (predDist.getNAlnsInPrediction() > 0) {
			pred.setEstimate(predDist.getBestStart());
			pred.setStdev(predDist.getStdev());
		}
		
		return pred;
	}
	
	// Checks for all not anchored predictions, and return count of how many bases are needed to
	//  span the predicted gaps
	private int calculateNonAnchoredBases() {
		int nonAnchored = 0;
		
		for (int i=0; i < predsAnchor1.size(); i++) {
			ContigStartPrediction pred1 = predsAnchor1.get(i);
			ContigStartPrediction pred2 = predsAnchor2.get(i);
			
			// A contig anchored to neither anchor must fit wholly in the gap, so its full length
			// counts.
			if (!pred1.isAnchored() && !pred2.isAnchored()) {
				nonAnchored += pred1.getContig().length();
			}
			else if (!pred1.isAnchored()) {
				// For a contig anchored only to anchor2, only the part hanging past either end of
				// anchor2 counts, e.g. start -50, length 400 and anchor2 length 300 give
				// 50+50=100.
				nonAnchored += Math.max(-pred2.getBestStart(), 0)+
						Math.max((pred2.getBestStart()+pred2.getContig().length() - anchor2.length()), 0);
			}
			else if (!pred2.isAnchored()) {
				nonAnchored += Math.max(-pred1.getBestStart(), 0)+
				Math.max((pred1.getBestStart()+pred1.getContig().length() - anchor1.length()), 0);
			}
			// If both are anchored, nothing is added
		}
		
		return nonAnchored;
	}
	
	
	public List<ContigStartPrediction> consolidatePredictions () {
		List<ContigStartPrediction> answer = new ArrayList<ContigStartPrediction> () ;
		
		for (int i=0; i < predsAnchor1.size(); i++) {
			ContigStartPrediction pred1 = predsAnchor1.get(i);
			ContigStartPrediction pred2 = predsAnchor2.get(i);
			
			// Each merged prediction combines the pair of predictions at index i with the current
			// anchor distance and its stdev.
			answer.add(new ContigStartPrediction(pred1, pred2, anchorsDistance, stdevAnchorsDistance));
		}
		
		return answer;
	}
	
	// Given non anchored prediction, we spread their position, so they don't overlap
	private void updateNonAnchoredPreds (List<ContigStartPrediction> preds) {		
		List<ContigStartPrediction> sortedPreds = new ArrayList<ContigStartPrediction> (preds);   // Creating sorted copy
		Collections.sort(sortedPreds, bestStartComparator);
		
		// We need to find the first and last anchored contig so we know what's the closest location
		//   for the first and last un-anchored contigs
		int firstPosAnchor1 = anchor1.length(); //   Last resort: Start after end
		int lastPosAnchor1 = 0;                 //   Last resort: Start from beginning
		// With one anchor the upper bound is unlimited and lastPosAnchor2 stays at
		// anchorsDistance.
		int firstPosAnchor2 = anchor2 != null ? anchorsDistance + anchor2.length()  // Last resort: Start after end
				              : Integer.MAX_VALUE;
		int lastPosAnchor2 = anchorsDistance;  // Last resort: Start from begin
		for (ContigStartPrediction pred: sortedPreds) {
			if (pred.isAnchored()) {
				// With one anchor, or with a stdev below the anchors distance stdev, an anchored
				// prediction is taken as placed by anchor1; all others are taken as placed by anchor2.
				if (anchor2 == null || pred.getStdev() < stdevAnchorsDistance) {
					if (firstPosAnchor1 > pred.getBestStart()) {
						firstPosAnchor1 = pred.getBestStart();
					}
					if (lastPosAnchor1 < (pred.getBestStart()+pred.getContig().length())) {
						lastPosAnchor1 = pred.getBestStart()+pred.getContig().length();
					}
				}
				else {
					if (firstPosAnchor2 > pred.getBestStart()) {
						firstPosAnchor2 = pred.getBestStart();
					}
					if (lastPosAnchor2 < (pred.getBestStart()+pred.getContig().length())) {
						lastPosAnchor2 = pred.getBestStart()+pred.getContig().length();
					}
				}
			}
		}
		
		// The free space lies between the end of the contigs anchored to anchor 1 and the start of those
		//   anchored to anchor 2; if these cross, the space on the other side is used
		int minNextContig = lastPosAnchor1;
		int maxNextContig = firstPosAnchor2;		
		if (minNextContig > maxNextContig) {
			minNextContig = lastPosAnchor2;
			maxNextContig = firstPosAnchor1;
		}
		System.out.println("Min next Contig "+minNextContig+". Max next Contig "+maxNextContig);
		// Backward pass from the highest start: each unanchored contig past maxNextContig starts
		// half its length before that bound, which then moves to the new start; e.g. bound 5000
		// and a contig of length 800 give 4600. The pass stops at the first contig already within
		// the bound.
		for (int i = sortedPreds.size() - 1; i >= 0; i--) {
			ContigStartPrediction pred = sortedPreds.get(i);
			if ((pred.getNAlnsInPrediction() > 0) && (!pred.isAnchored()) ) {
				if (pred.getBestStart() <= maxNextContig) {
					break;
				}
				
				int newStart = maxNextContig - (pred.getContig().length()/2);
				// When there is no room left above minNextContig, the contig is placed at the
				// lower bound and the method returns, so the forward pass is skipped.
				if (newStart <= minNextContig) {
					System.out.println("Modifying prediction for "+pred.getContig().getId()+". Last: "+pred.getBestStart()+
							  ". New: "+minNextContig);
    	            pred.relocateBestStart(minNextContig);
    	            return;
				}
				System.out.println("Modifying prediction for "+pred.getContig().getId()+". Last: "+pred.getBestStart()+
						  ". New: "+newStart);
	            pred.relocateBestStart(newStart);
				maxNextContig = newStart;
			}
		}
		// Forward pass from the lowest start: unanchored contigs before minNextContig move to that
		// bound, which then advances by half the contig length; predictions without alignments are
		// never moved.
		for (ContigStartPrediction pred: sortedPreds) {
			if ((pred.getNAlnsInPrediction() > 0) && (!pred.isAnchored()) ) {
				if (pred.getBestStart() >= minNextContig) {
					break;
				}
				
				int nextStart = minNextContig + (pred.getContig().length()/2);
				if (nextStart >= maxNextContig) {
					System.out.println("Modifying prediction for "+pred.getContig().getId()+". Last: "+pred.getBestStart()+
							  ". New: "+minNextContig);
	                pred.relocateBestStart(minNextContig);
	                return;
				}
				System.out.println("Modifying prediction for "+pred.getContig().getId()+". Last: "+pred.getBestStart()+
						  ". New: "+minNextContig);
                pred.relocateBestStart(minNextContig);
				minNextContig = nextStart;
			}		
		}		
	}	
	
	public void printContigsPredictions(PrintStream out) {
		if (anchor2 != null) {
			printPredictions(consolidatedPreds, out);
		}
		else {
			printPredictions(predsAnchor1, out);			
		}
	}
	
	public void printPredictions (List<ContigStartPrediction> predictions, PrintStream out) {
		List<ContigStartPrediction> sortedPreds = new ArrayList<ContigStartPrediction> (predictions); 
		Collections.sort(sortedPreds, bestStartComparator);
		
		for (ContigStartPrediction pred: sortedPreds) {
			printPrediction (pred, out);
		}
	}
	
	public void printPrediction (ContigStartPrediction pred, PrintStream out) {
		Contig c = pred.getContig();
		// Starts are relative to anchor1, so its absolute position is added; the end is inclusive,
		// e.g. absolute 10000, start 250 and length 100 print as 10250 and 10349.
		int absStart = anchor1.getAbsolutePosition();		
		out.print(c.getId()+","+(absStart+pred.getBestStart())+","+(absStart+pred.getBestStart()+c.length()-1)+","+
				  c.length()+","+pred.getNAlnsInPrediction()+",");
		out.print(decimalFormat.format(pred.getStdev()));
		if (pred.isPlus()) {
			out.println(","+c.getSequence()+",+");
		}
		else {
			// On the minus strand the sequence is written in reverse character order.
			StringBuffer sb = new StringBuffer(c.getSequence());
			sb.reverse();
			out.println(","+sb.toString()+",-");
		}
	}

	
	public void printContigsPredictions2(PrintStream out) {
		// This method reads consolidatedPreds and predsAnchor2, which makePredictions fills only
		// when anchor2 is loaded.
		List<ContigStartPrediction> sortedPreds = new ArrayList<ContigStartPrediction> (consolidatedPreds); 
		Collections.sort(sortedPreds, bestStartComparator);
		
		int absStart = anchor1.getAbsolutePosition();
		// Anchor1 predictions are shifted by 1 minus anchor1's length; anchor2 predictions are
		// printed unshifted.
		int relStart1 = -anchor1.length()+1;
		int relStart2 = 0;
		
		out.println("G,"+anchorsDistance+","+decimalFormat.format(stdevAnchorsDistance)+"," +
				reads.size()+","+contigs.size()+","+getContigsTotalLength());
		for (ContigStartPrediction consPred: sortedPreds) {
			Contig contig = consPred.getContig();
			ContigStartPrediction predA1 = findPrediction(predsAnchor1, contig);
			ContigStartPrediction predA2 = findPrediction(predsAnchor2, contig);
			
			printPrediction2(consPred, absStart, out, contig.getReadAlignments().size());
			printPrediction2(predA1, relStart1, out, predA1.getTotalNAlnsAnchor());
			printPrediction2(predA2, relStart2, out, predA2.getTotalNAlnsAnchor());
			
			printSequence(contig.getSequence(), 50, out);
		}
	}
	
	public void printPrediction2 (ContigStartPrediction pred, int start, PrintStream out, int totalAlns) {
		Contig contig = pred.getContig();
		// A contig without alignments in the prediction prints a start, stdev and count of 0.
		if (pred.getNAlnsInPrediction() > 0) {			
			out.println(">"+contig.length()+","+(start+pred.getBestStart())+","+pred.getStdev()+","+totalAlns+","+
				pred.getNAlnsInPrediction());
		}
		else {
			out.println(">"+contig.length()+",0,0,"+totalAlns+",0");			
		}
	}
	
	private int getContigsTotalLength() {
		int ans = 0;
		for (Contig c: contigs) {
			ans += c.length();
		}
		return ans;
	}
	
	private ContigStartPrediction findPrediction(List<ContigStartPrediction> predictions, Contig contig) {
		for (ContigStartPrediction pred: predictions) {
			// Matches by object identity, not by id; null is returned if the contig has no
			// prediction.
			if (pred.getContig() == contig) return pred;
		}
		return null;
	}
	
	private void printSequence (String sequence, int lineLength, PrintStream out) {
		// Splits into fixed-width lines, e.g. 120 characters at width 50 give lines of 50, 50 and
		// 20.
		for (int i=0; i < sequence.length(); i+= lineLength) {
			out.println(sequence.substring(i, Math.min (sequence.length(), i+lineLength)));
		}
	}
	
	/**
	 * Predictions are processed in order of best start so that consecutive contigs can be merged
	 * into one running contig.
	 */
	public List<Contig> createContigsFromPredictions (List<ContigStartPrediction> predictions) {
		List<ContigStartPrediction> sortedPreds = new ArrayList<ContigStartPrediction> (predictions); 
		Collections.sort(sortedPreds, bestStartComparator);
		
		List<Contig> newContigs = new ArrayList<Contig>();
		Contig consContig = null;
		for (ContigStartPrediction pred: sortedPreds) {
			Contig c = pred.getContig();
			if (pred.getNAlnsInPrediction() > 0) {
				// Minus-strand contigs are reversed before merging so every part joins in the same
				// orientation.
				if (!pred.isPlus()) {
					c = c.getReverse();
				}
				if (consContig != null) {
					Contig c2 = consContig.consolidate(c);
					// A null result closes the running contig, and the current contig starts a new
					// one.
					if (c2 == null) {  // They don't overlap
						newContigs.add(consContig);
						consContig = c;
					}
					else {
						consContig = c2;
					}					
				}
				else {
					consContig = c;
				}
			}
			else {
				// Contigs without alignments are passed through unmerged.
				newContigs.add(c);
			}
		}
		// This is null if no prediction had alignments.
		if (consContig != null)
			newContigs.add(consContig);
		
		return newContigs;
	}
  
	public static void main(String[] args) throws Exception  {
		MiniAssembler assembler = new MiniAssembler();
		
		int i;
		// Options are read while arguments begin with '-', and each option consumes the next
		// argument; -l must come before reading reads so library insert lengths apply.
		for (i = 0; (i < args.length) && (args[i].charAt(0) == '-'); i++) {
			if ("-i".equalsIgnoreCase(args[i])) {
				i++;
				assembler.insertLength = Short.parseShort(args[i]);
			}
			else if ("-l".equalsIgnoreCase(args[i])) {
				i++;
				LibrariesLoader libLoader = new LibrariesLoader ();
				assembler.libraries = libLoader.loadLibraries(args[i]);				
			}            
			else if ("-as".equalsIgnoreCase(args[i])) {
				i++;
				Contig.minAlignmentScore = Integer.parseInt(args[i]);
			}
			  else if ("-gl".equalsIgnoreCase(args[i])) {
			 	i++;
			 	assembler.gapLength = Integer.parseInt(args[i]);
			 }
            else {
            	System.err.println("ERROR: Unrecognized option: " + args[i]);
            	System.exit(1);
            }
		}
		
		System.out.println("Loading reads file");
		assembler.loadReads(args[i]);
		i++;
		System.out.println("Loading contigs file");
		assembler.loadContigs(args[i]);
		
		// Without contigs the program stops before loading alignments and creating the output
		// file.
		if (assembler.contigs.size() == 0) {
		    System.err.println("No contigs to assemble in "+args[i]);
		    return;
		}
		
		i++;
		System.out.println("Loading alignment files");
		assembler.loadAlignments(1, args[i]);
		
		i++;
		// A second alignment file is read only when at least two arguments remain, because the
		// last argument is always the output file.
		if (i < (args.length-1)) {
			assembler.loadAlignments(2, args[i]);
			i++;
		}
		
		PrintStream out = new PrintStream(args[i]);    // Save new contigs here		
		i++;

		assembler.runProcess(out);
		
		out.flush();
		out.close();
	}
	
	
	
}
