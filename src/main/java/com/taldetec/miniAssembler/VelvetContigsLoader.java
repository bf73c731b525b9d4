/*
 * Parses a line-based file of brace-delimited blocks, where "{CTG" opens a contig, "{SCF" a
 * scaffold and "{TLE" a placement inside either. loadContigs builds contigs and turns each
 * contig's placements into read alignments. loadScaffolds builds contigs without alignments, gives
 * each scaffold's contigs absolute positions, and wraps loaded contigs that fall outside a
 * scaffold as one-contig scaffolds. Placements refer to reads or contigs by 1-based position in
 * the given list, so a contig must precede any scaffold that uses it.
 */
package com.taldetec.miniAssembler;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class VelvetContigsLoader {
	
	public List<Contig> loadContigs(String filename, List<Read> reads) throws IOException {
		List<Contig> contigs = new ArrayList<Contig>();
		
		String line;
		
		FileInputStream fis = new FileInputStream(filename);
		BufferedReader in = new BufferedReader(new InputStreamReader(fis));
		line = in.readLine();
		while (line != null) {
			if (line.startsWith("{CTG")) {
				Contig nextContig = loadContig(in, reads);
				if (nextContig != null) {
					contigs.add(nextContig);
				}
			}
			line = in.readLine();
		}
		in.close();
		
		return contigs;
	}
	
	public List<Scaffold> loadScaffolds(String filename) throws IOException {
		List<Contig> contigs = new ArrayList<Contig>();
		List<Scaffold> scaffolds = new ArrayList<Scaffold>();
		
		String line;
		
		FileInputStream fis = new FileInputStream(filename);
		BufferedReader in = new BufferedReader(new InputStreamReader(fis));
		int firstPosNoSc = 0;
		line = in.readLine();
		while (line != null) {
			if (line.startsWith("{CTG")) {
				Contig nextContig = loadContig(in, null);
				if (nextContig != null) {
					contigs.add(nextContig);
				}
			} else if (line.startsWith("{SCF")) {
				Scaffold nextScaffold = loadScaffold(in, contigs);
				if (nextScaffold != null) {
					List<Contig> scContigs = nextScaffold.getContigs();
					// Walks the loaded contigs from the first one not yet accounted for, matching
					// the scaffold's contigs by identity in order, and makes each non-matching
					// contig its own scaffold. Example: loaded A,B,C,D and scaffold B,C give
					// singleton A, then B and C, leaving D for the next scaffold. This relies on
					// scaffolds listing contigs in load order.
					int j = 0;
					while ((firstPosNoSc < contigs.size()) && (j < scContigs.size())) {
						Contig scContig = scContigs.get(j);
						Contig c = contigs.get(firstPosNoSc);
						if (c == scContig) {
							j++;
						} else {
							Scaffold singleScaffold = new Scaffold(c.getId());
							singleScaffold.addContig(c);
							scaffolds.add(singleScaffold);
						}
						firstPosNoSc++;
					}
					scaffolds.add(nextScaffold);
				}
			}
			line = in.readLine();
		}
		in.close();
		
		return scaffolds;
	}
	
	/**
	 * Fields end at a "." line: "eid:" gives the id, and the lines after "seq:" are joined into
	 * the sequence. When reads are given, the next dot-terminated field is skipped and the block
	 * is read up to "}", with each "{TLE" placement becoming an alignment. Without reads, the rest
	 * of the block is left to the caller's line scan. A block lacking an id or a sequence yields
	 * null.
	 */
	private Contig loadContig(BufferedReader in, List<Read> reads) throws IOException {
		Contig c = null;
		String line;
		String id = null;
		String sequence = "";
		boolean readingSeq = false;
		
		line = in.readLine();
		while ((line != null) && !line.equals(".")) {
			if (line.startsWith("eid:")) {
				id = line.substring(4);
			} else if (line.equals("seq:")) {
				readingSeq = true;
			} else if (readingSeq) {
				sequence += line;
			}
			line = in.readLine();
		}
		
		if ((id != null) && (sequence.length() > 0)) {
			c = new Contig(id, sequence);
			if (reads != null) {
				line = in.readLine();
				while ((line != null) && !line.equals(".")) {
					line = in.readLine();
				}
				line = in.readLine();
				while ((line != null) && !line.equals("}")) {
					if (line.startsWith("{TLE")) {
						loadAlignment(in, c, reads);
					}
					
					line = in.readLine();
				}
			}
		} else {
			return null;
		}
		
		return c;
	}
	
	/**
	 * The position is off minus the smaller clr bound, and the strand is plus when the first bound
	 * is the smaller, ties included. Example: off:100 and clr:5,40 on a 36-long read give plus
	 * 95-130, while clr:40,5 gives the same span on minus. Nothing is added without both src and
	 * off.
	 */
	private void loadAlignment(BufferedReader in, Contig contig, List<Read> reads)
			throws IOException {
		
		String line;
		Read r = null;
		int offset = 0;
		boolean offsetFound = false;
		String[] limitsStr;
		int n1, n2, nMin;
		boolean plus = true;
		int readId;
		ReadAlignment aln;
		
		line = in.readLine();
		while ((line != null) && !line.equals("}")) {
			if (line.startsWith("src:")) {
				readId = Integer.parseInt(line.substring(4).trim()) - 1;
				r = reads.get(readId);
			} else if (line.startsWith("off:")) {
				offset += Integer.parseInt(line.substring(4).trim());
				offsetFound = true;
			} else if (line.startsWith("clr:")) {
				limitsStr = line.substring(4).trim().split(",");
				n1 = Integer.parseInt(limitsStr[0]);
				n2 = Integer.parseInt(limitsStr[1]);
				nMin = Math.min(n1, n2);
				plus = (nMin == n1);
				offset -= nMin;
			}
			
			line = in.readLine();
		}
		
		if ((r != null) && offsetFound) {
			aln = new ReadAlignment(r, offset, offset+r.length()-1, plus);
			contig.addAlignment(aln);
		}
	}
	
	/**
	 * Expects the line after "{SCF" to hold the id after a 4-character tag. Returns null when no
	 * contig was placed.
	 */
	private Scaffold loadScaffold(BufferedReader in, List<Contig> contigs) throws IOException {
		String line;
		
		line = in.readLine();
		String id = line.substring(4);
		Scaffold sc = new Scaffold(id);
		
		line = in.readLine();
		while ((line != null) && !line.equals("}")) {
			
			if (line.startsWith("{TLE")) {
				loadScaffoldedContig(in, sc, contigs);
			}
			
			line = in.readLine();
		}
		
		if (sc.getContigs().size() > 0) {
			return sc;
		}
		
		return null;
	}

	/**
	 * Uses the same offset rule as loadAlignment, but stores the result on the shared Contig
	 * through setAbsolutePosition before appending it to the scaffold.
	 */
	private void loadScaffoldedContig(BufferedReader in, Scaffold scaffold,
			List<Contig> contigs) throws IOException {
		
		String line;
		int offset = 0;
		boolean offsetFound = false;
		String[] limitsStr;
		int n1, n2, nMin;
		Contig c = null;
		
		line = in.readLine();
		while ((line != null) && !line.equals("}")) {
			if (line.startsWith("src:")) {
				int contigId = Integer.parseInt(line.substring(4).trim()) - 1;
				System.out.println(line);
				c = contigs.get(contigId);
			} else if (line.startsWith("off:")) {
				offset += Integer.parseInt(line.substring(4).trim());
				offsetFound = true;
			} else if (line.startsWith("clr:")) {
				limitsStr = line.substring(4).trim().split(",");
				n1 = Integer.parseInt(limitsStr[0]);
				n2 = Integer.parseInt(limitsStr[1]);
				nMin = Math.min(n1, n2);
				offset -= nMin;
			}
			
			line = in.readLine();
		}
		
		if ((c != null) && offsetFound) {
			c.setAbsolutePosition(offset);
			scaffold.addContig(c);
		}
	}

}
