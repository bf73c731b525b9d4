package com.taldetec.miniAssembler;

import java.util.List;

/**
 * Read class:
 * A color space read with its id, sequence, quality scores and insert length.
 *
 */
public class Read {
	public static final int DEFAULT_INSERT_LENGTH = 1200; //bp

	/**
	 * Bases, indexed by their color code.
	 * 
	 */
	static private String bases = "ACGT";

	private byte[] id;
	private byte[] csSequence;
	private short length;
	/**
	 * Set from the id; only ids ending in _F3 count as forward.
	 */
	private boolean forward = true;  // Id ends with _F3
	private byte[] qualityScores;
	private short insertLength = DEFAULT_INSERT_LENGTH;
	
	public Read(String id, String csSequence) {
		setId(id);
		setCsSequence(csSequence);
		qualityScores = new byte[0];
	}
	
	public Read(String id, String csSequence, String[] qualityScores) {
		setId(id);
		setCsSequence(csSequence);
		setQualityScores(qualityScores);
	}
	
	public String getId() {
		return new String (id);
	}
	public void setId(String id) {
		this.id = id.getBytes();
		forward = id.endsWith("_F3");
	}
	
	
	public String getCsSequence() {
		return new String (csSequence);
	}

	public void setCsSequence(String csSequence) {
		this.csSequence = csSequence.getBytes();
		// Cast to short, so sequences longer than 32767 would wrap around.
		length = (short) csSequence.length();
	}
	
	/**
	 * The string array returned here contains the decimal numbers of the quality scores
	 * Each number is sepparated as a new element of the array
	 */
	public String[] getQualityScores() {
		String qualScoresCharStr = new String(qualityScores);
		
		String[] answer = new String[qualScoresCharStr.length()];
		for (int i=0; i < qualScoresCharStr.length(); i++) {
			int c = qualScoresCharStr.charAt(i);
			// Phred+33 encoding: the character '+' (43) gives quality 10.
			c -= 33;
			answer[i] = Integer.toString(c);
		}
		return answer;
	}
	
	/**
	 * QualityScores are specified using a string array with the decimal value on each position
	 * and stored with the ascii-33 code of the scores
	 * @param qualityScores
	 */
	public void setQualityScores(String[] qualityScores) {
		StringBuffer buffer = new StringBuffer ();
		for (int i=0; i< qualityScores.length; i++) {
			int n = Integer.parseInt(qualityScores[i]);
			n += 33;
			char c = (char) n;
			buffer.append(c);
		}
		
		this.qualityScores = buffer.toString().getBytes();
	}

	public short getInsertLength() {
		return insertLength;
	}

	public void setInsertLength(short insertLength) {
		this.insertLength = insertLength;
	}
	

	public int length() {
		return length;
	}

	

	public boolean isForward() {
		return forward;
	}

	public String getMatePairId () {
		String id = getId();
		// Assumes a three-character suffix such as _F3 or _R3; any suffix other than _R3 maps to
		// _R3.
		String prefix = id.substring(0, id.length()-3);
		String suffix = id.substring(id.length()-3);
		if (suffix.equals("_R3")) {
			return prefix+"_F3";
		}
		return prefix+"_R3";
	}
	
	/*
	 * A 0
       C 1
       G 2
       T 3
       
        A C G T
      A 0 1 2 3
      C 1 0 3 2 
      G 2 3 0 1
      T 3 2 1 0 
	 * */
	public static char getNextBase (char base, int color) {
		int index = bases.indexOf(base);
		int answer = index + color;
		
		// Works as an XOR of two-bit codes: when both values are odd the plain sum is 2 too high,
		// e.g. C(1) with color 3 gives 4-2 = 2, G.
		if (index%2 != 0 && color%2 != 0)
			answer -= 2;
		
		if (answer >= 4)
			answer -= 4;
		
		return bases.charAt(answer);
	}

	
	public static int getColor(char base1, char base2) {
	  int index1 = bases.indexOf(base1);
	  int index2 = bases.indexOf(base2);

	  int answer = index1 + index2;
	  
	  // This is how we get the degenerate colors
	  if (index1%2 != 0 && index2%2 != 0)
		  answer -= 2;
	
	  if (answer >= 4)
		  answer -= 4;

	  return answer;
	}
	
	public static char getComplement(char base) {
		int i = bases.indexOf(base);
		// With the order ACGT, index 3-i pairs A with T and C with G.
		return bases.charAt(3-i);
	}
	
	/**
	 * This method performs a binary search over a list of reads with ids ordered in lexicographical order.
	 * @param reads The list to search
	 * @param readId The id of the element to find.
	 * @return The element. If it's not found, null.
	 */
	static public Read binarySearch (List<Read> reads, String readId) {
		if (reads.isEmpty()) {
			return null;
		}
		int begin = 0;
		int end = reads.size();

		// Loop invariant: ids below begin are smaller than readId and ids from end up are larger,
		// so the reads must be sorted by id.
		while(begin+1 < end) {
			int middle = (begin+end)/2;
			Read r = reads.get(middle);
			int comp = r.getId().compareTo(readId);

			if (comp == 0) {
				return r;
			}
			else if (comp < 0) {
				begin = middle;
			}
			else {
				end = middle;
			}
		}

		Read r = reads.get(begin);
		if (r.getId().equals(readId))
			return r;

		return null;
	}
	
}
