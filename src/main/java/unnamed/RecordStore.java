package unnamed;

/**
 * The game's saves, one record store per record id, each holding a single record.
 */
public final class RecordStore {
	private static final String NAME = "snake";

	public static final void save(byte[] data, int id) {
		javax.microedition.rms.RecordStore store = null;
		try {
			store = javax.microedition.rms.RecordStore.openRecordStore(NAME + id, true);
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	/**
	 * Null when nothing was saved under id.
	 */
	public static final byte[] load(int id) {
		javax.microedition.rms.RecordStore store = null;
		try {
			store = javax.microedition.rms.RecordStore.openRecordStore(NAME + id, false);
			return store.getNumRecords() == 0 ? null : store.getRecord(1);
		} catch (Exception e) {
			return null;
		} finally {
			close(store);
		}
	}

	private static final void close(javax.microedition.rms.RecordStore store) {
		try {
			if (store != null)
				store.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
