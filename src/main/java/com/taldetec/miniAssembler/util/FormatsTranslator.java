package com.taldetec.miniAssembler.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class FormatsTranslator {
  public final static String FASTA_2_COLOR = "fasta2color";
  public final static String COLOR_2_DE    = "color2de";
  
  public final static String FASTA_2_DE    = "fasta2de";
  public final static String DE_2_COLOR    = "de2color";
  
  
  public final static String COLOR_2_FASTA = "color2fasta";
  public final static String DE_2_FASTA    = "de2fasta";
  
  
  private String translation = FASTA_2_COLOR;
  
  private String bases="ACGT";
  
  public void translateFile(String filename, PrintStream out) 
  throws IOException {
    FileInputStream fis = new FileInputStream(filename);
    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
    
    char lastBase='N'; // see translateLine()
        
    // verify the translation:
    String[] formats = translation.split("2");
    // Names such as "fasta2fasta" are accepted; an unknown or malformed translation copies the
    // input through untouched.
    boolean supportedTranslation=( (formats.length==2) 
                                   && isValidFormat(formats[0])
                                   && isValidFormat(formats[1])                                   
                                 );
    
    String line = in.readLine();
    while (line != null){
      if (!supportedTranslation) {
        out.println(line);
      }
      else {
        if (line.startsWith(">")) {
          // output the title line unchanged
          out.println(line);
          // Resetting to 'N' makes the next sequence line print its first base unchanged.
          lastBase='N'; // we have started a new sequence
        }
        else {
          // seqStart is true only until a line produces output, because lastBase stays 'N' until
          // then.
          line = fixLine(line, formats[0], lastBase=='N'); // fix the original line
          // A line that is empty after cleaning leaves lastBase unchanged, so the next line keeps
          // translating from the same base.
          if (line.length()!=0) { // otherwise we don't have anything to do with this line
            lastBase = translateLine(line, out, lastBase, formats);
          }
        }
      }
      
      line = in.readLine();
    } // while line is not null
    
    in.close();
  }
  
  /**
   * This function takes a well-formatted line (or a portion of it through lastBase) 
   * and converts it to another format and prints it out.
   * 
   * @param line - the line to be translated/printed
   * @param out  - used for printing
   * @param lastBase - the last base 
   * @param formats - the input format and the output format (index 0 and 1, respectively).
   * @returns the last base of the line printed
   */
  public char translateLine(String line, PrintStream out, char lastBase, String[] formats) {
    int start=0;
    if (lastBase=='N') {
      // there is no sequence
      char firstBase = line.charAt(start++);
      out.print(firstBase);
      lastBase=firstBase;
    }

    // When lastBase is 'N' the first character was printed as-is and consumed, so the loop starts
    // at index 1 and each later character is read relative to the previous base.
    for (int i=start; i < line.length(); ++i) {
      char nextCharacter = line.charAt(i);
      if (formats[0].equalsIgnoreCase("fasta")) {
        // translate from fasta:
        int nextColor = getColor(lastBase, nextCharacter);
        if (formats[1].equalsIgnoreCase("color")) {
          // to color
          out.print(nextColor);
        } else if (formats[1].equalsIgnoreCase("de")) {
          // to de; get the base
          out.print(bases.charAt(nextColor));
        } else { // to fasta
          out.print(nextCharacter);
        }
        // For fasta input the previous base is the input character itself, not a translated value.
        lastBase=nextCharacter;        
      } else {
        // translate from either color or de
        int nextColor; 
        if (formats[0].equalsIgnoreCase("color"))
          nextColor=nextCharacter - '0';
        else // translation from de
          nextColor=bases.indexOf(nextCharacter);                
        // Color and de input both carry transitions, so the actual base is rebuilt from the
        // previous base and the color.
        char nextBase = getNextBase(lastBase, nextColor);
        lastBase=nextBase;
        if (formats[1].equalsIgnoreCase("fasta")) {
          out.print(nextBase);
        } else if (formats[1].equalsIgnoreCase("color")) {
          out.print(nextColor);
        } else { // translation to de
          out.print(bases.charAt(nextColor));
        }
      }
    }

    out.println();
    out.flush();
    
    return lastBase;
  }

  public boolean isValidFormat(String format) {
    if (    format.equalsIgnoreCase("fasta") 
         || format.equalsIgnoreCase("color")
         || format.equalsIgnoreCase("de")
       )
      return true;
    return false;
  }

  /**
   * Cleans up a line of sequence. Characters that are neither letters, digits nor
   * periods are dropped. For fasta and de input, and for the first character of a
   * color sequence, characters are upper-cased and anything that is not a base is
   * replaced by a random base. For color input, only digits from 0 to 3 included are
   * preserved; anything else is replaced by a random digit.
   * @param line - the line to be cleaned
   * @param format - the input format
   * @param seqStart - whether the line starts a new sequence
   * @return the cleaned line
   */
  private String fixLine(String line, String format, boolean seqStart) {
    StringBuffer answer = new StringBuffer();
    for (int i=0; i< line.length(); ++i) {
      
      char nextCharacter = line.charAt(i);

      if (Character.isLetterOrDigit(nextCharacter) || nextCharacter=='.') {
      
        // The first character of a color sequence is a base, so it is cleaned like a base; every
        // later color character is cleaned like a digit.
        if ( !format.equalsIgnoreCase("color") || ( seqStart && i==0) ) {
 
          nextCharacter = Character.toUpperCase(nextCharacter);
          int nextIndex; 
          if (bases.indexOf(nextCharacter) >=0) {
            answer.append(nextCharacter);
          }
          else {
            // Gives a uniformly random index from 0 to 3, so the cleaned line keeps the same
            // length as the kept characters.
            nextIndex = (int)(4 * Math.random());
            answer.append(bases.charAt(nextIndex));
          }
        } else if ( format.equalsIgnoreCase("color")) {
          if (nextCharacter >= '0' && nextCharacter <= '3') {
            answer.append(nextCharacter);
          } else {
            int nextColor = (int)(4 * Math.random());
            answer.append(nextColor);
          }
          
        }
      }
    }

    return answer.toString();
  }
  
  // returns the color between prevBase and newBase
  public int getColor(char prevBase, char newBase) {
    int index1 = bases.indexOf(prevBase);
    int index2 = bases.indexOf(newBase);
    
    // Indices into "ACGT" are 0..3; when both are odd (C=1, T=3) the sum is reduced by 2, so C to
    // T gives 1+3-2=2 and A to G gives 0+2=2.
    int answer = index1+index2;
    
    if ( (index1 % 2==0) || (index2 % 2==0)) {
      // leave answer as it is
    } else {
      answer=answer-2;
    }
    
    // Folds the sum back into 0..3, for example G to T gives 2+3=5, then 1.
    if (answer >= 4) answer -= 4;
    
    return answer;
  }
  
  public char getNextBase(char base1, int color) {
    int index1 = bases.indexOf(base1);
    // Inverse of getColor: applying getColor(base1, result) gives color back, for example C with
    // color 2 gives 1+2-2=1, T.
    int answer = index1+color;
    if ( (index1 % 2==0) || (color % 2==0)) {
      // leave answer as it is
    } else {
      answer=answer-2;
    }
    if (answer >= 4) answer -= 4;

    return bases.charAt(answer);
  }
  
  public char getComplement(char nextBase) {
    int i=bases.indexOf(nextBase);
    // Maps A<->T and C<->G because the order in bases pairs each index with 3 minus it.
    return bases.charAt(3-i); // 3-i is arithmetically the same as ~i mod 4; it's the complement, for sure
  }
  
  /**
   * Reverses a color-space sequence: the colors are reversed and the new first base
   * is the complement of the original sequence's last base.
   */
  public String reverseCSSequence(String csSequence) {
    // Drops the leading base; only the colors are reversed.
    StringBuffer sb = new StringBuffer(csSequence.substring(1));
    sb.reverse();
    
    // The last base is found by walking all colors forward; its complement starts the reversed
    // read, and colors need no complementing.
    char newFirstBase = getComplement(getLastBase(csSequence));
    
    return newFirstBase+sb.toString();
  }
  
  public char getLastBase(String csSequence) {
    char base=csSequence.charAt(0);
    for (int i=1; i < csSequence.length(); ++i) {
      int nextColor= csSequence.charAt(i)-'0';
      base = getNextBase(base, nextColor);
    }
    
    return base;
  }
  

  public static void main(String[] args) throws Exception {
    FormatsTranslator translator = new FormatsTranslator();
    // args[0] must be one of the translation names, and args[1] must be the input file.
    translator.translation = args[0];
    
    translator.translateFile(args[1], System.out);
  }

}
