package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts a MIDlet in MicroEmulator's headless mode, in this JVM's class loader so tests see its
 * statics, and drives it as a user would: raw key codes and pointer presses on its canvas.
 */
final class Emu {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static void start(String midlet) {
		Headless.main(new String[] { "--usesystemclassloader", "--quiet", "--resizableDevice", "240", "320", midlet });
	}

	/** Starts the game and waits for its main menu. */
	static GameCanvas startGame() {
		start("com.MainMIDlet");
		waitFor("main menu", () -> GameCanvas.currentScreen instanceof MenuScreen);
		return com.MainMIDlet.midlet.game;
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	/** Presses a raw key on the game canvas and lets a few frames pass. */
	static void key(int... codes) {
		for (int code : codes) {
			com.MainMIDlet.midlet.game.keyPressed(code);
			sleep(150);
		}
	}

	static void digit(int d) {
		key(javax.microedition.lcdui.Canvas.KEY_NUM0 + d);
	}

	/** A private field of the object, or a static one when the owner is a class. */
	static Object field(Object owner, String name) {
		try {
			java.lang.reflect.Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner instanceof Class ? null : owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
