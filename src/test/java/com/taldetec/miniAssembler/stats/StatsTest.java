/*
 * Checks AssemblyStatsGenerator and RegionSequencesExtractor. References come from seeded random
 * bases, so each run sees the same sequences, and contigs are cut from them at known places. The
 * statistics line printed to System.out is captured and compared whole. The extractor's ref_ FASTA
 * files land in the working directory and are deleted after each test.
 */
package com.taldetec.miniAssembler.stats;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taldetec.miniAssembler.TestFiles;

public class StatsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void removeOutput() {
		for (File f : new File(".").listFiles())
			if (f.getName().startsWith("ref_"))
				f.delete();
	}

	/**
	 * A fixed seed makes the same bases every run; other seeds, as bases(99, 20) for c3, give a
	 * sequence unrelated to the reference.
	 */
	private static String bases(long seed, int n) {
		Random random = new Random(seed);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append("ACGT".charAt(random.nextInt(4)));
		return sb.toString();
	}

	/** The sequence in lines of 60, then a blank line. */
	private static String[] fasta(String id, String seq) {
		// One header, ceil(length / 60) sequence lines and one blank line; 500 bases give 9 + 2 =
		// 11 lines.
		String[] lines = new String[(seq.length() + 59) / 60 + 2];
		lines[0] = ">" + id;
		lines[lines.length - 1] = "";
		for (int i = 1; i < lines.length - 1; i++)
			lines[i] = seq.substring((i - 1) * 60, Math.min(seq.length(), i * 60));
		return lines;
	}

	private String stats(String format, File contigs, String ref) throws Exception {
		File reference = TestFiles.write(tmp.getRoot(), "ref.fa", fasta("ref", ref));
		// The test comments imply that with 1000 as the last argument, reference index i stands
		// for position 1000 + i, so index 200 is position 1200.
		return TestFiles.captureOut(() -> AssemblyStatsGenerator.main(
				new String[] {format, contigs.getPath(), reference.getPath(), "1000"})).trim();
	}

	@Test
	public void measuresMiniAssemblerContigsAgainstReference() throws Exception {
		// 200 bases of padding on each side of a 100-base region starting at 1200.
		String ref = bases(7, 500);
		// Only the order of bases is reversed, with no complement; the bases really lie at 1260,
		// 60 from the predicted 1200.
		String c2Reversed = new StringBuilder(ref.substring(260, 300)).reverse().toString();
		File contigs = TestFiles.write(tmp.getRoot(), "out.csv",
				"c1,1210,1269,60,5,5.0," + ref.substring(200, 260) + ",+",
				"c2,1200,1239,40,5,2.0," + c2Reversed + ",-",
				"c3,1300,1319,20,0,2147483647.0," + bases(99, 20) + ",+");
		// c3 is in no place of the reference; c1 is predicted 10 bases (two stdevs) off and c2 60
		// (30 stdevs) off, before c1 although it lies after it. c1 alone covers half the region.
		assertEquals("3 60 20 60 1.0 1 0.16666666666666666 16.0 30.0 0.0 1.0", stats("miniAssembler", contigs, ref));
	}

	@Test
	public void countsNoOrderErrorForFarApartContigsInOrder() throws Exception {
		String ref = bases(7, 50500);
		// c1 is placed where its bases lie. c2's bases lie at 51200, 10000 before its predicted
		// 61200, yet both orders agree.
		File contigs = TestFiles.write(tmp.getRoot(), "out.csv",
				"c1,1200,1229,30,5,1.0," + ref.substring(200, 230) + ",+",
				"c2,61200,61229,30,5,1.0," + ref.substring(50200, 50230) + ",+");
		String[] fields = stats("miniAssembler", contigs, ref).split(" ");
		assertEquals("0.0", fields[fields.length - 1]);
	}

	@Test
	public void measuresAfgContigsWithoutPositions() throws Exception {
		String ref = bases(7, 500);
		File contigs = TestFiles.write(tmp.getRoot(), "contigs.afg",
				"{CTG", "iid:1", "eid:1", "seq:", ref.substring(200, 260), ".", "}");
		// AFG contigs carry no positions, so only seven fields are printed instead of eleven.
		assertEquals("1 60 60 60 0.6 0 0.0", stats("afg", contigs, ref));
	}

	@Test
	public void printsZerosWithoutContigs() throws Exception {
		File contigs = TestFiles.write(tmp.getRoot(), "out.csv");
		// An empty contigs file still gives all eleven fields, each 0.
		assertEquals("0 0 0 0 0 0 0 0 0 0 0", stats("miniAssembler", contigs, bases(7, 500)));
	}

	@Test
	public void extractsPaddedRegionsOfTheirChromosome() throws Exception {
		String chr1 = bases(1, 1000).toLowerCase();
		String chr2 = bases(2, 1000).toLowerCase();
		String[] one = fasta("1", chr1);
		// Only "2" of the header "2 second" names the chromosome that regions.txt refers to.
		String[] two = fasta("2 second", chr2);
		String[] lines = new String[one.length + two.length];
		System.arraycopy(one, 0, lines, 0, one.length);
		System.arraycopy(two, 0, lines, one.length, two.length);
		File reference = TestFiles.write(tmp.getRoot(), "genome.fa", lines);
		File regions = TestFiles.write(tmp.getRoot(), "regions.txt", "2 300 400");
		// The region 300 to 400 is written as 100 to 600, so it is padded by 200 on each side; the
		// "50" sets the line width.
		RegionSequencesExtractor.main(new String[] {reference.getPath(), regions.getPath(), "50"});
		StringBuilder expected = new StringBuilder(">2_100_600\n");
		// Position 100 is index 99, so 501 bases in lines of 50 end with a one-base line,
		// upper-cased from the lower-case input.
		for (int i = 99; i < 600; i += 50)
			expected.append(chr2.substring(i, Math.min(600, i + 50)).toUpperCase()).append('\n');
		assertEquals(expected.toString(), TestFiles.read(new File("ref_2_100_600.fa")));
	}
}
