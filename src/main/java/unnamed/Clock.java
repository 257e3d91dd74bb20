package unnamed;

/**
 * Game time in milliseconds. It advances only through update, which GameState calls once a frame,
 * and not while paused, so pauses and open dialogs do not count.
 */
public final class Clock {
	private static long time = 1L;
	private static boolean paused;
	private static long lastReal;
	private static int lastFrame; // the frame of the last update

	public static final long now() {
		return time;
	}

	public static final void setPaused(boolean p) {
		paused = p;
	}

	public final void update(int frame) {
		long real = System.currentTimeMillis();
		// only the time since the update of the frame before counts: frames without an update add nothing
		if (!paused && lastReal != 0L && frame == lastFrame + 1 && real > lastReal)
			time += real - lastReal;
		lastReal = real;
		lastFrame = frame;
	}
}
