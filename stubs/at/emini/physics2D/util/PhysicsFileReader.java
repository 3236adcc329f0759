/*
 * Stand-in for the Emini Physics Engine, which no package registry serves: it reads this game's
 * level files, plain text with one body, event, emitter or part a line (see World.loadWorld).
 */
package at.emini.physics2D.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class PhysicsFileReader {
	private final BufferedReader reader;

	public PhysicsFileReader(InputStream stream) {
		reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
	}

	/**
	 * The words of the next line that holds any, or null at the end of the file.
	 */
	public String[] nextLine() {
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (!line.isEmpty())
					return line.split("\\s+");
			}
			reader.close();
			return null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
