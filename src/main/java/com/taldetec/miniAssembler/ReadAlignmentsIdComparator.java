/*
 * Orders read alignments by their reads' ids in natural String order.
 */
package com.taldetec.miniAssembler;

import java.util.Comparator;

public class ReadAlignmentsIdComparator implements Comparator<ReadAlignment> {

  public int compare(ReadAlignment aln1, ReadAlignment aln2) {
    return aln1.getRead().getId().compareTo(aln2.getRead().getId());
  }
}
