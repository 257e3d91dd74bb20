/*
 * Writes boolean and int arrays as a four-byte length followed by their elements, and reads them
 * back the same way, so each read must meet a write of the same type.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Arrays written as their length followed by the elements, and read back at that length.
 */
public final class Serializer {
	public static final void writeBooleans(DataOutputStream out, boolean[] values) throws IOException {
		out.writeInt(values.length);
		for (int i = 0; i < values.length; i++)
			out.writeBoolean(values[i]);
	}

	public static final boolean[] readBooleans(DataInputStream in) throws IOException {
		// The length comes from the stream; a stream that ends early throws EOFException from the
		// read that runs short.
		boolean[] values = new boolean[in.readInt()];
		for (int i = 0; i < values.length; i++)
			values[i] = in.readBoolean();
		return values;
	}

	public static final void writeInts(DataOutputStream out, int[] values) throws IOException {
		out.writeInt(values.length);
		for (int i = 0; i < values.length; i++)
			out.writeInt(values[i]);
	}

	public static final int[] readInts(DataInputStream in) throws IOException {
		int[] values = new int[in.readInt()];
		for (int i = 0; i < values.length; i++)
			values[i] = in.readInt();
		return values;
	}
}
