/*
 * Orders reads by their ids in natural String order.
 */
package com.taldetec.miniAssembler;

import java.util.Comparator;

public class ReadsIdComparator implements Comparator<Read> {
  
  public int compare(Read r1, Read r2) {
    return r1.getId().compareTo(r2.getId());
  }
}
