package unnamed;

/**
 * Game time in milliseconds. It advances only through update, which GameState calls once a frame,
 * and not while paused, so pauses and open dialogs do not count.
 */
public final class Clock {
	private static long time = 1L;
	private static boolean paused;
	private static long lastReal;

	public static final long now() {
		return time;
	}

	public static final void setPaused(boolean p) {
		paused = p;
	}

	public final void update(int frame) {
		long real = System.currentTimeMillis();
		if (!paused && lastReal != 0L && real > lastReal)
			time += real - lastReal;
		lastReal = real;
	}
}
