/*
 * Checks ReadsSelector.main, which writes region_1_5000_6000 files into the working directory
 * rather than into the temporary folder. The @After method deletes those files and restores
 * Region's static options, so a flag such as -co set in one test does not reach the next. Inputs
 * are a one-line region file, GFF or .ma alignments, csfasta reads and optional QV qual files. The
 * tests check which read ids are kept, their quality records, and how alignments are split between
 * the anchor1 and anchor2 GFF files.
 */
package com.taldetec.miniAssembler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadsSelectorTest {
	/**
	 * The output names match the region line "1 5000 6000": chromosome, start and end after
	 * "region".
	 */
	private static final String PREFIX = "region_1_5000_6000";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void resetOptionsAndRemoveOutput() {
		// These are the values the tests rely on. main changes these static fields and the JVM
		// keeps them between tests.
		Region.offsetAlnsLeft = 2000;
		Region.offsetAlnsRight = 2000;
		Region.offsetReadsLeft = 2000;
		Region.offsetReadsRight = 2000;
		Region.checkOrientation = false;
		Region.excludeSameAnchor = false;
		Region.excludeOppositeAnchors = false;
		Region.includeMiddleAlns = false;
		// Deletes the outputs from the working directory, since main does not write them into tmp.
		for (File f : new File(".").listFiles())
			if (f.getName().startsWith("region_"))
				f.delete();
	}

	private static String gff(String id, int start) {
		// Each read has five colours, so every GFF line spans start to start + 4.
		return TestFiles.gff(id, start, "T0123");
	}

	/**
	 * Lists the header ids in the order they appear in the file, so the assertions also check the
	 * order.
	 */
	private static String ids(File file) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (String line : TestFiles.read(file).split("\n"))
			if (line.startsWith(">"))
				ids.add(line.substring(1));
		return ids.toString();
	}

	/**
	 * Flank reads 1_1_1_F3 (left, at 4000), 1_1_6_R3 (left, at 4500) and 1_1_2_R3 (right, at
	 * 7000); 1_1_3_F3 lies inside the region and 1_1_5_F3 is aligned nowhere. The csfasta file
	 * ends with a blank line.
	 */
	private String[] gffInput() throws Exception {
		File regions = TestFiles.write(tmp.getRoot(), "regions.txt", "1 5000 6000");
		File gff = TestFiles.write(tmp.getRoot(), "reads.gff", gff("1_1_1_F3", 4000), gff("1_1_6_R3", 4500),
				gff("1_1_3_F3", 5500), gff("1_1_2_R3", 7000));
		// Read k gets the quality line "k 1k 2k 3k", so for k = 1 it is "1 11 21 31", and every
		// output record shows which input read it came from.
		String[] reads = {"1_1_1_F3", "1_1_1_R3", "1_1_2_F3", "1_1_2_R3", "1_1_3_F3", "1_1_5_F3", "1_1_6_F3", "1_1_6_R3"};
		List<String> cs = new ArrayList<String>();
		List<String> qv = new ArrayList<String>();
		qv.add("# quality values");
		for (int k = 0; k < reads.length; k++) {
			cs.add(">" + reads[k]);
			cs.add("T0123");
			qv.add(">" + reads[k]);
			qv.add(k + " 1" + k + " 2" + k + " 3" + k);
		}
		// The empty entry makes the csfasta end with a blank line.
		cs.add("");
		File csfasta = TestFiles.write(tmp.getRoot(), "reads.csfasta", cs.toArray(new String[0]));
		File qual = TestFiles.write(tmp.getRoot(), "reads_QV.qual", qv.toArray(new String[0]));
		return new String[] {regions.getPath(), gff.getPath(), csfasta.getPath(), qual.getPath()};
	}

	@Test
	public void selectsFlankReadsAndTheirMates() throws Exception {
		ReadsSelector.main(gffInput());
		// Ids keep their input order. The pairs of 1_1_3 (inside the region) and 1_1_5 (unaligned)
		// are absent.
		assertEquals("[1_1_1_F3, 1_1_1_R3, 1_1_2_F3, 1_1_2_R3, 1_1_6_F3, 1_1_6_R3]", ids(new File(PREFIX + ".csfasta")));
		String qual = TestFiles.read(new File(PREFIX + "_QV.qual"));
		// Compares only the records before 1_1_2_F3, those of input reads 0 and 1.
		assertEquals(">1_1_1_F3\n0 10 20 30\n>1_1_1_R3\n1 11 21 31\n", qual.substring(0, qual.indexOf(">1_1_2_F3")));
		// Alignments at 4000 and 4500 lie left of 5000 and go to anchor1; 7000 lies right of 6000
		// and goes to anchor2.
		assertEquals(gff("1_1_1_F3", 4000) + "\n" + gff("1_1_6_R3", 4500) + "\n", TestFiles.read(new File(PREFIX + "_anchor1.gff")));
		assertEquals(gff("1_1_2_R3", 7000) + "\n", TestFiles.read(new File(PREFIX + "_anchor2.gff")));
	}

	@Test
	public void checkOrientationKeepsOnlyMatesOfReadsFacingTheRegion() throws Exception {
		String[] input = gffInput();
		String[] args = new String[input.length + 1];
		args[0] = "-co";
		System.arraycopy(input, 0, args, 1, input.length);
		ReadsSelector.main(args);
		// With -co all three flank reads stay, but among their mates only 1_1_6_F3 does; 1_1_1_R3
		// and 1_1_2_F3 are dropped.
		assertEquals("[1_1_1_F3, 1_1_2_R3, 1_1_6_F3, 1_1_6_R3]", ids(new File(PREFIX + ".csfasta")));
	}

	@Test
	public void keepsQualityValuesOfMaReads() throws Exception {
		File regions = TestFiles.write(tmp.getRoot(), "regions.txt", "1 5000 6000");
		File ma = TestFiles.write(tmp.getRoot(), "reads.ma",
				">1_1_1_F3,1_4000.0", "T0123", ">1_1_1_R3,1_7000.0", "T3210",
				">1_1_2_F3", "T1111", ">1_1_2_R3,1_-7500.1", "T2222");
		String qualValues = ">1_1_1_F3\n10 11 12 13\n>1_1_1_R3\n20 21 22 23\n>1_1_2_F3\n30 31 32 33\n>1_1_2_R3\n40 41 42 43";
		File qual = TestFiles.write(tmp.getRoot(), "reads_QV.qual", qualValues);
		ReadsSelector.main(new String[] {regions.getPath(), ma.getPath(), qual.getPath()});
		// All four reads are selected, so the quality file comes back unchanged, plus a final
		// newline.
		assertEquals(qualValues + "\n", TestFiles.read(new File(PREFIX + "_QV.qual")));
		// A minus-strand position -7500 of a 5-colour read is written back as 7498-7502.
		assertEquals("1_1_1_R3\tsolid\tread\t7000\t7004\t-1\t+\t.\tg=T3210;i=1\n"
				+ "1_1_2_R3\tsolid\tread\t7498\t7502\t-1\t-\t.\tg=T2222;i=1\n",
				TestFiles.read(new File(PREFIX + "_anchor2.gff")));
	}

	@Test
	public void joinsLibrariesWithoutQualityFiles() throws Exception {
		File regions = TestFiles.write(tmp.getRoot(), "regions.txt", "1 5000 6000");
		File gff1 = TestFiles.write(tmp.getRoot(), "l1.gff", gff("1_1_1_F3", 4000));
		File cs1 = TestFiles.write(tmp.getRoot(), "l1.csfasta", ">1_1_1_F3", "T0123", ">1_1_1_R3", "T0123");
		File gff2 = TestFiles.write(tmp.getRoot(), "l2.gff", gff("1_1_2_R3", 7000));
		File cs2 = TestFiles.write(tmp.getRoot(), "l2.csfasta", ">1_1_2_F3", "T0123", ">1_1_2_R3", "T0123");
		// Each DATASET line names a library and an insert length, followed by that library's GFF
		// and csfasta paths.
		File libraries = TestFiles.write(tmp.getRoot(), "libraries.txt", "DATASET L1 1200", gff1.getPath(), cs1.getPath(),
				"DATASET L2 1200", gff2.getPath(), cs2.getPath());
		ReadsSelector.main(new String[] {"-eq", "-l", libraries.getPath(), regions.getPath()});
		// The library name is put before F3 or R3 in every id, so 1_1_1_F3 from L1 becomes
		// 1_1_1_L1_F3.
		assertEquals("[1_1_1_L1_F3, 1_1_1_L1_R3, 1_1_2_L2_F3, 1_1_2_L2_R3]", ids(new File(PREFIX + ".csfasta")));
		assertEquals(gff("1_1_1_L1_F3", 4000) + "\n", TestFiles.read(new File(PREFIX + "_anchor1.gff")));
		assertEquals(gff("1_1_2_L2_R3", 7000) + "\n", TestFiles.read(new File(PREFIX + "_anchor2.gff")));
		// With no qual files given, no _QV.qual file is written.
		assertFalse(new File(PREFIX + "_QV.qual").exists());
	}
}
