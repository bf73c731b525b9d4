/*
 * Finds where a query sequence best fits inside a fixed reference by edit distance, with a
 * mismatch costing 1 and an insertion or deletion costing 2. Positions are reported as
 * absoluteStart plus the zero-based reference index.
 */
package com.taldetec.miniAssembler.stats;

public class ReferenceSequenceAligner {
	private String reference;
	private int absoluteStart;
	public static final int COST_MISMATCH = 1;
	public static final int COST_INDEL = 2;

	public ReferenceSequenceAligner(String reference, int absoluteStart) {
		this.reference = reference;
		this.absoluteStart = absoluteStart;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public int getAbsoluteStart() {
		return absoluteStart;
	}

	public void setAbsoluteStart(int absoluteStart) {
		this.absoluteStart = absoluteStart;
	}
	

	public DistanceAlignment align(String seq) {
		int[][] alnMatrix = new int[seq.length()+1][this.reference.length()+1];
		char c1, c2;
		int n1, n2, n3;
		int min;
		
		// Row 0 is all zero, so the query may begin anywhere in the reference at no cost. Column 0
		// charges one indel for each unmatched query base.
		for(int i=0; i<=seq.length(); i++) {
			for(int j=0; j<=this.reference.length(); j++) {
				// fill alnMatrix
				if(i==0)
					alnMatrix[i][j] = 0;
				else if(j==0)
					alnMatrix[i][j]=alnMatrix[i-1][j]+COST_INDEL;
				else {
					c1 = seq.charAt(i-1);
					c2 = this.reference.charAt(j-1);
					n1 = alnMatrix[i-1][j-1] + (c1==c2 ? 0 : COST_MISMATCH);
					n2 = alnMatrix[i-1][j]+COST_INDEL;
					n3 = alnMatrix[i][j-1]+COST_INDEL;
					alnMatrix[i][j]=Math.min(n1, Math.min(n2, n3));
				}
			}
		}
		
		// find minimum value in last row of alnMatrix
		int end = 0;
		// The end column is the lowest cost in the last row, so the query may also stop anywhere.
		// The leftmost minimum wins.
		for(int j=1; j<=this.reference.length(); j++) {
			if(alnMatrix[seq.length()][j]<alnMatrix[seq.length()][end])
				end=j;
		}
		
		int score = alnMatrix[seq.length()][end];
		int i = seq.length();
		int j = end;
		
		// Traceback repeats each cell's choice, preferring diagonal, then query gap, then
		// reference gap, until it reaches the first query or reference position. For reference
		// ACGTAC and query GTA it stops at i 1, j 3, giving start absoluteStart+2 and end
		// absoluteStart+4.
		while(i>1 && j>1) {
			c1 = seq.charAt(i-1);
			c2 = this.reference.charAt(j-1);
			n1 = alnMatrix[i-1][j-1] + (c1==c2 ? 0 : COST_MISMATCH);
			n2 = alnMatrix[i-1][j]+COST_INDEL;
			n3 = alnMatrix[i][j-1]+COST_INDEL;
			min = Math.min(n1, Math.min(n2, n3));
			
			if(min==n1) {
				i--; j--;
			} else if(min==n2) {
				i--;
			} else {
				j--;
			}
		}
		
		// matrix indices are shifted by one from the sequence positions
		return new DistanceAlignment(absoluteStart+j-i, absoluteStart+end-1, score);
	}

}
