/*
 * Turns a scaffold file into FASTA. Each scaffold's contigs are consolidated by
 * Contig.createContigs, laid out at their absolute positions with N filling the gaps, and printed
 * under a header giving the id and the sequence length. The drop in contig count is totalled as
 * consolidated gaps.
 */
package com.taldetec.miniAssembler;

import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

public class VelvetScaffoldsBuilder {
	
	public void buildScaffolds(String filename, int lineLength, PrintStream out) throws IOException {
		// Load contigs file
		VelvetContigsLoader loader = new VelvetContigsLoader();
		System.out.println("Loading scaffolds");
		List<Scaffold> scaffolds = loader.loadScaffolds(filename);
		System.out.println("Loaded "+scaffolds.size()+" scaffolds");
		
		// For each scaffold, create a sequence
		int totalConsolidatedGaps = 0;
		for(Scaffold sc : scaffolds) {
			System.out.println("Consolidating contigs for scaffold: "+sc.getId());
			
			List<Contig> newContigs = Contig.createContigs(sc.getContigs());
			totalConsolidatedGaps += sc.getContigs().size()-newContigs.size();
			
			System.out.println("Creating sequence for scaffold: "+sc.getId());
			String seq = getSequence(sc.getContigs(), newContigs);
			
			// Print the sequence to the output stream
			printSequence(sc.getId(), seq, lineLength, out);
		}
		System.out.println("Consolidated gaps: "+totalConsolidatedGaps);
	}

	/**
	 * Builds a histogram of gap lengths between consecutive contigs of each scaffold, indexed by
	 * length, with overlapping or abutting contigs counted in bin 0. Example: a contig at 0 of
	 * length 100 followed by one at 150 adds one to bin 50.
	 */
	public void calculateGapsInfo(List<Scaffold> scaffolds) {
		int[] answer = new int[100000];
		
		for(Scaffold sc : scaffolds) {
			int nextPos = 0;
			for(Contig c : sc.getContigs()) {
				if (nextPos > 0) {
					if (c.getAbsolutePosition() > nextPos) {
						answer[c.getAbsolutePosition()-nextPos]++;
					} else {
						answer[0]++;
					}
				}
				nextPos = c.getAbsolutePosition() + c.length();
			}
		}
		
		printGaps(answer, System.out);
	}
	
	/**
	 * For each new contig, finds the next old contig whose id prefixes the new contig's id, pads
	 * with N up to that old contig's position, and appends the new contig's sequence. When that
	 * position is already passed, one N is written and the sequence is cut instead. Example:
	 * nextPos 1000 with an old position of 990 gives an N, then the sequence from index 11.
	 */
	public String getSequence(List<Contig> oldContigs, List<Contig> newContigs) {
		StringBuffer answer = new StringBuffer();
		
		int i = 0, nextPos = 0;
		String toAppend;
		Contig cOld;
		for(Contig c : newContigs) {
			while(!c.getId().startsWith(oldContigs.get(i).getId())) {
				i++;
			}
			cOld = oldContigs.get(i);
			
			if (cOld.getAbsolutePosition() >= nextPos) {
				while (nextPos < cOld.getAbsolutePosition()) {
					answer.append("N");
					nextPos++;
				}
				toAppend = c.getSequence();
			} else {
				answer.append("N");
				toAppend = c.getSequence().substring(nextPos-cOld.getAbsolutePosition()+1);
				nextPos++;
			}
			answer.append(toAppend);
			nextPos += toAppend.length();
		}
		
		return answer.toString();
	}
	
	private void printGaps(int[] gaps, PrintStream out) {
		out.println("Gaps distribution");
		for(int i = 0; i < gaps.length; i++) {
			if (gaps[i] > 0) {
				out.println(i+" "+gaps[i]);
			}
		}
	}

	/**
	 * lineLength must be positive; a 10-letter sequence with lineLength 4 prints lines of 4, 4 and
	 * 2.
	 */
	private void printSequence(String id, String sequence, int lineLength, PrintStream out) {
		out.println(">"+id+"_length_"+sequence.length());
		for(int i = 0; i < sequence.length(); i+=lineLength) {
			out.println(sequence.substring(i, Math.min(i+lineLength, sequence.length())));
		}
		out.flush();
	}
	
	/**
	 * The arguments are the scaffold file, the line length and the output path.
	 */
	public static void main(String[] args) throws Exception {
		VelvetScaffoldsBuilder builder = new VelvetScaffoldsBuilder();
		PrintStream out = new PrintStream(args[2]);
		builder.buildScaffolds(args[0], Integer.parseInt(args[1]), out);
		out.close();
	}

}
