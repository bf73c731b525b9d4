/*
 * Represents an assembled contig, built either from a sequence or from read alignments, with
 * alignment coordinates kept relative to the contig's first base. Reversing mirrors each
 * alignment's coordinates and flips its strand. Merging walks a list in order and folds each
 * contig into the running one: the second sequence is placed at the best ungapped offset, the two
 * sequences are overlaid, and copies of both contigs' alignments are rebuilt on the merged
 * coordinates.
 */
package com.taldetec.miniAssembler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Contig  {
	private String id;
	private String sequence;
	private int length;
	private int absolutePosition = 0;
	private List<ReadAlignment> readAlignments = new ArrayList<ReadAlignment>();                           
	/**
	 * Threshold passed to getMaxScoreStart in consolidate; a result of -1 there means the two
	 * contigs are not merged.
	 */
	public static int minAlignmentScore = 5;

	public Contig(String id, Collection<ReadAlignment> alns) {
		this.id = id;		
		sequence = null;
		int minStart = Integer.MAX_VALUE;
		int maxEnd = Integer.MIN_VALUE;
		for (ReadAlignment aln: alns) {
			if (aln.getStart()<minStart)
				minStart = aln.getStart();	
			if (aln.getEnd()>maxEnd)
				maxEnd = aln.getEnd();
		}
		// Shifts every alignment in place so the leftmost start becomes 0: alignments 100-149 and
		// 120-169 become 0-49 and 20-69, with absolutePosition 100 and length 70.
		for (ReadAlignment aln: alns) {
			aln.setLimits(aln.getStart() - minStart, aln.getEnd() - minStart);
			addAlignment(aln);
		}
		absolutePosition = minStart;
		length = maxEnd - minStart + 1;
	}

	public Contig(String id, String sequence) {
		this.id = id;
		this.sequence = sequence;					
		// absolutePosition stays 0 for contigs built from a sequence.
		length = sequence.length();
	}

	public String getId() {
		return id;
	}

	public String getSequence() {
		return sequence;

	}

	public int length() {
		return length;

	}

	public int getAbsolutePosition() {
		return absolutePosition;
	}
	public void setAbsolutePosition(int absolutePosition) {
		this.absolutePosition = absolutePosition;
	}

	public List<ReadAlignment> getReadAlignments() {
		return readAlignments;		
	}

	public void addAlignment(ReadAlignment aln) {
		// Sets the alignment's back-reference, so an alignment belongs to the contig that added it
		// last.
		aln.setContig(this);
		readAlignments.add(aln);
	}

	public Contig  getReverse () {
		List<ReadAlignment> newAlns = new ArrayList<ReadAlignment>();
		int lastPos = length() - 1;
		for (ReadAlignment aln: readAlignments) {
			// Mirrors around the last position: with length 70, an alignment at 0-49 becomes 20-69
			// on the opposite strand.
			newAlns.add(new ReadAlignment(aln.getRead(), lastPos - aln.getEnd(), lastPos - aln.getStart(), !aln.isPlus()));
		}
		Contig answer;
		if (sequence!=null) {
			StringBuffer newSeq = new StringBuffer(sequence);
			// Only the letter order is reversed; the id gains an R suffix.
			answer = new Contig (id + "R", newSeq.reverse().toString());
			for (ReadAlignment aln: newAlns) {
				answer.addAlignment(aln);
			}
			return answer;
		}
		answer = new Contig(id + "R", newAlns);
		return answer;
	}

	/**
	 * Merges each contig into the previous one when they overlap.
	 * @param sortedContigs Contigs to merge, in order
	 * @return the merged contigs
	 */
	public static List<Contig> createContigs (List<Contig> sortedContigs) {
		List<Contig> newContigs = new ArrayList<Contig>();

		// The list must hold at least one contig, because get(0) throws IndexOutOfBoundsException
		// on an empty list.
		Contig consContig = sortedContigs.get(0);
		for(int i=1; i<sortedContigs.size(); i++) {			
			Contig c = sortedContigs.get(i);			
			Contig c2 = consContig.consolidate(c);
			// With no overlap, the running contig is finished and c starts a new run.
			if (c2 == null) {
				newContigs.add(consContig);
				consContig = c;
			}
			else {				
				consContig = c2;
			}
		}
		newContigs.add(consContig);
		return newContigs;

	}

	public Contig consolidate (Contig c) {		
		UngappedSequenceAligner aligner = new UngappedSequenceAligner(this.getSequence(), c.getSequence());		
		int bestPos = aligner.getMaxScoreStart(0,  minAlignmentScore);
		if (bestPos == -1)
			return null;
		String newSequence = consolidate(getSequence(), c.getSequence(), bestPos);
		Contig answer = new Contig(this.getId() + "_" + c.getId(), newSequence);
		// The alignments are copied rather than shared; this contig's copies keep their
		// coordinates, while c's copies are shifted by bestPos.
		for (ReadAlignment aln: readAlignments) {
			answer.addAlignment(new ReadAlignment(aln.getRead(), aln.getStart(), aln.getEnd(), aln.isPlus()));					
		}
		for (ReadAlignment aln: c.getReadAlignments()) {			
			answer.addAlignment(new ReadAlignment(aln.getRead(), bestPos+ aln.getStart(), bestPos + aln.getEnd(), aln.isPlus()));			
		}				
		return answer;

	}

	/**
	 * Overlays seq2 on seq1 starting at pos; on mismatch the base from whichever sequence has more
	 * remaining overlap wins, and the tail of whichever sequence reaches further is appended.
	 */
	private String consolidate(String seq1, String seq2, int pos) {
		// Example: seq1 "ACGTA", seq2 "GTAC" and pos 2 give the prefix "AC", then matching G, T
		// and A, and the loop ends with j=3; the remaining "C" is appended, giving "ACGTAC".
		StringBuffer answer = new StringBuffer(seq1.substring(0, pos));
		int j=0;		
		for (int i=pos;((i<seq1.length()) && (j<seq2.length())); i++,j++ ) {
			if (seq1.charAt(i) == seq2.charAt(j))
				answer.append(seq1.charAt(i));
			else {
				// Keeps seq1's base while the seq1 bases left from i outnumber the seq2 bases
				// already overlapped (j); otherwise seq2's base is used.
				if (seq1.length() - i> j)
					answer.append(seq1.charAt(i));
				else
					answer.append(seq2.charAt(j));
			}
		}
		// If seq1 ran out first, the rest of seq2 is appended; otherwise seq2 lay inside seq1, and
		// seq1 continues from pos+j.
		if (j<seq2.length())
			answer.append(seq2.substring(j));
		else
			answer.append(seq1.substring(pos+j));
		return answer.toString();
	}

}
