package game;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

/** Starts game_2 in headless MicroEmulator and plays it as a player would. */
class GameRunner {

	static GameScreen start() throws Exception {
		Thread host = new Thread(() -> org.microemu.app.Headless.main(new String[] {
				"--appclassloader", "system", "--resizableDevice", "128", "160", "game.game_2" }));
		host.setDaemon(true);
		host.start();
		waitFor("the MIDlet starts", 20000, () -> MIDletBridge.getCurrentMIDlet() instanceof game_2
				&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameScreen);
		GameScreen screen = (GameScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		waitFor("the menu shows", 20000, () -> screen.menu != null && screen.menu.frame > 2);
		return screen;
	}

	/** Holds a key for a few frames, then lets it go. */
	static void press(GameScreen screen, int code) throws InterruptedException {
		screen.keyPressed(code);
		Thread.sleep(150);
		screen.keyReleased(code);
		Thread.sleep(100);
	}

	/** Slides the menu with up or down and waits until it stands on the option. */
	static void slide(GameScreen screen, int code, int option) throws InterruptedException {
		press(screen, code);
		waitFor("the menu slides to option " + option, 5000, () -> screen.menu.iOption == option && screen.menu.MENU == 1);
	}

	/** Reads a field that the game keeps private. */
	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(String what, long ms, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
