package com.taldetec.miniAssembler;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ReadsLoader {
  
  /**
   * Reads a FASTA-style file. Lines starting with '#' are skipped, and a read id is the header
   * text after '>' up to the first space.
   */
  public List<Read> loadReads(String filename) throws IOException {
    List<Read> reads=new ArrayList<Read>();
    FileInputStream fis=new FileInputStream(filename);
    BufferedReader in=new BufferedReader(new InputStreamReader(fis));
    String line=in.readLine();
    String nextId="";
    String nextSequence="";
    while (line!=null) {
      if (!line.startsWith("#")) {
        if (line.startsWith(">")) {
          // A read is stored only when the next header or the end of file is reached, since its
          // sequence may span several lines.
          if (nextId.length()>0)
            reads.add(new Read(nextId,nextSequence));
          nextId=line.substring(1).split(" ")[0];
          nextSequence="";
        } else {
          nextSequence+=line;
        }
      }
      line=in.readLine();
    }
    if (nextId.length()>0)
      reads.add(new Read(nextId,nextSequence));
    in.close();
    return reads;
  }
}
