/*
 * Reads a text resource whole into a table of trimmed key and value strings, then answers lookups
 * as text, an int or a comma-separated list.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * A UTF-8 resource of key=value lines. Lines starting with '#' and lines without '=' are skipped.
 */
public final class PropertyFile {
	private Hashtable values = new Hashtable();

	/**
	 * A missing resource gives an empty file, so every key is absent.
	 */
	public static final PropertyFile load(String path) {
		PropertyFile file = new PropertyFile();
		try {
			InputStream in = PropertyFile.class.getResourceAsStream(path);
			if (in == null) {
				System.out.println("PropertyFile missing " + path);
				return file;
			}
			// Copied a byte at a time so the whole text is decoded as UTF-8 in one go.
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1)
				bytes.write(b);
			in.close();
			// A line ending in \r\n leaves a \r on each line, which the trim below removes.
			String[] lines = GraphicsUtil.split(new String(bytes.toByteArray(), "UTF-8"), "\n");
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i].trim();
				int eq = line.indexOf('=');
				if (line.startsWith("#") || eq == -1)
					continue;
				// A later duplicate key replaces the earlier value; the value may itself hold '='
				// signs.
				file.values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	public final String get(String key) {
		return (String) values.get(key);
	}

	public final int getInt(String key) {
		String value = get(key);
		// An absent key reads as 0; a value that is not a number throws NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value);
	}

	public final String[] getStrings(String key) {
		String value = get(key);
		return value == null ? null : GraphicsUtil.split(value, ",");
	}
}
