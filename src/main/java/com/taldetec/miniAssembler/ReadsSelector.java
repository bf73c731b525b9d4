/*
 * Assigns sequencing reads, and optionally their quality values, to genomic regions loaded from a
 * file. Input comes either as gff alignment files followed by csfasta and quality files, or as ma
 * files whose headers carry alignment positions. On the gff path, processGff records for each read
 * id the range of region indexes it reached, and processCsFile later adds each read to every
 * region in the union of its own and its mate's range. On the ma path, processMa streams the
 * forward and reverse records side by side, pairs matching bead ids and hands aligned reads to
 * addReadsAndAlignments. loadRegions (and loadLibraries for multi-library runs) must come before
 * runProcess or processLibraries, which call distributeFilenames, then selectReads, then
 * dumpRegions.
 */
package com.taldetec.miniAssembler;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReadsSelector {
  /**
   * Must be sorted consistently with regionsComparator, because findRegion runs
   * Collections.binarySearch over it.
   */
  private List<Region> regions;
  private List<Library> libraries;
  /**
   * Null unless libraries are processed; when set, getNewId inserts it into every read id, and
   * dumpRegions passes it to each region.
   */
  private String libraryId;
  private List<String> gffFilenames;
  private List<String> csFilenames;
  private List<String> qvFilenames;
  private List<String> maFilenames;
  /**
   * When true, each csfasta or ma name in the file list must be immediately followed by its
   * quality file; the -eq option clears it.
   */
  private boolean loadQv=true;
  /** Contains a map read_id --> min_region_index;max_region_index */
  private Map<String,RegionIndexSet> readsByRegion;
  private RegionsComparator regionsComparator;
  
  public ReadsSelector() {
    readsByRegion=new TreeMap<String,RegionIndexSet>();
    regionsComparator = new RegionsComparator();
  }
  
  /**
   * Must run before any selection step, since every later method indexes into regions.
   */
  public void loadRegions(String filename) throws IOException {
    RegionsLoader loader = new RegionsLoader();
    regions=loader.loadRegions(filename);
  }
  
  public void loadLibraries(String filename) throws IOException {
    LibrariesLoader loader = new LibrariesLoader();
    libraries=loader.loadLibraries(filename);
  }
  
  /**
   * Sorts names by suffix into the four lists; names matching no suffix are ignored. With loadQv,
   * the name after each csfasta or ma file is taken as its quality file whatever its suffix, e.g.
   * [a.csfasta, a.qual, b.gff] gives cs=[a.csfasta], qv=[a.qual], gff=[b.gff]. Mixing ma with gff
   * or csfasta in one list throws IOException, and a csfasta or ma name in last place throws
   * IndexOutOfBoundsException when loadQv is set.
   */
  public void distributeFilenames(List<String> filenames) throws IOException {
    gffFilenames = new ArrayList<String>();
    csFilenames = new ArrayList<String>();
    qvFilenames = new ArrayList<String>();
    maFilenames = new ArrayList<String>();
    for (int i=0;i<filenames.size();i++) {
      String filename=filenames.get(i);
      if (filename.endsWith(".gff") || filename.endsWith(".GFF")) {
        if (maFilenames.size()>0)
          throw new IOException("Both gff and ma files can not be handled for the same library");
        gffFilenames.add(filename);
      } else if (filename.endsWith("fasta") || filename.endsWith("fa") || filename.endsWith("fas")) {
        if (maFilenames.size()>0)
          throw new IOException("Both csfasta and ma files can not be handled for the same library");
        csFilenames.add(filename);
        
        if (loadQv) {
          i++;
          qvFilenames.add(filenames.get(i));
        }
      } else if (filename.endsWith("ma")) {
        if (gffFilenames.size()>0)
          throw new IOException("Both gff and ma files can not be handled for the same library");
        if (csFilenames.size()>0)
          throw new IOException("Both csfasta and ma files can not be handled for the same library");
        maFilenames.add(filename);
        
        if (loadQv) {
          i++;
          qvFilenames.add(filenames.get(i));
        }
      }
    }
  }
  
  /**
   * csFilenames and qvFilenames are paired by list position, as are maFilenames and qvFilenames,
   * since distributeFilenames appends a quality name right after each data name. All gff files are
   * loaded before any csfasta file, so readsByRegion is complete when reads are looked up.
   */
  public void selectReads() throws IOException {
    if (gffFilenames.size()>0) {
      for (String gffFilename:gffFilenames) {
        processGff(gffFilename);
      }
      sortAlignments();
      for (int i=0;i<csFilenames.size();i++) {
        String qvFilename=null;
        if (loadQv) {
          qvFilename=qvFilenames.get(i);
        }
        processCsFile(csFilenames.get(i),qvFilename);
      }
    } else {
      for (int i=0;i<maFilenames.size();i++) {
        String qvFilename=null;
        if (loadQv) {
          qvFilename=qvFilenames.get(i);
        }
        processMaFile(maFilenames.get(i),qvFilename);
      }
    }
  }
  
  /**
   * The ma file and its quality file are each opened twice so forward (_F3) and reverse (_R3)
   * records can be read by independent readers, each skipping the other strand's records.
   */
  private void processMaFile(String maFilename, String qvFilename) throws IOException {
    System.out.println("Processing ma file: " + maFilename);
    FileInputStream fisF = new FileInputStream(maFilename);
    BufferedReader inF = new BufferedReader(new InputStreamReader(fisF));
    FileInputStream fisQvF = null;
    BufferedReader inQvF = null;
    FileInputStream fisR = new FileInputStream(maFilename);
    BufferedReader inR = new BufferedReader(new InputStreamReader(fisR));
    FileInputStream fisQvR = null;
    BufferedReader inQvR = null;
    if (qvFilename!=null) {
      fisQvF = new FileInputStream(qvFilename);
      inQvF = new BufferedReader(new InputStreamReader(fisQvF));
      fisQvR = new FileInputStream(qvFilename);
      inQvR = new BufferedReader(new InputStreamReader(fisQvR));
    }
    processMa(inF,inQvF,inR,inQvR);
    inF.close();
    if (inQvF!=null) {
      inQvF.close();
    }
    inR.close();
    if (inQvR!=null) {
      inQvR.close();
    }
  }
  
  /**
   * Merges the forward and reverse streams by bead id. Each pass refills whichever buffered
   * alignment is empty, then compares the two buffered ids with BeadIdReadComparator. Equal ids go
   * through processAlignments together, and a smaller id goes alone while the other side stays
   * buffered. Mates are paired only when both strands appear in the order that comparator sorts
   * them. The loop ends when both streams and both buffers are empty.
   */
  private void processMa(BufferedReader inF, BufferedReader inQvF, BufferedReader inR, BufferedReader inQvR) throws IOException {
    // Regions are dumped once with append off before any reads are read; the periodic dumps below
    // and the final dump in runProcess then append.
    dumpRegions(false);
    String nextIdF = getFirstId(inF,true);
    // Placeholder id; getQualityValues reads forward until the read id starts with the last
    // quality header it saw.
    String nextIdQvF = "!";
    String nextIdR = getFirstId(inR,false);
    String nextIdQvR = "!";
    ReadAlignment alnF=null;
    ReadAlignment alnR=null;
    BeadIdReadComparator cmp = new BeadIdReadComparator();
    int count=0;
    int lastDump=0;
    while (! (nextIdF==null && nextIdR==null && alnF==null && alnR==null)) {
      if (nextIdF!=null && alnF==null) {
        String idF=nextIdF;
        StringBuffer seqF = new StringBuffer();
        nextIdF=getSequence(inF,seqF,true);
        StringBuffer qvF=new StringBuffer();
        // Once a quality stream returns null it is no longer read, so later reads get an empty qv
        // string and createReadAlignment sets no quality scores.
        if (inQvF!=null && nextIdQvF!=null) {
          nextIdQvF = getQualityValues(idF,nextIdQvF,inQvF,qvF);
        }
        alnF=createReadAlignment(idF,seqF.toString(),qvF.toString());
      }
      if (nextIdR!=null && alnR==null) {
        String idR=nextIdR;
        StringBuffer seqR = new StringBuffer();
        nextIdR=getSequence(inR,seqR,false);
        StringBuffer qvR=new StringBuffer();
        if (inQvR!=null && nextIdQvR!=null) {
          nextIdQvR = getQualityValues(idR,nextIdQvR,inQvR,qvR);
        }
        alnR=createReadAlignment(idR,seqR.toString(),qvR.toString());
      }
      if (alnF!=null && alnR!=null) {
        int comparison = cmp.compare(alnF.getRead().getId(),alnR.getRead().getId());
        if (comparison==0) {
          // A pair in which neither read aligned is dropped, but both buffers are still cleared.
          if (alnF.getChromosome()!=null || alnR.getChromosome()!=null) {
            processAlignments(alnF,alnR);
          }
          alnF=null;
          alnR=null;
          count+=2;
        } else if (comparison<0) {
          if (alnF.getChromosome()!=null) {
            processAlignments(alnF,null);
          }
          alnF=null;
          count++;
        } else if (comparison>0) {
          if (alnR.getChromosome()!=null) {
            processAlignments(alnR,null);
          }
          alnR=null;
          count++;
        }
      } else if (alnF!=null) {
        if (alnF.getChromosome()!=null) {
          processAlignments(alnF,null);
        }
        alnF=null;
        count++;
      } else if (alnR!=null) {
        if (alnR.getChromosome()!=null) {
          processAlignments(alnR,null);
        }
        alnR=null;
        count++;
      }
      // Counts reads consumed, not reads kept; with count growing by 1 or 2, a dump happens at the
      // first multiple of a million reads passed.
      if (count-lastDump>=1000000) {
        lastDump=count;
        System.out.println("Processed " + count + " reads.");
        dumpRegions(true);
      }
    }
  }
  
  /**
   * Returns the renamed id of the first header of the requested strand, or null if there is none.
   * Lines must be non-empty, since charAt(0) is read on each.
   */
  private String getFirstId(BufferedReader in, boolean forward) throws IOException {
    String line=in.readLine();
    while (line!=null) {
      if (forward && line.charAt(0)=='>' && line.contains("_F3")) {
        return getId(line);
      } else if (!forward && line.charAt(0)=='>' && line.contains("_R3")) {
        return getId(line);
      }
      line=in.readLine();
    }
    return null;
  }
  
  /**
   * Appends lines up to the next header, skipping '#' lines. The first header reached may belong
   * to the other strand, so the second loop skips everything up to the next header of this strand.
   * The returned id becomes the caller's next id, or null at end of file.
   */
  private String getSequence(BufferedReader in, StringBuffer outSeq, boolean forward) throws IOException {
    String line=in.readLine();
    while (line!=null && line.charAt(0)!='>') {
      if (line.charAt(0)!='#')
        outSeq.append(line);
      line=in.readLine();
    }
    // Skip forward to the next header of the requested strand (_F3 or _R3)
    while (line!=null && 
        (!forward || line.charAt(0)!='>' || !line.contains("_F3")) &&
        (forward || line.charAt(0)!='>' || !line.contains("_R3"))) {
      line=in.readLine();
    }
    if (line!=null)
      return getId(line);
    else
      return null;
  }
  
  /**
   * ma ids carry a ",alignment" suffix that quality headers lack, so a match is tested with
   * startsWith. The reader sits just past the header whose id is lastIdQv, so the first loop reads
   * nothing when that header already matches. The lines up to the next header are then joined with
   * single spaces, and that header's id is returned for the next call. End of file yields null.
   */
  private String getQualityValues(String readId, String lastIdQv, BufferedReader inQv, StringBuffer outQv) throws IOException {
    String line="";
    while (line!=null && !readId.startsWith(lastIdQv)) {
      line=inQv.readLine();
      if (line!=null && line.charAt(0)=='>') {
        lastIdQv=getId(line);
      }
    }
    if (line==null)
      return null;
    line=inQv.readLine();
    while (line!=null && line.charAt(0)!='>') {
      if (outQv.length()>0)
        outQv.append(" ");
      outQv.append(line);
      line=inQv.readLine();
    }
    if (line!=null)
      return getId(line);
    else
      return null;
  }
  
  /**
   * The id before the comma becomes the read id. Without exactly one comma, the alignment spans
   * 0..0 and leaves the chromosome unset, which callers treat as unaligned. Example: id
   * "b_F3,3_100.7", seq length 50 gives chromosome "3", start 100, end 149, plus strand. A
   * negative position such as "3_-120.1" gives end=120+3=123, start=123-50+1=74, minus strand.
   */
  private ReadAlignment createReadAlignment(String maId, String seq, String qv) {
    String[] idItems = maId.split(",");
    Read r=new Read(idItems[0],seq);
    if (qv.length()>0)
      r.setQualityScores(qv.split(" "));
    if (idItems.length!=2)
      return new ReadAlignment(r,0,0);
    String[] alnData=idItems[1].split("_");
    int start=(int) Double.parseDouble(alnData[1]);
    int end=start+seq.length()-1;
    boolean plus=true;
    if (start<0) {
      end=-start+3;
      start=end-seq.length()+1;
      plus=false;
    }
    ReadAlignment aln=new ReadAlignment(r,start,end,plus);
    aln.setChromosome(alnData[0]);
    return aln;
  }
  
  /**
   * Unaligned sides are nulled out, but both reads are still passed on, so a mate's read reaches
   * the regions of the aligned side. On the same chromosome, as compared through Region.getNumber,
   * one call starts at the smaller of the two region indexes. Otherwise each aligned side is added
   * from its own region.
   */
  private void processAlignments(ReadAlignment aln1, ReadAlignment aln2) {
    int regionIndex;
    Read r1 = aln1.getRead();
    Read r2 = null;
    if (aln2!=null)
      r2 = aln2.getRead();
    if (aln1.getChromosome()==null)
      aln1=null;
    if (aln2!=null && aln2.getChromosome()==null)
      aln2=null;
    boolean sameChr = (aln1!=null && aln2!=null && Region.getNumber(aln1.getChromosome())==Region.getNumber(aln2.getChromosome()));
    if (aln1!=null) {
      regionIndex=findRegion(aln1);
      ReadAlignment aln2Val = null;
      if (sameChr) {
        regionIndex=Math.min(regionIndex, findRegion(aln2));
        aln2Val=aln2;
      }
      addReadsAndAlignments(regionIndex,r1,r2,aln1,aln2Val);
    }
    if (aln2!=null && !sameChr) {
      regionIndex=findRegion(aln2);
      addReadsAndAlignments(regionIndex,r1,r2,null,aln2);
    }
  }
  
  /**
   * Probes with a zero-length region at the alignment start. A miss returns -(insertion point)-1,
   * so -answer-2 is the last region sorting before the probe. For example, insertion point 5 gives
   * -6, then 4, and insertion point 0 gives -2+... clamped to 0.
   */
  private int findRegion(ReadAlignment aln) {
    Region fakeRegion=new Region(aln.getChromosome(),aln.getStart(),aln.getStart());
    int answer = Collections.binarySearch(regions, fakeRegion, regionsComparator);
    if (answer<0)
      answer=Math.max(-answer-2, 0);
    return answer;
  }
  
  /**
   * Walks forward from regionIndex until a region reports TOO_LEFT for both alignments, then walks
   * backward until a region reports TOO_RIGHT for both. The place codes come from
   * Region.addAlignment.
   */
  public void addReadsAndAlignments(int regionIndex, Read r1, Read r2, ReadAlignment aln1, ReadAlignment aln2) {
    // A null alignment counts as TOO_LEFT here and as TOO_RIGHT in the backward walk, so with one
    // alignment that alignment alone decides where each walk stops.
    for (int i=regionIndex;i<regions.size();i++) {
      Region region=regions.get(i);
      int place1=Region.TOO_LEFT;
      int place2=Region.TOO_LEFT;
      if (aln1!=null) {
        place1=region.addAlignment(aln1);
      }
      if (aln2!=null) {
        place2=region.addAlignment(aln2);
      }
      if (r1!=null)
        region.addRead(r1,aln1,place1,aln2,place2);
      if (r2!=null)
        region.addRead(r2,aln2,place2,aln1,place1);
      // This stops once both alignments lie left of region i, so later regions are skipped.
      if (place1==Region.TOO_LEFT && place2==Region.TOO_LEFT)
        break;
    }
    // Starts one below regionIndex so the starting region is not visited twice.
    for (int i=regionIndex-1;i>=0;i--) {
      Region region=regions.get(i);
      int place1=Region.TOO_RIGHT;
      int place2=Region.TOO_RIGHT;
      if (aln1!=null) {
        place1=region.addAlignment(aln1);
      }
      if (aln2!=null) {
        place2=region.addAlignment(aln2);
      }
      if (r1!=null)
        region.addRead(r1,aln1,place1,aln2,place2);
      if (r2!=null)
        region.addRead(r2,aln2,place2,aln1,place1);
      if (place1==Region.TOO_RIGHT && place2==Region.TOO_RIGHT)
        break;
    }
  }
  
  /**
   * The region index i persists across lines and only moves forward. Alignments must therefore
   * come in region order, and reading stops once i passes the last region. When the first region
   * not reporting TOO_RIGHT also does not report TOO_LEFT, later regions are probed until one
   * reports TOO_LEFT, and the range is stored under the renamed read id.
   */
  private void processGff(String gffFilename) throws IOException {
    System.out.println("Processing gff file: " + gffFilename);
    GffAlignmentsLoader loader = new GffAlignmentsLoader();
    FileInputStream fis = new FileInputStream(gffFilename);
    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
    String line=in.readLine();
    int i=0;
    while (line!=null && i<regions.size()) {
      if (!line.startsWith("#")) {
        ReadAlignment aln = loader.loadAlignment(line,null);
        if (aln!=null) {
          if (libraryId!=null)
            aln.getRead().setId(getNewId(aln.getRead().getId()));
          Region region=null;
          int ans=0;
          for (;i<regions.size();i++) {
            region = regions.get(i);
            ans=region.addAlignment(aln);
            // TOO_RIGHT means the alignment is past this region. The loop moves on without
            // rewinding, so later alignments never revisit earlier regions.
            if (ans!=Region.TOO_RIGHT)
              break;
          }
          if (i<regions.size() && ans!=Region.TOO_LEFT) {
            RegionIndexSet indexes=new RegionIndexSet();
            indexes.minIndex=i;
            int j=i+1;
            while (j<regions.size() && ans>Region.TOO_LEFT) {
              region = regions.get(j);
              ans=region.addAlignment(aln);
              j++;
            }
            // Example: i=3, region 4 accepts, region 5 reports TOO_LEFT, so j ends at 6 and
            // maxIndex=4. If the list ends first, j-1 is the last region tried.
            indexes.maxIndex=(ans==Region.TOO_LEFT) ? j-2 : j-1;
            readsByRegion.put(aln.getRead().getId(), indexes);
          }
        }
      }
      line=in.readLine();
    }
    fis.close();
  }
  
  /**
   * Orders each region's alignments by read id after all gff files are loaded and before csfasta
   * reads are added.
   */
  private void sortAlignments() {
    ReadAlignmentsIdComparator cmp = new ReadAlignmentsIdComparator();
    for (Region r:regions) {
      r.sortAlignments(cmp);
    }
  }
  
  /**
   * The quality reader is first moved past its first header, so each processRead call consumes
   * exactly one record's lines. Csfasta and quality records must match one-for-one in the same
   * order, since their ids are never compared. The last record is handled after the loop because
   * it has no following header.
   */
  private void processCsFile(String csFilename, String qvFilename) throws IOException {
    System.out.println("Processing csfasta file: " + csFilename);
    FileInputStream fisCs = new FileInputStream(csFilename);
    BufferedReader inCs = new BufferedReader(new InputStreamReader(fisCs));
    FileInputStream fisQv = null;
    BufferedReader inQv = null;
    if (qvFilename!=null) {
      fisQv = new FileInputStream(qvFilename);
      inQv = new BufferedReader(new InputStreamReader(fisQv));
    }
    String nextId="";
    StringBuffer nextSequence=new StringBuffer();
    String line;
    if (inQv!=null) {
      line=inQv.readLine();
      while (line!=null && line.charAt(0)!='>')
        line=inQv.readLine();
    }
    line=inCs.readLine();
    int count=0;
    while (line!=null) {
      while (line!=null && line.startsWith("#")) {
        line=inCs.readLine();
      }
      if (line!=null) {
        if (line.startsWith(">")) {
          if (nextId.length()>0) {
            processRead(nextId,nextSequence.toString(),inQv);
            count++;
            if (count%1000000==0)
              System.out.println("Processed " + count + " reads from csfasta file: " + csFilename);
          }
          nextId=getId(line);
          nextSequence=new StringBuffer();
        } else {
          nextSequence.append(line);
        }
        line=inCs.readLine();
      }
    }
    if (nextId.length()>0)
      processRead(nextId,nextSequence.toString(),inQv);
    inCs.close();
    if (inQv!=null)
      inQv.close();
  }
  
  /**
   * Quality lines are joined with spaces, skipping '#' lines, up to and including the next header.
   * Example: read range [2,4] and mate range [7,7] add the read to regions 2 through 7, including
   * 5 and 6. When neither is found, posMin=size and posMax=-1, so nothing is added.
   */
  private void processRead(String id, String seq, BufferedReader inQv) throws IOException {
    StringBuffer seqQv;
    Read r;
    if (inQv!=null) {
      String line=inQv.readLine();
      seqQv=new StringBuffer();
      while (line!=null && line.charAt(0)!='>') {
        if (line.charAt(0)!='#') {
          if (seqQv.length()>0)
            seqQv.append(" ");
          seqQv.append(line);
        }
        line=inQv.readLine();
      }
      r=new Read(id,seq,seqQv.toString().split(" "));
    } else {
      r=new Read(id,seq);
    }
    RegionIndexSet regRead = readsByRegion.get(r.getId());
    RegionIndexSet regMate = readsByRegion.get(r.getMatePairId());
    int posMin = regions.size();
    int posMax = -1;
    if (regRead!=null) {
      posMin=regRead.minIndex;
      posMax=regRead.maxIndex;
    }
    if (regMate!=null) {
      posMin=Math.min(posMin,regMate.minIndex);
      posMax=Math.max(posMax,regMate.maxIndex);
    }
    for (int i=posMin;i<=posMax;i++) {
      regions.get(i).addRead(r);
    }
  }
  
  /**
   * The append flag decides whether each region's output is appended to or started fresh.
   */
  private void dumpRegions(boolean append) throws IOException {
    for (Region r:regions) {
      r.dump(libraryId,loadQv,append);
    }
  }
  
  /**
   * libraryId is set before each runProcess so that ids read for that library are renamed with it.
   */
  public void processLibraries() throws IOException {
    for (Library library:libraries) {
      libraryId=library.getId();
      System.out.println("Processing library: " + libraryId);
      runProcess(library.getFilenames());
    }
  }
  
  /**
   * The final dump appends only on the ma path, because processMa has already written with append
   * off; the gff path writes once without append.
   */
  public void runProcess(List<String> filenames) throws IOException {
    distributeFilenames(filenames);
    selectReads();
    dumpRegions(maFilenames.size()>0);
  }
  
  /**
   * Requires loadLibraries to have run, since each region merges its per-library output using the
   * library list.
   */
  public void joinFiles() throws IOException {
    for (Region r:regions) {
      r.joinFiles(libraries,loadQv);
    }
  }
  
  
  /**
   * Inserts "_"+libraryId before the strand tag, e.g. "12_34_56_F3" with library "L1" becomes
   * "12_34_56_L1_F3". If both tags occur, the later one is used; with neither, substring(0,-1)
   * throws StringIndexOutOfBoundsException.
   */
  private String getNewId(String readId) {
    if (libraryId==null)
      return readId;
    int i=readId.indexOf("_F3");
    i=Math.max(i, readId.indexOf("_R3"));
    String prefix=readId.substring(0,i);
    String suffix=readId.substring(i);
    return prefix+"_"+libraryId+suffix;
  }
  
  /**
   * Takes the header text after '>' up to the first space, then applies library renaming, so ids
   * match those stored by processGff.
   */
  private String getId(String line) {
    return getNewId(line.substring(1).split(" ")[0]);
  }
  
  /**
   * Options are read until the first argument not starting with '-'; that argument is the regions
   * file. Without -l the remaining arguments are data files. With -l, -op g only processes
   * libraries, -op j only joins, and any other value, including the default 'a', does both. An
   * unknown option exits with status 1.
   */
  public static void main(String[] args) throws Exception {
    ReadsSelector selector = new ReadsSelector();
    char op='a';
    boolean diffLibs=false;
    int i;
    for (i=0;i<args.length;i++) {
      if (args[i].charAt(0)!='-')
        break;
      if ("-oal".equals(args[i])) {
        i++;
        Region.offsetAlnsLeft=Integer.parseInt(args[i]);
      } else if ("-oar".equals(args[i])) {
        i++;
        Region.offsetAlnsRight=Integer.parseInt(args[i]);
      } else if ("-orl".equals(args[i])) {
        i++;
        Region.offsetReadsLeft=Integer.parseInt(args[i]);
      } else if ("-orr".equals(args[i])) {
        i++;
        Region.offsetReadsRight=Integer.parseInt(args[i]);
      } else if ("-co".equals(args[i])) {
        Region.checkOrientation=true;
      } else if ("-es".equals(args[i])) {
        Region.excludeSameAnchor=true;
      } else if ("-eo".equals(args[i])) {
        Region.excludeOppositeAnchors=true;
      } else if ("-im".equals(args[i])) {
        Region.includeMiddleAlns=true;
      } else if ("-l".equals(args[i])) {
        i++;
        selector.loadLibraries(args[i]);
        diffLibs=true;
      } else if ("-op".equals(args[i])) {
        i++;
        op=args[i].charAt(0);
      } else if ("-eq".equals(args[i])) {
        selector.loadQv=false;
      } else {
        System.err.println("ERROR: Unrecognized option: " + args[i]);
        System.exit(1);
      }
    }
    selector.loadRegions(args[i]);
    i++;
    if (!diffLibs) {
      List<String> filenames=new ArrayList<String>();
      for (;i<args.length;i++) {
        filenames.add(args[i]);
      }
      selector.runProcess(filenames);
    } else {
      if (op!='j')
        selector.processLibraries();
      if (op!='g')
        selector.joinFiles();
    }
  }
}
