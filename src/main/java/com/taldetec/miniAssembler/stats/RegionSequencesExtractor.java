/*
 * Cuts regions, widened by OFFSET bases on each side, out of a multi-record FASTA reference and
 * writes each one to its own FASTA file. Reference records are held in file order, and a region
 * picks its record by chromosome number, so record order must follow chromosome numbering.
 */
package com.taldetec.miniAssembler.stats;

import com.taldetec.miniAssembler.Region;
import com.taldetec.miniAssembler.RegionsLoader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class RegionSequencesExtractor {

	/**
	 * Flank added to both ends of each region, the same 200 bases that runAlignmentStats excludes
	 * at each reference end.
	 */
	public static final int OFFSET = 200;

	List<String> sequences;
	
	public RegionSequencesExtractor() {
		this.sequences = new ArrayList<String>();
	}

	/**
	 * A line starting with '>' starts a new record. Text before the first header is discarded,
	 * since a record is stored only once a header id has been seen. Ids are printed but not kept.
	 */
	public void loadSequences(String filename) throws IOException {
		FileInputStream fis = new FileInputStream(filename);
		BufferedReader in = new BufferedReader(new InputStreamReader(fis));
		String line = in.readLine();
		String nextId = "";
		StringBuffer nextSequence = new StringBuffer();

		while (line != null) {
			// Lines starting with '#' are skipped.
			if (!line.startsWith("#")) {
				if(line.startsWith(">")) {
					if (nextId.length()>0)
						this.sequences.add(nextSequence.toString());
					nextId = line.substring(1).split(" ")[0];
					nextSequence = new StringBuffer();
					System.out.println("Loading sequence: " + nextId);
				} else {
					nextSequence.append(line);
				}
			}
			
			line = in.readLine();
		}
		
		if(nextId.length()>0)
			this.sequences.add(nextSequence.toString());

		in.close();
	}

	/**
	 * start and end are 1-based and inclusive. With start 1, end 10 and lineLength 4, the lines
	 * hold bases 1-4, 5-8 and 9-10, uppercased.
	 */
	public void printFasta(String seq, String id, int start, int end, int lineLength, PrintStream out) {
		out.println(">" + id);
		for(int i=start; i<=end; i+=lineLength) {
			out.println(seq.substring(i-1, Math.min(i+lineLength-1, end)).toUpperCase());
		}
	}
	
	/**
	 * Arguments are the reference FASTA, the regions file and the output line length.
	 */
	public static void main(String[] args) throws IOException {
		RegionSequencesExtractor extractor = new RegionSequencesExtractor();
		
		System.out.println("Loading reference");
		extractor.loadSequences(args[0]);
		
		System.out.println("Loading regions");
		RegionsLoader loader = new RegionsLoader();
		List<Region> regions=loader.loadRegions(args[1]);
		
		System.out.println("Extracting references for sequences");
		PrintStream out;
		String seq;
		int start;
		int end;
		String id;
		String filename;
		
		for(Region r: regions) {
			// Chromosome number n selects the n-th loaded record.
			seq = extractor.sequences.get(Region.getNumber(r.getChromosome())-1);
			start = r.getStart()-OFFSET;
			end = r.getEnd()+OFFSET;
			id = r.getChromosome()+"_"+start+"_"+end;
			// Each region is written to ref_<chromosome>_<start>_<end>.fa in the working
			// directory, replacing any existing file of that name.
			filename = "ref_"+id+".fa";
			out = new PrintStream(filename);
			extractor.printFasta(seq, id, start, end, Integer.parseInt(args[2]), out);
			out.flush();
			out.close();
		}
	}	

}
