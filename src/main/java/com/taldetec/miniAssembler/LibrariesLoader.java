/*
 * Parses a library list: a line starting with DATASET opens a library whose id and insert length
 * are its second and third space-separated fields, and every other trimmed line, blank ones
 * included, is added as a filename to the most recent library.
 */
package com.taldetec.miniAssembler;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LibrariesLoader  {
	public List<Library> loadLibraries(String filename) throws IOException {
		FileInputStream fis = new FileInputStream(filename);
		BufferedReader in = new BufferedReader(new InputStreamReader(fis));
		List<Library> libraries = new ArrayList<Library>();
		Library nextLib = null;
		for (String line = in.readLine(); line!=null; line = in.readLine()) {
			line = line.trim();
			if (line.startsWith("DATASET")) {
				String[] items = line.split(" ");
				// Short.parseShort throws NumberFormatException for insert lengths above 32767.
				nextLib = new Library(items[1], Short.parseShort(items[2]));
				libraries.add(nextLib);				
			}
			else 
				nextLib.addFilename(line);

		}
		fis.close();
		return libraries;
	}	
}
