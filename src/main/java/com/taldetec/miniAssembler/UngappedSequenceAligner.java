/*
 * Scores each start offset i of seq2 along seq1 without gaps, as matches minus mismatches over the
 * overlap, and recomputes on setSequences. getMaxScoreStart picks the best offset.
 */
package com.taldetec.miniAssembler;

public class UngappedSequenceAligner {
	
	private String seq1;
	private String seq2;
	
	private int[] scoresArray;
	
	public UngappedSequenceAligner(String seq1, String seq2) {
		setSequences(seq1, seq2);
	}

	public String getSeq1() {
		return seq1;
	}

	public String getSeq2() {
		return seq2;
	}

	public void setSequences(String seq1, String seq2) {
		this.seq1 = seq1;
		this.seq2 = seq2;
		calculateScoresArray();
	}
	
	/**
	 * Example: seq1 "ACGT" and seq2 "GT" give scores -2, -2, 2, -1.
	 */
	private void calculateScoresArray() {
		int i, j, k;
		
		scoresArray = new int[seq1.length()];
		for(i = 0; i < seq1.length(); i++) {
			j = 0;
			k = i;
			scoresArray[i] = 0;
			while ((k < seq1.length()) && (j < seq2.length())) {
				if (seq1.charAt(k) == seq2.charAt(j)) {
					scoresArray[i]++;
				} else {
					scoresArray[i]--;
				}
				k++; j++;
			}
		}
	}

	/**
	 * Returns the earliest offset from firstPos with the top score, ties keeping the first, or -1
	 * if there are no scores or the best is below minScore. firstPos must be a valid index.
	 */
	public int getMaxScoreStart(int firstPos, int minScore) {
		if ((scoresArray == null) || (scoresArray.length == 0)) {
			return -1;
		}
		
		int maxPos = firstPos;
		for(int i = firstPos+1; i < scoresArray.length; i++) {
			if (scoresArray[maxPos] < scoresArray[i]) {
				maxPos = i;
			}
		}
		
		if (scoresArray[maxPos] < minScore) {
			return -1;
		}
		
		return maxPos;
	}

}
