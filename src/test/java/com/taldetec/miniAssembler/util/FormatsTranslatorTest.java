/*
 * Checks FormatsTranslator.main. It reads a FASTA-style file, converts each sequence between
 * bases, colours and double encoding as named by the first argument, and prints the result to
 * System.out. Two helpers are also checked: reverseCSSequence and
 * GffAlignmentsLoader.addLastBasePrimer.
 */
package com.taldetec.miniAssembler.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taldetec.miniAssembler.GffAlignmentsLoader;
import com.taldetec.miniAssembler.TestFiles;

public class FormatsTranslatorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String translate(String translation, String... lines) throws Exception {
		File input = TestFiles.write(tmp.getRoot(), "input.txt", lines);
		return TestFiles.captureOut(() -> FormatsTranslator.main(new String[] {translation, input.getPath()}));
	}

	@Test
	public void translatesBetweenBasesColoursAndDoubleEncoding() throws Exception {
		// A sequence split over two lines goes on from the last base of the first line.
		assertEquals(">r1\nA13\n02\n>r2\nT0\n", translate("fasta2color", ">r1", "ACG", "GA", ">r2", "TT"));
		// Decoding A1302 gives ACGGA again, the bases encoded above.
		assertEquals(">r1\nACGGA\n", translate("color2fasta", ">r1", "A1302"));
		// The double-encoding pairs round-trip: ACGGA becomes ACTAG and back.
		assertEquals(">r1\nACTAG\n", translate("fasta2de", ">r1", "ACGGA"));
		assertEquals(">r1\nACGGA\n", translate("de2fasta", ">r1", "ACTAG"));
		// Going from colours to double encoding gives the same result as going through bases.
		assertEquals(">r1\nACTAG\n", translate("color2de", ">r1", "A1302"));
		assertEquals(">r1\nA1302\n", translate("de2color", ">r1", "ACTAG"));
	}

	@Test
	public void copiesInputOfAnUnknownTranslation() throws Exception {
		// An unknown translation name prints the input unchanged, lower case and '-' included.
		assertEquals(">r1\nacg-t\n", translate("fasta2protein", ">r1", "acg-t"));
	}

	@Test
	public void reversesColourSequencesAndAddsPrimerBase() {
		// ACGGA reversed and complemented is TCCGT, in colours T2031.
		assertEquals("T2031", new FormatsTranslator().reverseCSSequence("A1302"));
		// The result starts with the new primer G, then colour 1, then the original colours 0123.
		assertEquals("G10123", new GffAlignmentsLoader().addLastBasePrimer("T0123", 'G'));
	}
}
