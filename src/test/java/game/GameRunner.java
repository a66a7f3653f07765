package game;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

/** Starts game_2 in headless MicroEmulator and plays it as a player would. */
class GameRunner {

	/**
	 * The emulator runs on a daemon thread, so it never keeps the JVM alive after the tests.
	 */
	static GameScreen start() throws Exception {
		Thread host = new Thread(() -> org.microemu.app.Headless.main(new String[] {
				"--appclassloader", "system", "--resizableDevice", "128", "160", "game.game_2" }));
		host.setDaemon(true);
		host.start();
		// Display.getDisplay makes a Display for a MIDlet that has none: ask only once game_2 made its own
		waitFor("the MIDlet starts", 20000, () -> MIDletBridge.getCurrentMIDlet() instanceof game_2
				&& MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess() != null
				&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameScreen);
		GameScreen screen = (GameScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		// A few drawn frames mean the menu is up and takes keys.
		waitFor("the menu shows", 20000, () -> screen.menu != null && screen.menu.frame > 2);
		return screen;
	}

	/** Select on the menu's Play option: the game starts. */
	static Play startGame(GameScreen screen) throws InterruptedException {
		press(screen, '5');
		waitFor("the game starts", 5000, () -> screen.play != null);
		return screen.play;
	}

	/** Pauses the game and ends it there: the game-over screen shows. */
	static Menu quitGame(GameScreen screen) throws InterruptedException {
		// -5 pauses and -7 quits from the pause.
		press(screen, -5);
		press(screen, -7);
		waitFor("the game ends", 5000, () -> screen.play == null && screen.menu != null);
		// The game-over screen needs this time to show before it takes select.
		Thread.sleep(300);
		return screen.menu;
	}

	/** Writes to the record store during a game, then ends the game with a score of 0 (which enters no table)
	 *  and leaves its game-over screen: the new menu has read the record store. */
	static Menu replay(GameScreen screen, java.util.function.Consumer<RecStore> write) throws InterruptedException {
		startGame(screen);
		RecStore rs = new RecStore();
		write.accept(rs);
		// Nothing reaches the record store until save.
		rs.save();
		Menu menu = quitGame(screen);
		press(screen, '5');
		return menu;
	}

	/** Holds a key for a few frames, then lets it go. */
	static void press(GameScreen screen, int code) throws InterruptedException {
		screen.keyPressed(code);
		// Held for 150 ms so the game loop sees the key on several frames.
		Thread.sleep(150);
		screen.keyReleased(code);
		Thread.sleep(100);
	}

	/** Slides the menu with up or down and waits until it stands on the option. */
	static void slide(GameScreen screen, int code, int option) throws InterruptedException {
		press(screen, code);
		// MENU 1 is the main menu: the slide counts as done only there.
		waitFor("the menu slides to option " + option, 5000, () -> screen.menu.iOption == option && screen.menu.MENU == 1);
	}

	/** Reads a field that the game keeps private. */
	static Object field(Object o, String name) {
		try {
			// getDeclaredField finds only fields declared on the object's own class, not inherited
			// ones.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test rather than being skipped.
			throw new AssertionError(e);
		}
	}

	static void waitFor(String what, long ms, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before the clock, so one that already holds never times out.
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
