/*
 * Computes assembly quality figures for a set of contigs against one reference sequence and prints
 * them space-separated on a single line. Contigs come from a comma-separated file with per-contig
 * start predictions or, for the afg format, from VelvetContigsLoader without predictions.
 * loadContigs and loadSequence must both run before runStatistics. runStatistics prints basic size
 * figures, then alignment coverage and misassembly figures, then position-prediction figures when
 * predictions exist. Per-contig details go to standard error.
 */
package com.taldetec.miniAssembler.stats;

import com.taldetec.miniAssembler.Contig;
import com.taldetec.miniAssembler.ContigStartPrediction;
import com.taldetec.miniAssembler.VelvetContigsLoader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssemblyStatsGenerator {
	public static final String FORMAT_AFG = "afg";
	public static final String FORMAT_MINI_ASSEMBLER = "miniAssembler";

	private List<Contig> contigs;
	private List<ContigStartPrediction> predictions;
	private ReferenceSequenceAligner aligner;

	/**
	 * Any format other than afg is read as comma-separated lines: field 0 is the contig id and
	 * field 6 its sequence, while fields 1, 5 and 4 go in that order to the ContigStartPrediction
	 * constructor. The afg branch never sets predictions, so on a fresh generator runStatistics
	 * skips position statistics.
	 */
	public void loadContigs(String format, String filename) throws IOException {
		if(!AssemblyStatsGenerator.FORMAT_AFG.equals(format)) {
			this.contigs = new ArrayList<Contig>();
			this.predictions = new ArrayList<ContigStartPrediction>();
			FileInputStream fis = new FileInputStream(filename);
			BufferedReader in = new BufferedReader(new InputStreamReader(fis));
			String line = in.readLine();
			Contig c;
			String[] items;

			while (line != null) {
				items = line.split(",");
				c = new Contig(items[0], items[6]);
				this.contigs.add(c);
				this.predictions.add(new ContigStartPrediction(c, Integer
						.parseInt(items[1]), Double.parseDouble(items[5]),
						Integer.parseInt(items[4])));
				line = in.readLine();
			}

			in.close();
		} else {
			VelvetContigsLoader velvetLoader = new VelvetContigsLoader();
			this.contigs = velvetLoader.loadContigs(filename,null); 
		}
	}

	/**
	 * Loads reference fasta sequence skipping comments (starting from '>')
	 */
	public void loadSequence(String refFilename, int absoluteStart)
			throws IOException {
		FileInputStream fis = new FileInputStream(refFilename);
		BufferedReader in = new BufferedReader(new InputStreamReader(fis));
		String line = in.readLine();
		StringBuffer seq = new StringBuffer();

		while (line != null) {
			if (!line.startsWith(">")) {
				seq.append(line);
			}
			line = in.readLine();
		}

		in.close();
		// absoluteStart is the coordinate that reference index 0 is reported as in every
		// alignment.
		this.aligner = new ReferenceSequenceAligner(seq.toString(), absoluteStart);
	}

	public void runStatistics(PrintStream out) {
		List<DistanceAlignment> alignments;

		runBasicStats(out);

		// Without a loaded reference only the four basic figures are printed.
		if (this.aligner != null) {
			alignments = alignContigsToReference();
			runAlignmentStats(alignments, out);
			if(this.predictions!=null)
				runPositionStats(alignments, out);
		}
		
		out.flush();
	}

	/**
	 * Counts the total number of contigs, the largest and smallest contig
	 * lengths and the N50 statistics
	 */
	public void runBasicStats(PrintStream out) {

		// A copy is sorted so that this.contigs keeps the order that alignments and predictions
		// are matched against by index.
		List<Contig> sortedContigs = new ArrayList<Contig>(this.contigs);
		Collections.sort(sortedContigs, new LengthComparator());
		// Sorting is ascending by length, so reversing puts the largest contig first and the
		// smallest last.
		Collections.reverse(sortedContigs);
		
		int n50 = calculateN50(sortedContigs);

		int n = sortedContigs.size();

		// Prints count, largest length, smallest length and N50 with no trailing newline, so later
		// figures continue the same line.
		out
				.print(n + " " + sortedContigs.get(0).length() + " "
						+ sortedContigs.get(n - 1).length() + " " + n50);
	}
	
	/**
	 * Walks contigs from largest down, adding up length until half of the trimmed reference is
	 * reached, and returns the length of the contig that crossed it. For lengths 300, 200 and 100
	 * with halfRef 450, the total goes 300 then 500, so N50 is 200.
	 */
	private int calculateN50(List<Contig> sortedContigs) {
		int i = 0;
		int totalLength = 0;
		// The 400 subtracted here matches the padding trimmed in runAlignmentStats. For example, a
		// 1400 base reference gives halfRef 500.
		int halfRef = (this.aligner.getReference().length() - 400) / 2;
		int lastLength = 0;
		
		while (i < sortedContigs.size() && totalLength < halfRef) {
			lastLength = sortedContigs.get(i).length();
			totalLength += lastLength;
			i++;
		}
		
		return lastLength;
	}

	/**
	 * Each contig is aligned as given and also reversed character by character, and the
	 * lower-distance alignment is kept, with ties keeping the forward one. Results follow contig
	 * order.
	 */
	public List<DistanceAlignment> alignContigsToReference() {

		List<DistanceAlignment> answer = new ArrayList<DistanceAlignment>();
		DistanceAlignment aln;
		DistanceAlignment minusAln;

		for (Contig c : this.contigs) {
			aln = this.aligner.align(c.getSequence());
			aln.setPlus(true);
			StringBuffer sb = new StringBuffer(c.getSequence());
			sb.reverse();
			minusAln = this.aligner.align(sb.toString());
			minusAln.setPlus(false);

			if (aln.getDistance() > minusAln.getDistance())
				aln = minusAln;

			answer.add(aln);
		}

		return answer;
	}

	private void runAlignmentStats(List<DistanceAlignment> alignments,
			PrintStream out) {

		// One counter per reference base, counting how many good alignments cover it.
		int[] coverage = new int[this.aligner.getReference().length()];
		
		for (int i = 0; i < coverage.length; i++)
			coverage[i] = 0;

		int j = 0;
		Contig c;
		int countMis = 0;
		double lengthMis = 0.0;
		int totalLength = 0;
		int relStart;
		int relEnd;

		for (DistanceAlignment aln : alignments) {
			c = this.contigs.get(j);
			
			// Alignment coordinates are shifted back by absoluteStart so they index the coverage
			// array.
			relStart = aln.getStart() - this.aligner.getAbsoluteStart();
			relEnd = aln.getEnd() - this.aligner.getAbsoluteStart();

			System.err.println("Contig id: " + c.getId() + ". Start: "
					+ aln.getStart() + ". End: " + aln.getEnd() + ". Length: "
					+ (aln.getEnd() - aln.getStart() + 1) + ". Distance: "
					+ aln.getDistance());

			// Only alignments passing isGood add coverage. The rest count as misassemblies, both
			// by number and by contig length.
			if (isGood(aln)) {
				if (relStart < 0)
					relStart = 0;
				for (int i = relStart; i <= relEnd; i++)
					coverage[i]++;
			} else {
				countMis++;
				lengthMis += c.length();
			}

			totalLength += c.length();
			j++;
		}

		double count = 0.0;

		// Bases within 200 of either reference end are left out, so the covered fraction is taken
		// over the reference length minus 400.
		for (int i = 200; i < (coverage.length - 200); i++) {
			if (coverage[i] > 0)
				count++;
		}
		
		double percentMis = 0.0;
		
		if(totalLength>0)
			percentMis += lengthMis/totalLength;

		// Appends the covered fraction, the misassembled count and the misassembled share of total
		// contig length.
		out.print(" " + (count / (coverage.length - 400)) + " " + countMis + " "
				+ percentMis);

	}

	/**
	 * Predictions and alignments are matched by index, so both lists must follow contig order.
	 */
	private void runPositionStats(List<DistanceAlignment> alignments,
			PrintStream out) {
		
		double sumScaledOffsets = 0;
		double sumWeightedOffsets = 0;
		double lengthUnpredicted = 0;
		double lengthGood = 0;
		
		double count = 0.0;

		for (int i = 0; i < alignments.size() ; i++) {
			ContigStartPrediction pred = this.predictions.get(i);
			DistanceAlignment aln = alignments.get(i);
			double term;
			

			if (isGood(aln)) {
				System.err.println("Contig id: " + pred.getContig().getId()
						+ ". Aln start: " + aln.getStart() + ". Predicted start: "
						+ pred.getBestStart() + ". STDev: "
						+ pred.getStdev());

				// A contig with no alignments behind its prediction adds only to the unpredicted
				// length.
				if (pred.getNAlnsInPrediction() > 0) {
					// The absolute offset is weighted by contig length before it is divided by the
					// standard deviation, so the two sums are in different units.
					term = Math.abs(pred.getBestStart()
							- aln.getStart());					

					sumWeightedOffsets += term * pred.getContig().length();

					if (pred.getStdev() > 0)
						term = term / pred.getStdev();

					sumScaledOffsets += term;
				} else {
					lengthUnpredicted += pred.getContig().length();
				}
				
				lengthGood += pred.getContig().length();
				count++;
			}
		}

		// Appends the mean scaled offset per good contig, the length-weighted mean offset and the
		// unpredicted share of good length.
		if (count > 0)
			out.print(" " + (sumScaledOffsets / count) + " " + (sumWeightedOffsets / lengthGood) + " "
					+ (lengthUnpredicted / lengthGood));
		else
			out.print(" 0 0 0");
		
		
		// count contig pairs whose predicted order disagrees with the aligned order
		
		double countErrors = 0.0;
		double countPairs = 0.0;
		
		ContigStartPrediction pred1;
		DistanceAlignment aln1;
		ContigStartPrediction pred2;
		DistanceAlignment aln2;
		double cmp;
		
		for (int i = 0; i < alignments.size(); i++) {
			for (int j = i + 1; j < alignments.size(); j++) {
				pred1 = this.predictions.get(i);
				aln1 = alignments.get(i);
				pred2 = this.predictions.get(j);
				aln2 = alignments.get(j);
				if (isGood(aln1) && isGood(aln2)
						&& pred1.getNAlnsInPrediction() > 0
						&& pred2.getNAlnsInPrediction() > 0) {
					// A negative product means the two pairs of starts are ordered differently.
					// For predicted starts 10 and 50 against aligned starts 500 and 100, the
					// product is -40 times 400. The cast to double keeps the product from
					// overflowing int.
					cmp = (double) (pred1.getBestStart() - pred2.getBestStart())
							* (aln1.getStart() - aln2.getStart());
					if (cmp < 0) {
						countErrors++;
					}
					countPairs++;
				}
			}
		}
		
		// Appends the count of misordered pairs, not a rate.
		if (countPairs > 0)
			out.print(" " + countErrors);
		else
			out.print(" 0");
		
		
	}
	
	/**
	 * An alignment is good when its edit distance is at most a fifth of the reference span it
	 * covers, so a 100-base span allows a distance of 20.
	 */
	private boolean isGood(DistanceAlignment aln) {
		return aln.getDistance() <= (aln.getEnd() - aln.getStart() + 1) / 5.0;
	}

	/**
	 * Arguments are the format, the contig file, the reference file and the absolute start of the
	 * reference.
	 */
	public static void main(String[] args) throws Exception {
		AssemblyStatsGenerator generator = new AssemblyStatsGenerator();
		try {
			generator.loadContigs(args[0],args[1]);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// With no contigs, zero placeholders keep the field count fixed: seven for afg and eleven
		// otherwise, matching what runStatistics would print.
		if (generator.contigs==null || generator.contigs.size()==0) {
			System.err.println("No contigs to process in " + args[1]);
			System.out.print("0 0 0 0 0 0 0");
			if(AssemblyStatsGenerator.FORMAT_AFG.equals(args[0])) 
				System.out.println();
			else {
				System.out.println(" 0 0 0 0");
			}
		} else {
			generator.loadSequence(args[2], Integer.parseInt(args[3]));
			generator.runStatistics(System.out);
		}
	}

	



}
