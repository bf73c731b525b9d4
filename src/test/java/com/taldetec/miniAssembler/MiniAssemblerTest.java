/*
 * Checks MiniAssembler end to end. Each test writes a reads file, a Velvet AFG contigs file and
 * GFF anchor alignments into a temporary folder, runs main or the load, run and print methods in
 * turn, and compares the CSV or report text exactly. The helpers build every input from the one
 * ten-colour READ and the five OFFSETS, so reads differ only in id and position.
 * Contig.minAlignmentScore is static, so a change made in one test would otherwise still hold in
 * the next.
 */
package com.taldetec.miniAssembler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MiniAssemblerTest {
	/**
	 * Every read has this sequence; its length of ten is the read length behind the expected
	 * positions and the clr range 0,10 that contig() writes.
	 */
	private static final String READ = "T012301230";
	/**
	 * With a 20-base contig, the read at offset 10 ends on the contig's last base, 19.
	 */
	private static final int[] OFFSETS = {0, 2, 4, 6, 10};
	// B's first ten bases are A's last ten, so the two contigs overlap by ten bases.
	private static final String SA = "TTTCCTCATGCAATTCAAAA";
	private static final String SB = "CAATTCAAAACCATGTCCGT";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void resetOptions() {
		// Sets the static score back to 5 after every test, so a test that lowers it cannot change
		// later results.
		Contig.minAlignmentScore = 5;
	}

	/**
	 * Gives a plus-strand GFF line for READ that spans start to start + 9.
	 */
	private static String gff(String id, int start) {
		return TestFiles.gff(id, start, READ);
	}

	/**
	 * Writes one header and READ per id, in list order; trim drops only the final newline, so the
	 * reads file in overlappingContigsOnAnchor1 gets its blank last line from write's extra ""
	 * argument.
	 */
	private static String csfasta(List<String> ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids)
			sb.append('>').append(id).append('\n').append(READ).append('\n');
		return sb.toString().trim();
	}

	/** A Velvet contig whose five reads are every step-th read of the reads file from firstSrc, at OFFSETS. */
	private static String contig(String eid, String seq, int firstSrc, int step) {
		// The quality text has one 'I' per base, so it is as long as seq. With the id lists below,
		// contig("A", SA, 2, 1) takes src 2 to 6, the reads 1_1_0_F3 to 1_1_4_F3, and step 2 picks
		// every other read, as in the F3/R3 lists.
		StringBuilder sb = new StringBuilder("{CTG\niid:1\neid:" + eid + "\nseq:\n" + seq + "\n.\nqlt:\n"
				+ seq.replaceAll(".", "I") + "\n.\n");
		for (int k = 0; k < OFFSETS.length; k++)
			sb.append("{TLE\nsrc:" + (firstSrc + step * k) + "\noff:" + OFFSETS[k] + "\nclr:0," + READ.length() + "\n}\n");
		return sb.append("}").toString();
	}

	/**
	 * Reads 1_9_9_F3, the five reads of contig A (1_1_k_F3) and the five of contig B (1_2_k_F3),
	 * then a blank line; anchor1 holds 1_9_9_F3 at 990 and A's and B's reads at 1000 and 1010 plus
	 * their offsets.
	 */
	private File[] overlappingContigsOnAnchor1() throws Exception {
		List<String> ids = new ArrayList<String>();
		List<String> anchor = new ArrayList<String>();
		ids.add("1_9_9_F3");
		anchor.add(gff("1_9_9_F3", 990));
		for (int c = 1; c <= 2; c++) {
			for (int k = 0; k < OFFSETS.length; k++) {
				String id = "1_" + c + "_" + k + "_F3";
				ids.add(id);
				// Traced: contig A (c = 1) puts its reads at 1000, 1002, 1004, 1006 and 1010, and
				// B (c = 2) puts its reads at 1010 to 1020, ten bases later.
				anchor.add(gff(id, 990 + 10 * c + OFFSETS[k]));
			}
		}
		return new File[] {
				TestFiles.write(tmp.getRoot(), "reads.csfasta", csfasta(ids), ""),
				TestFiles.write(tmp.getRoot(), "contigs.afg", contig("A", SA, 2, 1), contig("B", SB, 7, 1)),
				TestFiles.write(tmp.getRoot(), "anchor1.gff", anchor.toArray(new String[0])) };
	}

	@Test
	public void placesAndJoinsOverlappingContigs() throws Exception {
		File[] in = overlappingContigsOnAnchor1();
		File out = new File(tmp.getRoot(), "out.csv");
		MiniAssembler.main(new String[] {in[0].getPath(), in[1].getPath(), in[2].getPath(), out.getPath()});
		// The expected row has 30 bases, 20 + 20 less the 10-base overlap, and runs from 1000 to
		// 1029; the 10 is the five reads of each contig.
		assertEquals("A_B,1000,1029,30,10,0.0," + SA + SB.substring(10) + ",+\n", TestFiles.read(out));
	}

	@Test
	public void listsContigsUnplacedWhenNoneIsAnchored() throws Exception {
		File[] in = overlappingContigsOnAnchor1();
		// Neither anchored id is in the reads file, so no read of A or B has an anchor position.
		File anchor = TestFiles.write(tmp.getRoot(), "far.gff", gff("1_7_1_F3", 50000), gff("1_7_2_F3", 50010));
		File out = new File(tmp.getRoot(), "out.csv");
		MiniAssembler.main(new String[] {in[0].getPath(), in[1].getPath(), anchor.getPath(), out.getPath()});
		String[] lines = TestFiles.read(out).split("\n");
		// Each contig gets a row of its own with 0 in its fifth field, against 10 when they are
		// placed.
		assertEquals(2, lines.length);
		assertEquals("A", lines[0].split(",")[0]);
		assertEquals("0", lines[0].split(",")[4]);
		assertEquals("B", lines[1].split(",")[0]);
		assertEquals("0", lines[1].split(",")[4]);
	}

	@Test
	public void placesContigByMatesWithTheLibraryInsertLength() throws Exception {
		List<String> ids = new ArrayList<String>();
		List<String> anchor = new ArrayList<String>();
		ids.add("1_9_9_L1_F3");
		// Only 1_9_9_L1_F3 and the R3 mates are anchored. Contig A, built with step 2, takes the
		// F3 reads, so the tool can place A only through the mates.
		anchor.add(gff("1_9_9_L1_F3", 990));
		for (int k = 0; k < OFFSETS.length; k++) {
			ids.add("1_1_" + k + "_L1_F3");
			ids.add("1_1_" + k + "_L1_R3");
			anchor.add(gff("1_1_" + k + "_L1_R3", 1000 + OFFSETS[k]));
		}
		File reads = TestFiles.write(tmp.getRoot(), "reads.csfasta", csfasta(ids));
		File contigs = TestFiles.write(tmp.getRoot(), "contigs.afg", contig("A", SA, 2, 2));
		File anchor1 = TestFiles.write(tmp.getRoot(), "anchor1.gff", anchor.toArray(new String[0]));
		// The DATASET line gives library L1 an insert length of 500, and the reads file path
		// follows it.
		File libraries = TestFiles.write(tmp.getRoot(), "libraries.txt", "DATASET L1 500", reads.getPath());
		File out = new File(tmp.getRoot(), "out.csv");
		MiniAssembler.main(new String[] {"-l", libraries.getPath(), reads.getPath(), contigs.getPath(),
				anchor1.getPath(), out.getPath()});
		// Each mate lies an insert (500) minus a read (10) beyond the read: 990 + 10 + 490.
		assertEquals("A,1490,1509,20,5,0.0," + SA + ",+\n", TestFiles.read(out));
	}

	@Test
	public void keepsContigPlacedByMatesBeyondTheContigOnTheSingleAnchor() throws Exception {
		String sc = "GGCATGTACGTTGACAGCTA";
		List<String> ids = new ArrayList<String>();
		List<String> anchor = new ArrayList<String>();
		ids.add("1_9_9_F3");
		anchor.add(gff("1_9_9_F3", 990));
		for (int k = 0; k < OFFSETS.length; k++) {
			ids.add("1_1_" + k + "_F3");
			anchor.add(gff("1_1_" + k + "_F3", 1000 + OFFSETS[k]));
		}
		for (int k = 0; k < OFFSETS.length; k++) {
			ids.add("1_3_" + k + "_F3");
			ids.add("1_3_" + k + "_R3");
			// C's own F3 reads are unanchored; only their R3 mates sit at 1100 to 1110, and 1100 +
			// 1200 - 10 gives the expected 2290.
			anchor.add(gff("1_3_" + k + "_R3", 1100 + OFFSETS[k]));
		}
		File reads = TestFiles.write(tmp.getRoot(), "reads.csfasta", csfasta(ids));
		File contigs = TestFiles.write(tmp.getRoot(), "contigs.afg", contig("A", SA, 2, 1), contig("C", sc, 7, 2));
		File anchor1 = TestFiles.write(tmp.getRoot(), "anchor1.gff", anchor.toArray(new String[0]));
		File out = new File(tmp.getRoot(), "out.csv");
		// No -l option is passed, so no libraries file is read.
		MiniAssembler.main(new String[] {reads.getPath(), contigs.getPath(), anchor1.getPath(), out.getPath()});
		// A lies on the anchor; C's mates put it an insert (1200) minus a read (10) beyond them.
		assertEquals("A,1000,1019,20,5,0.0," + SA + ",+\nC,2290,2309,20,5,0.0," + sc + ",+\n", TestFiles.read(out));
	}

	@Test
	public void printsDetailedReportForTwoAnchors() throws Exception {
		File[] in = overlappingContigsOnAnchor1();
		// The one read on anchor2 is not in the reads file, so no contig is placed on that anchor.
		File anchor2 = TestFiles.write(tmp.getRoot(), "anchor2.gff", gff("1_8_8_F3", 2000));
		MiniAssembler assembler = new MiniAssembler();
		assembler.loadReads(in[0].getPath());
		assembler.loadContigs(in[1].getPath());
		assembler.loadAlignments(1, in[2].getPath());
		assembler.loadAlignments(2, anchor2.getPath());
		// runProcess must come after all four loads, and printContigsPredictions2 reads its
		// results; its own output is thrown away here.
		assembler.runProcess(new PrintStream(new ByteArrayOutputStream()));
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		assembler.printContigsPredictions2(new PrintStream(report, true));
		// No contig is placed on anchor2, so the anchors' distance comes from their positions:
		// 2000 - 990, with anchor2's length as its stdev.
		assertEquals("G,1010,10.0,11,2,40\n"
				+ ">30,1000,0.0,10,10\n"
				+ ">30,-29,0.0,10,10\n"
				+ ">30,0,0,0,0\n"
				+ SA + SB.substring(10) + "\n", report.toString());
	}

	@Test
	public void stopsOnNoContigsAndOnUnknownOption() throws Exception {
		File[] in = overlappingContigsOnAnchor1();
		// An empty contigs file makes main stop before it writes the output file.
		File empty = TestFiles.write(tmp.getRoot(), "empty.afg", "");
		File out = new File(tmp.getRoot(), "out.csv");
		MiniAssembler.main(new String[] {in[0].getPath(), empty.getPath(), in[2].getPath(), out.getPath()});
		assertFalse(out.exists());

		// The class path is taken from where MiniAssembler was loaded, so that a child JVM can run
		// main with an unknown option and the test can read its exit status.
		String classes = new File(MiniAssembler.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", classes, MiniAssembler.class.getName(), "-x", "1",
				in[0].getPath(), in[1].getPath(), in[2].getPath(), out.getPath()).redirectErrorStream(true).start();
		// waitFor returns the child's exit status; redirectErrorStream merges stderr into stdout.
		assertEquals(1, p.waitFor());
		assertFalse(out.exists());
	}
}
