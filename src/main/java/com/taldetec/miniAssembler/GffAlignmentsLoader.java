/*
 * Turns tab-separated GFF lines into read alignments, skipping lines that start with #. Each line
 * needs g= and i= attributes in its ninth column, or it is reported on stderr and dropped. A read
 * found in the supplied list has its coordinates stretched to the read's full length; otherwise a
 * new Read is made from the g= sequence.
 */
package com.taldetec.miniAssembler;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GffAlignmentsLoader  {
	public List<ReadAlignment> loadAlignments(String filename, List<Read> reads) throws IOException {
		List<ReadAlignment> alns = new ArrayList<ReadAlignment>();
		FileInputStream fis = new FileInputStream(filename);
		BufferedReader in = new BufferedReader(new InputStreamReader(fis));
		for (String line = in.readLine(); line!=null; line = in.readLine()) {
			if (line.startsWith("#"))
				continue;
			ReadAlignment aln = loadAlignment(line, reads);
			if (aln!=null)
				alns.add(aln);
		}
		fis.close();
		return alns;
	}

	public ReadAlignment loadAlignment(String line, List<Read> reads) {
		String[] items = line.split("\t");
		// Columns 4, 5 and 7 give start, end and strand; any strand other than "-" counts as plus.
		int readStart = Integer.parseInt(items[3]);
		int readEnd = Integer.parseInt(items[4]);
		boolean plus = !"-".equals(items[6]);
		//gff ignore final bases, and it is 1 based
		if (!plus) {
			// Coordinates on the minus strand are shifted right by one.
			readStart++;
			readEnd++;
		}
		String[] attributes = items [8].split(";");
		String csSeq = null;
		String chromosome = null;
		for (int i=0; i< attributes.length; i++) {
			if (attributes[i].startsWith("g="))
				csSeq =attributes[i].substring(2);
			if (attributes[i].startsWith("i="))
				chromosome = attributes[i].substring(2);
		}
		if ((chromosome == null) || (csSeq == null)) {
			System.err.println("Read " + items[0] + " misses required information");
			return null;
		}
		Read r = null;
		if (reads !=null) {
			r = Read.binarySearch(reads, items [0]);
			if (r!=null) {
				// pos is the length difference between the g= sequence and the read's sequence.
				// For a plus-strand g= of length 50, a read of length 48 and start 100, the result
				// is start 102 and end 149; on the minus strand the end moves left instead.
				int pos = getStart(csSeq, r.getCsSequence());
				if (plus) {
					readStart += pos;
					readEnd = readStart + r.length() - 1;
				}
				else {
					readEnd -= pos;
					readStart = readEnd - r.length() +1;
				}
			}			
		}
		if (r==null)
			r = new Read(items[0], csSeq);

		ReadAlignment aln = new ReadAlignment(r, readStart, readEnd, plus);
		aln.setChromosome(chromosome);
		return aln;
	}

	private int getStart(String seq1, String seq2) {
		return seq1.length() - seq2.length();
	}

	/**
	 * Builds the given base, then Read.getColor of that base and the sequence's first character,
	 * then the sequence from its second character on.
	 */
	public String addLastBasePrimer(String csSequence, char base) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(base);
		buffer.append(Read.getColor(base, csSequence.charAt(0)));
		buffer.append(csSequence.substring(1));
		return buffer.toString(); 
	}

}
