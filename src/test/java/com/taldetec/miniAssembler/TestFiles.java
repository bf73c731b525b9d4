package com.taldetec.miniAssembler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes the small input files that the tests make, and reads back what the programs write.
 */
public class TestFiles {

	public interface Action {
		void run() throws Exception;
	}

	/**
	 * Every line is followed by '\n', so no lines gives an empty file.
	 */
	public static File write(File dir, String name, String... lines) throws IOException {
		File file = new File(dir, name);
		StringBuilder sb = new StringBuilder();
		for (String line : lines)
			sb.append(line).append('\n');
		Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** A GFF line of a read aligned on the plus strand of chromosome 1 from start. */
	public static String gff(String id, int start, String csSequence) {
		// The end is inclusive: start + length - 1, so "T0123" from 4000 ends at 4004.
		return id + "\tsolid\tread\t" + start + "\t" + (start + csSequence.length() - 1) + "\t-1\t+\t.\tg=" + csSequence + ";i=1";
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Runs the action and returns what it printed to System.out. */
	public static String captureOut(Action action) throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The action's output is captured into bytes; System.out is restored even if the action
		// throws.
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
		} finally {
			System.setOut(saved);
		}
		// The bytes are decoded with the platform's default charset.
		return bytes.toString();
	}
}
