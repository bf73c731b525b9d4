/*
 * Routes read alignments to a genomic region, keeps the reads anchored near its left or right
 * edge, and writes them out per library. Every alignment must be added, then the lists sorted by
 * read id with sortAlignments, before any read is offered, because addRead finds alignments by
 * binary search on id. dump writes one library's files and empties the region for the next
 * library, and joinFiles then concatenates those files. The static offsets and flags are shared by
 * every region.
 */
package com.taldetec.miniAssembler;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Region {
	
	/**
	 * Results of addAlignment. Nothing is stored for TOO_LEFT or TOO_RIGHT, which mean an earlier
	 * or later chromosome, a start before the left window, or an end past the right window.
	 */
	public static final int TOO_LEFT = 1;
	public static final int LEFT = 2;
	public static final int MIDDLE = 3;
	public static final int RIGHT = 4;
	public static final int TOO_RIGHT = 5;
	
	/**
	 * The alignment offsets size the edge windows: for a region 10000-12000 with offsets of 2000,
	 * the left window is 8000-10000 and the right is 12000-14000. The read offsets set the windows
	 * that a read's own alignment must hit in addRead.
	 */
	public static int offsetAlnsLeft = 2000;
	public static int offsetAlnsRight = 2000;
	public static int offsetReadsLeft = 2000;
	public static int offsetReadsRight = 2000;
	
	/**
	 * A mate anchored left is kept only if its alignment's isPlus differs from its read's
	 * isForward. A mate anchored right is kept only if the two are equal.
	 */
	public static boolean checkOrientation = false;
	
	/**
	 * excludeSameAnchor drops a mate-rescued read whose own alignment is on the same side as its
	 * mate. excludeOppositeAnchors drops it when the two are on opposite sides.
	 */
	public static boolean excludeSameAnchor = false;
	public static boolean excludeOppositeAnchors = false;
	
	public static boolean includeMiddleAlns = false;
	
	private String chromosome;
	
	private int start;
	private int end;
	
	private List<ReadAlignment> leftAlignments;
	private List<ReadAlignment> rightAlignments;
	private List<ReadAlignment> middleAlignments;
	/**
	 * A read that ReadsIdComparator ranks equal to one already held is not added again.
	 */
	private Set<Read> reads;
	
	public Region(String chromosome, int start, int end) {
		leftAlignments = new ArrayList<ReadAlignment>();
		rightAlignments = new ArrayList<ReadAlignment>();
		middleAlignments = new ArrayList<ReadAlignment>();
		reads = new TreeSet<Read>(new ReadsIdComparator());
		this.chromosome = chromosome;
		this.start = start;
		this.end = end;
	}
	
	public String getChromosome() {
		return chromosome;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	/**
	 * Example, for region 10000-12000 with default offsets: alignment 7000-7050 is TOO_LEFT,
	 * 13990-14010 is TOO_RIGHT, and 11000-11050 is MIDDLE. The left window is tested before the
	 * right one.
	 */
	public int addAlignment(ReadAlignment aln) {
		int nReg = getNumber(chromosome);
		int nAln = getNumber(aln.getChromosome());
		
		if (nAln < nReg) {
			return TOO_LEFT;
		}
		if (nAln > nReg) {
			return TOO_RIGHT;
		}
		
		if (aln.getStart() < start - offsetAlnsLeft) {
			return TOO_LEFT;
		}
		if (aln.getEnd() > end + offsetAlnsRight) {
			return TOO_RIGHT;
		}
		
		if (aln.isInside(start - offsetAlnsLeft, start)) {
			leftAlignments.add(aln);
			return LEFT;
		}
		if (aln.isInside(end, end + offsetAlnsRight)) {
			rightAlignments.add(aln);
			return RIGHT;
		}
		
		// MIDDLE is returned either way, but the alignment is stored only when includeMiddleAlns
		// is on.
		if (includeMiddleAlns) {
			middleAlignments.add(aln);
		}
		
		return MIDDLE;
	}
	
	/**
	 * The read's own id and its mate's id are each looked up in the left list, then in the right.
	 * A miss in both leaves the alignment null with place RIGHT, so MIDDLE never reaches the
	 * five-argument overload from here. A read with a stored middle alignment is taken at once,
	 * without further checks.
	 */
	public void addRead(Read r) {
		if (includeMiddleAlns && (ReadAlignment.binarySearch(middleAlignments, r.getId()) != null)) {
			reads.add(r);
			return;
		}
		
		int place, matePlace;
		ReadAlignment aln, mateAln;
		
		aln = ReadAlignment.binarySearch(leftAlignments, r.getId());
		place = LEFT;
		if (aln == null) {
			aln = ReadAlignment.binarySearch(rightAlignments, r.getId());
			place = RIGHT;
		}
		
		mateAln = ReadAlignment.binarySearch(leftAlignments, r.getMatePairId());
		matePlace = LEFT;
		if (mateAln == null) {
			mateAln = ReadAlignment.binarySearch(rightAlignments, r.getMatePairId());
			matePlace = RIGHT;
		}
		
		addRead(r, aln, place, mateAln, matePlace);
	}
	
	/**
	 * A read is kept when its own alignment lies in the read window on its side (or, with middle
	 * alignments on, anywhere between both windows). Failing that, it is kept when its mate is
	 * anchored left or right and passes the orientation and anchorage rules. A read with neither
	 * alignment is dropped.
	 */
	public void addRead(Read r, ReadAlignment aln, int place,
			ReadAlignment mateAln, int matePlace) {
		
		if (aln != null) {
			// The read windows can be narrower than the alignment windows, so an alignment from
			// the left list may fail here and fall through to the mate test.
			if ((place == LEFT) && aln.isInside(start - offsetReadsLeft, start)) {
				reads.add(r);
				return;
			}
			if ((place == RIGHT) && aln.isInside(end, end + offsetReadsRight)) {
				reads.add(r);
				return;
			}
			if (includeMiddleAlns && (place == MIDDLE) && aln.isInside(start - offsetReadsLeft, end + offsetReadsRight)) {
				reads.add(r);
				return;
			}
		}
		
		if (mateAln != null) {
			if ((matePlace == LEFT) || (matePlace == RIGHT)) {
				boolean add = true;
				
				if (checkOrientation && (matePlace == LEFT) && (mateAln.getRead().isForward() == mateAln.isPlus())) {
					add = false;
				}
				if (checkOrientation && (matePlace == RIGHT) && (mateAln.getRead().isForward() != mateAln.isPlus())) {
					add = false;
				}
				
				// Check rules about relative anchorage position
				if (excludeSameAnchor && (aln != null) && (place == matePlace)) {
					add = false;
				}
				if (excludeOppositeAnchors && (aln != null) && ((place == LEFT) || (place == RIGHT)) && (place != matePlace)) {
					add = false;
				}
				
				if (add) {
					reads.add(r);
					return;
				}
			}
		}
	}
	
	public void sortAlignments(ReadAlignmentsIdComparator cmp) {
		Collections.sort(leftAlignments, cmp);
		Collections.sort(rightAlignments, cmp);
		Collections.sort(middleAlignments, cmp);
	}

	/**
	 * With library "L1", chromosome "5" and region 100-200, the files are
	 * region_L1_5_100_200_anchor1.gff (left alignments), _anchor2.gff (right), .csfasta and, if
	 * dumpQv, _QV.qual. append adds to existing files instead of truncating them.
	 */
	public void dump(String libraryId, boolean dumpQv, boolean append) throws IOException {
		String prefix = buildPrefix(libraryId);
		PrintStream qvStream = null;
		
		FileOutputStream fos = new FileOutputStream(prefix+"_anchor1.gff", append);
		PrintStream gffStream1 = new PrintStream(fos);
		fos = new FileOutputStream(prefix+"_anchor2.gff", append);
		PrintStream gffStream2 = new PrintStream(fos);
		fos = new FileOutputStream(prefix+".csfasta", append);
		PrintStream csStream = new PrintStream(fos);
		if (dumpQv) {
			fos = new FileOutputStream(prefix+"_QV.qual", append);
			qvStream = new PrintStream(fos);
		}
		
		for(ReadAlignment aln : leftAlignments) {
			dumpGffInfo(aln, gffStream1);
		}
		for(ReadAlignment aln : rightAlignments) {
			dumpGffInfo(aln, gffStream2);
		}
		
		for(Read r : reads) {
			dumpReadSequence(r, csStream);
			if (dumpQv) {
				dumpQualityScores(r, qvStream);
			}
		}
		
		gffStream1.close();
		gffStream2.close();
		csStream.close();
		
		if (dumpQv) {
			qvStream.close();
		}
		
		reads.clear();
		leftAlignments.clear();
		rightAlignments.clear();
		middleAlignments.clear();
	}
	
	private String buildPrefix(String libraryId) {
		String prefix = "region";
		if (libraryId != null) {
			prefix += "_"+libraryId;
		}
		prefix += "_"+chromosome+"_"+start+"_"+end;
		
		return prefix;
	}
	
	/**
	 * Output goes to the prefix without a library, such as region_5_100_200.csfasta, and holds
	 * each library's lines in list order.
	 */
	public void joinFiles(List<Library> libraries, boolean joinQv) throws IOException {
		joinFile(".csfasta", libraries);
		if (joinQv) {
			joinFile("_QV.qual", libraries);
		}
		joinFile("_anchor1.gff", libraries);
		joinFile("_anchor2.gff", libraries);
	}
	
	/**
	 * Every library's file for this suffix must exist.
	 */
	private void joinFile(String suffix, List<Library> libraries) throws IOException {
		String prefix = buildPrefix(null);
		PrintStream outStream = new PrintStream(prefix+suffix);
		
		for(Library library : libraries) {
			prefix = buildPrefix(library.getId());
			FileInputStream fis = new FileInputStream(prefix+suffix);
			BufferedReader in = new BufferedReader(new InputStreamReader(fis));
			
			String line = in.readLine();
			while (line != null) {
				outStream.println(line);
				line = in.readLine();
			}
			
			in.close();
			outStream.flush();
		}
		
		outStream.close();
	}

	private void dumpReadSequence(Read r, PrintStream out) {
		String csSeq = r.getCsSequence();
		out.println(">"+r.getId());
		out.println(csSeq);
		out.flush();
	}

	private void dumpQualityScores(Read r, PrintStream out) {
		String[] scores = r.getQualityScores();
		out.println(">"+r.getId());
		for (int j = 0; j < scores.length; j++) {
			if (j > 0) {
				out.print(" ");
			}
			out.print(scores[j]);
		}
		out.println();
		out.flush();
	}

	/**
	 * Writes one tab-separated GFF line with the read id, "solid", "read", start, end, score -1,
	 * strand and frame ".", then the color-space sequence and chromosome as attributes.
	 * Minus-strand spans move down one, so 500-549 is written as 499-548.
	 */
	private void dumpGffInfo(ReadAlignment aln, PrintStream out) {
		int start, end;
		start = aln.getStart();
		end = aln.getEnd();
		String plus = "+";
		if (!aln.isPlus()) {
			start--;
			end--;
			plus = "-";
			
		}
		
		out.print(aln.getRead().getId());
		out.print("\tsolid\tread\t");
		out.print(start);
		out.print("\t");
		out.print(end);
		out.print("\t-1\t");
		out.print(plus);
		out.print("\t.\t");
		out.print("g="+aln.getRead().getCsSequence()+";i="+aln.getChromosome());
		out.println();
	}

	/**
	 * "7" gives 7, and "x" or "Y" give 23 or 24. Any other name, null included, gives 25, so all
	 * such names tie.
	 */
	public static int getNumber(String chromosome) {
		try {
			return Integer.parseInt(chromosome);
		} catch(Exception e) {
			if ("X".equalsIgnoreCase(chromosome)) {
				return 23;
			}
			if ("Y".equalsIgnoreCase(chromosome)) {
				return 24;
			}
			return 25;
		}
	}
}
