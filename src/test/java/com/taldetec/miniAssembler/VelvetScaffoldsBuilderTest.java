/*
 * Checks VelvetScaffoldsBuilder against one AFG file of seven contigs and two scaffolds. main
 * writes one FASTA record per scaffold, and one for the contig outside both, with the line width
 * from its second argument. calculateGapsInfo prints a histogram of the gaps between scaffolded
 * contigs to System.out.
 */
package com.taldetec.miniAssembler;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VelvetScaffoldsBuilderTest {
	private static final String C1 = "GATTACAGATTA";
	private static final String C2 = "AATGTAGGCGAAATAGTAAA";
	private static final String C3 = "CCATTTTACGGAGGATACCA";
	private static final String C6 = "AATTCCTCCTTATTCAGGAC";
	// C5's first ten bases are C4's last ten.
	private static final String C4 = "CTAACCTGAGGTAAACCAGG";
	private static final String C5 = "GTAAACCAGGTCTCTCCGCC";
	// C7 lies inside C5.
	private static final String C7 = C5.substring(5, 15);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String contig(String eid, String seq) {
		return "{CTG\niid:1\neid:" + eid + "\nseq:\n" + seq + "\n.\nqlt:\n" + seq.replaceAll(".", "I") + "\n.\n}";
	}

	/**
	 * The clr of 0,20 spans a whole 20-base contig.
	 */
	private static String tle(int src, int off) {
		return "{TLE\nsrc:" + src + "\noff:" + off + "\nclr:0,20\n}";
	}

	/** C1 is in no scaffold; S1 holds C2, C3 and C6 with gaps of 5; in S2, C5 overlaps C4 and holds C7. */
	private File afg() throws Exception {
		// src follows the CTG record order, so src 2 to 7 are C2, C3, C6, C4, C5 and C7. In S1 the
		// offsets 0, 25 and 50 leave 5 bases after each 20-base contig. In S2, C5 at 10 overlaps
		// C4 by 10, and C7 at 15 lies in C5's span of 10 to 29.
		return TestFiles.write(tmp.getRoot(), "velvet.afg",
				contig("C1", C1), contig("C2", C2), contig("C3", C3), contig("C6", C6), contig("C4", C4), contig("C5", C5), contig("C7", C7),
				"{SCF\neid:S1", tle(2, 0), tle(3, 25), tle(4, 50), "}",
				"{SCF\neid:S2", tle(5, 0), tle(6, 10), tle(7, 15), "}");
	}

	@Test
	public void buildsOneSequencePerScaffold() throws Exception {
		File out = new File(tmp.getRoot(), "scaffolds.fa");
		// "30" is the line width of the output sequences.
		VelvetScaffoldsBuilder.main(new String[] {afg().getPath(), "30", out.getPath()});
		// 20 + 5 + 20 + 5 + 20 = 70 bases, written as three lines of 30, 30 and 10.
		String s1 = C2 + "NNNNN" + C3 + "NNNNN" + C6;
		// S2 is 20 + 20 - 10 = 30 bases; C7 adds nothing since it lies inside C5.
		assertEquals(">C1_length_12\n" + C1 + "\n"
				+ ">S1_length_70\n" + s1.substring(0, 30) + "\n" + s1.substring(30, 60) + "\n" + s1.substring(60) + "\n"
				+ ">S2_length_30\n" + C4 + C5.substring(10) + "\n", TestFiles.read(out));
	}

	@Test
	public void countsGapSizesBetweenScaffoldedContigs() throws Exception {
		List<Scaffold> scaffolds = new VelvetContigsLoader().loadScaffolds(afg().getPath());
		String printed = TestFiles.captureOut(() -> new VelvetScaffoldsBuilder().calculateGapsInfo(scaffolds));
		// The expected text counts two gaps of size 0, S2's joins, and two of size 5, S1's.
		assertEquals("Gaps distribution\n0 2\n5 2\n", printed);
	}
}
