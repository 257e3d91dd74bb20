/*
 * Keeps bought flags indexed by product id, serialised in record store 3; every query and purchase
 * reloads them from storage.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Which products have been bought, kept in record 3 of the record store.
 */
public final class Shop {
	public static final boolean isBought(int id) {
		boolean[] bought = load();
		// Ids past the saved array were never bought.
		return id < bought.length && bought[id];
	}

	public static final void setBought(int id) {
		boolean[] bought = load();
		// Grows the array to id + 1: buying id 5 with three saved flags gives six, the new ones
		// false.
		if (id >= bought.length) {
			boolean[] larger = new boolean[id + 1];
			System.arraycopy(bought, 0, larger, 0, bought.length);
			bought = larger;
		}
		bought[id] = true;
		try {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			Serializer.writeBooleans(new DataOutputStream(bs), bought);
			RecordStore.save(bs.toByteArray(), 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final boolean[] load() {
		try {
			byte[] save = RecordStore.load(3);
			if (save != null)
				return Serializer.readBooleans(new DataInputStream(new ByteArrayInputStream(save)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No save, or one that cannot be read, means nothing bought.
		return new boolean[0];
	}
}
