package com.taldetec.miniAssembler;

import java.util.List;

public class ReadAlignment extends Alignment {
  private Read read;
  private Contig contig;
  
  public ReadAlignment(Read read, int start, int end) {
    super(start,end);
    this.read=read;
  }

  public ReadAlignment(Read read, int start, int end, boolean plus) {
    super(start,end,plus);
    this.read=read;
  }
  
  public Contig getContig() {
    return contig;
  }

  public void setContig(Contig contig) {
    this.contig = contig;
  }
  
  public Read getRead() {
    return read;
  }


  /**
   * Returns whether this alignment lies completely inside the region defined by the two coordinates.
   * 
   * @param firstPos interest region first coordinate
   * @param lastPos interest region last coordinate
   * @return true if the alignment start and end are both within the region
   */
  public boolean isInside(int firstPos, int lastPos) {
    if (firstPos<=getStart() && lastPos>=getEnd())
      return true;
    return false;
  }

  
  /**
   * Returns the alignment whose read id equals readId, or null. The list must be sorted by read
   * id, as ReadAlignmentsIdComparator orders it, and null and empty lists give null.
   */
  public static ReadAlignment binarySearch(List<ReadAlignment> alns, String readId) {
    if (alns==null || alns.size()==0)
      return null;
    int begin=0;
    int end=alns.size();
    // Half-open search: begin stays below any match and end stays above it, so the loop stops when
    // one candidate is left at begin.
    while (begin+1<end) {
      int middle=(begin+end)/2;
      ReadAlignment aln=alns.get(middle);
      Read r=aln.getRead();
      int comp=r.getId().compareTo(readId);
      if (comp==0)
        return aln;
      if (comp<0)
        begin=middle;
      else 
        end=middle;
    }
    // The middle is never index 0 once begin+1<end holds, so the first element is only checked
    // here.
    ReadAlignment aln=alns.get(begin);
    Read r=aln.getRead();
    if (r.getId().equals(readId))
      return aln;
    return null;
  }
}
